/*
 * Relays a moderator chat message: a player holding the "mod" permission, with the module enabled
 * in config, sends the joined arguments to every online player who also holds "mod", and the line
 * is logged to the server. Unlike the region commands, it writes no "waiting", "success" or "fail"
 * log.
 */
package nero.mprotect.command;

import nero.mprotect.CmdException;
import nero.mprotect.Config;
import nero.mprotect.Language;
import nero.mprotect.ProtectPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Class for processing the moderator chat command
 */

public class ModChat implements CommandExecutor {

    private final JavaPlugin mProtect = ProtectPlugin.mProtect;
    private final Config config = ProtectPlugin.config;
    private static final Language local = Language.getInstance();

    /** Triggered when user runs the moderator chat command */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // if sender is not a player then exit
        if (!(sender instanceof Player)) {
            CmdException.parse(new CmdException("Player expected!", "server"));
            return true;
        }
        Player player = ((Player) sender);
        boolean perm = ProtectPlugin.hasPerm(player, "mod");
        // if no permissions, show message then exit
        if (!perm) {
            CmdException.parse(new CmdException(local.getString("noPerms"), "user", player));
            return true;
        }
        if (!config.getUseModChat()) {
            CmdException.parse(new CmdException(local.getString("offModule"), "user", player));
            return true;
        }
        if (args.length < 1) {
            CmdException.parse(new CmdException(local.getString("emptyMessage"), "user", player));
            return true;
        }
        String name = sender.getName();
        // The words are joined with a space after each one, so ["hi","all"] becomes "hi all " with
        // a trailing space.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++)
            sb.append(args[i]).append(" ");
        String message = sb.toString();
        // send message to every online moderator
        for (Player p : mProtect.getServer().getOnlinePlayers()) {
            boolean hasPrems = ProtectPlugin.hasPerm(p, "mod");
            if (hasPrems)
                CmdException.parse(new CmdException(local.getString("modChatMessage", name, message), "user", p));
        }
        // The server log uses the raw name and message, not the localized modChatMessage format.
        CmdException.parse(new CmdException(name + ": " + message, "server"));
        return true;
    }

}
