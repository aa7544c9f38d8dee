package com.telvizo.genepanel.bean.utils;

import java.util.Properties;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;

/**
 * Holds what many parts of the program share: the logged-in user, which the program that logs in
 * hands over, and the DAO factory that the Spring context built (the context sets it on its
 * MostUsedBeans bean).
 */
public class MostUsedBeans {

	private static UserInfo userInfo;

	private static IGPRFactory gprFactory;

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo loggedInUser) {
		userInfo = loggedInUser;
	}

	public static IGPRFactory getGprFactory() {
		return gprFactory;
	}

	public void setGprFactory(IGPRFactory factory) {
		gprFactory = factory;
	}

	public static Properties getConfigurationProperties(String name) {
		return PropertyFileReaderWriter.readFile(name);
	}
}
