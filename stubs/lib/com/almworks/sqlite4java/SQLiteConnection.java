// Stand-in for sqlite4java's SQLiteConnection (whose Arm native library isn't served); hands the work on to sqlite-jdbc.
package com.almworks.sqlite4java;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLiteConnection {
	private final File file;
	private Connection connection;

	public SQLiteConnection(File file) {
		this.file = file;
	}

	public SQLiteConnection open(boolean allowCreate) throws SQLException {
		connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
		return this;
	}

	public SQLiteConnection exec(String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
		return this;
	}

	public SQLiteStatement prepare(String sql) throws SQLException {
		return new SQLiteStatement(connection.prepareStatement(sql));
	}

	public long getLastInsertId() throws SQLException {
		try (Statement statement = connection.createStatement()) {
			ResultSet rs = statement.executeQuery("SELECT last_insert_rowid()");
			rs.next();
			return rs.getLong(1);
		}
	}

	public void dispose() {
		try {
			connection.close();
		} catch (Exception e) {
		}
	}
}
