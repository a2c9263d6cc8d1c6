// Stand-in for Bukkit's entry point: hands out the parts of the running stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/**
 * Each call asks StandInServer.current(), whereas Bukkit uses the server given to setServer.
 */
public final class Bukkit {

    private Bukkit() {}

    public static PluginManager getPluginManager() {
        return StandInServer.current().getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return StandInServer.current().getScheduler();
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return StandInServer.current().getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return StandInServer.current().getOfflinePlayer(uuid);
    }
}
