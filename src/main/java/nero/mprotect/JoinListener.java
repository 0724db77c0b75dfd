/*
 * On every join, looks up the player's home and city WorldGuard regions in the player's current
 * world, each found by its configured prefix plus the player name. If a region exists but the
 * stored coordinates or size in the player's User record are all zeros, the player is sent a
 * localized prompt to redefine it. Config and the WorldGuard handle are copied from ProtectPlugin
 * statics when the listener is constructed, so they must be set before it is created.
 */
package nero.mprotect;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Слушатель входа игрока на сервер
 *
 */
public class JoinListener implements Listener {

	private final Config config = ProtectPlugin.config;
	private final WorldGuardPlugin WG = ProtectPlugin.WG;
	private static final Language local = Language.getInstance();
	
	/**
	 * MONITOR priority runs this handler after handlers at every other priority.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		User user = ProtectPlugin.um.getUser(player.getName());
		String id = config.getHomePref() + player.getName();
		RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		ProtectedRegion region = mgr.getRegion(id);
		if (region != null) {
			// Zero values are what FlatFileDatabase.get fills in for missing fields, so they
			// signal a region with no stored data.
			if (this.isNull(user.getHomeCords()) || this.isNull(user.getHomeSize())) {
				CmdException.parse(new CmdException(local.getString("redefineHome"), "user", player));
			}
		}
		id = config.getCityPref() + player.getName();
		region = mgr.getRegion(id);
		if (region != null) {
			if (this.isNull(user.getCityCords()) || this.isNull(user.getCitySize())) {
				CmdException.parse(new CmdException(local.getString("redefineCity"), "user", player));
			}
		}
	}
	
	/**
	 * Проверка на ненулевые значения в массиве
	 * @param array массив
	 * @return проверка
	 */
	protected boolean isNull(int[] array) {
		// Returns true only when every element is 0; an empty array also counts as null.
		for (int i = 0; i < array.length; i++) {
			if (array[i] != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Проверка на нулевые координаты
	 * @param vector координаты
	 * @return проверка
	 */
	protected boolean isNull(BlockVector vector) {
		// Only the exact origin (0, 0, 0) counts as unset coordinates.
		if (vector.getBlockX() == 0 && vector.getBlockY() == 0 && vector.getBlockZ() == 0) {
			return true;
		}
		return false;
	}
}
