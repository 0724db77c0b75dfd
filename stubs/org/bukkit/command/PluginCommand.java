// Stand-in for Bukkit's PluginCommand: a command of plugin.yml and the executor that answers it.
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, CommandExecutor owner) {
        super(name);
        this.executor = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** The host: the executor set, or the owning plugin when none was. */
    public CommandExecutor getExecutor() {
        return executor;
    }
}
