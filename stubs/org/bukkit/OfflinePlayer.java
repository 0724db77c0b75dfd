// Stand-in for Bukkit's OfflinePlayer: a known name, whose player is null unless online.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    Player getPlayer();
}
