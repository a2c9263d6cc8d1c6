/*
 * Checks that chat is written to the chatlog table and that joining players with
 * chatlog.seereports are told how many reports are open. Rows are inserted and counted directly in
 * MySQL, with output and counts polled because both arrive later.
 */
package de.bridenix.bastian.chatlog;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListenerTest {

    private TestServer test;

    @BeforeEach
    void start(@TempDir File folder) throws Exception {
        test = TestServer.configured(folder);
    }

    @Test
    void chatIsLoggedEvenWhenAnotherListenerCancelsIt() throws Exception {
        test.run("join Alice", "chat Alice hello there");
        // This listener runs at HIGHEST and cancels chat from here on, so the second message tests
        // logging of a cancelled chat.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.HIGHEST)
            public void cancel(AsyncPlayerChatEvent event) {
                event.setCancelled(true);
            }
        }, ChatLog.getInstance());
        test.run("chat Alice second");

        String uuid = Bukkit.getOfflinePlayer("Alice").getUniqueId().toString();
        // Both messages must be stored with Alice's UUID and name and a time within a minute of
        // now, which makes the expected count 2.
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog WHERE uuid = '" + uuid + "' AND name = 'Alice'"
                + " AND message IN ('hello there', 'second') AND ABS(TIMESTAMPDIFF(SECOND, time, NOW())) < 60", 2);
    }

    @Test
    void joinTellsOnlySeeReportsOfTheOpenReports() throws Exception {
        // One open and one closed report, so only one should be counted.
        TestServer.sql("INSERT INTO chatlog_reports VALUES (1, 'x', false), (2, 'x', true)");
        // "join Mod chatlog.seereports" makes a player holding that permission, and Alice, joining
        // without it, serves as the contrast.
        test.run("join Alice", "join Mod chatlog.seereports");
        test.await("[Mod] §6[EasyChatLog] §cThere is 1 new report!");
        test.await("[Mod] §6[EasyChatLog] §cType §o/chatlog reports");

        // Two more open reports make three, and the plural wording is expected.
        TestServer.sql("INSERT INTO chatlog_reports VALUES (3, 'x', false), (4, 'x', false)");
        test.run("join Admin chatlog.seereports");
        String output = test.await("[Admin] §6[EasyChatLog] §cThere are 3 new reports!");
        // Alice, who lacks the permission, was never sent a report notice.
        assertFalse(output.contains("[Alice]"), output);
    }
}
