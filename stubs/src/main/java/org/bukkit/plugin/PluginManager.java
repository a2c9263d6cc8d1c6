// Stand-in for Bukkit's PluginManager: registers listeners, fires events to them and disables plug-ins.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PluginManager {

    private static class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler settings;

        Handler(Plugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.settings = method.getAnnotation(EventHandler.class);
            method.setAccessible(true);
        }
    }

    /** Kept in priority order, so events need no sorting. */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also registers the class's non-public
        // @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Handler(plugin, listener, method));
        }
        handlers.sort(Comparator.comparing(handler -> handler.settings.priority()));
    }

    public void disablePlugin(Plugin plugin) {
        plugin.setEnabled(false);
        for (Handler handler : handlers) {
            if (handler.plugin == plugin) handlers.remove(handler);
        }
    }

    /** Calls the handlers that take this event, in priority order. */
    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            // Only chat events count as cancelled here; Bukkit applies ignoreCancelled to every
            // Cancellable event.
            boolean cancelled = event instanceof AsyncPlayerChatEvent && ((AsyncPlayerChatEvent) event).isCancelled();
            if (!handler.method.getParameterTypes()[0].isInstance(event) || (cancelled && handler.settings.ignoreCancelled())) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
