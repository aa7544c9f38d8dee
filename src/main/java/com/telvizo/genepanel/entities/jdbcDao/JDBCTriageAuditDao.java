/*
 * Reads and writes triage audit records for a job through JdbcTemplate, with each SQL text looked
 * up in QueryProperties under the same key as the operation name. getEntityData either joins a
 * job's audit rows into one block of text or groups the job's triage actions by analysis method.
 * updateEntityData runs an insert or update with a parameter array from the caller, and the other
 * members do no database work.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class JDBCTriageAuditDao extends AbstractJdbcGPREntityDao {
	protected static final Logger logger = Logger.getLogger(JDBCTriageAuditDao.class.getName());
	
	@Override
	public Object getEntityByID(String anEntityID) {
		return null;
	}

	@Override
	public Object getAllEntities() {
		return null;
	}

	@Override
	public void deleteEntityByID(String aEntityID) {
		
	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> aMapWithColumnNAndValue) {
		
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> aMapWithColumnNAndValue) {
		return null;
	}

	@Override
	public Object getEntityData(String anEntityID, String aEntityColumn, Map<Object, Object> aMapWithParamName) {
		String qry = "";
		final String NEWLINE = "\n";

		if (aEntityColumn.equals("SELECT_AUDIT_FOR_JOB")) {
			
			qry = QueryProperties.getQuery(aEntityColumn);

			
			// Each row becomes one line of the form "time : text", and the lines are joined with
			// newlines. No rows gives an empty string, and a read error gives null.
			return jdbcTemplate.query(qry, new Object[] { aMapWithParamName.get("JOB_ID")},
					new ResultSetExtractor<String>() {
						public String extractData(ResultSet rst) {

							String data = null;
							Timestamp when = null;
							String whenFormatted = "";
							try {
								String trimedWhen = "";
								String audit = "";
								while (rst.next()) {
									when = rst.getTimestamp(1);
									if (when != null) {
										// Convert Timestamp to string now
										trimedWhen = when.toString();
										// Timestamp.toString ends with fractional seconds after a
										// dot, so cutting at the last dot keeps only whole
										// seconds. A string without a dot is kept whole.
										trimedWhen = trimedWhen.substring(0,
												trimedWhen.lastIndexOf(".") != -1 ? trimedWhen.lastIndexOf(".")
														: trimedWhen.length());
										whenFormatted = trimedWhen;
									} else {
										whenFormatted = "";
									}

									if (whenFormatted != null && !whenFormatted.isEmpty()) {
										data = whenFormatted + " : " + rst.getString(2);
									}
									else {
										// Reached only when the timestamp is null, so the line
										// starts with a tab before the text.
										data = whenFormatted + "\t" + rst.getString(2);
									}
															
									
									//removes the trailing \ back slash from the workflow action field
									final String BACKSLASH = "\\";
									// At most one trailing backslash is removed per line.
									if (data != null ) {
										if (data.endsWith(BACKSLASH)) {
											data = data.substring(0, data.length()-BACKSLASH.length());
										}
									}									
									
									audit = audit + data;
									// isLast is checked on the current row so that the final line
									// gets no trailing newline.
									if (!rst.isLast()) {
										audit = audit + NEWLINE;
									}

								}
								return audit;
							} catch (SQLException sqlError) {
								logger.error(sqlError);
								return null;
							} catch (DataAccessException dse) {
								logger.error(dse);
								return null;
							}

						}

					});

		}
		else if (aEntityColumn.equals("GET_TRIAGE_ACTION_FROM_AUDIT")) {
			qry = QueryProperties.getQuery(aEntityColumn);
			
			return jdbcTemplate.query(qry, new Object[] { aMapWithParamName.get("JOB_ID")},
					new ResultSetExtractor<Map<String,List<String>>>() {
						@Override
						public Map<String,List<String>> extractData(ResultSet aRs)
								throws SQLException, DataAccessException {
							
							// Actions are grouped by the first column and keep their row order
							// within each group; a null method name becomes a null key in the
							// HashMap.
							Map<String,List<String>> aActionsMap = new HashMap<>();
							String analMethod = null;
							String action = null;
							
							while(aRs.next()){
								analMethod = aRs.getString(1);
								action = aRs.getString(2);
								if(aActionsMap.get(analMethod)==null){
									aActionsMap.put(analMethod, new ArrayList<String>());
								}
								
								aActionsMap.get(analMethod).add(action);
							}
							
							return aActionsMap;
						}
					});
		}
		return null;
	}

	@Override
	public Object getAllEntitiesColumnData(String anEntityColumn, Map<Object, Object> aMapWithParamName) {
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity aEntity) {
		return true;
	}

	@Override
	public boolean updateEntityData(String anEntityID, String anEntityColumn, Object anObject,
			Map<Object, Object> aMapWithParamName) {
		String qry = "";
		if (anEntityColumn.equals("INSERT_INTO_TRIAGE_AUDIT")) {
			qry = QueryProperties.getQuery(anEntityColumn);
			// anObject must be an Object[] whose order matches the stored query's placeholders.
			// The update count is ignored, and true is returned for every operation, including
			// unknown ones.
			jdbcTemplate.update(qry,(Object[]) anObject);				
		}else if(anEntityColumn.equals("UPDATE_TRIAGE_AUDIT_JOBID_FOR_REANNOTATION")){
			qry = QueryProperties.getQuery(anEntityColumn);
			jdbcTemplate.update(qry,(Object[]) anObject);	
		}
		
		return true;
	}
	@Override
	public void deleteEntityData(String anEntityID, String anEntityColumn, Map<Object, Object> aMapWithParamName) {
		
	}

}
