// Stand-in for WorldGuard's ProtectedRegion: an id, a box, owners, members, flags and a priority.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

/**
 * Two regions with one id are unequal here, as equals is not overridden, while WorldGuard's
 * regions compare by id.
 */
public abstract class ProtectedRegion {
    private final String id;
    private final BlockVector min, max;
    private DefaultDomain owners = new DefaultDomain();
    private DefaultDomain members = new DefaultDomain();
    private Map<Flag<?>, Object> flags = new HashMap<Flag<?>, Object>();
    private int priority;

    protected ProtectedRegion(String id, BlockVector min, BlockVector max) {
        this.id = id;
        this.min = min;
        this.max = max;
    }

    public String getId() {
        return id;
    }

    public BlockVector getMinimumPoint() {
        return min;
    }

    public BlockVector getMaximumPoint() {
        return max;
    }

    public DefaultDomain getOwners() {
        return owners;
    }

    public void setOwners(DefaultDomain owners) {
        this.owners = owners;
    }

    public DefaultDomain getMembers() {
        return members;
    }

    public void setMembers(DefaultDomain members) {
        this.members = members;
    }

    public Map<Flag<?>, Object> getFlags() {
        return flags;
    }

    public void setFlags(Map<Flag<?>, Object> flags) {
        this.flags = flags;
    }

    @SuppressWarnings("unchecked")
    public <T> T getFlag(Flag<T> flag) {
        return (T) flags.get(flag);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
