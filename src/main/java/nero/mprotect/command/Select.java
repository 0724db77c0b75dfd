/*
 * Handles a player command that toggles a WorldEdit cuboid selection over the player's home or
 * city region. onCommand logs the command, checks permission and that the selection module is
 * enabled in config, reads the one optional argument, then calls select and logs the outcome.
 * select first clears any selection the player already has and stops there. Only when nothing is
 * selected does it copy the region's corners into a new selection. Running the command twice in a
 * row therefore selects the region and then clears it.
 */
package nero.mprotect.command;

import com.sk89q.worldedit.LocalPlayer;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.WorldEditAPI;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;
import com.sk89q.worldedit.bukkit.selections.Selection;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import nero.mprotect.CmdException;
import nero.mprotect.Config;
import nero.mprotect.Language;
import nero.mprotect.ProtectPlugin;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Select implements CommandExecutor {

    private final WorldEditPlugin WE = ProtectPlugin.WE;
    /**
     * Calling getAPI during construction needs ProtectPlugin.WE to be set already, or building
     * this executor throws a NullPointerException.
     */
    private final WorldEditAPI WEAPI = WE.getAPI();
    private final WorldGuardPlugin WG = ProtectPlugin.WG;
    private final Config config = ProtectPlugin.config;
    private static final Language local = Language.getInstance();

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            CmdException.parse(new CmdException("Player expected!", "server"));
            return true;
        }
        Player player = (Player) sender;
        // Permission is worked out before logging but checked after it, so a "waiting..." line is
        // logged even for players without permission.
        boolean perm = ProtectPlugin.hasPerm(player, "sel") || ProtectPlugin.hasPerm(player, "user");
        String command = cmdGen(args, cmd, player);
        CmdException.parse(new CmdException(command + " waiting...", "server"));
        if (!perm) {
            CmdException.parse(new CmdException(local.getString("noPerms"), "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        // A disabled selection module turns the command down for every player, even those who have
        // permission.
        if (!config.getUseSelection()) {
            CmdException.parse(new CmdException(local.getString("offModule"), "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        boolean city;
        if (args.length == 0) {
            city = false;
        }
        else if (args.length != 1) {
            CmdException.parse(new CmdException(local.getString("wrongArgsNum"), "user", player));
            CmdException.parse(new CmdException("/rsel [city|home]", "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        else {
            // Any single argument other than "city" (in any case) picks the home region, the same
            // as giving no argument.
            city = args[0].equalsIgnoreCase("city");
        }
        boolean result = select(player, city);
        if (result) CmdException.parse(new CmdException(command + " success", "server"));
        else CmdException.parse(new CmdException(command + " fail", "server"));
        return true;
    }

    public boolean select(Player player, boolean city) {
        RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
        String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
        // The region is looked up first but is only used when the player has no selection yet.
        ProtectedRegion region = mgr.getRegion(id);
        Selection sel = WE.getSelection(player);
        // An existing selection is cleared instead of selecting the region
        if (sel != null) {
            // The selector for the player's world is cleared, and dispatchCUISelection then sends
            // the empty selection to the client's selection display so the old box disappears.
            LocalSession session = WEAPI.getSession(player);
            LocalPlayer locPlayer = WE.wrapPlayer(player);
            session.getRegionSelector(locPlayer.getWorld()).clear();
            session.dispatchCUISelection(locPlayer);
            CmdException.parse(new CmdException(local.getString("selectionRemoved"), "user", player));
            // Clearing counts as success, even when the player owns no region.
            return true;
        }
        if (region == null) {
            CmdException.parse(new CmdException(local.getString("noProtect"), "user", player));
            return false;
        }
        ProtectedCuboidRegion cuboid = (ProtectedCuboidRegion) region;
        // The minimum and maximum points are opposite corners, so the selection covers exactly the
        // region's box. For example, min (0,0,0) and max (9,255,9) select 10×256×10 blocks.
        Vector pt1 = cuboid.getMinimumPoint();
        Vector pt2 = cuboid.getMaximumPoint();
        CuboidSelection selection = new CuboidSelection(player.getWorld(), pt1, pt2);
        // Nothing is overwritten here, because this line is only reached when the player had no
        // selection.
        WE.setSelection(player, selection);
        CmdException.parse(new CmdException(local.getString("selectionDone"), "user", player));
        return true;
    }
    
    /**
     * Builds the log text "name(x,y,z): /command args" from block coordinates, e.g.
     * "Steve(10,64,-3): /rsel home".
     */
    private String cmdGen(String[] args, Command cmd, Player player) {
        Location center = player.getLocation();
        String loc = center.getBlockX() + "," + center.getBlockY() + "," + center.getBlockZ();
        StringBuilder command = new StringBuilder();
        command.append(player.getName()).append("(").append(loc).append("): ");
        command.append("/").append(cmd.getName());
        for (String part : args) {
            command.append(" ").append(part);
        }
        return command.toString();
    }
    
}
