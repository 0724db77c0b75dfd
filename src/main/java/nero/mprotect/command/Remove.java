/*
 * Handles a player command that deletes the caller's home or city region in the world they stand
 * in. onCommand checks that the sender is a player and logs the command line built by cmdGen. It
 * then checks permissions, reads the one optional argument, calls remove and logs the outcome.
 * remove finds the region by a configured prefix plus the player's name and deletes it, then saves
 * the region manager. Only after the save succeeds does it reset the owner's stored corner and
 * size and lower each member's membership count.
 */
package nero.mprotect.command;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import nero.mprotect.CmdException;
import nero.mprotect.Config;
import nero.mprotect.Language;
import nero.mprotect.ProtectPlugin;
import nero.mprotect.User;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Remove implements CommandExecutor {

    /**
     * These three fields copy ProtectPlugin's static values when the executor is built, so a later
     * change to those statics is not seen here.
     */
    private final WorldEditPlugin WE = ProtectPlugin.WE;
    private final WorldGuardPlugin WG = ProtectPlugin.WG;
    private final Config config = ProtectPlugin.config;
    private static final Language local = Language.getInstance();

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            CmdException.parse(new CmdException("Player expected!", "server"));
            return true;
        }
        Player player = (Player) sender;
        String command = cmdGen(args, cmd, player);
        CmdException.parse(new CmdException(command + " waiting...", "server"));
        // Either the "rem" node or the general "user" node is enough to use the command.
        boolean perm = ProtectPlugin.hasPerm(sender, "rem") || ProtectPlugin.hasPerm(sender, "user");
        if (!perm) {
            CmdException.parse(new CmdException(local.getString("noPerms"), "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        boolean city = false;
        if (args.length == 0) {
            city = false;
        }
        else if (args.length != 1) {
            CmdException.parse(new CmdException(local.getString("wrongArgsNum"), "user", player));
            CmdException.parse(new CmdException("/rrem [city|home]", "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        else {
            // Any single argument other than "city" (in any case), such as "home" or a typo, picks
            // the home region, just as no argument does.
            city = args[0].equalsIgnoreCase("city");
        }
        // The result only picks the log line. onCommand returns true on every path, so Bukkit
        // never prints the command's usage text.
        boolean result = remove(player, city);
        if (result) CmdException.parse(new CmdException(command + " success", "server"));
        else CmdException.parse(new CmdException(command + " fail", "server"));
        return true;
    }
    
    public boolean remove(Player player, boolean city) {
        User user = ProtectPlugin.um.getUser(player.getName());
        RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
        // The id is the prefix followed by the exact player name, e.g. prefix "h_" and player
        // "Steve" give "h_Steve". Only the player's current world is searched.
        String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
        ProtectedRegion region = mgr.getRegion(id);
        if (region == null) {
            CmdException.parse(new CmdException(local.getString("noProtect"), "user", player));
            return false;
        }
        // Members are read before removal so their counts can still be updated once the region is
        // gone.
        DefaultDomain mem = region.getMembers();
        mgr.removeRegion(id);
        try {
            // removeRegion only changes the manager in memory, and the deletion is kept only if
            // this save succeeds.
            mgr.save();
            // Resetting the corner to the origin and the size to six zeros wipes the user's record
            // of the deleted region of this kind.
            BlockVector blank = new BlockVector(0, 0, 0);
            if (city) {
                user.setCityCords(blank);
                user.setCitySize(new int[6]);
            } else {
                user.setHomeCords(blank);
                user.setHomeSize(new int[6]);
            }
            ProtectPlugin.um.setUser(user);
            // Each former member now belongs to one region fewer
            if (mem.size() > 0) {
                // The split relies on toPlayersString joining names with ", ", e.g. "alex, sam"
                // becomes "alex" and "sam".
                String mems = mem.toPlayersString();
                String[] members = mems.split(", ");
                for (String member : members) {
                    User mb = ProtectPlugin.um.getUser(member);
                    // Clamping at zero stops a count that is already 0 from going to -1.
                    mb.setMemberIn(Math.max(0, mb.getMemberIn() - 1));
                    ProtectPlugin.um.setUser(mb);
                }
            }
            CmdException.parse(new CmdException(local.getString("protectDeleted"), "user", player));
            return true;
        } catch (ProtectionDatabaseException e) {
            // the protect stays, as the records do
            mgr.addRegion(region);
            CmdException.parse(new CmdException(local.getString("errorSaving"), "user", player));
            return false;
        }
    }
    
    /**
     * Builds the log text "name(x,y,z): /command args" from block coordinates, e.g.
     * "Steve(10,64,-3): /rrem city". It uses the registered command name rather than the alias
     * typed.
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
