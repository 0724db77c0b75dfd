// Stand-in for the WorldEdit plugin: one session a player, holding their selection.
package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.LocalPlayer;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.LocalWorld;
import com.sk89q.worldedit.bukkit.selections.Selection;
import com.sk89q.worldedit.regions.RegionSelector;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hands back the very Selection object last set, where WorldEdit builds a new one from the
 * session's region.
 */
public class WorldEditPlugin extends JavaPlugin {
    final Map<String, LocalSession> sessions = new HashMap<String, LocalSession>();

    public WorldEditAPI getAPI() {
        return new WorldEditAPI(this);
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(new LocalWorld(player.getWorld()));
    }

    public Selection getSelection(Player player) {
        return selector(player).selection;
    }

    public void setSelection(Player player, Selection selection) {
        selector(player).selection = selection;
    }

    private RegionSelector selector(Player player) {
        return getAPI().getSession(player).getRegionSelector(wrapPlayer(player).getWorld());
    }
}
