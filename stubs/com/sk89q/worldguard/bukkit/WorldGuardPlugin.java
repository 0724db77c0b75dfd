// Stand-in for the WorldGuard plugin: wraps players and keeps each world's region manager.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.GlobalRegionManager;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private final GlobalRegionManager globalRegionManager = new GlobalRegionManager();

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player.getName());
    }

    public GlobalRegionManager getGlobalRegionManager() {
        return globalRegionManager;
    }
}
