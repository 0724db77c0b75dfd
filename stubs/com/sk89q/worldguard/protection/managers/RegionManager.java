// Stand-in for WorldGuard's RegionManager: a world's regions by id (case ignored), saved with
// SnakeYAML to plugins/WorldGuard/worlds/WORLD/regions.yml and read back when the manager is made.
package com.sk89q.worldguard.protection.managers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.databases.ProtectionDatabaseException;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.World;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps a world's regions in memory and saves them in its own YAML layout, with corners as [x, y,
 * z] lists and owners or members as one comma-joined string. WorldGuard's YAML store writes
 * corners as maps of x, y and z and names as lists, so the casts in load fail on a file in
 * WorldGuard's layout.
 */
public class RegionManager {
    private final File file;
    private final Map<String, ProtectedRegion> regions = new TreeMap<String, ProtectedRegion>(String.CASE_INSENSITIVE_ORDER);

    public RegionManager(World world) {
        this.file = new File("plugins/WorldGuard/worlds/" + world.getName() + "/regions.yml");
        if (file.exists()) {
            load();
        }
    }

    public ProtectedRegion getRegion(String id) {
        return regions.get(id);
    }

    public boolean hasRegion(String id) {
        return regions.containsKey(id);
    }

    /** Adds the region, replacing one of the same id. */
    public void addRegion(ProtectedRegion region) {
        regions.remove(region.getId());
        regions.put(region.getId(), region);
    }

    public void removeRegion(String id) {
        regions.remove(id);
    }

    /** The stored regions whose box meets the given region's box. */
    public ApplicableRegionSet getApplicableRegions(ProtectedRegion box) {
        List<ProtectedRegion> found = new ArrayList<ProtectedRegion>();
        BlockVector min = box.getMinimumPoint(), max = box.getMaximumPoint();
        for (ProtectedRegion region : regions.values()) {
            BlockVector rmin = region.getMinimumPoint(), rmax = region.getMaximumPoint();
            if (rmin.getBlockX() <= max.getBlockX() && min.getBlockX() <= rmax.getBlockX()
                    && rmin.getBlockY() <= max.getBlockY() && min.getBlockY() <= rmax.getBlockY()
                    && rmin.getBlockZ() <= max.getBlockZ() && min.getBlockZ() <= rmax.getBlockZ()) {
                found.add(region);
            }
        }
        return new ApplicableRegionSet(found);
    }

    public void save() throws ProtectionDatabaseException {
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        for (ProtectedRegion region : regions.values()) {
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("min", corner(region.getMinimumPoint()));
            entry.put("max", corner(region.getMaximumPoint()));
            entry.put("priority", region.getPriority());
            entry.put("owners", region.getOwners().toPlayersString());
            entry.put("members", region.getMembers().toPlayersString());
            Map<String, Object> flags = new LinkedHashMap<String, Object>();
            for (Map.Entry<Flag<?>, Object> flag : region.getFlags().entrySet()) {
                flags.put(flag.getKey().getName(), flag.getValue());
            }
            entry.put("flags", flags);
            all.put(region.getId(), entry);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(all, writer);
        } catch (IOException e) {
            throw new ProtectionDatabaseException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        Map<String, Map<String, Object>> all;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            all = new Yaml().load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        if (all == null) {
            return;
        }
        for (Map.Entry<String, Map<String, Object>> stored : all.entrySet()) {
            Map<String, Object> entry = stored.getValue();
            ProtectedRegion region = new ProtectedCuboidRegion(stored.getKey(), vector((List<Integer>) entry.get("min")),
                    vector((List<Integer>) entry.get("max")));
            region.setPriority((Integer) entry.get("priority"));
            fill(region.getOwners(), (String) entry.get("owners"));
            fill(region.getMembers(), (String) entry.get("members"));
            Map<String, Object> flags = (Map<String, Object>) entry.get("flags");
            for (Flag<?> flag : DefaultFlag.getFlags()) {
                if (flags.containsKey(flag.getName())) {
                    region.getFlags().put(flag, flags.get(flag.getName()));
                }
            }
            regions.put(region.getId(), region);
        }
    }

    private static List<Integer> corner(BlockVector point) {
        return Arrays.asList(point.getBlockX(), point.getBlockY(), point.getBlockZ());
    }

    private static BlockVector vector(List<Integer> corner) {
        return new BlockVector(corner.get(0), corner.get(1), corner.get(2));
    }

    private static void fill(DefaultDomain domain, String names) {
        for (String name : names.split(", ")) {
            if (!name.isEmpty()) {
                domain.addPlayer(name);
            }
        }
    }
}
