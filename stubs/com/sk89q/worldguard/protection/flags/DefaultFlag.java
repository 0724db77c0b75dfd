// Stand-in for WorldGuard's DefaultFlag: the flags a region can hold (the one the plugin reads).
package com.sk89q.worldguard.protection.flags;

public class DefaultFlag {
    public static final Flag<Boolean> BUYABLE = new Flag<Boolean>("buyable");

    public static Flag<?>[] getFlags() {
        return new Flag<?>[] { BUYABLE };
    }
}
