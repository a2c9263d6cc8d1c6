package de.bridenix.bastian.chatlog.util;

import java.util.UUID;

/**
 * Holds one logged message: its id, its author's name and UUID, the text, and when it was
 * logged in milliseconds since the epoch.
 */
public class FullDatabaseEntry {

    private int id;
    private String name;
    private UUID uuid;
    private String message;
    private long time;

    public FullDatabaseEntry(int id, String name, UUID uuid, String message, long time) {
        this.id = id;
        this.name = name;
        this.uuid = uuid;
        this.message = message;
        this.time = time;
    }

    public int getId() { return this.id; }

    public String getName() { return this.name; }

    public String getMessage() { return this.message; }

    public long getTime() { return this.time; }
}
