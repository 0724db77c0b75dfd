/*
 * Handles the /rdel command, which removes a member from the sender's home or city region.
 * onCommand reads the arguments to choose the region and the member name. If the region exists, it
 * also requires that the user record holds non-zero coords and size. delete then removes the name
 * from the region's member domain, saves the manager, lowers the member's memberIn count and, when
 * config.getUseChange() is on, calls recount to rebuild the region's cuboid from the stored size
 * plus a per-member growth. All state is shared through ProtectPlugin's static config, WG, server
 * and um.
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

/**
 * Class for processing the member delete command: /rdel [city|home] (member)
 */

public class Delete implements CommandExecutor {

    private final Config config = ProtectPlugin.config;
    private final WorldGuardPlugin WG = ProtectPlugin.WG;
    private final Server server = ProtectPlugin.server;
    private static final Language local = Language.getInstance();

    /** Triggered when user runs the delete command */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // if sender is console then exit
        if (!(sender instanceof Player)) {
            CmdException.parse(new CmdException("Player expected!", "server"));
            return true;
        }
        Player player = (Player) sender;
        // check permissions
        boolean perm = ProtectPlugin.hasPerm(player, "del") || ProtectPlugin.hasPerm(player, "user");
        // generate command for log
        String command = cmdGen(args, cmd, player);
        CmdException.parse(new CmdException(command + " waiting...", "server"));
        // if no permissions then exit
        if (!perm) {
            CmdException.parse(new CmdException(local.getString("noPerms"), "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        String memberName = sender.getName();
        // flag city true, if argument "city" is exist
        boolean city = false;
        // /rdel
        if (args.length == 0) {
            CmdException.parse(new CmdException(local.getString("protectNobodyToDelete"), "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        // /rdel city or /rdel home
        } else if (args.length == 1) {
            // A lone "home" or "city" is read as a missing member name; any other single word is
            // taken as the member name, and city stays false, so the home region is targeted.
            if (args[0].equalsIgnoreCase("home") || args[0].equalsIgnoreCase("city")) {
                CmdException.parse(new CmdException(local.getString("protectNobodyToDelete"), "user", player));
                CmdException.parse(new CmdException(command + " fail", "server"));
                return true;
            } else {
                memberName = args[0];
            }
        // /rdel city username or /rdel home username
        } else if (args.length == 2) {
            // Any first word other than "city" (case-insensitive) selects home, so "/rdel foo
            // member" acts on the home region.
            city = args[0].equalsIgnoreCase("city");
            memberName = args[1];
        } else {
            CmdException.parse(new CmdException(local.getString("wrongArgsNum"), "user", player));
            CmdException.parse(new CmdException(ChatColor.RED + "/rdel [city|home] (member)", "user", player));
            CmdException.parse(new CmdException(command + " fail", "server"));
            return true;
        }
        // get user which called command
        User user = ProtectPlugin.um.getUser(player.getName());
        // generate region id; the stored-data check below runs only when this region exists.
        String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
        // get region manager
        RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
        // This lookup only gates the stored-data check; delete looks the region up again and
        // reports noProtect when it is null.
        ProtectedRegion region = mgr.getRegion(id);
        // region exists but stored coords or size are missing, so it must be redefined
        if (region != null) {
            // isNull treats an all-zero coordinate or size as not recorded, so a home whose stored
            // size is {0,0,0,0,0,0} gets the redefineHome message instead of a deletion.
            if (isNull(city ? user.getCityCords() : user.getHomeCords()) || isNull(city ? user.getCitySize() : user.getHomeSize())) {
                CmdException.parse(new CmdException(local.getString(city ? "redefineCity" : "redefineHome"), "user", player));
                CmdException.parse(new CmdException(command + " fail", "server"));
                return true;
            }
        }
        // delete member from region
        Player member = server.getOfflinePlayer(memberName).getPlayer();
        // getOfflinePlayer(...).getPlayer() yields null when the member is not online, and delete
        // takes null to mean offline.
        boolean result = delete(player, member, memberName, city);
        if (result)
            CmdException.parse(new CmdException(command + " success", "server"));
        else
            CmdException.parse(new CmdException(command + " fail", "server"));
        return true;
    }

    private boolean delete(Player player, Player member, String memberName, boolean city) {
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
        // member is online if he was found on the server
        boolean isOnline = member != null;
        // if only online players may be removed and member is offline, then exit
        if (!isOnline && config.getUseOnline()) {
            CmdException.parse(new CmdException(local.getString("protectPlayerOffline"), "user", player));
            return false;
        }
        String ownerName = player.getName();
        // The owner cannot remove themselves; the comparison ignores case, so a memberName that
        // differs from the owner's name only in letter case is rejected too.
        if (ownerName.equalsIgnoreCase(memberName)) {
            CmdException.parse(new CmdException(local.getString("protectDeleteOwner"), "user", player));
            return false;
        }
        // Whether the name was really a member is found by comparing the domain size before and
        // after removal; removeFromDomain starts at index 0 of members, so the single name is
        // processed.
        int before = region.getMembers().size();
        String[] members = { memberName };
        RegionDBUtil.removeFromDomain(region.getMembers(), members, 0);
        int after = region.getMembers().size();
        try {
            // The manager is saved before the size check, so a save happens even when the name was
            // not a member and nothing changed.
            mgr.save();
            if (after < before) {
                CmdException.parse(new CmdException(local.getString("protectPlayerDeleted"), "user", player));
                if (isOnline) {
                    // The removed member is told who removed them only when online, since member
                    // is null otherwise.
                    CmdException.parse(new CmdException(local.getString("protectDeletedYou", ownerName), "user", member));
                }
                User mb = ProtectPlugin.um.getUser(memberName);
                // The count is floored at 0, so a member whose memberIn is already 0 stays at 0
                // rather than going to -1.
                mb.setMemberIn(Math.max(0, mb.getMemberIn() - 1));
                ProtectPlugin.um.setUser(mb);
                // recount gets after, the number of members that remain, so the region shrinks to
                // match the smaller membership.
                if (config.getUseChange())
                    recount(player, after, city);
                return true;
            } else {
                CmdException.parse(new CmdException(local.getString("protectNoPlayer"), "user", player));
                return false;
            }
        } catch (ProtectionDatabaseException e) {
            CmdException.parse(new CmdException(local.getString("errorSaving"), "user", player));
            return false;
        }
    }
    
    /**
     * Shorthand that always passes full=true, so the stored size is clamped and persisted before
     * the resize.
     */
    private boolean recount(Player player, int members, boolean city) {
        return recount(player, members, city, true);
    }
    
    /**
     * Rebuilds the region as a new cuboid with the same id around the stored center. The member
     * bonus is 0 for cities and premium users; otherwise the member count is capped to [0,
     * memberChange], e.g. memberChange 3 with 5 members gives 3. Each side then grows by change[i]
     * times that count, e.g. size[0]=10 and change[0]=2 with 3 members gives 16 blocks toward +x.
     */
    private boolean recount(Player player, int members, boolean city, boolean full) {
        // generate region id
        String id = (city ? config.getCityPref() : config.getHomePref()) + player.getName();
        // get user which called command
        User user = ProtectPlugin.um.getUser(player.getName());
        // members counted for resize; none for cities and premium users
        members = city? 0 : (user.getIsPremium() ? 0 :
                Math.max(0, Math.min(config.getMemberChange(), members)));
        // get region manager
        RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
        // existing region
        ProtectedRegion existing = mgr.getRegion(id);
        // wrap player from bukkit to local
        LocalPlayer localPlayer = WG.wrapPlayer(player);
        // sizes of region
        int[] size = city ? user.getCitySize() : user.getHomeSize();
        // maximum sizes of region
        int[] sizeMax = city ? user.getCityMaxSize() : (user.getIsPremium() ? user.getHomeMaxSize() :
                config.getProtect());
        // With full set, each stored side is clamped into [1, sizeMax[i]] and written back through
        // um.setUser before the member bonus is added, e.g. 0 becomes 1 and 50 with a maximum of
        // 20 becomes 20.
        if (full) {
            for (int i = 0; i < 6; i++)
                size[i] = Math.min(sizeMax[i], Math.max(1, size[i]));
            if (city)
                user.setCitySize(size);
            else
                user.setHomeSize(size);
            ProtectPlugin.um.setUser(user);
        }
        // change uses the same index order as size: +x, -x, +z, -z, up, down, matching how max and
        // min are built below.
        int[] change = config.getChange();
        for (int i = 0; i < 6; i++)
            size[i] += change[i] * members;
        // The center comes from the coordinates stored at definition time, not from where the
        // player stands now, so the region stays anchored in place.
        BlockVector center = city ? user.getCityCords() : user.getHomeCords();
        // generate max and min BlockVector
        BlockVector max = new BlockVector(center.getBlockX() + size[0],
                center.getBlockY() + size[4],
                center.getBlockZ() + size[2]);
        BlockVector min = new BlockVector(center.getBlockX() - size[1],
                center.getBlockY() - size[5],
                center.getBlockZ() - size[3]);
        // generate region for test
        ProtectedRegion region = new ProtectedCuboidRegion(id, min, max);
        // getApplicableRegionSet is exist to make sure what WE will not conflict with others regions
        ApplicableRegionSet regions = mgr.getApplicableRegions(region);
        // warn if region overlaps regions where player can't build
        if (regions.size() > 0 && !regions.canBuild(localPlayer)) {
            // The overlap only produces a warning here; the code goes on to replace the region
            // either way.
            CmdException.parse(new CmdException(local.getString("protectCanNotResize"), "user", player));
        }
        // Members, owners, flags and priority are copied from the old region so that the
        // replacement keeps them; the new region has the same id, so addRegion stores it in place
        // of the old one.
        region.setMembers(existing.getMembers());
        region.setOwners(existing.getOwners());
        region.setFlags(existing.getFlags());
        region.setPriority(existing.getPriority());
        mgr.addRegion(region);
        try {
            mgr.save();
            CmdException.parse(new CmdException(local.getString("protectResized"), "user", player));
        } catch (ProtectionDatabaseException e) {
            // A failed save only sends a message; the method still returns true, and delete does
            // not use the result.
            CmdException.parse(new CmdException(local.getString("errorSaving"), "user", player));
        }
        return true;
    }

    
    /**
     * Builds the log line "name(x,y,z): /cmd args" from the sender's block position, e.g.
     * "name(10,64,-3): /rdel home member".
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

    /**
     * Returns true when every entry is 0, and also for a zero-length array, since the loop then
     * never runs.
     */
    protected boolean isNull(int[] array) {
        for (int i = 0; i < array.length; i++)
            if (array[i] != 0)
                return false;
        return true;
    }

    /**
     * Only checks the block coordinates, so a vector counts as empty when all three are 0.
     */
    protected boolean isNull(BlockVector vector) {
        return vector.getBlockX() == 0 && vector.getBlockY() == 0 && vector.getBlockZ() == 0;
    }

}
