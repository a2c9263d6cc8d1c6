// Stand-in for Bukkit's OfflinePlayer: a player the server may or may not have seen.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    UUID getUniqueId();

    /** Null for a player the server has never seen. */
    String getName();
}
