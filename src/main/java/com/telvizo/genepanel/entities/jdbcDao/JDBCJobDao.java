/*
 * Reads and writes job records through the inherited jdbcTemplate, choosing each statement by a
 * string key. Each public method compares columnName (or the COLUMN_NAME entry) with fixed names,
 * fetches that SQL text, or a shared one, from QueryProperties, binds the id with values from
 * idMap or obj, and runs it. Many read branches catch DataAccessException and return a per-branch
 * fallback (null, an empty string, 0, false or an empty list), so callers must test for these.
 * getAllEntitiesColumnData builds the review table in one pass over a caller-built query, then
 * calls getEntityData once per user-added column for each job row. updateEntityData calls itself
 * and getEntityData to update a row or insert it when none exists.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.utility.GenePanelDateUtil;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class JDBCJobDao extends AbstractJdbcGPREntityDao {

	protected static final Logger logger = Logger.getLogger(JDBCJobDao.class.getName());
	/**
	 * Zero-based loop index in the review-tab extractor; because reads use index + 1, this is JDBC
	 * column 6, which is read as a timestamp and formatted.
	 */
	private static final int DATE_TIME = 5; //column number

	public Object getEntityByID(String id) {
		return null;
	}

	public Object getAllEntities() {
		return null;
	}
	
	/**
	 * idMap must hold a String under COLUMN_NAME; a missing entry leaves columnName null, and the
	 * equals call throws NullPointerException. Any name other than the one job-name query gives
	 * null.
	 */
	public Object getEntityByColumn(Map<Object, Object> idMap) {
		String query = "";
		String columnName = (String) idMap.get("COLUMN_NAME");
		List<String> result = null;
		if(columnName.equals("SELECT_JOBNAME_FROM_JOB_SUMMARY_TABLE")){
			query = QueryProperties.getQuery("SELECT_JOBNAME_FROM_JOB_SUMMARY_TABLE");
			try {
				// One String per row of the single-column result; a database error gives null
				// instead of an empty list.
				result = jdbcTemplate.queryForList(query, String.class);
			} catch (DataAccessException e) {
				return null;
			}
			return result;
		}
		return null;
	}

	public void deleteEntityByColumnValue(Map<Object, Object> idMap) {

	}

	/**
	 * Dispatches on columnName; each branch picks its own parameters, result type and fallback.
	 * Names with no branch fall through to null.
	 */
	@Override
	public Object getEntityData(String id, String columnName, Map<Object, Object> idMap) {
		String queryToUse = "";
		String result = null;
		ArrayList<String> list = null;
		Integer count = 0;

		if(columnName.equals("GET_CHECK_IN_SIGN_OFF_DETAILS_FROM_JOB_PROPERTIES")){
			try {
				// queryForObject needs exactly one row, and zero rows raise
				// EmptyResultDataAccessException, a DataAccessException. A job with no such
				// property therefore gives null here.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery(columnName),
						new Object[] { id, idMap.get("JOB_PROP_TABLE_KEY") }, String.class);
			} catch (DataAccessException e) {
				return null;
			}
		} 
		else if(columnName.equals("GET_ATTR_VALUE")){
			try {
				// Binds SAMPLEIDS first and ATTR_ID second. Failure or no row gives an empty
				// string, never an exception, so review rows built by getAllEntitiesColumnData get
				// an empty cell for a missing attribute.
				result = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_ATTR_VALUE"), 
						new Object[] { idMap.get("SAMPLEIDS"), idMap.get("ATTR_ID") }, String.class);
			} catch (DataAccessException e) {
				result = "";
			}
			return result;
		}	
		else if(columnName.equals("CHECK_WEATHER_JOB_CHECKED_OUT")){
			try {
				// The second bound value is the USER_ID entry; the id is bound first.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery(columnName),
						new Object[] { id, idMap.get("USER_ID") }, String.class);
			} catch (DataAccessException e) {
				return "";
			}
		}
		else if(columnName.equals("IS_JOB_SAVED_IN_DB")){
			try {
				// This and the next four branches reuse the CHECK_WEATHER_JOB_CHECKED_OUT query
				// with a fixed key as the second parameter. The flag is read as Boolean, and a
				// missing row gives null, so callers see true, false or null.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_WEATHER_JOB_CHECKED_OUT"),
						new Object[] { id, "SAVED_IN_DB" }, Boolean.class);
			} catch (DataAccessException e) {
				return null;
			}
		}
		else if(columnName.equals("IS_JOB_CNV_SAVED_IN_DB")){
			try {
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_WEATHER_JOB_CHECKED_OUT"),
						new Object[] { id, "CNV_SAVED_IN_DB" }, Boolean.class);
			} catch (DataAccessException e) {
				return null;
			}
		}
		else if(columnName.equals("IS_JOB_TRANSLOCATION_SAVED_IN_DB")){
			try {
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_WEATHER_JOB_CHECKED_OUT"),
						new Object[] { id, "TRANSLOCATION_SAVED_IN_DB" }, Boolean.class);
			} catch (DataAccessException e) {
				return null;
			}
		}
		else if(columnName.equals("IS_JOB_MISSED_VAR_SAVED_IN_DB")){
			try {
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_WEATHER_JOB_CHECKED_OUT"),
						new Object[] { id, "MISSED_VAR_SAVED_IN_DB" }, Boolean.class);
			} catch (DataAccessException e) {
				return null;
			}
		}
		else if(columnName.equals("IS_REANNOTATIONJOB")){
			try {
				// Same lookup, but a missing row or error gives false, so callers cannot tell
				// "absent" from "false".
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_WEATHER_JOB_CHECKED_OUT"),
						new Object[] { id, "IS_REANNOTATIONJOB" }, Boolean.class);
			} catch (DataAccessException e) {
				return false;
			}
		}
		else if(columnName.equals("IS_JOB_TRIAGE_OPEN")){
			try {
				// The TRIAGE_OPEN entry is read as an Integer, with 0 when absent.
				// updateEntityData's UPDATE_TRIAGE_OPEN branch inserts this entry with value 1
				// when no row exists.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_WEATHER_JOB_CHECKED_OUT"),
						new Object[] { id, "TRIAGE_OPEN" }, Integer.class);
			} catch (DataAccessException e) {
				return 0;
			}
		}
		else if(columnName.equals("SELECT_NUMBER_OF_RUNNING_JOBS_FROM_JOB_SUMMARY_TABLE")){
			queryToUse = QueryProperties.getQuery("SELECT_NUMBER_OF_RUNNING_JOBS_FROM_JOB_SUMMARY_TABLE");
			try{
				// No bound parameters. A failure also gives 0, so a zero count does not prove that
				// no job is running.
				count = jdbcTemplate.queryForObject(queryToUse, Integer.class);
			} catch(DataAccessException e){
				count = 0;
			}
			return count;
		}
		else if(columnName.equals("SELECT_NUMBER_OF_RUNNING_JOBS_FROM_JOB_SUMMARY_TABLE_JOB_TYPE_IS_AND_HOST_NAME_IS")){
			queryToUse = QueryProperties.getQuery("SELECT_NUMBER_OF_RUNNING_JOBS_FROM_JOB_SUMMARY_TABLE_JOB_TYPE_IS_AND_HOST_NAME_IS");
			try{
				// JOB_TYPE is bound before CLIENT_NAME, matching the placeholder order in the
				// query.
				count = jdbcTemplate.queryForObject(queryToUse, new Object[] { idMap.get("JOB_TYPE"),idMap.get("CLIENT_NAME")}, Integer.class);
			} catch(DataAccessException e){
				count = 0;
			}
			return count;
		} else if(columnName.equals("GET_JOB_ID_FROM_SAMPLE_ID")){
			try {
				// This and the next branch map between job id and sample id; each expects a single
				// row and gives null otherwise.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_JOB_ID_FROM_SAMPLE_ID"), 
						new Object[] { id }, String.class);
			} catch (DataAccessException e) {
				return null;
			}
		} else if(columnName.equals("GET_SAMPLE_ID_FROM_JOB_ID")){
			try {
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_SAMPLE_ID_FROM_JOB_ID"), 
						new Object[] { id }, String.class);
			} catch (DataAccessException e) {
				return null;
			}
		} 
		else if(columnName.equals("GET_JOB_ID")){
			try {
				// Read as Integer; a missing row or error gives 0.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_JOB_ID"), 
						new Object[] { id }, Integer.class);
			} catch (DataAccessException e) {
				return 0;
			}
		}
		
		else if(columnName.equals("GET_JOB_EXECUTION_ID")){
			try{
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_JOB_EXECUTION_ID"),
						new Object[] {Integer.parseInt(id)}, Integer.class);
			} catch(DataAccessException e){
				return 0;
			}
		}
		else if(columnName.equals("COUNT_FOR_USER_ID")){
			try{
				// Defaults to USER_ID. Any non-empty idMap replaces it with its KEY entry, which
				// is null when idMap lacks KEY.
				String searchKey = "USER_ID"; 
				if(idMap != null && !idMap.isEmpty()) {
					searchKey = (String) idMap.get("KEY"); 
				}    
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("COUNT_FOR_USER_ID"),
						new Object[] {id, searchKey}, Integer.class);
			} catch(DataAccessException e){
				return 0;
			}
		}
		else if(columnName.equals("SELECT_EXECUTION_CONTEXT_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID")){
			try{
				// A missing job or error gives an empty string rather than null.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_EXECUTION_CONTEXT_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID"),
						new Object[] {id}, String.class);
			} catch(DataAccessException e){
				return "";
			}
		}
		else if(columnName.equals("GET_NAME_VAL_BATCHJOBPARAM")){
			// The extractor walks every row but overwrites the same two slots, so the array holds
			// the last row's first two columns. With no rows both slots stay null, and an
			// SQLException gives null.
			return jdbcTemplate.query(QueryProperties.getQuery("GET_NAME_VAL_BATCHJOBPARAM"), 
					new Object[] { idMap.get("SAMPLE_ID") }, 
					new ResultSetExtractor<String[]>() {

				@Override
				public String[] extractData(ResultSet rs) {
					try {
						String[] nameAndValue = new String[2]; 

						while(rs.next()){
							nameAndValue[0] = rs.getString(1);
							nameAndValue[1] = rs.getString(2);
						}

						return nameAndValue;
					} catch (SQLException e) {
						logger.error(e);
						return null;
					} catch (DataAccessException e) {
						logger.error(e);
						return null;
					}
				}
			});
		} 
		else if(columnName.equals("CHECK_JOB_STATUS")){
			try{
				// Binds the job id and the RECORD_STATUS entry from idMap.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_JOB_STATUS"), 
						new Object[] {id, idMap.get("RECORD_STATUS")}, String.class);
			} catch(DataAccessException e){
				return null;
			}
		}
		else if(columnName.equals("GET_STATUS_OF_JOB")){
			try {
				return  jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_STATUS_OF_JOB"),new Object[] { id }, String.class);
			} catch (DataAccessException e) {
				return "";
			}
		}
		
		else if(columnName.equals("GET_JOB_ID_USING_ANALYSIS_METHOD")){
			// Only the first job id is returned; an empty list gives null. Only
			// EmptyResultDataAccessException is caught here, so other database errors reach the
			// caller.
			String analysisMethod = (String) idMap.get("METHOD_NAME");
			try {
				list = (ArrayList<String>) jdbcTemplate.queryForList(QueryProperties.getQuery("GET_JOB_ID_USING_ANALYSIS_METHOD"),
						new Object[] {analysisMethod},String.class);
				if(list == null || list.isEmpty()){
					return null;
				} else {
					return list.get(0);
				}
			} catch (EmptyResultDataAccessException e) {
				return null;
			}
		}
		
		else if(columnName.equals("GET_JOB_STEPS")){
			// Builds one four-string array per row, in query order. Columns 1 and 3 are timestamps
			// turned to text with String.valueOf, so an SQL NULL there becomes the text "null".
			// Columns 2 and 4 are plain strings.
			return jdbcTemplate.query(QueryProperties.getQuery("GET_JOB_STEPS"), 
					new Object[] { idMap.get("JOB_EXECUTION_ID") }, 
					new ResultSetExtractor<List<String[]>>() {

				@Override
				public List<String[]> extractData(ResultSet rs) {
					try {
						List<String[]> list = new ArrayList<String[]>(); 

						while(rs.next()){
							String[] strArray = new String[4];
							strArray[0] = String.valueOf(rs.getTimestamp(1));
							strArray[1] = rs.getString(2);
							strArray[2] = String.valueOf(rs.getTimestamp(3));
							strArray[3] = rs.getString(4);
							list.add(strArray);
						}

						return list;
					} catch (SQLException e) {
						logger.error(e);
						return null;
					} catch (DataAccessException e) {
						logger.error(e);
						return null;
					}
				}
			});
		}
		
		else if(columnName.equals("SELECT_JOB_EXECUTION_ID")){
			try{
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_JOB_EXECUTION_ID"), 
						new Object[] {id}, String.class);
			} catch(DataAccessException e){
				return null;
			}
		}
		
		else if(columnName.equals("SELECT_RG_GROUPID_FROM_SAMPLE_MASTER")){
			
			try{
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_RG_GROUPID_FROM_SAMPLE_MASTER"), 
				new Object[] {id}, String.class);
			}catch(DataAccessException e){
				return null;
			}
		}else if(columnName.equals("GET_ENTRY_FROM_JOB_PROPERTIES")){
			try{
			// Looks up the fixed LATEST_RESULT_IN_FILE key for the job; a missing entry or error
			// gives false.
			return jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_ENTRY_FROM_JOB_PROPERTIES"), 
			new Object[] {id,"LATEST_RESULT_IN_FILE"}, Boolean.class);
			}
			catch(DataAccessException e){
				return false;
			}
		}

		else if(columnName.equals("SELECT_JOB_ID_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_AND_JOBTYPE_IS_AND_IS_HOST_NAME")){
			queryToUse = QueryProperties.getQuery("SELECT_JOB_ID_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_AND_JOBTYPE_IS_AND_IS_HOST_NAME");
			Object jobType = idMap.get("JOB_TYPE");
			Object hostName = idMap.get("CLIENT_NAME");
			// The list starts empty, so on a database error the stack trace is printed and an
			// empty list is returned, not null.
			List<String> jobIDList = new ArrayList<String>();
			try {
				jobIDList = jdbcTemplate.queryForList(queryToUse,new Object[] {jobType,hostName},String.class);
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
			return jobIDList;	
		}
		else if(columnName.equals("SELECT_JOB_ID_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_AND_JOBTYPE_IS")){
			queryToUse = QueryProperties.getQuery("SELECT_JOB_ID_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_AND_JOBTYPE_IS");
			Object jobType = idMap.get("JOB_TYPE");
			// As above, but an error is silent and yields the empty list.
			List<String> jobIDList = new ArrayList<String>();
			try {
				jobIDList = jdbcTemplate.queryForList(queryToUse,new Object[] {jobType},String.class);
			} catch (DataAccessException e) {}
			return jobIDList;	
		}
		else if(columnName.equals("SELECT_STATUS_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID")){
			try{
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_STATUS_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID"), 
						new Object[] {id}, String.class);
			} catch(DataAccessException e){
				return null;
			}
		}	
		else if(columnName.equals("GET_NUMBER_OF_WAITING_JOBS_FROM_JOB_SUMMARY")){
			queryToUse = QueryProperties.getQuery("GET_NUMBER_OF_WAITING_JOBS_FROM_JOB_SUMMARY");
			try{
				// Same count semantics as the running-jobs count: errors also read as 0.
				count = jdbcTemplate.queryForObject(queryToUse, Integer.class);
			} catch(DataAccessException e){
				count = 0;
			}
			return count;
		}
		else if(columnName.equals("GET_ANALYSIS_METHOD_FOR_JOB")){
			try{
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_ANALYSIS_METHOD_FOR_JOB"), new Object[] {id}, String.class);
			} catch(DataAccessException e){
				return null;
			}
		}

		else if(columnName.equals("GET_JOB_ID_FROM_JOB_SUMMARY_TABLE")){
			try {
				// Returns a list, which is empty when nothing matches; a database error gives
				// null.
				return jdbcTemplate.queryForList(QueryProperties.getQuery("GET_JOB_ID_FROM_JOB_SUMMARY_TABLE"),
						new Object[] { id }, String.class);
			} catch (DataAccessException e) {
				return null;
			}
		}

		else if(columnName.equals("GET_SAMPLE_ID_FROM_SAMPLE_PROPERTIES")){
			result = "";
			try {
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_SAMPLE_ID_FROM_SAMPLE_PROPERTIES"), 
						new Object[] { id }, String.class);
			} catch (DataAccessException e) {
				return "";
			}
		}
		else if(columnName.equals("GET_ADDED_VCF_SAMPLE_ID")){
			try {
				return jdbcTemplate.queryForList(QueryProperties.getQuery("GET_ADDED_VCF_SAMPLE_ID"), 
						 String.class);
			} catch (DataAccessException e) {
				return null;
			}
		}
		else if(columnName.equals("GET_FAILED_WAITING_JOB_ID_FROM_JOB_SUMMARY_TABLE")){
			try {
				// The empty parameter array means the query has no placeholders.
				return jdbcTemplate.queryForList(QueryProperties.getQuery("GET_FAILED_WAITING_JOB_ID_FROM_JOB_SUMMARY_TABLE"),
						new Object[] {}, String.class);
			} catch (DataAccessException e) {
				return null;
			}
		}
		else if(columnName.equals("GET_SAMPLE_IDS_WITH_TRIAGE_OPEN")){
			try {
				return jdbcTemplate.queryForList(QueryProperties.getQuery("GET_SAMPLE_IDS_WITH_TRIAGE_OPEN"),
						new Object[] {}, String.class);
			} catch (DataAccessException e) {
				return null;
			}
		}
		else if(columnName.equals("GET_FILE_CHECKSUM")){
			
			String checkSum = null;	
			try {
				// Binds the job id and FILE_PATH; a missing row gives null.
				String filePath = (String) idMap.get("FILE_PATH");
				checkSum =  jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_FILE_CHECKSUM"), 
						new Object[] {id, filePath}, String.class);
				return checkSum;
			} catch (DataAccessException e) {
				return null;
			}
		}else if(columnName.equals("GET_SAMPLE_IDS_TO_CHECK_FILE_LOCK_IN_WORKFLOW_FOLDER")){
			List<String> sampleIds = null;	
			try {
				sampleIds =  jdbcTemplate.queryForList(QueryProperties.getQuery("GET_SAMPLE_IDS_TO_CHECK_FILE_LOCK_IN_WORKFLOW_FOLDER"),String.class); 
				return sampleIds;
			} catch (DataAccessException e) {
				return null;
			}
		}else if(columnName.equals("GET_APPLIED_RULE_SETS_RECORD")){
			try {
				// Uses the varargs form (sql, type, args); it binds the single id the same way. A
				// missing record gives an empty string, which updateEntityData treats like null.
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_APPLIED_RULE_SETS_RECORD"),String.class, new Object[] { id});    
			} catch (DataAccessException e) {
				return "";
			}
		} else if(columnName.equals("RULE_SET_APPLIED_IN_TRIAGE")) {
			List<String> ruleSet = new ArrayList<String>();
			List<String> finalRuleSetList = new ArrayList<String>();
			try {
				// Each stored value is a comma-separated list. Every row is split by
				// PipelineUtil.convertStringToList and appended, so the same rule from two rows
				// appears twice. An error returns whatever was gathered before it, which is the
				// empty list if the query itself failed.
				ruleSet = jdbcTemplate.queryForList(QueryProperties.getQuery("RULE_SET_APPLIED_IN_TRIAGE"), String.class);
				for(String rule : ruleSet ) {
					List<String> cleanRuleLst = PipelineUtil.convertStringToList(rule,",");
					finalRuleSetList.addAll(cleanRuleLst);
				}
				return finalRuleSetList;
			} catch (DataAccessException e) {
				return finalRuleSetList; //will return empty list
			}
			
		} else if(columnName.equals("GET_LIST_OF_USED_CAT_FROM_JOB_PROPERTIES")) {
			List<String> usedCATlist = new ArrayList<String>();
			try {
				// An error returns the empty list created above.
				usedCATlist =  jdbcTemplate.queryForList(QueryProperties.getQuery("GET_LIST_OF_USED_CAT_FROM_JOB_PROPERTIES"), String.class);
				return usedCATlist;
			} catch (DataAccessException e) {
				return usedCATlist; //will return empty list 
			}
		}else if(columnName.equals("SELECT_JOB_ID_OF_RUNNING_JOB_FROM_JOB_SUMMARY_TABLE")){
			try {
				return jdbcTemplate.queryForObject(QueryProperties.getQuery("SELECT_JOB_ID_OF_RUNNING_JOB_FROM_JOB_SUMMARY_TABLE"),String.class, new Object[] { id});
			} catch (DataAccessException e) {
				return null;
			}
		}else if(columnName.equals("GET_SAMPLE_IDS_FOR_JOB_ID")) {
			try {
				// Collects column 1 of every row in query order. An SQLException inside the
				// extractor gives null, as does a DataAccessException from the query.
				return jdbcTemplate.query(QueryProperties.getQuery("GET_SAMPLE_IDS_FOR_JOB_ID"),
						new Object[]{id},new ResultSetExtractor<List<String>>() {

					@Override
					public List<String> extractData(ResultSet rs) {
						try {
							List<String> list = new ArrayList<String>(); 
							int col = 1;
							while(rs.next()){

								list.add(rs.getString(col));
							}

							return list;
						} catch (SQLException e) {
							logger.error(e);
							return null;
						} catch (DataAccessException e) {
							logger.error(e);
							return null;
						}
					}
				});

			} catch (DataAccessException e) {
				return null;
			}
		}
		// Reached only for names with no branch above.
		return null;
	}

	/**
	 * Only GET_ALL_DATA_FOR_REVIEW_TAB is handled; any other name returns null. idMap must supply
	 * the fixed select part and the from part, which are joined with one space to form the SQL. It
	 * must also supply NO_OF_COLUMNS as an Integer, plus USER_ADDED_COL, COLUMN_NAME and
	 * ACTUAL_COL_LOC. Result keys are row numbers from 0 in job order. Null is returned when
	 * reading the rows fails.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object getAllEntitiesColumnData(String columnName, Map<Object, Object> idMap) {
		// LinkedHashMap keeps rows in the order their numbers are assigned below.
		Map<Integer,ArrayList<String>> tableData = new LinkedHashMap<Integer, ArrayList<String>>();
		LinkedHashMap<String,ArrayList<String>> jobData = null;

		if(columnName.equalsIgnoreCase("GET_ALL_DATA_FOR_REVIEW_TAB")){
			final String reviewTabFixedSelectPart = (String) idMap.get("REVIEW_TAB_FIXED_SELECT_PART");
			final String fromPart = (String) idMap.get("REVIEW_TAB_FROM_PART");
			// Unboxing fails with NullPointerException if NO_OF_COLUMNS is missing, before any
			// query runs.
			final int noOfColumns = ((Integer)idMap.get("NO_OF_COLUMNS")).intValue();
			final ArrayList<String> userAddedColumns = (ArrayList<String>) idMap.get("USER_ADDED_COL");
			// The two caller-supplied parts are joined with a space and run once. The extractor
			// below consumes the whole result into a map keyed by job id.
			jobData = jdbcTemplate.query((reviewTabFixedSelectPart +" "+fromPart), 
					new ResultSetExtractor<LinkedHashMap<String,ArrayList<String>>>() {

				@Override
				public LinkedHashMap<String,ArrayList<String>> extractData(ResultSet rs) {
					try {
						LinkedHashMap<String,ArrayList<String>> jobData = new LinkedHashMap<String,ArrayList<String>>();
						String columnValue = "";
						ArrayList<String> rowData = null;

						int noOfColumns = (int) idMap.get("NO_OF_COLUMNS");
						List<String> builtInColumns = (List<String>) idMap.get("COLUMN_NAME");
						// Remembers job ids already found to be re-annotation jobs, so later rows
						// with the same id are also marked.
						ArrayList<String> allReannotationJobList = new ArrayList<String>();
						while(rs.next()) {
							rowData = new ArrayList<String>();//clear for next row data
							boolean reAnnotationJobIdentified = false;
							// jobId stays a single space only when fewer than two columns are
							// read; otherwise column 2 sets it, possibly to null.
							String jobId = " "; //space is store for empty jobId
							// Reads JDBC columns 1 to noOfColumns in order, so rowData holds
							// exactly noOfColumns cells before any marker.
							for(int index = 0; index < noOfColumns; index++) {
								columnValue = "";
								if(index == 1) {
									jobId = rs.getString(index + 1 );
								}

								firstswitch:
								switch(index) {
								case DATE_TIME : 

									columnValue = GenePanelDateUtil.getDefaultDateFormat().format(rs.getTimestamp(index+1));
									break;

								default: 

									columnValue = rs.getString(index+1);
									// Column 8 holds serialized job arguments. They are parsed to
									// detect a reAnnotationJob type, ignoring case, and the cell
									// is replaced by the sample-review label of the ANALYSIS_TYPE
									// job property. The labeled break skips the input-file check
									// below.
									if(index == 7) {
										JobArguments jobArguments = JobArguments.generateJobArguments(columnValue);
										if(jobArguments.getSureCallDataFile().getJobTypeName().equalsIgnoreCase("reAnnotationJob")) {
											reAnnotationJobIdentified = true;
										}
										columnValue = AnalysisType.getAnalysisType(jobArguments.getJobProperties().get("ANALYSIS_TYPE")).getAnalysisTypeForSampleReview();
										break firstswitch;    
									}
									// Runs only when the caller listed this column among the
									// built-in names and the result column has the same label. It
									// appends a comma plus each related sample's input file name;
									// for example "a.vcf" with one related "b.vcf" becomes
									// "a.vcf,b.vcf", and with no related samples the value is
									// unchanged.
									if(builtInColumns.contains("Input File Name(s)") && "Input File Name(s)".equals(rs.getMetaData().getColumnLabel(index + 1))) {
										// append the input file names of the related normal/mother/father samples
										columnValue = columnValue + 
												jdbcTemplate.query(QueryProperties.getQuery("SELECT_SAMPLE_IDS_FROM_SAMPLE_PROPERTIES_WHERE_ATTRIBUTE_ID_IS_IN_NORMAL_MOTHER_FATHER"),
														new Object[]{jobId},new ResultSetExtractor<String>() {

													@Override
													public String extractData(ResultSet rs)
															throws SQLException, DataAccessException {

														String sampValues = "";
														String sampleId = "";
														while(rs.next()) {
															sampleId = rs.getString(1);
															// A row without a sample id, or a sample without a
															// sample_master row (an empty list), adds no entry.
															if(sampleId != null) {
																// This nested query runs once per related sample id,
																// inside the outer row loop, so large reviews issue
																// many queries.
																for(String sampleValue : jdbcTemplate.queryForList(QueryProperties.getQuery("GET_SAMPLE_ATTRI_VAL_WHERE_COLUMN_IS_INPUT_FILE_NAME"),
																		new Object[]{sampleId}, String.class)) {
																	sampValues = sampValues + ","+ sampleValue;
																}
															}
														}
														return sampValues;
													}
												}
														);    
									}
								}
								rowData.add(columnValue);
							}
							// The marker cell is appended at index noOfColumns, after the query
							// columns.
							if(reAnnotationJobIdentified == true && !allReannotationJobList.contains(jobId)) {
								allReannotationJobList.add(jobId);
							}
							if(allReannotationJobList.contains(jobId)) {
								rowData.add("reAnnotationJob");
							}
							// The first row for a job id wins, and later rows with the same id are
							// dropped. The map is keyed by job id, so each job yields one table
							// row.
							if(!jobData.containsKey(jobId)) {
								jobData.put(jobId, rowData);
							}
						}
						return jobData;
					} 
					catch (SQLException e) {
						logger.error(e);
						return null;
					}
					catch (DataAccessException e) {
						logger.error(e);
						return null;
					}
				}
			});

			// The extractor gives null when reading the rows failed.
			if(jobData == null) {
				return null;
			}
			// Row numbers follow the job map's insertion order, which is the order of first
			// appearance in the result.
			int rowNumber = 0;

			for(Map.Entry<String,ArrayList<String>> entry : jobData.entrySet()) {
				String jobId = entry.getKey();
				ArrayList<String> columnData = entry.getValue();
				for(int index = 0; index < userAddedColumns.size(); index++) {

					// A fresh parameter map per attribute. The id is passed as null because the
					// GET_ATTR_VALUE branch reads only idMap.
					Map<Object, Object> attrValueParams = new HashMap<Object, Object>();
					attrValueParams.put("ATTR_ID", userAddedColumns.get(index));
					attrValueParams.put("SAMPLEIDS",jobId);
					// Inserting at noOfColumns + index keeps the attributes in list order right
					// after the query columns and pushes any reAnnotationJob marker right. For
					// example, with 8 query columns and 2 attributes, the marker moves from index
					// 8 to 10.
					columnData.add(noOfColumns+index,(String) getEntityData(null, "GET_ATTR_VALUE", attrValueParams));
				}
				// Keys are source indexes and values are target indexes. Copies are read from a
				// clone so a move never reads a cell already overwritten. For example, {0→2, 2→0}
				// on [a,b,c] gives [c,b,a]. Every target must be below the row size, and cells not
				// named as targets keep their value.
				HashMap<Integer,Integer> displayIndexAndActualValueIndex = (HashMap<Integer, Integer>) idMap.get("ACTUAL_COL_LOC");
				ArrayList<String> tempList = (ArrayList<String>) columnData.clone();

				for(Map.Entry<Integer,Integer> sourceToTarget : displayIndexAndActualValueIndex.entrySet()) {
					columnData.set(sourceToTarget.getValue(), tempList.get(sourceToTarget.getKey()));
				}
				tableData.put(rowNumber++,columnData);
			}
			return tableData;
		}
		else {
			return null;
		}
	} 

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		return true;
	}

	/**
	 * Returns true for every branch except UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE, which
	 * reports whether any row changed and gives false on a database error. Some branches log and
	 * swallow DataAccessException while others let it propagate. Unknown names do nothing.
	 */
	public boolean updateEntityData(String id, String columnName, Object obj, Map<Object, Object> idMap) {
		String query = "";
		// Binds the job id, the JOB_PROP_TABLE_KEY entry and obj as the value. Errors are printed
		// and logged, and the method still returns true.
		if(columnName.equals("INSERT_CHECK_IN_SIGN_OFF_INFO")){
			try {
				jdbcTemplate.update(QueryProperties.getQuery("INSERT_CHECK_IN_SIGN_OFF_INFO"), 
						new Object[] { id, idMap.get("JOB_PROP_TABLE_KEY"), obj });
			} catch (DataAccessException e) {
				e.printStackTrace();
				logger.error(e);
			}

		} else if (columnName.equals("UPDATE_CHECK_IN_SIGN_OFF_INFO")){
			try {
				// The parameter order differs from the insert: value first, then key, then job id.
				jdbcTemplate.update(QueryProperties.getQuery("UPDATE_CHECK_IN_SIGN_OFF_INFO"), 
						new Object[] { obj, idMap.get("JOB_PROP_TABLE_KEY"), id });
			} catch (DataAccessException e) {
				e.printStackTrace();
				logger.error(e);
			} 
		}
		else if(columnName.equals("INSERT_JOB_INTO_JOB_SUMMARY_TABLE")){
			query = QueryProperties.getQuery("INSERT_JOB_INTO_JOB_SUMMARY_TABLE");
			// obj must be an Object[] in the query's placeholder order. Here a DataAccessException
			// is not caught and reaches the caller.
			jdbcTemplate.update(query, (Object[]) obj);
		}
		else if(columnName.equals("UPDATE_STATUS_IN_JOB_SUMMARY_TABLE_WHERE_JOB_ID")){
			query = QueryProperties.getQuery("UPDATE_STATUS_IN_JOB_SUMMARY_TABLE_WHERE_JOB_ID");
			// Binds the new status (obj) before the job id.
			jdbcTemplate.update(query, new Object[] {obj, id});
		}
		else if(columnName.equals("UPDATE_JOB_STATUS")){
			query = QueryProperties.getQuery("UPDATE_JOB_STATUS");
			jdbcTemplate.update(query, new Object[] {obj, id});
		}
		else if(columnName.equals("INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE")){
			try {
				// The first two elements of obj, the job id and the property key, remove any
				// existing entry before the whole array is inserted. Repeated calls therefore
				// replace a property instead of adding a second row.
				jdbcTemplate.update(QueryProperties.getQuery("REMOVE_FROM_PROP_TABLE_WHERE_KEY_IS"),  
						new Object[] {((Object[]) obj)[0] ,((Object[]) obj)[1]});
				jdbcTemplate.update(QueryProperties.getQuery("INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE"), 
						(Object[]) obj);
			} catch (DataAccessException e) {
				e.printStackTrace();
				logger.error(e);
			}
		}
		else if(columnName.equals("UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE")){
			try {
				// The only branch whose result depends on the database: true when at least one row
				// changed.
				int rowsUpdated = jdbcTemplate.update(QueryProperties.getQuery("UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE"), (Object[]) obj);
				if(rowsUpdated > 0){
					return true;
				}
				else {
					return false;
				}
			} catch (DataAccessException e) {
				// A logged failure reports that no row was updated.
				logger.error(e);
				return false;
			}
		}
		else if(columnName.equalsIgnoreCase("UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE")){
			// Reached only when the name matches ignoring case but not exactly, since an exact
			// match takes the branch above. It binds obj, the fixed USER_ID key and the id.
			query = QueryProperties.getQuery("UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE");
			jdbcTemplate.update(query, new Object[] { obj, "USER_ID" , id});
		}
		else if(columnName.equals("UPDATE_STATUS_FOR_INTERRUPTED_JOBS")){
			// obj must be an Object[] ready to bind; errors from this and the following branches
			// propagate.
			jdbcTemplate.update(QueryProperties.getQuery("UPDATE_STATUS_FOR_INTERRUPTED_JOBS"), (Object[]) obj );
		}
		else if(columnName.equals("UPDATE_STATUS_TO_FAILED")){
			jdbcTemplate.update(QueryProperties.getQuery("UPDATE_STATUS_TO_FAILED"), (Object[]) obj);
		}

		else if(columnName.equals("UPDATE_JOB_STATUS_AFTER_PROCESS_STOP")){
			// Binds only the id; the statement text decides which status values change.
			jdbcTemplate.update(QueryProperties.getQuery("UPDATE_JOB_STATUS_AFTER_PROCESS_STOP"), 
					new Object[] { id });
		}	
		else if(columnName.equals("UPDATE_REFERENCE_STATUS_AFTER_PROCESS_STOP")){
			jdbcTemplate.update(QueryProperties.getQuery("UPDATE_REFERENCE_STATUS_AFTER_PROCESS_STOP"), 
					new Object[] { id });
		}
		else if(columnName.equals("UPDATE_TRIAGE_OPEN") || columnName.equals("UPDATE_TRIAGE_CLOSE")){
			// The statement name is columnName itself. If opening changes no row, the TRIAGE_OPEN
			// entry is created with value 1 for the job in obj[0], through the insert branch.
			// Closing with no matching row does nothing.
			int rowsUpdated = jdbcTemplate.update(QueryProperties.getQuery(columnName), (Object[]) obj);
			if(rowsUpdated == 0 && columnName.equals("UPDATE_TRIAGE_OPEN")) {
				this.updateEntityData(id, "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[] {((Object[]) obj)[0], "TRIAGE_OPEN",1}, idMap);
			}
		}else if(columnName.equals("UPDATE_DESIGN_STATUS_TO_FAILED_IN_JOB_SUMMARY")) {
			jdbcTemplate.update(QueryProperties.getQuery("UPDATE_DESIGN_STATUS_TO_FAILED_IN_JOB_SUMMARY"), (Object[]) obj);
		}else if(columnName.equals("UPDATE_APPLIED_RULESET_TO_RECORD")) {
			// The lookup gives an empty string when no record exists or the read fails, and null
			// only if the stored value is null. Either case leads to the insert below.
			String ruleSetsApplied = (String)this.getEntityData(id, "GET_APPLIED_RULE_SETS_RECORD", null);
			if(ruleSetsApplied != null && !ruleSetsApplied.isEmpty()) {
				// Appends to the stored list; for example, "R1" plus obj "R2" is stored as
				// "R1,R2". obj must not be null, since toString is called on it.
				ruleSetsApplied = ruleSetsApplied + ","+obj.toString();
				jdbcTemplate.update(QueryProperties.getQuery("UPDATE_APPLIED_RULESET_TO_RECORD"), new Object[] {ruleSetsApplied,id });
			}else {
				jdbcTemplate.update(QueryProperties.getQuery("INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE"), new Object[] {id,"APPLIED_RULESET",obj.toString() });
			}
		}
		// Every branch except the sample-info update ends here with true, including unknown names,
		// which do nothing.
		return true;
	}

	@Override
	public void deleteEntityByID(String id) {
		// Deletes the job summary row for the id; a DataAccessException is not caught and reaches
		// the caller.
		String query = "DELETE_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID";
		query = QueryProperties.getQuery(query);
		jdbcTemplate.update(query, new Object[] {id});
	}

	public void deleteEntityData(String id, String columnName, Map<Object, Object> idMap) {

		// Each branch deletes from one batch table, so clearing a job takes one call per name. id
		// must be numeric text, or Integer.parseInt throws before the query runs; unknown names do
		// nothing.
		if(columnName.equals("DELETE_FROM_BATCH_JOB_PARAMS_WHERE_JOB_ID")){
			jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_BATCH_JOB_PARAMS_WHERE_JOB_ID"), 
					new Object[] {Integer.parseInt(id)});
		}
		else if(columnName.equals("DELETE_FROM_BATCH_JOB_INSTANCE_WHERE_JOB_ID")){
			jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_BATCH_JOB_INSTANCE_WHERE_JOB_ID"), 
					new Object[] {Integer.parseInt(id)});
		}
		else if(columnName.equals("DELETE_FROM_BATCH_JOB_EXECUTION_CONTEXT_WHERE_JOB_ID")){
			jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_BATCH_JOB_EXECUTION_CONTEXT_WHERE_JOB_ID"), 
					new Object[] {Integer.parseInt(id)});
		}
		else if(columnName.equals("DELETE_FROM_BATCH_JOB_EXECUTION_WHERE_JOB_ID")){
			jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_BATCH_JOB_EXECUTION_WHERE_JOB_ID"), 
					new Object[] {Integer.parseInt(id)});
		}
	}
}
