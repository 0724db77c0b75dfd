// Stand-in for Bukkit's PluginDescriptionFile: plugin.yml, read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        this.yaml = new Yaml().load(stream);
    }

    public String getName() {
        // A missing name yields "null", where Bukkit rejects the file.
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getWebsite() {
        return (String) yaml.get("website");
    }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        // Reads only the authors list, where Bukkit also takes an author key.
        List<String> authors = (List<String>) yaml.get("authors");
        return authors == null ? Collections.<String>emptyList() : authors;
    }

    /** The host: the plugin's main class. */
    public String getMain() {
        return (String) yaml.get("main");
    }

    /** The host: the commands the plugin declares, by name. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() {
        Map<String, Object> commands = (Map<String, Object>) yaml.get("commands");
        return commands == null ? Collections.<String, Object>emptyMap() : commands;
    }
}
