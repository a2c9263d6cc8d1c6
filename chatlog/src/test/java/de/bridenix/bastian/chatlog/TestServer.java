package de.bridenix.bastian.chatlog;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The plug-in in the stand-in server, against the database that the README creates.
 */
class TestServer {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    final StandInServer server;

    /**
     * Without replacements the plug-in starts with no config; with them, with the jar's
     * config.yml in which each text is replaced by the one after it.
     */
    TestServer(File pluginsFolder, String... replacements) throws Exception {
        if (replacements.length > 0) {
            String config;
            try (InputStream in = ChatLog.class.getResourceAsStream("/config.yml")) {
                config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            for (int i = 0; i < replacements.length; i += 2) config = config.replace(replacements[i], replacements[i + 1]);
            File file = new File(pluginsFolder, "ChatLog/config.yml");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        server = new StandInServer(pluginsFolder, new PrintStream(output, true, "UTF-8"));
        server.start().get(10, TimeUnit.SECONDS);
    }

    /**
     * The configured plug-in, started on empty tables.
     */
    static TestServer configured(File pluginsFolder) throws Exception {
        sql("DROP TABLE IF EXISTS chatlog, chatlog_reports");
        TestServer test = new TestServer(pluginsFolder, "done: false", "done: true");
        awaitCount("SELECT COUNT(*) FROM chatlog_reports", 0);
        return test;
    }

    /**
     * Handles the console lines, each to its end on the main thread.
     */
    void run(String... lines) throws Exception {
        for (String line : lines) server.console(line).get(10, TimeUnit.SECONDS);
    }

    String output() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Waits until the output holds the text, and returns the output.
     */
    String await(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !output().contains(text); i++) Thread.sleep(100);
        assertTrue(output().contains(text), "No \"" + text + "\" in:\n" + output());
        return output();
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/chatlog", "chatlog", "chatlog");
    }

    static void sql(String... statements) throws SQLException {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            for (String sql : statements) statement.execute(sql);
        }
    }

    /**
     * Waits until the query's count is the expected one.
     */
    static void awaitCount(String query, int expected) throws Exception {
        int count = -1;
        for (int i = 0; i < 100; i++) {
            try (Connection connection = connect(); ResultSet result = connection.createStatement().executeQuery(query)) {
                result.next();
                count = result.getInt(1);
                if (count == expected) return;
            } catch (SQLException e) {
                // The table is not created yet.
            }
            Thread.sleep(100);
        }
        fail(query + " counted " + count + ", not " + expected);
    }
}
