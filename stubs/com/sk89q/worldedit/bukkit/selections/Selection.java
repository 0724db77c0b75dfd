// Stand-in for WorldEdit's Selection: a selected box of blocks.
package com.sk89q.worldedit.bukkit.selections;

import com.sk89q.worldedit.Vector;

public interface Selection {
    Vector getMinimumPoint();

    Vector getMaximumPoint();
}
