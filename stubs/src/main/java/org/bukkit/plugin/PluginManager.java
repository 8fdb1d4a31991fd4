// Stand-in for Bukkit's PluginManager: hands events to the @EventHandler methods of registered listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    /**
     * Calls handlers in registration order, ignoring EventPriority and ignoreCancelled, unlike
     * Bukkit.
     */
    public void callEvent(Object event) {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listeners stay registered, unlike Bukkit.
     */
    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }
}
