/*
 * Resolves a player name to a UUID, or a UUID to a name, by running Bukkit.getOfflinePlayer on the
 * StorageManager's executor instead of the calling thread. BukkitSyncFutures then delivers the
 * result, so the callback runs as a main-thread scheduler task. Both methods need the
 * StorageManager to exist, meaning the plugin enabled with its database flag set.
 */
package de.bridenix.bastian.chatlog.util;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import de.bridenix.bastian.chatlog.ChatLog;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;

public class AsyncUUIDFetcher {

    /**
     * Static helpers only; the private constructor blocks instantiation.
     */
    private AsyncUUIDFetcher() {}

    public static void getUUID(final String playerName, FutureCallback<UUID> callback) {
        ListeningExecutorService listeningExecutorService = ChatLog.getInstance().getStorageManager().getListeningExecutorService();
        ListenableFuture<UUID> future = listeningExecutorService.submit(new Callable<UUID>() {
            @Override
            public UUID call() {
                return Bukkit.getOfflinePlayer(playerName).getUniqueId();
            }
        });

        BukkitSyncFutures.addBukkitSyncCallback(future, callback);
    }

    public static void getName(final UUID playerUUID, FutureCallback<String> callback) {
        ListeningExecutorService listeningExecutorService = ChatLog.getInstance().getStorageManager().getListeningExecutorService();
        ListenableFuture<String> future = listeningExecutorService.submit(new Callable<String>() {
            @Override
            public String call() {
                // getName returns null for a UUID the server does not know, and that null reaches
                // the callback's onSuccess.
                return Bukkit.getOfflinePlayer(playerUUID).getName();
            }
        });

        BukkitSyncFutures.addBukkitSyncCallback(future, callback);
    }
}
