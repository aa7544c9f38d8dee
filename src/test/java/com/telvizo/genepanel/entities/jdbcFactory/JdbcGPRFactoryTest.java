/*
 * Checks that the DAO factory hands out the Spring context's DAO beans by name, that the job DAO's
 * connection check depends on user rows, and that statement batches give pooled connections back
 * and report a failing statement.
 */
package com.telvizo.genepanel.entities.jdbcFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.dao.DataAccessException;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.jdbcDao.AbstractJdbcGPREntityDao;
import com.telvizo.genepanel.entities.jdbcDao.JDBCJobDao;

public class JdbcGPRFactoryTest {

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
	public void factoryHandsOutEveryDaoOfTheContextByItsName() {
		Map<String, IGPREntityDao> daos = context.getBeansOfType(IGPREntityDao.class);
		// Each of the 27 DAO beans must come back, as the very same instance, when the factory is
		// asked for it by its bean name.
		assertEquals(27, daos.size());
		daos.forEach((name, dao) -> assertSame(name, dao, TestDatabase.factory(context).getGPREntityDao(name)));
	}

	@Test
	public void factoryHandsOutTheJobDaoAndItsConnectionCheckNeedsTheSeedUser() {
		IGPREntityDao jobDao = TestDatabase.factory(context).getGPREntityDao("JobDao");
		assertTrue(jobDao instanceof JDBCJobDao);
		assertTrue(jobDao.checkConnection());
		// The check holds while gpr_users has rows and fails once all are deleted; this also
		// leaves the users table empty for later tests of the class.
		TestDatabase.jdbc(context).update("DELETE FROM gpr_users");
		assertFalse(jobDao.checkConnection());
	}

	@Test(timeout = 60000)
	public void statementBatchesGiveBackTheirConnectionAndABadQueryFailsTheCall() {
		AbstractJdbcGPREntityDao dao = (AbstractJdbcGPREntityDao) TestDatabase.factory(context).getGPREntityDao("UserDao");
		// Runs one more batch than the pool's maximum of active connections. A batch that kept its
		// connection would exhaust the pool so a later borrow could block, and the timeout turns
		// such a hang into a failure.
		for (int i = 0; i <= context.getBean(BasicDataSource.class).getMaxActive(); i++)
			dao.executeQueryListUsingStatementBatch(Arrays.asList("INSERT INTO gpr_users VALUES ('B" + i + "', 'LOCAL', 'batch" + i + "', 'true')"));
		assertEquals("batch0", dao.getOwnerName("B0"));
		try {
			// The second statement names a table that does not exist, so the whole call must throw
			// DataAccessException.
			dao.executeQueryListUsingStatementBatch(Arrays.asList("INSERT INTO gpr_users VALUES ('B99', 'LOCAL', 'b', 'true')", "DELETE FROM gpr_missing"));
			fail("a failing query must fail the call");
		} catch (DataAccessException expected) {
		}
	}
}
