// Stand-in for WorldGuard's RegionDBUtil: adds and removes the names given from a start index on.
package com.sk89q.worldguard.protection.databases;

import com.sk89q.worldguard.domains.DefaultDomain;

public class RegionDBUtil {
    public static void addToDomain(DefaultDomain domain, String[] names, int startIndex) {
        for (int i = startIndex; i < names.length; i++) {
            domain.addPlayer(names[i]);
        }
    }

    public static void removeFromDomain(DefaultDomain domain, String[] names, int startIndex) {
        for (int i = startIndex; i < names.length; i++) {
            domain.removePlayer(names[i]);
        }
    }
}
