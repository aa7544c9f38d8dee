/*
 * Stores and reads rule set audit trail entries as AuditTrailEntry objects through the inherited
 * jdbcTemplate. saveEntity writes one row stamped with the current time, getAllEntities and
 * getEntityByID map rows by column position, and deleteEntityByID removes entries by id. The other
 * DAO operations return null or false, or do nothing.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**RuleSet Audit Dao class
 * 
 * This dao to fetch Ruleset Audit trail from database
 **/
public class JDBCRuleSetAuditDao extends AbstractJdbcGPREntityDao {
	
	
	/**
	 * Looked up once per instance; binds id, action, new entry, old entry, time and owner id in
	 * that order.
	 */
	String SAVE_RULESET_AUDIT=QueryProperties.getQuery("SAVE_RULESET_AUDIT");

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> param_col) {
		
	}

	@Override
	public Object getAllEntitiesColumnData(String columnName, Map<Object, Object> paramValue) {
		return null;
	}

	@Override
	public void deleteEntityByID(String id) {
		
		// Failures are only printed, so the caller cannot tell whether anything was deleted.
		try {
			String del_query=QueryProperties.getQuery("DELETE_RULESET_AUDIT_BY_ID");
			jdbcTemplate.update(del_query, new Object[]{id});
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAllEntities() {
		// Columns 1 to 4 and 6 are read as strings and column 5 as a timestamp; a failure gives an
		// empty list.
		String query=QueryProperties.getQuery("GET_ALL_RULESETS_AUDIT");
		List<AuditTrailEntry> ruleSetAuditList=null;
		try {
		 ruleSetAuditList =jdbcTemplate.query(query, new RowMapper<AuditTrailEntry>(){
			
			@Override
			public AuditTrailEntry mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				try {
					
				AuditTrailEntry rsAuditDetails=new AuditTrailEntry(
							rs.getString(1),
							rs.getString(2),
							rs.getString(3),
							rs.getString(4),
							rs.getTimestamp(5),
							rs.getString(6));
					return rsAuditDetails;
				}catch(SQLException e){
					// Fails the whole query, so the catch below gives the empty list.
					throw e;
				}
			}
		});}
		catch(DataAccessException e){
			ruleSetAuditList = new ArrayList<AuditTrailEntry>();
		}
		return ruleSetAuditList;
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> paramValue) {
		
		return null;
	}

	@Override
	public Object getEntityByID(String id) {
		
		String query=QueryProperties.getQuery("GET_RULESET_AUDIT_BY_ID");
		List<AuditTrailEntry> rsAuditDetails = null;
		try{
		// Returns a list even for a single id; no match gives an empty list, and a failure gives
		// null.
		rsAuditDetails = jdbcTemplate
				.query(query, new Object[] { id }, new RowMapper<AuditTrailEntry>() {

					@Override
					public AuditTrailEntry mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						try {
							AuditTrailEntry rsAuditDetails = new AuditTrailEntry(
									rs.getString(1), rs.getString(2), rs
											.getString(3), rs.getString(4), rs
											.getTimestamp(5), rs.getString(6));
							return rsAuditDetails;
						} catch (SQLException e) {
							// Fails the whole query, which then returns null.
							throw e;
						}
					}
				});
		}
		catch(DataAccessException e){
			rsAuditDetails = null;
			e.printStackTrace();
		}
		return rsAuditDetails;
	}

	@Override
	public Object getEntityData(String entityID, String property,
			Map<Object, Object> paramValue) {
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		try{
		// Any other entity type returns false without a query.
		if(entity instanceof AuditTrailEntry){
			AuditTrailEntry auditEntry = (AuditTrailEntry) entity;
			Date now = Calendar.getInstance().getTime();
			// The timestamp is the time of saving, not a value held on the entry.
			int result=this.jdbcTemplate.update(SAVE_RULESET_AUDIT,new Object[]{
					auditEntry.getId(),
					auditEntry.getAction(),
					auditEntry.getNewEntry(),
					auditEntry.getOldEntry(),
					new Timestamp(now.getTime()),
					auditEntry.getOwnerID()
			});
			
			// Reports success only when at least one row was inserted.
			if(result<1){
				return false;
			}
			return true;
		}
		}
		catch(DataAccessException e){
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean updateEntityData(String entityID, String operation, Object updatedValue,
			Map<Object, Object> paramValue) {
		
		return false;
	}

	@Override
	public void deleteEntityData(String entityID, String operation,
			Map<Object, Object> param_col) {
	}

}
