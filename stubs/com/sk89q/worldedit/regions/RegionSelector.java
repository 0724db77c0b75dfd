// Stand-in for WorldEdit's RegionSelector: the selection standing in one world, or none.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.bukkit.selections.Selection;

public class RegionSelector {
    /** The host's WorldEditPlugin keeps and reads the selection here. */
    public Selection selection;

    public void clear() {
        selection = null;
    }
}
