// Stand-in for Bukkit's Player: an online player at a block; messages are printed on standard output.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final Location location;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** Prints "[NAME] message", the colour codes left out as a console shows no colours. */
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
    }

    public Player getPlayer() {
        return this;
    }
}
