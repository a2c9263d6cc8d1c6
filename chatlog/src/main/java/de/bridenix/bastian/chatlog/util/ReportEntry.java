/*
 * Read-only holder for one report: a message id, the reporter's UUID and a closed flag, set once
 * in the constructor with no setters.
 */
package de.bridenix.bastian.chatlog.util;

import java.util.UUID;

public class ReportEntry {

    private int messageId;
    private UUID reporterUUID;
    private boolean closed;

    public ReportEntry(int messageId, UUID reporterUUID, boolean closed) {
        this.messageId = messageId;
        this.reporterUUID = reporterUUID;
        this.closed = closed;
    }

    public int getMessageId() { return this.messageId; }

    public UUID getReporterUUID() {
        return this.reporterUUID;
    }

    public boolean isClosed() { return this.closed; }
}
