/*
 * When a player holding chatlog.seereports joins, asks the StorageManager for the number of open
 * reports. The callback then tells that player how many there are and which command lists them;
 * players without the permission cause no query.
 */
package de.bridenix.bastian.chatlog.listener;

import com.google.common.util.concurrent.FutureCallback;

import de.bridenix.bastian.chatlog.ChatLog;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!event.getPlayer().hasPermission("chatlog.seereports")) {
            return;
        }

        ChatLog.getInstance().getStorageManager().countOpenReports(new FutureCallback<Integer>() {
            @Override
            public void onSuccess(Integer amount) {
                // Null or zero sends nothing; 1 uses the singular wording and anything larger the
                // plural, so 3 gives "There are 3 new reports!".
                if (amount == null || amount == 0) {
                    return;
                }

                if (amount > 1) {
                    event.getPlayer().sendMessage(ChatColor.GOLD + "[EasyChatLog] " + ChatColor.RED + "There are " + amount + " new reports!");
                } else {
                    event.getPlayer().sendMessage(ChatColor.GOLD + "[EasyChatLog] " + ChatColor.RED + "There is " + amount + " new report!");
                }
                event.getPlayer().sendMessage(ChatColor.GOLD + "[EasyChatLog] " + ChatColor.RED + "Type " + ChatColor.ITALIC + "/chatlog reports" + ChatColor.RED + " to see all reports!");
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures are only printed to the console; the player gets no message.
                t.printStackTrace();
            }
        });
    }
}
