/*
 * Covers the plug-in's three kinds of start: with no config file, with a configured database, and
 * with a wrong password. Each start is judged by files written, output, the storage manager and
 * whether the plug-in stays enabled.
 */
package de.bridenix.bastian.chatlog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatLogTest {

    @TempDir
    File folder;

    @Test
    void firstStartWritesTheConfigAndRegistersNothing() throws Exception {
        // Without replacements no config.yml is written before start, so the plug-in writes its
        // own.
        TestServer test = new TestServer(folder);
        test.run("join Alice", "chat Alice hello", "chatlog help");

        assertTrue(new File(folder, "ChatLog/config.yml").isFile());
        assertTrue(test.output().contains("open the config.yml file and configurate the MySQL database"));
        // With no storage manager and no "[EasyChatLog]" reply, neither the chat line nor
        // "/chatlog help" was handled by the plug-in.
        assertNull(ChatLog.getInstance().getStorageManager());
        assertFalse(test.output().contains("[EasyChatLog]"), test.output());
    }

    @Test
    void configuredStartCreatesTheTablesAndRegistersTheCommand() throws Exception {
        TestServer test = TestServer.configured(folder);
        // A count of 0 on chatlog, instead of a failing query, shows that startup created the
        // table.
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog", 0);
        test.run("chatlog help");

        assertTrue(test.output().contains("/chatlog reopen <id>"), test.output());
    }

    @Test
    void wrongPasswordDisablesThePlugin() throws Exception {
        // The replacements mark the config as done and swap the password, so the first connection
        // is refused.
        TestServer test = new TestServer(folder, "done: false", "done: true", "password: chatlog", "password: wrong");
        test.await("Could not connect to the database");
        // Disabling may come after the error message, so this polls for up to five seconds.
        for (int i = 0; i < 50 && ChatLog.getInstance().isEnabled(); i++) Thread.sleep(100);

        assertFalse(ChatLog.getInstance().isEnabled());
    }
}
