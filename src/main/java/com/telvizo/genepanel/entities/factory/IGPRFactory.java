package com.telvizo.genepanel.entities.factory;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;

/**
 * Hands out the entity DAOs by name ("JobDao", "AttrDao", ...).
 */
public interface IGPRFactory {

	IGPREntityDao getGPREntityDao(String name);
}
