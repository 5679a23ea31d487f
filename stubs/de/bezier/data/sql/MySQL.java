/*
 * Stand-in for the MySQL class of the Processing library BezierSQLib, which no registry serves.
 * It holds only the members SinglePlayer calls and hands the work on to MariaDB Connector/J.
 */
package de.bezier.data.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import processing.core.PApplet;

public class MySQL {

  final String url;
  final String user;
  final String pass;
  Connection connection;
  Statement statement;
  ResultSet rows;

  public MySQL(PApplet parent, String host, String database, String user, String pass) {
    this.url = "jdbc:mariadb://" + host + "/" + database;
    this.user = user;
    this.pass = pass;
  }

  public void connect() {
    try {
      connection = DriverManager.getConnection(url, user, pass);
    } catch (SQLException e) {
      // A failed connection throws here, unlike BezierSQLib, whose connect() returns false.
      throw new RuntimeException(e);
    }
  }

  /** Runs any statement; after a SELECT, next() and the getters walk its rows. */
  public void query(String sql) {
    try {
      if (statement != null)
        statement.close();
      statement = connection.createStatement();
      rows = statement.execute(sql) ? statement.getResultSet() : null;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean next() {
    try {
      return rows != null && rows.next();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public String getString(String column) {
    try {
      return rows.getString(column);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public int getInt(String column) {
    try {
      return rows.getInt(column);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
