// Stand-in for a Bukkit server and its console: one world, the WorldEdit and WorldGuard stand-ins,
// a Vault permission provider, and the plugin loaded from its plugin.yml. Standard input drives it,
// a line each: "join NAME X Y Z", "perm NAME NODE", "NAME /COMMAND ARGS...", "stop".
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    private static final Logger LOG = Logger.getLogger("Minecraft");

    public final Server server = new Server();
    public final Permission permission = new Permission();
    public final JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Console console = new Console(true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.type(line);
        }
        console.stop();
    }

    /** Starts the server; without worldGuard it lacks that plugin, as a server may. */
    public Console(boolean worldGuard) throws Exception {
        server.getServicesManager().register(Permission.class, permission);
        server.getPluginManager().enablePlugin("WorldEdit", new WorldEditPlugin());
        if (worldGuard) {
            server.getPluginManager().enablePlugin("WorldGuard", new WorldGuardPlugin());
        }
        PluginDescriptionFile description = new PluginDescriptionFile(Console.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description);
        server.getPluginManager().enablePlugin(description.getName(), plugin);
    }

    /** One console line. */
    public void type(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 5 && words[0].equals("join")) {
            server.join(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
        } else if (words.length == 3 && words[0].equals("perm")) {
            permission.grant(words[1], words[2]);
        } else if (words.length >= 2 && words[1].startsWith("/")) {
            command(words[0], words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
        } else if (!line.trim().isEmpty()) {
            LOG.warning("Unknown line: " + line);
        }
    }

    private void command(String name, String label, String[] args) {
        Player player = server.getOfflinePlayer(name).getPlayer();
        PluginCommand command = plugin.getCommand(label);
        if (player == null) {
            LOG.warning(name + " is not online.");
        } else if (command == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!server.getPluginManager().isPluginEnabled(plugin)) {
            player.sendMessage("/" + label + " is not answered: its plugin is disabled.");
        } else {
            CommandExecutor executor = command.getExecutor();
            try {
                // The command's permission from plugin.yml is not tested first and the returned
                // boolean is dropped. Bukkit refuses a sender without the permission and sends the
                // command's usage text when onCommand returns false.
                executor.onCommand(player, command, label, args);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", e);
                player.sendMessage("An internal error occurred while attempting to perform this command");
            }
        }
    }

    /** Stops the server: its plugins are disabled. */
    public void stop() {
        server.getPluginManager().disablePlugins();
    }
}
