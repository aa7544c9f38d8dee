package com.telvizo.genepanel.entities.dao;

import java.util.Map;

import com.telvizo.genepanel.entities.AbstractGPREntity;

/**
 * The operations every entity DAO offers. The String "name" arguments select the query or
 * operation; the maps carry its parameters.
 */
public interface IGPREntityDao {

	Object getEntityByID(String id);

	Object getAllEntities();

	Object getEntityByColumn(Map<Object, Object> criteria);

	Object getEntityData(String id, String name, Map<Object, Object> params);

	Object getAllEntitiesColumnData(String name, Map<Object, Object> params);

	boolean saveEntity(AbstractGPREntity entity);

	boolean updateEntityData(String id, String name, Object value, Map<Object, Object> params);

	void deleteEntityByID(String id);

	void deleteEntityByColumnValue(Map<Object, Object> criteria);

	/**
	 * DAOs without entity data to delete keep this no-op.
	 */
	default void deleteEntityData(String id, String name, Map<Object, Object> params) {
	}

	boolean checkConnection();
}
