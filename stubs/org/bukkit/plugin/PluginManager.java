// Stand-in for Bukkit's PluginManager: the plugins by name, which are enabled, and their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final Set<Plugin> enabled = new LinkedHashSet<Plugin>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<Listener, Plugin>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin)) {
            listeners.values().removeAll(Collections.singleton(plugin));
            plugin.onDisable();
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    /** The host: registers a plugin under its name and enables it. */
    public void enablePlugin(String name, Plugin plugin) {
        plugins.put(name, plugin);
        enabled.add(plugin);
        plugin.onEnable();
    }

    /** The host: whether the plugin is enabled. */
    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    /** The host: disables every plugin, as a server does when it stops. */
    public void disablePlugins() {
        for (Plugin plugin : new ArrayList<Plugin>(enabled)) {
            disablePlugin(plugin);
        }
    }

    /** The host: hands an event to every @EventHandler method that takes it. */
    public void callEvent(Object event) {
        for (Listener listener : new ArrayList<Listener>(listeners.keySet())) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (Exception e) {
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}
