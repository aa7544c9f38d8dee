/*
 * Implements IGPREntityDao without touching any data source. Every lookup returns null, every save
 * or update returns false, and every delete does nothing, whatever the arguments. Code that uses
 * it has to accept those fixed results.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import java.util.Map;

public class DummyWebDao implements IGPREntityDao {

	public Object getEntityByID(String id) {
		return null;
	}
	
	public Object getAllEntities() {
		return null;
	}
	@Override
	public void deleteEntityByID(String id) {
		
	}

	@Override
	public boolean saveEntity(AbstractGPREntity abstractGPREntity) {
		return false;
	}

	public Object getEntityByColumn(Map<Object,Object> loadCriteria) {
		return null;
	}

	public void deleteEntityByColumnValue(Map<Object,Object> loadCriteria) {		
	}

	@Override
	public Object getEntityData(String table, String column, Map<Object, Object> loadCriteria) {
		return null;
	}

	@Override
	public Object getAllEntitiesColumnData(String column, Map<Object, Object> loadCriteria) {
		return null;
	}

	public boolean updateEntityData(String table, String resultColumn, Object updateValue,
			Map<Object, Object> whereCriteria) {
		return false;
	}

	public void deleteEntityData(String table, String resultColumn, Map<Object, Object> whereCriteria) {
		
	}

	/**
	 * Always false, so a connection check against this DAO reports no connection.
	 */
	public boolean checkConnection() {
		return false;
	}
}
