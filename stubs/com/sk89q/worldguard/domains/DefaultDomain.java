// Stand-in for WorldGuard's DefaultDomain: a set of player names, compared ignoring case.
package com.sk89q.worldguard.domains;

import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps a name as first spelled, where WorldGuard lowercases each name it adds.
 */
public class DefaultDomain {
    private final Set<String> players = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    public void addPlayer(String name) {
        players.add(name);
    }

    public void removePlayer(String name) {
        players.remove(name);
    }

    public boolean contains(String name) {
        return players.contains(name);
    }

    public int size() {
        return players.size();
    }

    /** The names joined by ", ". */
    public String toPlayersString() {
        StringBuilder names = new StringBuilder();
        for (String name : players) {
            names.append(names.length() > 0 ? ", " : "").append(name);
        }
        return names.toString();
    }

    public String toUserFriendlyString() {
        return toPlayersString();
    }
}
