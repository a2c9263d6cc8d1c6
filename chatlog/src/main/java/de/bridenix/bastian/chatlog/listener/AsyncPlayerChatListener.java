/*
 * Hands every chat message, with the sender's UUID and name, to the StorageManager.
 */
package de.bridenix.bastian.chatlog.listener;

import de.bridenix.bastian.chatlog.ChatLog;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class AsyncPlayerChatListener implements Listener {

    /**
     * MONITOR with ignoreCancelled false runs last and also records messages another plugin
     * cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        ChatLog.getInstance().getStorageManager().addData(event.getPlayer().getUniqueId(), event.getPlayer().getName(), event.getMessage());
    }
}
