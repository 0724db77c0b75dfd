package nero.mprotect.command;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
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
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Class for processing the region define command: /rset [city|home] [n s e w u d]
 */

public class Define implements CommandExecutor {

    /**
     * These fields copy ProtectPlugin's static values when the executor is constructed. The plugin
     * must set them first, and later reassignments there are not seen here.
     */
    private final Config config = ProtectPlugin.config;
    private final WorldEditPlugin WE = ProtectPlugin.WE;
    private final WorldGuardPlugin WG = ProtectPlugin.WG;
    private static final Language local = Language.getInstance();

    /** Triggered when user runs the define command */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // if sender is console then exit
        if (!(sender instanceof Player)) {
            CmdException.parse(new CmdException("Player expected!", "server"));
            return true;
        }
        Player player = (Player) sender;
        // check permissions
        boolean perm = ProtectPlugin.hasPerm(player, "set") || ProtectPlugin.hasPerm(player, "user");
        // generate command for log
        String command = cmdGen(args, cmd, player);
        // Every attempt is logged before the permission check, so refused calls also leave a
        // waiting and fail pair in the server log.
        CmdException.parse(new CmdException(command + " waiting...", "server"));
        // if no permissions then exit
        if (!perm) {
            CmdException.parse(new CmdException(local.getString("noPerms"), "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        // flag city true, if argument "city" is exist
        boolean city = false;
        // sizes: +x, -x, +z, -z, up, down ("-1" means use maximum)
        String[] arg = { "-1", "-1", "-1", "-1", "-1", "-1" };
        // Only 0, 1, 6 or 7 arguments are accepted. Any first word other than "city" (in any case)
        // selects home, so "/rset foo" defines a home.
        int len = args.length;
        // /rset
        if (len == 0)
            city = false;
        // /rset city or /rset home
        else if (len == 1)
            city = args[0].equalsIgnoreCase("city");
        // /rset n s e w u d
        else if (len == 6) {
            city = false;
            // Six sizes in index order +x, -x, +z, -z, up, down. They stay strings until define
            // parses them.
            arg[0] = args[0];
            arg[1] = args[1];
            arg[2] = args[2];
            arg[3] = args[3];
            arg[4] = args[4];
            arg[5] = args[5];
        // /rset city n s e w u d or /rset home n s e w u d
        } else if (len == 7) {
            city = args[0].equalsIgnoreCase("city");
            arg[0] = args[1];
            arg[1] = args[2];
            arg[2] = args[3];
            arg[3] = args[4];
            arg[4] = args[5];
            arg[5] = args[6];
        } else {
            CmdException.parse(new CmdException(local.getString("wrongArgsNum"), "user", player));
            CmdException.parse(new CmdException(ChatColor.RED + "/rset [city|home] [n s e w u d]", "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        // create region
        boolean result = define(arg, player, city);
        if (result)
            CmdException.parse(new CmdException(command + " success", "server"));
        else
            CmdException.parse(new CmdException(command + " fail", "server"));
        return true;
    }

    /**
     * Creates the player's home or city cuboid around the block they stand on. Returns true only
     * when the region was saved and the user record updated. Every false path has already told the
     * player why.
     */
    private boolean define(String[] args, Player player, boolean city) {
        // wrap player from bukkit to local
        LocalPlayer localPlayer = WG.wrapPlayer(player);
        // get user which called command
        User user = ProtectPlugin.um.getUser(player.getName());
        // generate region id
        String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
        // if user hasn't any rights to make city and he want to create city, then exit
        if (city && !user.getIsCity()) {
            CmdException.parse(new CmdException(local.getString("playerCanNotCreateCity"), "user", player));
            return false;
        }
        // get region manager
        RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
        // check if region is already exist
        if (mgr.hasRegion(id)) {
            // The id is the prefix plus the player name within this world. So each player has at
            // most one home and one city per world, and an existing one blocks defining again.
            CmdException.parse(new CmdException(local.getString("protectLimit"), "user", player));
            return false;
        }
        // get position of location where sender stay
        Location center = player.getLocation();
        // protMax - maximum size of defined region
        // protSize - size of defined region
        int[] protMax = city? user.getCityMaxSize() :
                (user.getIsPremium() ? user.getHomeMaxSize() :
                config.getProtect());
        // Each given size is clamped to 0..max for its side: with max 20, an argument of 35 gives
        // 20 and -4 gives 0. A first size of "-1" ignores the rest and takes the whole maximum.
        int[] protSize = new int[6];
        // if arguments are exist and his first argument doesn't equals "-1"
        if (args.length == 6 && !args[0].equalsIgnoreCase("-1")) {
            try {
                for (int i = 0; i < 6; i++)
                    protSize[i] = Math.min(protMax[i], Math.max(0, Integer.parseInt(args[i])));
            } catch (NumberFormatException ex) {
                // a size that is not a whole number gets the usage line
                CmdException.parse(new CmdException(ChatColor.RED + "/rset [city|home] [n s e w u d]", "user", player));
                return false;
            }
        } else
            protSize = protMax;
        // generate max and min BlockVector
        BlockVector max = new BlockVector(center.getBlockX() + protSize[0],
                center.getBlockY() + protSize[4],
                center.getBlockZ() + protSize[2]);
        // Example: standing at x=100 with +x 10 and -x 5 gives x from 95 to 110. Height uses
        // indices 4 and 5, and z uses 2 and 3, the same way.
        BlockVector min = new BlockVector(center.getBlockX() - protSize[1],
                center.getBlockY() - protSize[5],
                center.getBlockZ() - protSize[3]);
        // generate region for test
        ProtectedRegion region = new ProtectedCuboidRegion(id, min, max);
        // getApplicableRegionSet is exist to make sure what WE will not conflict with others regions
        ApplicableRegionSet regions = mgr.getApplicableRegions(region);
        // check if region overlaps regions where player can't build
        if (regions.size() > 0 && !regions.canBuild(localPlayer)) {
            // Overlap is allowed only if the overlapping set lets the player build. With no
            // overlap, creation always proceeds.
            CmdException.parse(new CmdException(local.getString("protectCanNotCreate"), "user", player));
            return false;
        }
        // add owner to region
        DefaultDomain owner = new DefaultDomain();
        // The creator becomes the only owner, stored by name.
        owner.addPlayer(player.getName());
        region.setOwners(owner);
        // add region to manager
        mgr.addRegion(region);
        // write region to file
        try {
            // The user's stored center and size are written only after the region file saved.
            // Resizing later rebuilds the region from these stored values.
            mgr.save();
            // update user
            if (city) {
                // The center is the block position at definition time, not wherever the player
                // stands later.
                user.setCityCords(new BlockVector(center.getBlockX(), center.getBlockY(), center.getBlockZ()));
                user.setCitySize(protSize);
            } else {
                user.setHomeCords(new BlockVector(center.getBlockX(), center.getBlockY(), center.getBlockZ()));
                user.setHomeSize(protSize);
            }
            // save changes of user
            ProtectPlugin.um.setUser(user);
            // notify player
            CmdException.parse(new CmdException(local.getString("protectCreated"), "user", player));
            return true;
        } catch (ProtectionDatabaseException ex) {
            // Uh oh! The write failed
            CmdException.parse(new CmdException(local.getString("errorSaving"), "user", player));
            return false;
        }
    }
    
    /**
     * Builds the log prefix, e.g. "name(10,64,-3): /rset city 5 5 5 5 5 5".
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
