/*
 * Attaches a callback to a ListenableFuture so that, whichever thread completes the future, the
 * caller's onSuccess or onFailure runs later as a task on the Bukkit main thread.
 */
package de.bridenix.bastian.chatlog.util;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import de.bridenix.bastian.chatlog.ChatLog;

import org.bukkit.Bukkit;

public class BukkitSyncFutures {

    private BukkitSyncFutures() {}

    public static <T> void addBukkitSyncCallback (ListenableFuture<T> future, final FutureCallback<T> callback) {
        // The wrapper itself runs on the thread that completes the future; only the caller's
        // callback is moved to the main thread. runTask throws if the plugin is disabled.
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onFailure(final Throwable cause) {
                Bukkit.getScheduler().runTask(ChatLog.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(cause);
                    }
                });
            }

            @Override
            public void onSuccess(final T result) {
                Bukkit.getScheduler().runTask(ChatLog.getInstance(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }
}
