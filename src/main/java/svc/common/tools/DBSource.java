package svc.common.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import svc.common.environment.Environment;

/**
 * Connections to the front-office database, from the settings. The close methods take null and
 * swallow SQLException.
 */
public final class DBSource {

	private DBSource() {
	}

	public static Connection getFrontOfficeConnection() throws SQLException {
		return DriverManager.getConnection(Environment.getProperty("frontoffice.jdbc.url", null),
				Environment.getProperty("frontoffice.jdbc.user", null),
				Environment.getProperty("frontoffice.jdbc.password", null));
	}

	public static void close(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
			// nothing to do
		}
	}

	public static void close(Statement st) {
		try {
			if (st != null) st.close();
		} catch (SQLException e) {
			// nothing to do
		}
	}

	public static void close(Connection conn) {
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			// nothing to do
		}
	}
}
