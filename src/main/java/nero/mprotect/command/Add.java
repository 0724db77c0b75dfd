/*
 * Adds a player as a member of the sender's home or city WorldGuard region. onCommand checks that
 * the sender is a player, the add or user permission and the arguments, and logs a server line
 * built by cmdGen before and after. It then hands off to add, which puts the name into the
 * region's member domain, saves, and bumps the new member's stored membership count. When the
 * config's change option is on, add then calls recount, which rebuilds the cuboid from the owner's
 * stored centre and sizes, grown by member count, and swaps it in under the same id.
 */
package nero.mprotect.command;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.databases.RegionDBUtil;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import nero.mprotect.CmdException;
import nero.mprotect.Config;
import nero.mprotect.Language;
import nero.mprotect.ProtectPlugin;
import nero.mprotect.User;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Add implements CommandExecutor {
	private final Config config = ProtectPlugin.config;
	private final WorldGuardPlugin WG = ProtectPlugin.WG;
	private final Server server = ProtectPlugin.server;
	private static final Language local = Language.getInstance();
	public boolean onCommand(CommandSender sender, Command cmd, 
            						String label, String[] args) {
		if (!(sender instanceof Player)) {
			CmdException.parse(new CmdException("Player expected!", "server"));
			return true;
		}
		final Player player = (Player) sender;
		final boolean perm = ProtectPlugin.hasPerm(player, "add") || 
							 ProtectPlugin.hasPerm(player, "user");
		// Logged first so the later fail or success line can be matched to this request.
		final String command = cmdGen(args, cmd, player);
		CmdException.parse(new CmdException(command + " waiting...", "server"));
		if (!perm) {
			CmdException.parse(new CmdException(local.getString("noPerms"),
												 "user", player));
			CmdException.parse(new CmdException(command + " fail", "server"));
			return true;
		}
		String memberName = sender.getName();
		boolean city = false;
		if (args.length == 0) {
			CmdException.parse(new CmdException
							  (local.getString("protectNobodyToAdd"),
							  "user", player));
			CmdException.parse(new CmdException(command + " fail", "server"));
			return true;
		} else if (args.length == 1) {
			// A lone home or city names no member, so it is rejected rather than read as a player
			// name.
			if (args[0].equalsIgnoreCase("home") || args[0].equalsIgnoreCase("city")) {
				CmdException.parse(new CmdException
								  (local.getString("protectNobodyToAdd"),
								  "user", player));
				CmdException.parse(new CmdException(command + " fail", "server"));
				return true;
			}
			memberName = args[0];
		} else if (args.length == 2) {
			// Any first word other than city selects the home region, e.g. /radd foo Name adds
			// Name to the home.
			city = args[0].equalsIgnoreCase("city");
			memberName = args[1];
		} else {
			CmdException.parse(new CmdException
							  (local.getString("wrongArgsNum"),
							  "user", player));
			CmdException.parse(new CmdException
							  (ChatColor.RED + "/radd [city|home] (member)", 
							  "user", player));
			CmdException.parse(new CmdException(command + " fail", "server"));
			return true;
		}		
		final User user = ProtectPlugin.um.getUser(player.getName());
		final String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
		final RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		final ProtectedRegion region = mgr.getRegion(id);
		// A region that exists while the stored centre is the origin or the sizes are all zero has
		// no stored shape for recount to use, so the owner is told to redefine it. A missing
		// region passes here, and add reports it.
		if (region != null && (isNull(city ? user.getCityCords() : user.getHomeCords()) ||
							   isNull(city ? user.getCitySize() : user.getHomeSize()))) {
			CmdException.parse(new CmdException
							   (local.getString(city ? "redefineCity" : "redefineHome"),
							   "user", player));
			CmdException.parse(new CmdException(command + " fail", "server"));
			return true;
		}
		// getPlayer is null when that player is not online, and add uses this as the offline flag.
		final Player member = server.getOfflinePlayer(memberName).getPlayer();
		final boolean result = add(player, member, memberName, city);
		if (result) {
			CmdException.parse(new CmdException(command + " success", "server"));
		} else {
			CmdException.parse(new CmdException(command + " fail", "server"));
		}
		return true;
	}
	
	private boolean add(Player player, Player member, String memberName, boolean city) {
		final String id = (city ? config.getCityPref() : config.getHomePref()) + 
					player.getName();
		final RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		final ProtectedRegion region = mgr.getRegion(id);
		if (region == null) {
			CmdException.parse(new CmdException(local.getString("noProtect"),
												 "user", player));
			return false;
		}
		boolean isOnline = member != null;
		// Offline players may be added unless the config requires them to be online.
		if (!isOnline && config.getUseOnline()) {
			CmdException.parse(new CmdException(local.getString("protectPlayerOffline"),
												 "user", player));
			return false;
		}
		final String ownerName = player.getName();
		if (ownerName.equalsIgnoreCase(memberName)) {
			CmdException.parse(new CmdException(local.getString("protectAddOwner"),
												 "user", player));
			return false;
		}
		// Comparing member counts before and after tells a new name from one already present,
		// since adding a duplicate leaves the size unchanged.
		final int before = region.getMembers().size();
		final String[] members = {memberName};
		RegionDBUtil.addToDomain(region.getMembers(), members, 0);
		final int after = region.getMembers().size();
		try {
			// The save runs before the check, so it happens even when nothing was added.
			mgr.save();
			if (after > before) {
				CmdException.parse(new CmdException(local.getString("protectAdded"),
													 "user", player));
				if (isOnline) {
					CmdException.parse
					(new CmdException(local.getString("protectAddedYou", ownerName),
					"user", member));
				}
				// Counted under the name as typed; getUser lowercases it for the lookup.
				User mb = ProtectPlugin.um.getUser(memberName);
				mb.setMemberIn(mb.getMemberIn() + 1);
				ProtectPlugin.um.setUser(mb);
				// after is the new member count, passed on as the number of growth steps.
				if (config.getUseChange()) recount(player, after, city);
				return true;
			} else {
				CmdException.parse(new CmdException
								  (local.getString("protectAllreadyAdded"), 
								  "user", player));
				return false;
			}
		} catch (ProtectionDatabaseException e) {
			CmdException.parse(new CmdException(local.getString("errorSaving"), "user",
												 player));
			return false;
		}
	}
	
	/**
	 * Shortcut for a full recount, which also clamps and stores the base size.
	 */
	private boolean recount(Player player, int members, boolean city) {
		return recount(player, members, city, true);
	}
	
	private boolean recount(Player player, int members, boolean city, boolean full) {
		final String id = (city ? config.getCityPref() : config.getHomePref()) + 
					player.getName();
		final User user = ProtectPlugin.um.getUser(player.getName());
		// Only a standard home grows. The count is clamped to 0..memberChange, e.g. a limit of 3
		// with 5 members gives 3; city and premium regions get 0.
		members = !city && !user.getIsPremium() ? 
				Math.max(0, Math.min(config.getMemberChange(), members)) : 0;
		final RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
		final ProtectedRegion existing = mgr.getRegion(id);
		final LocalPlayer localPlayer = WG.wrapPlayer(player); 
		int[] size = city ? user.getCitySize() : user.getHomeSize();
		// The cap is the city maximum for a city, the player's own maximum for a premium home, and
		// otherwise the config's protect values.
		int[] sizeMax = city ? user.getCityMaxSize() : user.getIsPremium() ? user.getHomeMaxSize() : config.getProtect();
		if (full) {
			// Each entry is held within 1..cap, e.g. with cap 10, 0 becomes 1 and 15 becomes 10; a
			// cap of 0 still yields 0.
			for (int i = 0; i < 6; i++)
				size[i] = Math.min(sizeMax[i], Math.max(1, size[i]));
			if (city) user.setCitySize(size);
			else user.setHomeSize(size);
			ProtectPlugin.um.setUser(user);
		}
		// Growth is added after the clamped base was handed to setUser, e.g. base 5, change 2 and
		// 3 members give 11.
		final int[] change = config.getChange();
		for (int i = 0; i < 6; i++)
			size[i] = size[i]+(change[i]*members);
		// size layout: +x, -x, +z, -z, +y, -y offsets from the center
		final BlockVector center = city ? user.getCityCords() : user.getHomeCords();
    	// With sizes {3,2,4,1,5,6} and centre (10,64,20), the corners are max (13,69,24) and min
    	// (8,58,19).
    	final BlockVector max = new BlockVector(center.getBlockX() + size[0], 
    				center.getBlockY() + size[4], 
    				center.getBlockZ() + size[2]);
    	final BlockVector min = new BlockVector(center.getBlockX() - size[1],
    				center.getBlockY() - size[5],
    				center.getBlockZ() - size[3]);
    	final ProtectedRegion region = new ProtectedCuboidRegion(id, min, max);
		final ApplicableRegionSet regions = mgr.getApplicableRegions(region);
		// Resizing stops if the new box overlaps any region where the owner cannot build.
		if (regions.size() > 0 && !regions.canBuild(localPlayer)) {
			CmdException.parse(new CmdException(local.getString("protectCanNotResize"),
												 "user", player));
			return false;
		}
		// Members, owners, flags and priority are carried over so the rebuilt region differs only
		// in bounds; addRegion then stores it under the same id, taking the old region's place.
		region.setMembers(existing.getMembers());
		region.setOwners(existing.getOwners());
		region.setFlags(existing.getFlags());
		region.setPriority(existing.getPriority());
		mgr.addRegion(region);
		try {
			mgr.save();
			CmdException.parse(new CmdException(local.getString("protectResized"),
												 "user", player));
		} catch (ProtectionDatabaseException e) {
			CmdException.parse(new CmdException(local.getString("errorSaving"), 
												 "user", player));
		}
		// Returns true once the region is swapped in, even when saving failed; add ignores this
		// result.
		return true;
	}

	/**
	 * Builds the log prefix Name(x,y,z): /command args from the sender's block position, e.g.
	 * Name(10,64,-3): /radd Other.
	 */
	private String cmdGen(String[] args, Command cmd, Player player) {
		final Location center = player.getLocation();
		final String loc = center.getBlockX() + "," + 
					 		 center.getBlockY() + "," + 
					 	   	 center.getBlockZ();
		final StringBuilder command = new StringBuilder();
		command.append(player.getName()).append("(").append(loc).append("): ");
		command.append("/").append(cmd.getName());
		for (String part : args)
			command.append(" ").append(part);
		return command.toString();
	}
	
	/**
	 * True when every entry is zero, and also for an empty array.
	 */
	protected boolean isNull(int[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] != 0) return false;
		}
		return true;
	}
	
	/**
	 * Treats a vector at the block origin as unset.
	 */
	protected boolean isNull(BlockVector vector) {
		return (vector.getBlockX() == 0 && vector.getBlockY() == 0 && vector.getBlockZ() == 0);
	}
}
