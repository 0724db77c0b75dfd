// Stand-in for WorldEdit's LocalSession: a player's region selector in each world.
package com.sk89q.worldedit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;

import com.sk89q.worldedit.regions.RegionSelector;

public class LocalSession {
    private final Map<World, RegionSelector> selectors = new HashMap<World, RegionSelector>();

    public RegionSelector getRegionSelector(LocalWorld world) {
        RegionSelector selector = selectors.get(world.world);
        if (selector == null) {
            selector = new RegionSelector();
            selectors.put(world.world, selector);
        }
        return selector;
    }

    /** Would show the selection in the player's client; no client is connected here. */
    public void dispatchCUISelection(LocalPlayer player) {
    }
}
