// Stand-in for Bukkit's scheduler: hands tasks to the server's main thread.
package org.bukkit.scheduler;

import java.util.concurrent.Executor;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final Executor mainThread;

    public BukkitScheduler(Executor mainThread) {
        this.mainThread = mainThread;
    }

    public void runTask(Plugin plugin, Runnable task) {
        if (!plugin.isEnabled()) throw new IllegalStateException("A disabled plugin cannot schedule tasks");
        mainThread.execute(task);
    }
}
