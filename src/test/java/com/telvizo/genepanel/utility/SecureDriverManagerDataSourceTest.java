/*
 * Checks SecureDriverManagerDataSource: the context's data source hands out pooled connections, a
 * failed connection throws SQLException instead of showing a dialog when errors are not shown or
 * there is no screen, and a hidden password is refused. The class setup starts the test database
 * and the class teardown stops it.
 */
package com.telvizo.genepanel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.framework.component.IDataSource;
import com.telvizo.genepanel.TestDatabase;

public class SecureDriverManagerDataSourceTest {

	private static ConfigurableApplicationContext context;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	@Test
	public void contextDataSourceGivesPooledConnections() throws SQLException {
		SecureDriverManagerDataSource dataSource = (SecureDriverManagerDataSource) context.getBean(IDataSource.class);
		Connection connection = dataSource.getConnection(true);
		assertTrue(connection.isValid(5));
		connection.close();
		// Closing the connection returns it to the pool, where it waits as the one idle
		// connection.
		assertEquals(1, dataSource.getNumIdle());
	}

	@Test
	public void failedConnectionThrowsTheSqlErrorWithoutDialogWhenErrorsAreNotShownOrThereIsNoScreen() {
		SecureDriverManagerDataSource dataSource = new SecureDriverManagerDataSource();
		dataSource.setDriverClassName("org.postgresql.Driver");
		dataSource.setUrl("jdbc:postgresql://127.0.0.1:5432/gpr_no_such_database");
		dataSource.setUsername("postgres");
		dataSource.setPassword("");
		try {
			// Reaching fail means a connection was made, so only the SQLException counts as a
			// pass.
			fail("connection " + dataSource.getConnection(false));
		} catch (SQLException expected) {
		}
		// The no-argument getConnection is only checked when headless, since a dialog could
		// otherwise appear on a screen.
		assumeTrue(GraphicsEnvironment.isHeadless());
		try {
			fail("connection " + dataSource.getConnection());
		} catch (SQLException expected) {
		}
	}

	@Test(expected = RuntimeException.class)
	public void hiddenPasswordIsRefused() {
		new SecureDriverManagerDataSource().setPassword("c2VjcmV0");
	}
}
