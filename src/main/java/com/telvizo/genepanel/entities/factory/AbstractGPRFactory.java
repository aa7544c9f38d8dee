package com.telvizo.genepanel.entities.factory;

import java.util.Map;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;

/**
 * Keeps the DAOs that the Spring context builds, by name.
 */
public abstract class AbstractGPRFactory implements IGPRFactory {

	private Map<String, IGPREntityDao> daoMap;

	public void setDaoMap(Map<String, IGPREntityDao> daoMap) {
		this.daoMap = daoMap;
	}

	@Override
	public IGPREntityDao getGPREntityDao(String name) {
		return daoMap.get(name);
	}
}
