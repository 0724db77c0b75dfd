// Stand-in for WorldGuard's GlobalRegionManager: one region manager a world, made on first use.
package com.sk89q.worldguard.protection;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.managers.RegionManager;

import org.bukkit.World;

public class GlobalRegionManager {
    private final Map<World, RegionManager> managers = new HashMap<World, RegionManager>();

    public RegionManager get(World world) {
        RegionManager manager = managers.get(world);
        if (manager == null) {
            manager = new RegionManager(world);
            managers.put(world, manager);
        }
        return manager;
    }
}
