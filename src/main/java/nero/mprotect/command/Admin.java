/*
 * Runs the admin command, gated by the admin permission, with the argument count picking the
 * action. No arguments shows the plugin name, version, site and authors, and one argument reloads
 * the config and then the language. Two arguments show a player's record, show their home or city
 * region, or switch off their city or premium status; eight arguments switch that status on or set
 * its six maximum sizes. Each branch logs a waiting line and then a success or fail line built by
 * cmdGen, and any count or sub-command not matched falls through to the usage message at the end.
 */
package nero.mprotect.command;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;

import nero.mprotect.CmdException;
import nero.mprotect.Config;
import nero.mprotect.Language;
import nero.mprotect.ProtectPlugin;
import nero.mprotect.User;
import nero.mprotect.UserManager;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;

public class Admin implements CommandExecutor {
	private final Config config = ProtectPlugin.config;
	private final WorldGuardPlugin WG = ProtectPlugin.WG;
	private final UserManager um = UserManager.getInstance();
	private final Server server = ProtectPlugin.server;
	private static final Language local = Language.getInstance();
	public boolean onCommand(CommandSender sender, Command cmd, 
							 String label, String[] args) {
		if (!(sender instanceof Player)) {
			CmdException.parse(new CmdException("Player expected!", "server"));
			return true;
		}
		final Player player = (Player) sender;
		final boolean perm = ProtectPlugin.hasPerm(player, "admin");
		final String command = cmdGen(args, cmd, player);
		CmdException.parse(new CmdException(command + " waiting...", "server"));
		if (!perm) {
			CmdException.parse(new CmdException(local.getString("noPerms"),
					"user", player));
			CmdException.parse(new CmdException(command + " fail", "server"));
			return true;
		}	
		if (args.length == 0) {
			final PluginDescriptionFile desc = ProtectPlugin.mProtect.getDescription();
			CmdException.parse(new CmdException
							  (local.getString("adminVersionName", 
							   desc.getName(), desc.getVersion()),
							   "user", player));
			CmdException.parse(new CmdException
							   (local.getString("adminVersionSite", 
							   desc.getWebsite()), "user", player));
			// The key switches between singular and plural wording by author count; nothing is
			// shown when no authors are listed.
			if (!desc.getAuthors().isEmpty()) {
				if (desc.getAuthors().size() == 1) 
					CmdException.parse(new CmdException
									   (local.getString("adminVersionAuthor", 
									   getAuthors(desc)), "user", player));
				else 
					CmdException.parse(new CmdException
									   (local.getString("adminVersionAuthors", 
									   getAuthors(desc)), "user", player));

			}
			CmdException.parse(new CmdException(command + " success", "server"));
			return true;
		} else if (args.length == 1) {
			// Only reload is recognised with one argument; anything else falls through to the
			// usage message.
			if (args[0].equalsIgnoreCase("reload")) {
				try {
					config.load();
					CmdException.parse(new CmdException
									(local.getString("adminReloadConfigYes"), "user", player));
				} catch (Exception ex) {
					// This failure message still uses the old language, and the language reload is
					// skipped.
					CmdException.parse(new CmdException
									  (local.getString("adminReloadConfigNo"), "user", player));
					CmdException.parse(new CmdException(command + " fail", "server"));
					return true;
				} 
				try {
					// Loaded after the config so getLang returns the freshly read setting.
					local.load(config.getLang());
					CmdException.parse(new CmdException
									(local.getString("adminReloadLanguageYes"), "user", player));
				} catch (Exception ex) {
					CmdException.parse(new CmdException
									  (local.getString("adminReloadLanguageNo"), "user", player));
					CmdException.parse(new CmdException(command + " fail", "server"));
					return true;
				} 
				// getInstance returns the one instance built at class load, so this keeps the
				// existing storage backend even if the reloaded config changed the MySQL setting.
				ProtectPlugin.um = UserManager.getInstance();
				CmdException.parse(new CmdException(command + " success", "server"));
				return true;
			}
		} else if (args.length == 2) {
			if (args[0].equalsIgnoreCase("user")) {
				final String name = args[1];
				// getUser lowercases the name, so the lookup ignores case.
				final User user = ProtectPlugin.um.getUser(name);
				CmdException.parse(new CmdException
								  (ChatColor.GREEN + name, "user", player));
				CmdException.parse(new CmdException
								  (local.getString("adminUserCity", 
								   local.getString(user.getIsCity() ? "yes" : "no")), 
								   "user", player));
				// Maximum sizes are shown only for flags that are on, since turning a flag off
				// zeroes them.
				if (user.getIsCity()) {
					CmdException.parse(new CmdException
									   (local.getString("adminUserCityMaxSize", 
									   buildSize(user.getCityMaxSize())), 
									   "user", player));
				}
				CmdException.parse(new CmdException
								   (local.getString("adminUserPremium", 
								   local.getString(user.getIsPremium() ? "yes" : "no")), 
								   "user", player));
				if (user.getIsPremium()) {
					CmdException.parse(new CmdException
								  (local.getString("adminUserPremiumMaxSize", 
								  buildSize(user.getHomeMaxSize())), "user", player));
				}
				CmdException.parse(new CmdException
								   (local.getString("adminUserMemberIn", 
								   user.getMemberIn()), "user", player));
				CmdException.parse(new CmdException(command + " success", "server"));
				return true;
			} else if (args[0].equalsIgnoreCase("home")) {
				final String name = args[1];
				// The region id is the configured prefix plus the name as typed, looked up in the
				// admin's own current world.
				final String id = config.getHomePref() + name;
				final User user = ProtectPlugin.um.getUser(name);
				final RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
				final ProtectedRegion region = mgr.getRegion(id);
				if (region == null) {
					CmdException.parse(new CmdException
									   (local.getString("adminHomeNoProtect"), "user", player));
					return true;
				}
				// The heading calls the home premium or standard according to the stored flag.
				CmdException.parse(new CmdException(local.getString((user.getIsPremium()) ? "adminHomePremium" : "adminHomeStandart"),
									"user", player));
				// Shows the member count and names, or a no-members line when the domain is empty.
				final DefaultDomain members = region.getMembers();
				if (members.size() != 0) {
					CmdException.parse(new CmdException
									   (local.getString("adminHomeMembers", 
									   members.size(), members.toPlayersString()),
									   "user", player));					
				} else {
					CmdException.parse(new CmdException
									   (local.getString("adminHomeNoMembers"),
									   "user", player));
				}
				// Size and centre come from the stored record, not from the region's actual
				// bounds.
				CmdException.parse(new CmdException
								   (local.getString("adminHomeSize", 
								   buildSize(user.getHomeSize())), "user", player));
				final BlockVector cords = user.getHomeCords();
				CmdException.parse(new CmdException
								   (local.getString("adminHomeCords", 
								   buildCords(cords)), "user", player));
				CmdException.parse(new CmdException(command + " success", "server"));
				return true;
			} else if (args[0].equalsIgnoreCase("city")) {
				final String name = args[1];
				final String id = config.getCityPref() + name;
				final User user = ProtectPlugin.um.getUser(name);
				final RegionManager mgr = WG.getGlobalRegionManager().get(player.getWorld());
				final ProtectedRegion region = mgr.getRegion(id);
				if (region == null) {
					CmdException.parse(new CmdException
									   (local.getString("adminCityNoProtect"), "user", player));
					return true;
				}
				CmdException.parse(new CmdException(local.getString("adminCity"), "user", player));
				final DefaultDomain members = region.getMembers();
				if (members.size() != 0) {
					CmdException.parse(new CmdException
									   (local.getString("adminCityMembers", 
									   members.size(), members.toPlayersString()),
									   "user", player));					
				} else {
					CmdException.parse(new CmdException
									   (local.getString("adminCityNoMembers"), 
									   "user", player));
				}
				CmdException.parse(new CmdException
									(local.getString("adminCitySize", 
									buildSize(user.getCitySize())), "user", player));
				final BlockVector cords = user.getCityCords();
				CmdException.parse(new CmdException
								   (local.getString("adminCityCords", 
								   buildCords(cords)), "user", player));
				CmdException.parse(new CmdException(command + " success", "server"));
				return true;
			} else if (args[0].equalsIgnoreCase("isCity")) {
				final String name = args[1];
				User user = ProtectPlugin.um.getUser(name);
				// Turning the flag off also replaces the maximum sizes with six zeros.
				final int[] arg = {0, 0, 0, 0, 0, 0};
				// If the flag is already off, this is reported as a fail and nothing is saved.
				if (!user.getIsCity()) {
					CmdException.parse(new CmdException
									(local.getString("adminIsCityOff", name), "user", player));
					CmdException.parse(new CmdException(command + " fail", "server"));
					return true;
				}
				user.setIsCity(false);
				user.setCityMaxSize(arg);
				ProtectPlugin.um.setUser(user);
				CmdException.parse(new CmdException
								  (local.getString("adminIsCityTurnedOff", name),
								  "user", player));
				CmdException.parse(new CmdException(command + " success", "server"));
				return true;
			} else if (args[0].equalsIgnoreCase("isPremium")) {
				final String name = args[1];
				User user = ProtectPlugin.um.getUser(name);
				final int[] arg = {0,0,0,0,0,0};
				if (!user.getIsPremium()) {
					CmdException.parse(new CmdException
									   (local.getString("adminIsPremiumOff", name), 
									   "user", player));
					CmdException.parse(new CmdException(command + " fail", "server"));
					return true;
				}
				user.setIsPremium(false);
				user.setHomeMaxSize(arg);
				ProtectPlugin.um.setUser(user);					
				CmdException.parse(new CmdException
								  (local.getString("adminIsPremiumTurnedOff", name), 
								  "user", player));
				CmdException.parse(new CmdException(command + " success", "server"));
				return true;
			}
		} else if (args.length == 8) {
			if (args[0].equalsIgnoreCase("isCity")) {
				final String name = args[1];
				final User user = ProtectPlugin.um.getUser(name);
				final int[] arg = new int[6];
				try {
					for (int i = 0; i < 6; i++) {
						// Negative values become 0. A non-numeric value ends the command with the
						// usage message before the user is changed.
						arg[i] = Math.max(0, Integer.parseInt(args[i+2]));
					}
				} catch (NumberFormatException ex) {
					CmdException.parse(new CmdException(local.getString("wrongArgsNum"), "user", player));
					CmdException.parse(new CmdException(command + " fail", "server"));
					return true;
				}
				// For a player already marked, only the maxima change; otherwise the flag is set
				// too. Both paths save and count as success.
				if (user.getIsCity()) {
					user.setCityMaxSize(arg);
					ProtectPlugin.um.setUser(user);
					CmdException.parse(new CmdException
									   (local.getString("adminIsCityChangedSize"), 
									   "user", player));
					CmdException.parse(new CmdException(command + " success", "server"));
					return true;
				} else {
					user.setIsCity(true);
					user.setCityMaxSize(arg);
					ProtectPlugin.um.setUser(user);
					CmdException.parse(new CmdException
									  (local.getString("adminIsCityTurnedOn", name), 
									  "user", player));
					CmdException.parse(new CmdException(command + " success", "server"));
					return true;
				}
			} else if (args[0].equalsIgnoreCase("isPremium")) {
				final String name = args[1];
				final User user = ProtectPlugin.um.getUser(name);
				final int[] arg = new int[6];
				// Parsed as in the isCity branch: negatives become 0, and a non-number ends the
				// command with nothing changed.
				try {
					for (int i = 0; i < 6; i++) {
						arg[i] = Math.max(0, Integer.parseInt(args[i+2]));
					}
				} catch (NumberFormatException ex) {
					CmdException.parse(new CmdException(local.getString("wrongArgsNum"), "user", player));
					CmdException.parse(new CmdException(command + " fail", "server"));
					return true;
				}
				// Same on-or-update split as isCity, applied to the premium flag and the home
				// maxima, which recount uses as the cap for a premium home.
				if (user.getIsPremium()) {
					user.setHomeMaxSize(arg);
					ProtectPlugin.um.setUser(user);					
					CmdException.parse(new CmdException
									   (local.getString("adminIsPremiumChangedSize"), 
									   "user", player));
					CmdException.parse(new CmdException(command + " success", "server"));
					return true;
				} else {
					user.setIsPremium(true);
					user.setHomeMaxSize(arg);
					ProtectPlugin.um.setUser(user);					
					CmdException.parse(new CmdException
									   (local.getString("adminIsPremiumTurnedOn", name),
									   "user", player));
					CmdException.parse(new CmdException(command +" success", "server"));
					return true;
				}
			}
		} 
		// Reached for unmatched input: one argument other than reload, an unknown two- or
		// eight-argument sub-command, or any other count such as 3.
		CmdException.parse(new CmdException(local.getString("wrongArgsNum"), "user", player));
		CmdException.parse(new CmdException(command + " fail", "server"));
		return true;
	}

	/**
	 * Same log prefix builder as Add's, giving Name(x,y,z): /command args.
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
	 * Joins names in gray with white comma separators, e.g. two authors give GRAY A WHITE, GRAY B;
	 * a single author gets no separator.
	 */
	private String getAuthors(PluginDescriptionFile desc) {
		final StringBuilder result = new StringBuilder();
		List<String> authors = desc.getAuthors();
		for (int i = 0; i < authors.size(); i++) {
			if (result.length() > 0) {
				result.append(ChatColor.WHITE);
				result.append(", ");
			}
			result.append(ChatColor.GRAY);
			result.append(authors.get(i));
		}
		return result.toString();
	}

	/**
	 * Space-separated values, e.g. {1,2,3,4,5,6} gives 1 2 3 4 5 6.
	 */
	protected String buildSize(int[] loc) {
		StringBuilder location = new StringBuilder();
		for (int part : loc) {
			if (location.length() > 0) {
				location.append(" ");
			}
			location.append(part);
		}
		return location.toString();
	}
	
	/**
	 * Block coordinates as x y z, e.g. (10,64,-3) gives 10 64 -3.
	 */
	protected String buildCords(BlockVector loc) {
		String location = String.valueOf(loc.getBlockX()) + " " +
		                  String.valueOf(loc.getBlockY()) + " " +
		                  String.valueOf(loc.getBlockZ());
		return location;	
	}
}
