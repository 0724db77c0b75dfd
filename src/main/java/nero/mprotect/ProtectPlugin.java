/*
 * Bukkit plugin entry point. On enable it loads the config and language, obtains the Vault
 * permission provider and the WorldEdit and WorldGuard plugins, then registers command executors,
 * the join listener and metrics, publishing shared objects in static fields for the rest of the
 * plugin. The steps run in a fixed order. A failure in config, language, Vault, WorldEdit or
 * WorldGuard disables the plugin and stops before any command is registered. hasPerm depends on
 * onEnable having set permission. onCommand only answers commands that reach the plugin itself,
 * replying with a not-available message.
 */
package nero.mprotect;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.io.IOException;
import java.util.logging.Level;

import nero.mprotect.command.Add;
import nero.mprotect.command.Admin;
import nero.mprotect.command.Define;
import nero.mprotect.command.Delete;
import nero.mprotect.command.Info;
import nero.mprotect.command.ModChat;
import nero.mprotect.command.Remove;
import nero.mprotect.command.Select;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtectPlugin extends JavaPlugin {

    /**
     * Set by regiserPerms during onEnable. hasPerm uses it directly, so it can only be used after
     * that step has succeeded.
     */
    public static Permission permission = null;
    public static WorldEditPlugin WE;
    public static WorldGuardPlugin WG;
    public static JavaPlugin mProtect;
    /**
     * Assigned only after every earlier enable step has succeeded, so it stays null if onEnable
     * stopped early.
     */
    public static UserManager um = null;
    public static Server server;

    /**
     * Created when the class loads but filled only by config.load() in onEnable.
     * MysqlDatabase.instalize copies this same reference.
     */
    public static Config config = new Config();

    private static final Language local = Language.getInstance();

    @Override
    public void onEnable(){
        // server and mProtect are stored first because regiserPerms, getWorldEdit and
        // getWorldGuard all go through the static server field.
        server = getServer();
        mProtect = this;

        // Load config
        try {
            // The config loads first because the language name and the permission prefix are both
            // read from it.
            config.load();
            CmdException.parse(new CmdException("Config loaded.", "server-console"));
        } catch (Exception ex) {
            CmdException.parse(new CmdException("Config load error.", "server-console"));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Load lang
        try {
            // The language can only load after the config, since its name comes from
            // config.getLang().
            local.load(config.getLang());
            CmdException.parse(new CmdException("Language loaded.", "server-console"));
        } catch (Exception ex) {
            CmdException.parse(new CmdException("Language load error.", "server-console"));
            java.util.logging.Logger.getLogger(UserManager.class.getName()).log(Level.SEVERE, null, ex);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Load permissions
        if (!regiserPerms()) {
            CmdException.parse(new CmdException("Vault does not appear to be installed", "server-console"));
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        CmdException.parse(new CmdException("Vault loaded.", "server-console"));

        // Load WE
        try {
            // getWorldEdit signals a missing or wrong-typed plugin by throwing CmdException. That
            // exception is passed to parse for reporting, and then the plugin is disabled.
            WE = getWorldEdit();
            CmdException.parse(new CmdException("WorldEdit loaded.", "server-console"));
        } catch (CmdException error) {
            CmdException.parse(error);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Load WG
        try {
            WG = getWorldGuard();
            CmdException.parse(new CmdException("WorldGuard loaded.", "server-console"));
        } catch (CmdException error) {
            CmdException.parse(error);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        // Load commands
        getCommand("rset").setExecutor(new Define());
        // getCommand returns null for a name not declared in plugin.yml, so each of these names
        // must be listed there. Each executor handles its command instead of onCommand below.
        getCommand("radd").setExecutor(new Add());
        getCommand("rdel").setExecutor(new Delete());
        getCommand("rsel").setExecutor(new Select());
        getCommand("rrem").setExecutor(new Remove());
        getCommand("rinfo").setExecutor(new Info());
        // Moder commands below
        getCommand("mc").setExecutor(new ModChat());
        getCommand("mprotect").setExecutor(new Admin());

        // Load user manager
        um = UserManager.getInstance();

        // Registering with this plugin as owner ties the listener to the plugin's lifetime in
        // Bukkit.
        server.getPluginManager().registerEvents(new JoinListener(), this);

        // Load metrics
        try {
            // A metrics failure is logged and ends onEnable early, but unlike the steps above it
            // does not disable the plugin; only the final ready message is skipped.
            Metrics metrics = new Metrics(this);
            metrics.start();
            CmdException.parse(new CmdException("Metrics loaded.", "server-console"));
        } catch (IOException e) {
            CmdException.parse(new CmdException("Metrics load error.", "server-console"));
            java.util.logging.Logger.getLogger(UserManager.class.getName()).log(Level.SEVERE, null, e);
            return;
        }

        CmdException.parse(new CmdException("All enablend and ready to work.", "server-console"));
    }

    @Override
    public void onDisable(){
        Logger.log("Disabled");
    }

    private WorldEditPlugin getWorldEdit() throws CmdException {
        // The lookup is by the name the plugin is registered under on the server, and a null
        // result means it is not installed.
        Plugin WorldEdit = server.getPluginManager().getPlugin("WorldEdit");
        if (WorldEdit == null) {
            throw new CmdException("WorldEdit does not appear to be installed.", "server-console");
        }
        // The instanceof check guards the cast, so a plugin registered under that name but of
        // another class is reported instead of causing a ClassCastException.
        if (WorldEdit instanceof WorldEditPlugin) {
            return (WorldEditPlugin)WorldEdit;
        } else {
            throw new CmdException("WorldEdit detection failed (report error).", "server-console");
        }
    }

    private WorldGuardPlugin getWorldGuard() throws CmdException {
        // Same lookup and type check as getWorldEdit, applied to WorldGuard.
        Plugin WorldGuard = server.getPluginManager().getPlugin("WorldGuard");
        if (WorldGuard == null) {
            throw new CmdException("WorldGuard does not appear to be installed.", "server-console");
        }
        if (WorldGuard instanceof WorldGuardPlugin) {
            return (WorldGuardPlugin)WorldGuard;
        } else {
            throw new CmdException("WorldGuard detection failed (report error).", "server-console");
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        // Console and other non-player senders only get a log line. Returning true stops Bukkit
        // from printing the command's usage text.
        if (!(sender instanceof Player)) {
            Logger.log("Player expected!");
            return true;
        }
        Player player = (Player) sender;

        // Any command routed here instead of to a registered executor gets the localized noFunc
        // text in yellow, sent back to the player.
        CmdException.parse(new CmdException(ChatColor.YELLOW + local.getString("noFunc"), "user", player));
        return true;
    }

    /** Checks a Vault permission, prefixed with the configured permission prefix
     * 
     * @param sender CmdSender instance of excuter
     * @param perm Permission name
     * @return true if cmd excuter have permission 
     *          false if not
     */
    public static boolean hasPerm(CommandSender sender, String perm){
        // Build prefix
        perm = config.getPermPref() + perm;
        // The prefix is concatenated with no separator, so it must carry its own dot. For example,
        // a prefix "mprotect." with perm "add" checks the node "mprotect.add".
        return permission.has(sender, perm);
    }

    private boolean regiserPerms(){
        // Vault exposes its permission implementation as a Bukkit service. Without a registration,
        // permission stays null and the method returns false, which disables the plugin.
        RegisteredServiceProvider<Permission> permissionProvider = server.getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
          permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }

}
