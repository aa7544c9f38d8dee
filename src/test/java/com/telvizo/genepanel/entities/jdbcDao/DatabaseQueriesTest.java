/*
 * Checks the static helpers DatabaseQueries.executeQuery and selectQuery on one raw JDBC
 * connection from the context's DataSource. A scratch table with one column per value type is
 * created once. One row is written with a parameter of each type and read back. Failing statements
 * and a closed connection are shown to give -1 or null instead of throwing, and a proxy connection
 * records prepared statements to show that executeQuery closes them.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;

public class DatabaseQueriesTest {

	private static ConfigurableApplicationContext context;
	/**
	 * Opened in start, shared by every test, and closed before the context stops.
	 */
	private static Connection connection;

	@BeforeClass
	public static void start() throws Exception {
		context = TestDatabase.start();
		connection = context.getBean(DataSource.class).getConnection();
		// The last column, n, exists only to receive a null parameter.
		connection.createStatement().execute("CREATE TABLE dq_types (i integer, d date, l bigint, b boolean, s text,"
				+ " f8 double precision, f4 real, bin bytea, ts timestamp, n integer)");
	}

	@AfterClass
	public static void stop() throws Exception {
		connection.close();
		TestDatabase.stop(context);
	}

	@Test
	public void bindsEachParameterByItsTypeAndReadsItBack() throws Exception {
		Date day = Date.valueOf("2020-02-29");
		Timestamp time = Timestamp.valueOf("2020-02-29 13:14:15");
		// One value per column in table order, with null last, to check that a null parameter is
		// stored as SQL NULL.
		Object[] values = { 7, day, 1L << 40, true, "text", 2.5d, 1.5f, new byte[] { 1, 2, 3 }, time, null };
		// executeQuery returns the update count, 1 for one inserted row.
		assertEquals(1, DatabaseQueries.executeQuery(connection,
				"INSERT INTO dq_types VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values));

		// The select binds an int, a string, a boolean and a timestamp; finding exactly one row
		// shows that each was bound with a matching type.
		ResultSet rs = DatabaseQueries.selectQuery(connection,
				"SELECT * FROM dq_types WHERE i = ? AND s = ? AND b = ? AND ts = ?", new Object[] { 7, "text", true, time });
		assertTrue(rs.next());
		assertEquals(day, rs.getDate(2));
		assertEquals(1L << 40, rs.getLong(3));
		assertEquals(2.5d, rs.getDouble(6), 0);
		assertEquals(1.5f, rs.getFloat(7), 0);
		assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes(8));
		assertNull(rs.getObject(10));
		assertFalse(rs.next());
	}

	@Test
	public void failedStatementsGiveMinusOneAndNull() throws Exception {
		// A null parameter array is accepted; on an SQL error executeQuery returns -1 and
		// selectQuery returns null.
		assertEquals(-1, DatabaseQueries.executeQuery(connection, "DELETE FROM dq_missing", null));
		assertNull(DatabaseQueries.selectQuery(connection, "SELECT * FROM dq_missing WHERE i = ?", new Object[] { 1 }));
		// A connection closed before use fails the same way, with no exception reaching the
		// caller.
		Connection closed = context.getBean(DataSource.class).getConnection();
		closed.close();
		assertEquals(-1, DatabaseQueries.executeQuery(closed, "DELETE FROM dq_types WHERE i = ?", new Object[] { 1 }));
		assertNull(DatabaseQueries.selectQuery(closed, "SELECT * FROM dq_types WHERE i = ?", new Object[] { 1 }));
	}

	@Test
	public void updatesCloseTheirStatements() throws Exception {
		List<Statement> prepared = new ArrayList<Statement>();
		// The proxy forwards every call to the shared connection and keeps each Statement it
		// returns, so the test can inspect them afterwards.
		Connection recording = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					Object result = method.invoke(connection, args);
					if (result instanceof Statement)
						prepared.add((Statement) result);
					return result;
				});
		// No row has i = -1, so the update count is 0, not -1.
		assertEquals(0, DatabaseQueries.executeQuery(recording, "DELETE FROM dq_types WHERE i = ?", new Object[] { -1 }));
		assertEquals(-1, DatabaseQueries.executeQuery(recording, "DELETE FROM dq_missing", null));
		// There is one statement per call, and both must be closed, including the one whose
		// execution failed.
		assertEquals(2, prepared.size());
		for (Statement statement : prepared)
			assertTrue(statement.isClosed());
	}
}
