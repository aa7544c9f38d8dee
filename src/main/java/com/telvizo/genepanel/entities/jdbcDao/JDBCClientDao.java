/*
 * Reads and updates client connection records through Spring's JdbcTemplate, taking each SQL text
 * from QueryProperties by key. getEntityByID turns the first row of the client-info query into a
 * ClientInfo. getEntityData and updateEntityData choose a statement by comparing the query-name
 * string, and most of them bind the map's "MachineName" entry as the only parameter. Before the
 * number-of-jobs update, updateEntityData calls checkEntry, which counts that machine's rows
 * through getEntityData and inserts a default row when the count is zero, so the update has a row
 * to change. The remaining overrides return null or true, or do nothing.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.client.ClientInfo;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class JDBCClientDao extends AbstractJdbcGPREntityDao {
	protected static final Logger logger = Logger.getLogger(JDBCClientDao.class
			.getName());
	@Override
	public Object getEntityByID(String entityId) {

		// -------------------------------------------------------------------
		// Retrieve the ClientInfo object for the specified entityId
		// -------------------------------------------------------------------
		if (entityId != null) {
			ClientInfo clientInfoObj = null;

			// Execute the GET_CLIENT_INFO query to retrieve the
			// ClientInfo object
			String query = QueryProperties.getQuery("GET_CLIENT_INFO");
			// The extractor reads only the first row; no row gives null, and an SQLException is
			// logged and also gives null. Column 6 goes through Boolean.parseBoolean, so only the
			// text "true" in any letter case allows other jobs.
			clientInfoObj = jdbcTemplate.query(query,
					new Object[] { entityId },
					new ResultSetExtractor<ClientInfo>() {
						@Override
						public ClientInfo extractData(ResultSet rs) {
							String clientName;
							String clientStatus;
							boolean isConnected = false;
							String allowOtherJobs;
							ClientInfo clientInfo;
							try {
								if (rs.next()) {
									clientName = rs.getString(2);
									clientStatus = rs.getString(3);
									allowOtherJobs = rs.getString(6);
									// The status comparison ignores case: "STARTED" or "started"
									// marks the client connected, and any other status such as
									// "Stopped" leaves it disconnected.
									if (clientStatus.equalsIgnoreCase("Started")) {
										isConnected = true;
									}
								
									clientInfo = new ClientInfo(
											entityId, clientName,
											isConnected,
											Boolean.parseBoolean(allowOtherJobs));
								} else
									return null;
							} catch (SQLException e) {
								logger.error(e);
								clientInfo = null;
							}
							return clientInfo;
						}
					});
			return clientInfoObj;
		}
		return null;
	}
	@Override
	public Object getAllEntities() {
		return null;
	}
	
	@Override
	public Object getAllEntitiesColumnData(String dynamicStatement, Map<Object, Object> tableCriteria) {
		return null;
	}
	@Override
	public Object getEntityByColumn(Map<Object, Object> whereEntityMap) {
		return null;
	}

	@Override
	public void deleteEntityByID(String entityId) {
	
	}


	@Override
	public Object getEntityData(String id, String qryTableName, Map<Object, Object> entityMap) {
		// Each branch below compares the exact query name and returns as soon as it matches, so a
		// name is handled by one branch at most.
		if(qryTableName.equals("SELECT_NUMBER_OF_JOBS_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME")){
			int ret=0;
				try{
			ret=jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_NUMBER_OF_JOBS_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME"), new Object[]{entityMap.get("MachineName")}, Integer.class);
				}
				catch(DataAccessException e){
					// A failed lookup reports zero jobs instead of throwing.
					ret=0;
				}
			
			return ret;
		}
		if(qryTableName.equals("SELECT_JOB_NAME_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_OR_STARTED")){
			List<String> ret=null;
			try{
			// The query takes no bind parameters, so null is passed as the argument array; a
			// failure returns null instead of an empty list.
			ret=jdbcTemplate.queryForList(QueryProperties.getQuery("SELECT_JOB_NAME_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_OR_STARTED"), null, String.class);}
		catch(DataAccessException e){
		return null;	
			}
			return ret;
		}
		if(qryTableName.equals("SELECT_COUNT_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME")){
			int ret=0;
			try{
		// On failure the count stays 0, and checkEntry reads that 0 as "no row yet" and inserts
		// one.
		ret=jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_COUNT_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME"), new Object[]{entityMap.get("MachineName")}, Integer.class);
		}
			catch(DataAccessException e){
				
			}
		return ret;
		}
		
		if(qryTableName.equals("SELECT_CONNECTIONSTATUS_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME")){
			String ret="";
			try{
		// A failed lookup returns the empty string, not null, so callers can compare the result
		// without a null check.
		ret=jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_CONNECTIONSTATUS_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME"), new Object[]{entityMap.get("MachineName")}, String.class);}
			catch(DataAccessException e){
				
			}
		
		return ret;
		}
		
		if(qryTableName.equals("SELECT_WAITING_STATUS_COUNT_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME")){
			int ret=0;
			try{
		ret=jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_WAITING_STATUS_COUNT_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME"), new Object[]{entityMap.get("MachineName")}, Integer.class);}
			catch(DataAccessException e){
				ret=0;
			}
		
		return ret;
		}
		
		// This name runs the per-machine waiting-count query, the same statement and MachineName
		// binding as the branch above.
		if(qryTableName.equals("SELECT_WAITING_STATUS_COUNT_FROM_CLIENT_CONNECTION_INFO")){
			int ret=0;
			try{
		ret=jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_WAITING_STATUS_COUNT_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME"), new Object[]{entityMap.get("MachineName")}, Integer.class);}
			catch(DataAccessException e){
				ret=0;
			}
		
		return ret;
		}
		
		if(qryTableName.equals("SELECT_NO_OF_WAITING_JOB_COUNT")){
			int ret=0;
			try{
		ret=jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_NO_OF_WAITING_JOB_COUNT"), new Object[]{entityMap.get("MachineName")}, Integer.class);}
			catch(DataAccessException e){
				ret=0;
			}
		
		return ret;
		}
		
		
		if(qryTableName.equals("SELECT_NO_OF_WAITING_OR_RUNNING_JOB_COUNT")){
			int ret=0;
			try{
		ret=jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_NO_OF_WAITING_OR_RUNNING_JOB_COUNT"), new Object[]{entityMap.get("MachineName")}, Integer.class);}
			catch(DataAccessException e){
				ret=0;
			}
		
		return ret;
		}
		
		
		if(qryTableName.equals("SELECT_ALLOW_OTHERS_JOB_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME"))
		{
			String ret=null;
			try{
		ret=jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_ALLOW_OTHERS_JOB_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME"), new Object[]{entityMap.get("MachineName")}, String.class);}
			catch(DataAccessException e){
				
			}
			// A failed lookup returns null here, unlike the numeric branches, which fall back to
			// 0.
			return ret;
		}
		// A query name that no branch matches returns null.
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity baseAbstractEntity) {
	
		
		return true;
	}
	@Override
	public boolean updateEntityData(String updateWhereCol, String qryTableName, Object value,
			Map<Object, Object> entityMap) {
			if(qryTableName.equals("UPDATE_CLIENT_CONNECTION_INFO_SET_NUMBER_OF_JOBS_WHERE_CLIENTNAME")){
				
				
				// The row is ensured first, because an UPDATE on a machine with no row changes
				// nothing.
				checkEntry(updateWhereCol, qryTableName, value, entityMap);
				
				jdbcTemplate.update(QueryProperties.getQuery("UPDATE_CLIENT_CONNECTION_INFO_SET_NUMBER_OF_JOBS_WHERE_CLIENTNAME"), new Object[]{value,entityMap.get("MachineName")});
			}
			else if(qryTableName.equals("INSERT_INTO_CLIENT_CONNECTION_INFO_VALUES")){
				// For this branch and the ones below, value must be an Object[] whose elements are
				// in the statement's placeholder order.
				jdbcTemplate.update(QueryProperties.getQuery("INSERT_INTO_CLIENT_CONNECTION_INFO_VALUES"), (Object[])value);
			}
			else if(qryTableName.equals("UPDATE_CLIENT_CONNECTION_INFO_SET_LAST_START_TIME_WHERE_CLIENTNAME")){
				jdbcTemplate.update(QueryProperties.getQuery("UPDATE_CLIENT_CONNECTION_INFO_SET_LAST_START_TIME_WHERE_CLIENTNAME"), (Object[])value);
			}
			else if(qryTableName.equals("UPDATE_CLIENT_CONNECTION_INFO_SET_CONNECTIONSTATUS_WHERE_CLIENTNAME")){
				jdbcTemplate.update(QueryProperties.getQuery("UPDATE_CLIENT_CONNECTION_INFO_SET_CONNECTIONSTATUS_WHERE_CLIENTNAME"), (Object[])value);
			}
			else if(qryTableName.equals("UPDATE_CLIENT_CONNECTION_INFO_SET_ALLOW_OTHER_JOB_WHERE_CLIENTNAME")){
				jdbcTemplate.update(QueryProperties.getQuery("UPDATE_CLIENT_CONNECTION_INFO_SET_ALLOW_OTHER_JOB_WHERE_CLIENTNAME"), (Object[])value);
			}
			else if(qryTableName.equals("UPDATE_CLIENT_CONNECTION_INFO_SET_LAST_STOP_TIME_WHERE_CLIENTNAME")){
				jdbcTemplate.update(QueryProperties.getQuery("UPDATE_CLIENT_CONNECTION_INFO_SET_LAST_STOP_TIME_WHERE_CLIENTNAME"), (Object[])value);
			}
			// True is returned for every query name, including names no branch handles, and does
			// not say whether any row changed.
			return true;
	}
	
	public void checkEntry(String binderName,String qryTableName, Object value,
			Map<Object, Object> entityMap){
		// The count branch of getEntityData always returns a boxed int, 0 when the query fails, so
		// this unboxing gets a number.
		int ret=(Integer)this.getEntityData(null, "SELECT_COUNT_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME", (Map)entityMap);
		String status=null;
		try{
			// String concatenation turns a missing "status" entry into the text "null" instead of
			// a null value.
			status=""+((Map)entityMap).get("status");
		}
		catch(Exception e){}
		// A new row holds the machine name, the LOCAL_COMMON_STORAGE_DIR property, the status, the
		// current time, "false" for allowing other jobs and 0 jobs. It is written through
		// updateEntityData's insert branch, so value must follow that statement's column order.
		if(ret==0)
			this.updateEntityData(null, "INSERT_INTO_CLIENT_CONNECTION_INFO_VALUES", 
						new Object[]{((Map)entityMap).get("MachineName"),PipelineUtil.getProperty("LOCAL_COMMON_STORAGE_DIR"),status,new java.sql.Timestamp(new Date().getTime()),Boolean.FALSE.toString(),0},
						null);
	}
	@Override
	public void deleteEntityData(String id, String columnName, Map<Object, Object> whereParameters) {}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> whereParameters) {
		
	}
}
