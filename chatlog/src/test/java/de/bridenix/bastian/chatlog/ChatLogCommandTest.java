/*
 * Drives /chatlog through TestServer's console lines against a live MySQL database whose rows are
 * inserted directly. Replies and writes arrive through callbacks later, so the tests poll with
 * await or awaitCount rather than checking straight after run. Lines starting "as Bob" produce
 * replies prefixed "[Bob]", while plain lines come from the console.
 */
package de.bridenix.bastian.chatlog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatLogCommandTest {

    private TestServer test;
    private String alice;
    private String bob;

    /**
     * Message 1 is Alice's and 2 is Bob's, both new; 3 is Alice's from 2020.
     */
    @BeforeEach
    void start(@TempDir File folder) throws Exception {
        // configured drops both tables, so the ids below start at 1 on every test.
        test = TestServer.configured(folder);
        test.run("join Alice", "join Bob");
        alice = Bukkit.getOfflinePlayer("Alice").getUniqueId().toString();
        bob = Bukkit.getOfflinePlayer("Bob").getUniqueId().toString();
        // NOW() on the first two rows and a 2020 time on the third give the recent-versus-old
        // split that the report and time tests rely on.
        TestServer.sql("INSERT INTO chatlog (uuid, name, message, time) VALUES ('" + alice + "', 'Alice', 'hello there', NOW()),"
                + " ('" + bob + "', 'Bob', 'hello bob', NOW()), ('" + alice + "', 'Alice', 'old news', '2020-05-01 12:00:00')");
    }

    @Test
    void helpListsTheSubcommands() throws Exception {
        test.run("chatlog");

        assertTrue(test.output().contains("/chatlog time <dd.MM.yyyy-HH:mm> <dd.MM.yyyy-HH:mm> [page]"), test.output());
    }

    @Test
    void playerPagesThroughOnePlayersMessages() throws Exception {
        // These ten rows (ids 4 to 13) fill page 1, so page 2 must hold Alice's two older
        // messages, newest first, and nothing of Bob's.
        for (int i = 0; i < 10; i++) {
            TestServer.sql("INSERT INTO chatlog (uuid, name, message, time) VALUES ('" + alice + "', 'Alice', 'spam', NOW())");
        }
        test.run("chatlog player Alice 2");
        String output = test.await("#3 §a[01.05.2020-12:00:00] Alice: old news");
        assertTrue(output.indexOf("Alice: hello there") < output.indexOf("Alice: old news"), output);
        assertFalse(output.contains("spam") || output.contains("Bob:"), output);

        // A name with no messages gets the notice from Messages.
        test.run("chatlog player Nobody");
        test.await("No messages found!");
    }

    @Test
    void searchTakesThePatternAsTyped() throws Exception {
        // The trailing % is typed in and matches both messages that start with "hello", but not
        // "old news".
        test.run("chatlog search hello%");
        String output = test.await("Bob: hello bob");

        assertTrue(output.contains("Alice: hello there") && !output.contains("old news"), output);
    }

    @Test
    void timeGivesTheMessagesBetweenTwoDates() throws Exception {
        // The row logged at exactly 12:00 is found, so a range ending at that minute includes it.
        test.run("chatlog time 01.05.2020-11:59 01.05.2020-12:00");
        String output = test.await("Alice: old news");

        assertFalse(output.contains("hello"), output);
    }

    @Test
    void messageGivesOneMessageById() throws Exception {
        // Two lines in one run: id 2 exists, and id 99 gets the not-found reply.
        test.run("chatlog message 2", "chatlog message 99");
        test.await("Bob: hello bob");
        test.await("There is no message with that id!");
    }

    @Test
    void deleteRemovesTheMessageAndItsReport() throws Exception {
        // An open report on message 1, which the delete must take away along with the message.
        TestServer.sql("INSERT INTO chatlog_reports VALUES (1, '" + bob + "', false)");
        test.run("chatlog delete 1");

        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog WHERE id = 1", 0);
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog_reports", 0);
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog", 2);
    }

    @Test
    void reportListsOnlyRecentMessages() throws Exception {
        // Bob lists Alice's reportable messages. Only #1 appears, because #3 is from 2020.
        test.run("as Bob chatlog report Alice");
        String output = test.await("[Bob] §6#1 §a");

        assertTrue(output.contains("Alice: hello there") && !output.contains("old news"), output);
    }

    @Test
    void reportTakesOnlyThePlayersRecentMessages() throws Exception {
        // #3 is too old, #2 is Bob's own message rather than Alice's, and the last line comes from
        // the console, which cannot report.
        test.run("as Bob chatlog report Alice 3", "as Bob chatlog report Alice 2", "chatlog report Alice 1");
        test.await("[Bob] §6[EasyChatLog] §cMessage #3 can't be reported!");
        test.await("[Bob] §6[EasyChatLog] §cMessage #2 can't be reported!");
        test.await("Only players can report messages!");

        test.run("as Bob chatlog report Alice 1");
        test.await("[Bob] §6[EasyChatLog] §aMessage #1 is reported.");
        // Exactly one open report by Bob on #1, and no other rows, shows that the refused attempts
        // wrote nothing.
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog_reports WHERE id = 1 AND reporter = '" + bob + "' AND NOT closed", 1);
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog_reports", 1);
    }

    @Test
    void reportsListsTheOpenReportsWithTheReportersInOrder() throws Exception {
        // The second reporter has no known name, so its raw UUID is expected. #3 is closed and
        // must not be listed.
        TestServer.sql("INSERT INTO chatlog_reports VALUES (1, '" + bob + "', false),"
                + " (2, '00000000-0000-0000-0000-000000000001', false), (3, '" + alice + "', true)");
        test.run("chatlog reports");
        String output = test.await("Message #2 reported by 00000000-0000-0000-0000-000000000001");

        // Bob's line must come first even though name lookups can finish in any order.
        assertTrue(output.indexOf("Message #1 reported by Bob") < output.indexOf("Message #2"), output);
        assertFalse(output.contains("Message #3"), output);
    }

    @Test
    void closeAndReopenSetTheReportsState() throws Exception {
        TestServer.sql("INSERT INTO chatlog_reports VALUES (1, '" + bob + "', false)");
        test.run("chatlog close 1");
        test.await("The report of message #1 is closed.");
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog_reports WHERE closed", 1);

        // "close 2" checks the reply for an id that has no report.
        test.run("chatlog reopen 1", "chatlog close 2");
        test.await("The report of message #1 is open again.");
        test.await("There is no report of message #2!");
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog_reports WHERE NOT closed", 1);
    }

    @Test
    void wrongInputGetsTheUsageAndRunsNothing() throws Exception {
        // Four wrong inputs: a missing name, id 0, a page that is not a number, and a date without
        // its time.
        test.run("chatlog player", "chatlog delete 0", "chatlog reports two", "chatlog time 01.05.2020 01.05.2020-12:00");
        String output = test.output();

        assertTrue(output.contains("Usage: /chatlog player <name> [page]"), output);
        assertTrue(output.contains("Usage: /chatlog delete <id>"), output);
        assertTrue(output.contains("Usage: /chatlog reports [page]"), output);
        assertTrue(output.contains("Usage: /chatlog time"), output);
        // None of the four reached storage, so nothing was deleted or listed.
        assertFalse(output.contains("deleted") || output.contains("reported by"), output);
    }

    @Test
    void aSenderWithoutThePermissionIsRefused() throws Exception {
        // Bob lacks chatlog.delete, so all three rows must remain.
        test.run("as Bob chatlog delete 1");

        assertTrue(test.output().contains("[Bob] §6[EasyChatLog] §cYou don't have permission to do that!"), test.output());
        TestServer.awaitCount("SELECT COUNT(*) FROM chatlog", 3);
    }

    @Test
    void tabCompletesTheSubcommands() throws Exception {
        // The expected order "report reports reopen" follows SUBCOMMANDS' insertion order.
        test.run("tab Alice chatlog re");

        assertTrue(test.output().contains("report reports reopen\n"), test.output());
    }
}
