package de.bridenix.bastian.chatlog.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySQLConnector implements SQLConnector {

    private final String url;
    private final String user;
    private final String password;

    /**
     * Opens and closes one connection, so a server that can't be reached or refuses the login
     * fails here with an SQLException.
     */
    public MySQLConnector(String host, String port, String database, String user, String password) throws SQLException {
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
        this.user = user;
        this.password = password;
        DriverManager.getConnection(this.url, this.user, this.password).close();
    }

    /**
     * A fresh open connection on every call.
     */
    @Override
    public Connection getConnection() {
        try {
            return DriverManager.getConnection(this.url, this.user, this.password);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not connect to the database", e);
        }
    }
}
