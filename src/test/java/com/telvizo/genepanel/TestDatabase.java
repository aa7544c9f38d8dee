package com.telvizo.genepanel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.factory.IGPRFactory;

/**
 * Test helper: a fresh database on this machine's PostgreSQL, loaded from the shipped schema, and
 * the program's Spring context started against it.
 */
public class TestDatabase {

	private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";

	public static ConfigurableApplicationContext start() {
		String name = "gpr_test_" + System.nanoTime();
		execute("CREATE DATABASE " + name);
		new ResourceDatabasePopulator(new ClassPathResource("genepanel-schema.sql"))
				.execute(new DriverManagerDataSource(SERVER + name, "postgres", ""));
		System.setProperty("DB_URL", SERVER + name);
		return new ClassPathXmlApplicationContext("SureCall-EntityFactory.xml");
	}

	public static IGPRFactory factory(ApplicationContext context) {
		return context.getBean(IGPRFactory.class);
	}

	public static JdbcTemplate jdbc(ApplicationContext context) {
		return context.getBean(JdbcTemplate.class);
	}

	public static void stop(ConfigurableApplicationContext context) {
		String url = context.getBean(BasicDataSource.class).getUrl();
		context.close();
		execute("DROP DATABASE IF EXISTS " + url.substring(SERVER.length()) + " WITH (FORCE)");
	}

	/**
	 * Logs in the user of that id, as the program that logs in does; the DAOs stamp it as owner.
	 */
	public static void logIn(String userId) {
		UserInfo user = new UserInfo();
		user.setId(userId);
		MostUsedBeans.setUserInfo(user);
	}

	/**
	 * A map of the given keys and values, in that order.
	 */
	public static HashMap<Object, Object> map(Object... keysAndValues) {
		HashMap<Object, Object> map = new LinkedHashMap<Object, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static void execute(String sql) {
		try (Connection connection = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
				Statement statement = connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}
}
