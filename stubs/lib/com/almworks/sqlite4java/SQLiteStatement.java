// Stand-in for sqlite4java's SQLiteStatement (whose Arm native library isn't served); hands the work on to sqlite-jdbc.
package com.almworks.sqlite4java;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class SQLiteStatement {
	private final PreparedStatement statement;

	SQLiteStatement(PreparedStatement statement) {
		this.statement = statement;
	}

	public SQLiteStatement bind(int index, long value) throws SQLException {
		statement.setLong(index, value);
		return this;
	}

	public SQLiteStatement bind(int index, String value) throws SQLException {
		statement.setString(index, value);
		return this;
	}

	public SQLiteStatement bindNull(int index) throws SQLException {
		statement.setNull(index, Types.NULL);
		return this;
	}

	public SQLiteStatement stepThrough() throws SQLException {
		statement.execute();
		return this;
	}

	public void dispose() {
		try {
			statement.close();
		} catch (Exception e) {
		}
	}
}
