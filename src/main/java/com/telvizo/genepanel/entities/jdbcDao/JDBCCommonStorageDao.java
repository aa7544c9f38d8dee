/*
 * Reads and writes common-storage rows through Spring's JdbcTemplate, using SQL text that
 * QueryProperties looks up by key once for each DAO instance. saveEntity inserts a row and then
 * calls updateEntityData, which runs the deselect statement and then the update statement with the
 * saved network path. getEntityData picks its statement by query key. Its current-storage case
 * calls itself for a row count first. Several interface methods are empty or return null.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.CommonStorage;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class JDBCCommonStorageDao extends AbstractJdbcGPREntityDao {

	public static final Logger logger = Logger.getLogger(JDBCCommonStorageDao.class.getName());
	
	private final String INSERT_COMMONSTORAGE = QueryProperties.getQuery("INSERT_COMMONSTORAGE");
	private final String SELECT_ALL_COMMONSTORAGE = QueryProperties.getQuery("SELECT_ALL_COMMONSTORAGE");
	private final String SELECT_ALL_NETWORK_PATH = QueryProperties.getQuery("SELECT_ALL_NETWORK_PATH");
	private final String DESELECT_ALL_COMMON_STORAGE = QueryProperties.getQuery("DESELECT_ALL_COMMON_STORAGE");
	private final String UPDATE_CURRENT_COMMON_STORAGE = QueryProperties.getQuery("UPDATE_CURRENT_COMMON_STORAGE");
	private final String SELECT_CURRENT_COMMON_STORAGE = QueryProperties.getQuery("SELECT_CURRENT_COMMON_STORAGE");
	/**
	 * Bound to the GET_DB_ATTRI_VALUE key, which is also the key getEntityData matches for this
	 * statement.
	 */
	private final String SELECT_DEFAULT_COMMON_STORAGE = QueryProperties.getQuery("GET_DB_ATTRI_VALUE");
	private final String COUNT_COMMON_STORAGE = QueryProperties.getQuery("COUNT_COMMON_STORAGE");
	
	@Override
	public Object getEntityByID(String entityID) {
		return null;
	}

	@Override
	public Object getAllEntities() {
		List<CommonStorage> storages = null;
		try {
			// Columns are read by position: 1 to 8 fill the storage fields, and 9, 10 and 11 go to
			// the constructor with 0 as its last argument, so reordering the SELECT's columns
			// misplaces fields.
			storages = jdbcTemplate.query(SELECT_ALL_COMMONSTORAGE, new RowMapper<CommonStorage>() {
				@Override
				public CommonStorage mapRow(ResultSet resultset, int rownumber) throws SQLException {
					try {
						CommonStorage entity = new CommonStorage(resultset.getTimestamp(9), resultset.getTimestamp(10),
								resultset.getString(11), 0);
						entity.setId(resultset.getString(1));
						entity.setName(resultset.getString(2));
						entity.setNetworkPath(resultset.getString(3));
						entity.setLocalPath(resultset.getString(4));
						entity.setHostName(resultset.getString(5));
						entity.setDriveLetter(resultset.getString(6));
						entity.setSelected(resultset.getBoolean(7));
						entity.setType(resultset.getInt(8));
						return entity;
					} catch (SQLException e) {
						// A row that cannot be read fails the whole query.
						throw e;
					}
				}
			});
		} catch (DataAccessException dataaccess) {
			// A failed query is logged and yields an empty list, so callers never get null here.
			logger.error(dataaccess);
			storages = new ArrayList<CommonStorage>();
		}
		return storages;
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> keyValue) {
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		if(entity == null) {
			return false;
		}
		
		// The cast assumes a CommonStorage; any other entity type throws ClassCastException here.
		CommonStorage commonStorageEntity = (CommonStorage)entity;
		
		// The entity must already carry a create time, since getTime is called on it below; the
		// modified time is always the moment of saving.
		Date createdTime = commonStorageEntity.getCreateTime();
		Date modifiedTime = Calendar.getInstance().getTime();
		
		UserInfo userInfo = MostUsedBeans.getUserInfo();
		
		// The eleven values are bound in the order of the INSERT_COMMONSTORAGE placeholders, with
		// the current user's id last.
		jdbcTemplate.update(INSERT_COMMONSTORAGE,
				new Object[] {
				commonStorageEntity.getId(),
				commonStorageEntity.getName(),
				commonStorageEntity.getNetworkPath(),
				commonStorageEntity.getLocalPath(),
				commonStorageEntity.getHostName(),
				commonStorageEntity.getDriveLetter(),
				commonStorageEntity.isSelected(),
				commonStorageEntity.getType(),
				new Timestamp(createdTime.getTime()), new Timestamp(modifiedTime.getTime()), userInfo.getId() });
		
		// After the insert, the new network path is made current through the same path external
		// callers use; entityId and keyValue are ignored there.
		updateEntityData(null, "UPDATE_CURRENT_COMMON_STORAGE", new Object[]{commonStorageEntity.getNetworkPath()}, null);
		
		return true;
	}

	@Override
	public void deleteEntityByID(String entityID) {

	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> keyValue) {

	}

	@Override
	public Object getAllEntitiesColumnData(String columnName, Map<Object, Object> keyValue) {
		return null;
	}

	@Override
	public Object getEntityData(String entityID, String query, Map<Object, Object> keyValue) {
		if(query.equals("SELECT_CURRENT_COMMON_STORAGE")){
			// The nested call returns an Integer from COUNT_COMMON_STORAGE, unboxed here; with a
			// count of 0 the select is skipped and "" is returned, because queryForObject throws
			// when no row comes back.
			int iCount = (int) getEntityData(null, "COUNT_COMMON_STORAGE", null);
			if(iCount>0){
				return jdbcTemplate.queryForObject(SELECT_CURRENT_COMMON_STORAGE,String.class);
			}
			else{
				return new String(); 
			}
		}
		if(query.equals("COUNT_COMMON_STORAGE")){
			return jdbcTemplate.queryForObject(COUNT_COMMON_STORAGE,Integer.class);
		}	
		if(query.equals("GET_DB_ATTRI_VALUE")){
			// entityID is the single bound parameter of the attribute lookup.
			return jdbcTemplate.queryForObject(SELECT_DEFAULT_COMMON_STORAGE,new Object[]{entityID},String.class);
		}
		if(query.equals("SELECT_ALL_NETWORK_PATH")) {
			return jdbcTemplate.queryForList(SELECT_ALL_NETWORK_PATH,String.class);
		}
		// Any other query key yields null.
		return null;
	}

	@Override
	public boolean updateEntityData(String entityId, String query, Object values, Map<Object, Object> keyValue) {
		if (query.equals("UPDATE_CURRENT_COMMON_STORAGE")) {
			// The order matters: deselecting after the update would clear the row just chosen.
			// values must be an Object[] matching the update's placeholders, and the method
			// reports true whatever the key.
			jdbcTemplate.update(DESELECT_ALL_COMMON_STORAGE);
			jdbcTemplate.update(UPDATE_CURRENT_COMMON_STORAGE,(Object[])values);
		}		
		return true;
	}

	@Override
	public void deleteEntityData(String entityID, String query, Map<Object, Object> keyValue) {
	}
}
