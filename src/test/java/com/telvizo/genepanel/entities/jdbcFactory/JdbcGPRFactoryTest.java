package com.telvizo.genepanel.entities.jdbcFactory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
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
	public void factoryHandsOutTheJobDaoAndItsConnectionCheckNeedsTheSeedUser() {
		IGPREntityDao jobDao = TestDatabase.factory(context).getGPREntityDao("JobDao");
		assertTrue(jobDao instanceof JDBCJobDao);
		assertTrue(jobDao.checkConnection());
		TestDatabase.jdbc(context).update("DELETE FROM gpr_users");
		assertFalse(jobDao.checkConnection());
	}
}
