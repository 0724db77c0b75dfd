// Stand-in for WorldGuard's ApplicableRegionSet: the regions that meet a box.
package com.sk89q.worldguard.protection;

import java.util.List;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ApplicableRegionSet {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    public int size() {
        return regions.size();
    }

    /** True when the player owns or is a member of every region of the set. */
    public boolean canBuild(LocalPlayer player) {
        for (ProtectedRegion region : regions) {
            if (!region.getOwners().contains(player.getName()) && !region.getMembers().contains(player.getName())) {
                return false;
            }
        }
        return true;
    }
}
