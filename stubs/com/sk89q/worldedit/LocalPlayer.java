// Stand-in for WorldEdit's LocalPlayer: WorldEdit's view of a player, in a world.
package com.sk89q.worldedit;

public class LocalPlayer {
    private final LocalWorld world;

    public LocalPlayer(LocalWorld world) {
        this.world = world;
    }

    public LocalWorld getWorld() {
        return world;
    }
}
