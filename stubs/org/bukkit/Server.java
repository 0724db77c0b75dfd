// Stand-in for Bukkit's Server: one world, its online players, the plugin and services managers.
package org.bukkit;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {
    private final World world = new World("world");
    private final Map<String, Player> players = new TreeMap<String, Player>(String.CASE_INSENSITIVE_ORDER);
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        final Player online = players.get(name);
        return new OfflinePlayer() {
            public Player getPlayer() {
                return online;
            }
        };
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /** The host: a player joins (or moves, when online) to a block of the world. */
    public Player join(String name, int x, int y, int z) {
        Player player = new Player(name, new Location(world, x, y, z));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }
}
