/*
 * Static helpers that run SQL through a PreparedStatement on a caller-supplied Connection, binding
 * an optional Object[] of parameters by their runtime types. Neither public method closes the
 * Connection or throws SQLException. Failures are logged and reported as -1 for updates or null
 * for selects.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class DatabaseQueries {

	private static Logger logger = Logger.getLogger(DatabaseQueries.class
			.getName());

	/**
	 * Returns the update count, or -1 when preparing or executing throws SQLException. A null
	 * params array runs the query with no bindings. The statement is closed before returning.
	 */
	public static int executeQuery(Connection conn, String query, Object[] params) {
		PreparedStatement pstmt = null;
		int rowAffected = -1;
		try {
			if(params != null)
				pstmt = getPreparedStatement(conn, query,params);
			else
				pstmt = conn.prepareStatement(query);
			
			logger.debug("query executed"+query);
			// Closes the statement once executeUpdate finishes or throws.
			try (PreparedStatement statement = pstmt) {
				rowAffected = statement.executeUpdate();
			}
		} catch (SQLException e) {
			logger.error("Can not execute into table\n" + e);
		}
		return rowAffected;
	}

	/**
	 * Returns the open ResultSet, or null after logging any SQLException, so callers must check
	 * for null. A null params array means no bindings.
	 */
	public static ResultSet selectQuery(Connection conn, String query, Object[] params) {
		PreparedStatement pstantement = null;
		try {
			if(params != null)
				pstantement = getPreparedStatement(conn, query, params);
			else
				pstantement = conn.prepareStatement(query);
			logger.debug("query executed" + query);
			return pstantement.executeQuery();
		} catch (SQLException sqlex) {
			logger.error(sqlex);
		}
		return null;

	}

	/**
	 * Binds params in array order, choosing the setter by runtime type. A null element falls
	 * through to setObject. A failure to prepare or bind closes the statement and is thrown.
	 */
	private static PreparedStatement getPreparedStatement(Connection conn,String query, Object[] params) throws SQLException {
		PreparedStatement pstantement = null;
		try {
			pstantement = conn.prepareStatement(query);
			// JDBC parameters are 1-based, so index runs one ahead of i. For example, params {5,
			// "x"} gives setInt(1, 5) and then setString(2, "x").
			int index = 1;
			for (int i = 0; i < params.length; i++, index++) {
				if (params[i] instanceof Integer) {
					pstantement.setInt(index, (Integer) params[i]);
				} else if (params[i] instanceof Date) {
					pstantement.setDate(index, (Date) params[i]);
				} else if (params[i] instanceof Long) {
					pstantement.setLong(index, ((Long) params[i]).longValue());
				} else if (params[i] instanceof Boolean) {
					pstantement.setBoolean(index,(Boolean) params[i]);
				} else if (params[i] instanceof String) {
					pstantement.setString(index, (String) params[i]);
				} else if (params[i] instanceof Double) {
					pstantement.setDouble(index, (Double) params[i]);
				} else if (params[i] instanceof Float) {
					pstantement.setFloat(index, (Float)params[i]);
				} else if (params[i] instanceof byte[]) {
					 // A byte array is sent as a stream with its exact length.
					 ByteArrayInputStream is= new ByteArrayInputStream((byte[])params[i]);
					pstantement.setBinaryStream(index, is, ((byte[])params[i]).length);
				} else if (params[i] instanceof Timestamp) {
					pstantement.setTimestamp(index, (Timestamp) params[i]);
				} else
					pstantement.setObject(index, params[i]);
			}
		} catch (SQLException sqlex) {
			// Closing before rethrowing keeps a partly bound statement from reaching the caller.
			if (pstantement != null)
				pstantement.close();
			throw sqlex;
		}
		return pstantement;
	}

}
