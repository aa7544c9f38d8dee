package com.telvizo.genepanel.entities.jdbcFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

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
	public void factoryHandsOutEveryDaoOfTheContextByItsName() {
		Map<String, IGPREntityDao> daos = context.getBeansOfType(IGPREntityDao.class);
		assertEquals(27, daos.size());
		daos.forEach((name, dao) -> assertSame(name, dao, TestDatabase.factory(context).getGPREntityDao(name)));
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
