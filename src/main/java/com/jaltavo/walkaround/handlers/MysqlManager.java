/*
 * Wraps one JDBC connection to a MySQL server whose host, port, database name and credentials come
 * from a ParamsTable. The constructor connects at once. insertImage, update and query bind their
 * arguments to '?' placeholders in a prepared statement on that connection and report failure by
 * returning false or null rather than throwing. close releases the connection.
 */
package com.jaltavo.walkaround.handlers;

import com.jaltavo.walkaround.table.ParamsTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MysqlManager {

	/**
	 * Stays null when the first connect fails; each statement method checks it before use.
	 */
	private Connection con;
	private String url = "";

	public MysqlManager(ParamsTable params) {

		url = "jdbc:mysql://" + params.getMysql_ip() + ":"
				+ params.getMysql_port() + "/" + params.getMysql_dbname();

		connect(params);

	}

	public Connection connect(ParamsTable params) {
		try {
			// Loading the driver class by name registers it with DriverManager before the
			// connection is opened.
			Class.forName("com.mysql.jdbc.Driver");
			con = DriverManager.getConnection(url, params.getMysql_username(),
					params.getMysql_password());

			return con;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public void close() {
		try {
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The query needs exactly one placeholder, which receives the image bytes; true means at least
	 * one row changed.
	 */
	public boolean insertImage(String query, byte[] image) {

		System.out.println(query);

		if (con != null) {
			try {

				InputStream imageStream = new ByteArrayInputStream(image);

				try (PreparedStatement st = con.prepareStatement(query)) {

					st.setBinaryStream(1, imageStream);

					return st.executeUpdate() > 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Placeholder 1 receives csig and placeholder 2 receives dsig.
	 */
	public boolean insertImage(String query, byte[] csig, byte[] dsig) {

		System.out.println(query);

		if (con != null) {
			try {

				InputStream csigStream = new ByteArrayInputStream(csig);
				InputStream dsigStream = new ByteArrayInputStream(dsig);

				try (PreparedStatement st = con.prepareStatement(query)) {

					st.setBinaryStream(1, csigStream);
					st.setBinaryStream(2, dsigStream);

					return st.executeUpdate() > 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The params fill the query's "?" placeholders in order.
	 */
	public boolean update(String query, Object... params) {
		System.out.println(query);
		if (con != null) {
			try (PreparedStatement st = prepare(query, params)) {
				int i = st.executeUpdate();
				// Only an update that touches exactly one row counts as success; 0 or 2 rows
				// return false.
				if (i == 1) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();

				try {
					// After this, con is closed but not null, so later calls on this instance
					// throw inside their try and return false or null.
					con.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else {
			System.err.println("Connection is null");
		}

		return false;
	}

	/**
	 * The params fill the query's "?" placeholders in order.
	 */
	public ResultSet query(String query, Object... params) {
		System.out.println(query);
		if (con != null) {
			try {
				PreparedStatement st = prepare(query, params);
				// The caller reads and closes the ResultSet, which closes the statement too. It is
				// null when there is no connection or the query throws.
				st.closeOnCompletion();
				return st.executeQuery();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	private PreparedStatement prepare(String query, Object... params) throws SQLException {
		PreparedStatement st = con.prepareStatement(query);
		for (int i = 0; i < params.length; i++) {
			// JDBC indexes start at 1, so params[0] fills the first '?'.
			st.setObject(i + 1, params[i]);
		}
		return st;
	}
}
