package de.bridenix.bastian.chatlog.util;

import java.sql.Connection;

/**
 * Hands out database connections. Every caller closes the connection it gets.
 */
public interface SQLConnector {

    Connection getConnection();
}
