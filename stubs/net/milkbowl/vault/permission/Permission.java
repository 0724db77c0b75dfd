// Stand-in for Vault's Permission with a permissions plugin behind it: the nodes granted to each
// player.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class Permission {
    private final Map<String, Set<String>> granted = new HashMap<String, Set<String>>();

    public boolean has(CommandSender sender, String node) {
        Set<String> nodes = granted.get(sender.getName().toLowerCase());
        return nodes != null && nodes.contains(node);
    }

    /** The host: grants a player a node. */
    public void grant(String player, String node) {
        Set<String> nodes = granted.get(player.toLowerCase());
        if (nodes == null) {
            nodes = new HashSet<String>();
            granted.put(player.toLowerCase(), nodes);
        }
        nodes.add(node);
    }
}
