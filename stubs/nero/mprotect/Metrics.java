// Stand-in for the plugin-statistics client, whose server can't be reached here: it keeps the
// plugin and sends nothing. It is packed into the plugin jar, which needs it to start.
package nero.mprotect;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {
    private final Plugin plugin;

    public Metrics(Plugin plugin) throws IOException {
        this.plugin = plugin;
    }

    /** Would start sending the plugin's statistics; here it sends nothing. */
    public void start() {
    }
}
