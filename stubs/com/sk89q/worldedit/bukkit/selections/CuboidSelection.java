// Stand-in for WorldEdit's CuboidSelection: the box between the minimum and maximum corners the
// plugin hands it.
package com.sk89q.worldedit.bukkit.selections;

import com.sk89q.worldedit.Vector;

import org.bukkit.World;

public class CuboidSelection implements Selection {
    private final Vector min, max;

    public CuboidSelection(World world, Vector min, Vector max) {
        this.min = min;
        this.max = max;
    }

    public Vector getMinimumPoint() {
        return min;
    }

    public Vector getMaximumPoint() {
        return max;
    }
}
