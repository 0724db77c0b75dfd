/*
 * Handles /rinfo, which reports the sender's home or city region. onCommand checks the permission
 * ("info" or "user") and the argument count, logs "waiting", "success" or "fail" to the server,
 * and passes the choice to info. info builds the region id from the configured prefix plus the
 * player's name and looks it up in the player's current world. It then sends the owner heading,
 * the member list or a no-members line, and the region's min and max corners.
 */
package nero.mprotect.command;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.bukkit.WorldEditAPI;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import nero.mprotect.CmdException;
import nero.mprotect.Config;
import nero.mprotect.Language;
import nero.mprotect.ProtectPlugin;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Class for processing the region info command: /rinfo [city|home]
 */

public class Info implements CommandExecutor {
    
    private final WorldEditPlugin WE = ProtectPlugin.WE;
    /**
     * The API is taken from WE while the object is being constructed, so ProtectPlugin.WE must be
     * set before Info is created.
     */
    private final WorldEditAPI WEAPI = WE.getAPI();
    private final WorldGuardPlugin WG = ProtectPlugin.WG;
    private final Config config = ProtectPlugin.config;
    private static final Language local = Language.getInstance();

    /** Triggered when user runs the info command */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // if sender is console then exit
        if (!(sender instanceof Player)) {
            CmdException.parse(new CmdException("Player expected!", "server"));
            return true;
        }
        Player player = (Player) sender;
        // check permissions
        boolean perm = ProtectPlugin.hasPerm(player, "info") || ProtectPlugin.hasPerm(player, "user");
        // generate command for log
        String command = cmdGen(args, cmd, player);
        CmdException.parse(new CmdException(command + " waiting...", "server"));
        // if no permissions then exit
        if (!perm) {
            CmdException.parse(new CmdException(local.getString("noPerms"), "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        // flag city true, if argument "city" is exist
        boolean city;
        // /rinfo
        if (args.length == 0)
            city = false;
        // /rinfo {city or home}
        else if (args.length == 1)
            city = args[0].equalsIgnoreCase("city");
        else {
            // Only zero or one argument is accepted; any single word other than "city" means home,
            // and more words get the usage line.
            CmdException.parse(new CmdException(local.getString("wrongArgsNum"), "user", player));
            CmdException.parse(new CmdException(ChatColor.RED + "/rinfo [city|home]", "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        boolean result = info(player, city);
        if (result)
            CmdException.parse(new CmdException(command + " success", "server"));
        else
            CmdException.parse(new CmdException(command + " fail", "server"));
        return true;
    }

    /**
     * The region is looked up only in the world the player is in now, so a region defined in
     * another world gives noProtect.
     */
    public boolean info(Player player, boolean city) {
        // generate region id
        String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
        // get region manager
        RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
        // if region is not exist, then exit
        ProtectedRegion region = mgr.getRegion(id);
        if (region == null) {
            CmdException.parse(new CmdException(local.getString("noProtect"), "user", player));
            return false;
        }
        // get members of region
        DefaultDomain members = region.getMembers();
        if (city)
            CmdException.parse(new CmdException(local.getString("city", player.getName()), "user", player));
        else
            CmdException.parse(new CmdException(local.getString("home", player.getName()), "user", player));
        if (members.size() != 0)
            CmdException.parse(new CmdException(local.getString("members", members.toPlayersString()), "user", player));
        else
            CmdException.parse(new CmdException(local.getString("noMembers"), "user", player));
        // get coords of protection
        BlockVector min = region.getMinimumPoint();
        // The corners are read from the stored region, e.g. a home defined at 100,64,100 with
        // every side 10 reports 90,54,90 and 110,74,110.
        BlockVector max = region.getMaximumPoint();
        CmdException.parse(new CmdException(local.getString("bounds",
                min.getBlockX() + "," + min.getBlockY() + "," + min.getBlockZ(),
                max.getBlockX() + "," + max.getBlockY() + "," + max.getBlockZ()), "user", player));
        return true;
    }


    /**
     * Produces the same "name(x,y,z): /cmd args" log line as the other commands, taken from the
     * sender's current block position.
     */
    private String cmdGen(String[] args, Command cmd, Player player) {
        // get position of location where sender stay
        Location center = player.getLocation();
        // log initial request
        String loc = center.getBlockX() + "," + center.getBlockY() + "," + center.getBlockZ();
        StringBuilder command = new StringBuilder();
        command.append(player.getName()).append("(").append(loc).append("): ");
        command.append("/").append(cmd.getName());
        for (String part : args)
            command.append(" ").append(part);
        return command.toString();
    }

}
