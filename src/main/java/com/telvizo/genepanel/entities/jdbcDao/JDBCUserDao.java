/*
 * Reads and writes user records and user-to-role mappings through the inherited jdbcTemplate,
 * looking up each SQL text by key from QueryProperties. getEntityData picks a query by the field
 * name it is given and returns a String, a String array or null. Its parameters come either from
 * the id argument or from named keys in the queryfields map, so callers must fill in the keys that
 * their branch reads. saveEntity inserts a user row and then a role mapping row, and
 * updateEntityData changes a user's status or role by id.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class JDBCUserDao extends  AbstractJdbcGPREntityDao {

	protected final static Logger logger = Logger.getLogger(JDBCUserDao.class.getName());

	@Override
	public Object getEntityByID(String eid) {
		return null;
	}

	@Override
	public Object getAllEntities() {
		return null;
	}

	@Override
	public Object getEntityByColumn(Map<Object,Object> queryfields) {
		return null;
	}

	@Override
	public Object getEntityData(String id ,String field,Map<Object,Object> queryfields) {
		// Each branch reads its parameters from a different place: this branch, USER_ROLE_NAME and
		// USER_ID use keys in queryfields, while USER_ROLE, USER_DOMAIN and the last branch use
		// the id argument.
		if(field.equals("USER_ROLE_ID")) {
			final String uid = (String)queryfields.get("USER_ID");
			final String sql = QueryProperties.getQuery("GET_USER_ROLE_ID");
			// The extractor wraps the first column of the first row in a one-element array, and
			// the trailing [0] unwraps it to a plain String, or null when no row matches.
			return jdbcTemplate.query(sql, new Object[]{uid},new ResultSetExtractor<String[]>(){
				@Override
				public String[] extractData(ResultSet rs) {
					try {
						if(rs.next()) {
							return new String[]{rs.getString(1)};
						}
					}  catch (SQLException e) {
						logger.error(e);
						e.printStackTrace();
					} catch (DataAccessException e) {
						logger.error(e);
						e.printStackTrace();
					}
					// Reached when no row exists or reading failed; the one-element array holds
					// null, so the [0] below yields null instead of throwing.
					return new String[1];
				}
			})[0];
		} else if(field.equals("USER_ROLE_NAME")) {
				// This is the same single-value lookup as above, keyed by the role id that the
				// caller stored under USER_ROLE_ID.
				final String currid = (String)queryfields.get("USER_ROLE_ID");
				final String sql = QueryProperties.getQuery("GET_USER_ROLE_NAME");
				return jdbcTemplate.query(sql, new Object[]{currid},new ResultSetExtractor<String[]>(){
					@Override
					public String[] extractData(ResultSet rs) {
						try {
							if(rs.next()) {
								return new String[]{rs.getString(1)};
							}
						} catch (SQLException e) {
							logger.error(e);
							e.printStackTrace();
						} catch (DataAccessException e) {
							logger.error(e);
							e.printStackTrace();
						}
						return new String[1];
					}
				})[0];
		} else if(field.equals("USER_ID")) {
			final String query = QueryProperties.getQuery("GET_USER_INFO");
			final String domain = (String)queryfields.get("USER_DOMAIN");
			final String username = (String)queryfields.get("user.name");
			// The username comes from the user.name key; the result is a two-element array of user
			// id and role from the first matching row, or null when none matches.
			return jdbcTemplate.query(query, new Object[]{domain,username}, new ResultSetExtractor<String[]>(){
				@Override
				public String[] extractData(ResultSet rs) throws SQLException {
					try {
						if(rs.next()) {
							String user_id   = rs.getString(1);
							String user_role = rs.getString(2);
							return new String[]{user_id,user_role};
						}
					} catch (SQLException e) {
						logger.error(e);
						// Rethrown so that JdbcTemplate translates it into a DataAccessException
						// for the caller, unlike the other extractors, which log and swallow it.
						throw e;
					} catch (DataAccessException e) {
						logger.error(e);
					}
					return null;
				}});
		} else if(field.equals("USER_MAX_ID")) {
			String query = QueryProperties.getQuery("GET_MAX_USERID");
			try {
				// queryForObject throws a DataAccessException when the query returns no row or
				// more than one, and the catch turns that into null; USER_ROLE and ROLE_ID follow
				// the same pattern.
				String maxid = jdbcTemplate.queryForObject(query, String.class);
				return maxid;
			} catch (DataAccessException e) {
				return null;
			}
		} else if(field.equals("USER_ROLE")) {
			final String query = QueryProperties.getQuery("GET_USER_ROLE");
			try {
				String val = jdbcTemplate.queryForObject(query, new Object[]{id},String.class);
				return val;
			} catch (DataAccessException e) {
				return null;
			}
		} else if(field.equals("USER_DOMAIN")) {
			final String query = QueryProperties.getQuery("GET_USER_DOMAIN_STATUS");
			// Returns the first row's two columns as an array, or null when no row matches.
			String[] domainstatus = jdbcTemplate.query(query, new Object[] {id},new ResultSetExtractor<String[]>() {
				@Override
				public String[] extractData(ResultSet rs) {
					try {
						if(rs.next()) {
							return new String[]{rs.getString(1),rs.getString(2)};
						}
					} catch (SQLException e1) {
						logger.error(e1);
					} catch (DataAccessException e1) {
						logger.error(e1);
					}
					return null;
				}
			});
			return domainstatus;
		} else if(field.equals("ROLE_ID")) {
			
			try {
				String roleid = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_ROLE_ID_FROM_ROL"), new Object[] {queryfields.get("ROLE_ID")}, String.class);
				return roleid;
			} catch (DataAccessException e) {
				return null;
			}
		}  else if(field.equals("GET_USER_NAME_AND_DOMAIN_FROM_ID")) {
			final String sql = QueryProperties.getQuery("GET_USER_NAME_AND_DOMAIN_FROM_ID");
			try {
				// Here the id is passed as the varargs list after the result type; a missing row
				// gives null.
				return jdbcTemplate.queryForObject(sql, String.class, new Object[]{id});
			} catch(DataAccessException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public Object getAllEntitiesColumnData(String desiredColumn, Map<Object,Object> conditionFieldValues) {
		if(desiredColumn.equals("USER_ROLE_NAME")) {
			final String query = QueryProperties.getQuery("GET_ALL_ROLE_NAME");
			// Returns every role name as a list; any other column name gives null.
			return  jdbcTemplate.queryForList(query,String.class);	
		} 
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		UserInfo userinfo = (UserInfo)entity;
		// save the user to the user table
		final String setuser  = QueryProperties.getQuery("SET_USER");
		// map the user to the default role
		final String setrole  = QueryProperties.getQuery("SET_USER_ROLMAP");		
		// The fourth parameter is the text "true".
		jdbcTemplate.update(setuser, new Object[] {userinfo.getId(),userinfo.getDomain(),userinfo.getUserName(),Boolean.TRUE.toString()});
		// This runs only after the user insert succeeds; an exception from either update
		// propagates, so true is returned only once both updates have run.
		jdbcTemplate.update(setrole, new Object[] {userinfo.getId(),"AR0002"});		
		return true;
	}

	@Override
	public void deleteEntityByID(String eid) {
		
	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> queryfields) {
		
	}

	@Override
	public void deleteEntityData(String id, String fieldToBeDel, Map<Object,Object> queryfields) {
		
	}

	@Override
	public boolean updateEntityData(String id, final String fieldToBeUpdated,
			Object updatedFieldValue, Map<Object, Object> queryfields) {
		// Both branches bind the new value first and the id second; any other field name changes
		// nothing but still returns true.
		if(fieldToBeUpdated.equals("USER_STATUS")) {
			
			final String updatequery = QueryProperties.getQuery("UPDATE_USER_IN_GPR_USERS");
			jdbcTemplate.update(updatequery, new Object[] {updatedFieldValue,id});
		} else if(fieldToBeUpdated.equals("USER_ROLE")) {
			final String updatequery = QueryProperties.getQuery("UPDATE_ROLE_ID_IN_ROLE_MAP");
			jdbcTemplate.update(updatequery, new Object[] {updatedFieldValue,id});
		}
			
		return true;
	}

	
}
