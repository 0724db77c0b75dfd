// Stand-in for WorldEdit's LocalWorld: WorldEdit's view of a Bukkit world.
package com.sk89q.worldedit;

import org.bukkit.World;

public class LocalWorld {
    final World world;

    public LocalWorld(World world) {
        this.world = world;
    }
}
