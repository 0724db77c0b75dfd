// Stand-in for WorldEdit's WorldEditAPI: finds a player's session in the WorldEdit plugin.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalSession;

import org.bukkit.entity.Player;

public class WorldEditAPI {
    private final WorldEditPlugin plugin;

    public WorldEditAPI(WorldEditPlugin plugin) {
        this.plugin = plugin;
    }

    public LocalSession getSession(Player player) {
        LocalSession session = plugin.sessions.get(player.getName().toLowerCase());
        if (session == null) {
            session = new LocalSession();
            plugin.sessions.put(player.getName().toLowerCase(), session);
        }
        return session;
    }
}
