// Stand-in for WorldGuard's Flag: a named region setting holding a value of type T.
package com.sk89q.worldguard.protection.flags;

public class Flag<T> {
    private final String name;

    public Flag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
