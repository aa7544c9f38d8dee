/*
 * Maps reference records to ReferenceFile objects through Spring's inherited jdbcTemplate. Each
 * reference is stored as one master row plus any number of attribute/value detail rows keyed by
 * the reference id. getEntityByID and getAllEntities read the master columns by position, split
 * the stored file list with getRefFileList, and then load the detail rows through the
 * getAttributes helper. saveEntity writes the master row first and then one detail row per
 * attribute. getEntityData and updateEntityData dispatch on an operation string, and many of their
 * branches catch DataAccessException and return a fallback value instead of throwing.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.ReferenceFile;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.QueryProperties;
import com.telvizo.genepanel.utility.ReferenceUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**Reference Dao class
 * 
 * Fetch any data related to Reference Entity from database
 * 	Special about this DAO is that there are two entries in DB for a Reference Entity
 * 		1. To fetch Main record in database
 * 		2. To add all its attibutes, which are added while creating reference
 * Methods of the super class are implemented here to fetch or save the two different records in DB
 * 	with just one entity called - Reference Entity.
 **/
public class JDBCReferenceDao extends
		AbstractJdbcGPREntityDao {
	
	/**
	 * Used only to log SQLExceptions raised while mapping master rows in getEntityByID and
	 * getAllEntities.
	 */
	protected static final Logger logger = Logger.getLogger(JDBCReferenceDao.class.getName());
	
	/**
	 * Each statement is looked up by key in QueryProperties once, when the DAO is constructed, so
	 * these fields hold SQL text rather than keys.
	 */
	private final String REFERENCE_INSERT_STATEMENT = QueryProperties
			.getQuery("REFERENCE_INSERT_STATEMENT");
	
	private final String SELECT_REFERENCE_NAME = QueryProperties.getQuery("SELECT_REFERENCE_NAME");
	
	/**
	 * getEntityByColumn appends "column=?" directly after this text, so the statement has to end
	 * where a condition can follow.
	 */
	private final String SELECT_REFERENCE_ID_WHERE_REFERENCE_ID_IS = QueryProperties.getQuery("SELECT_REFERENCE_ID_WHERE_REFERENCE_ID_IS");
	
	private final String GET_REFERENCE_BY_ID = QueryProperties.getQuery("GET_REFERENCE_BY_ID");
	
	private final String QRY_SELECT_ALL_REFERENCE = QueryProperties.getQuery("GET_ALL_REFERENCES");
	
	private final String QRY_DELETE_REFERENCE = QueryProperties.getQuery("DELETE_SELECTED_REFERENCE");
	
	private final String INSERT_INTO_GPR_REFERENCE_DETAILS = QueryProperties
			.getQuery("INSERT_INTO_GPR_REFERENCE_DETAILS");
	
	/**
	 * Takes the attribute name first and the reference id second; getEntityData passes
	 * "GENOME_BUILD" and getReferenceId passes "REFERENCE_ID".
	 */
	private final String SELECT_REFERENCE_ID_FROM_GPR_REFERENCE_DETAILS = QueryProperties
			.getQuery("SELECT_REFERENCE_ID_FROM_GPR_REFERENCE_DETAILS");
	
	/**
	 * Bound with the reference id alone; getEntityData treats its single result as the reference
	 * folder path.
	 */
	private final String SELECT_VALUE_WHERE_REF_ID_AND_ATTR_IS =  QueryProperties
			.getQuery("SELECT_VALUE_WHERE_REF_ID_AND_ATTR_IS");
	
	private final String SELECT_REFERENCE_STATUS_FROM_GPR_REFERENCE_MASTER = QueryProperties.getQuery("SELECT_REFERENCE_STATUS_FROM_GPR_REFERENCE_MASTER");
	
	/**
	 * Passed to getAttributes to load a reference's detail rows as its entity attributes.
	 */
	private final String SELECT_ATTRIBUTE_AND_VALUE_FROM_GPR_REFERENCE_DETAILS = QueryProperties.getQuery("SELECT_ATTRIBUTE_AND_VALUE_FROM_GPR_REFERENCE_DETAILS");
	
	private final String UPDATE_REFERENCE_MASTER_REFERENCE_JOB_ID_BY_REFERENCE_ID = QueryProperties.getQuery("UPDATE_REFERENCE_MASTER_REFERENCE_JOB_ID_BY_REFERENCE_ID");
	
	
	/**
	 * Fetch columns related data based upon parameters
	 * 
	 * @param columnOperation
	 *            which column data is required
	 * @param paramValue
	 *            parameter values
	 * @return List of reference names, or null
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getAllEntitiesColumnData(String columnOperation,
			Map<Object, Object> paramValue) {
		// Only "reference_name" yields data; "DISTINCT_REFERENCE_TAGS" and any other value fall
		// through to null, and paramValue is never read.
		if (columnOperation.equals("reference_name")) {
			List<Object> referenceNames = null;
			try{
			// Null is passed as the argument array, so the query runs with no bound parameters; a
			// failure gives null rather than an empty list.
			referenceNames = (List) jdbcTemplate
					.queryForList(SELECT_REFERENCE_NAME,null,String.class);
			} catch(DataAccessException e)
			{
				referenceNames = null;
			}
			return referenceNames;
		} else if (columnOperation.equals("DISTINCT_REFERENCE_TAGS")) {
		}
		return null;
	}
	
	
	/**
	 * Fetch reference for Searching Criteria provided
	 * 
	 * @param paramValue
	 *            Map of Column Name and its value
	 * 
	 * @return List of AbstractGPREntity object
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getEntityByColumn(Map<Object, Object> paramValue) {
		// A null map gives null without querying.
		if (paramValue != null) {
			StringBuffer query = new StringBuffer();			
			query.append(SELECT_REFERENCE_ID_WHERE_REFERENCE_ID_IS);
			List<Object> queryArgs = new ArrayList<Object>();

			// Example: {reference_name=A, reference_type=B} produces the base statement followed
			// by "reference_name=? AND reference_type=?" with args ["A", "B"], in the map's
			// iteration order. An empty map runs the base statement with no added condition.
			for (Map.Entry<Object, Object> parameters : paramValue.entrySet()) {
				// values are bound as parameters instead of being quoted into the SQL; conditions
				// after the first are joined with AND
				query.append((queryArgs.isEmpty() ? "" : " AND ") + parameters.getKey() + "=?");
				// Keys are inserted into the SQL as column names, so they must be real columns;
				// values go through String.valueOf, so a null value binds as the text "null".
				queryArgs.add(String.valueOf(parameters.getValue()));
			}

			List<String> referenceIds = null;
			try {
				referenceIds = jdbcTemplate.queryForList(
						query.toString(), String.class, queryArgs.toArray());
			} catch (DataAccessException e) {
				referenceIds = null;
			}

			List<AbstractGPREntity> entities = new ArrayList<AbstractGPREntity>();

			if (referenceIds != null) {

				// Each matched id is reloaded in full by getEntityByID, so every hit costs a
				// master query plus an attribute query.
				for (String referenceId : referenceIds) {

					entities.add((ReferenceFile) getEntityByID(referenceId));
				}
				// No matches give null, not an empty list, so callers must check for null.
				if (!entities.isEmpty()) {
					return entities;
				} else {
					return null;
				}

			} else {
				return null;
			}

		} else {
			return null;
		}
	}
	
	/**
	 * Fetch reference for reference id provided
	 * 
	 * @param referenceId
	 *            
	 * 
	 * @return AbstractGPREntity object, or null if it could not be fetched
	 */
	
	public Object getEntityByID(String referenceId) {
		// Columns are read by position: 1 to 5 fill the id, name, type, job id and status, columns
		// 6, 7, 8 and 10 go to the constructor, and column 9 holds the '?'-joined file list.
		ReferenceFile reference = null;
		try{
		// queryForObject throws a DataAccessException when the id matches no row or several rows,
		// so both cases reach the catch and return null.
		reference  = jdbcTemplate.queryForObject(GET_REFERENCE_BY_ID,new Object[] {referenceId},
				new RowMapper<ReferenceFile>() {
					public ReferenceFile mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						try {
							
							ReferenceFile refer = new ReferenceFile(
									rs.getTimestamp(6),
									rs.getTimestamp(7), rs
											.getString(8), rs
											.getInt(10));
							refer.setReference_id(rs.getString(1));
							refer.setReference_name(rs.getString(2));
							refer.setReference_type(rs.getString(3));
							refer.setReference_job_id(rs.getString(4));
							refer.setReference_status(rs.getString(5));
							String refFiles = rs.getString(9);
							refer.setReference_files(getRefFileList(refFiles));
	
							return refer;
	
						} catch (SQLException se) {
							logger.error(se);
						}
						return null;
					}

				});} catch(DataAccessException e)
				{
					return null;
				}
			  
		// Attributes come from a second query that runs after the master row is mapped and is
		// keyed by the id read from that row.
		reference.setEntityAttributes(getAttributes(reference.getReference_id(),
				SELECT_ATTRIBUTE_AND_VALUE_FROM_GPR_REFERENCE_DETAILS));
		
		return reference;
		
	}
	
	
	/**
	 * Fetch properties of reference fetched based upon parameters provided
	 * 
	 * @param referenceID
	 *            
	 * @param operation
	 * 		parameter to specify, which information is required
	 * @param parameters
	 * 		additional values used by the operation
	 * 
	 * @return Object Fetched data
	 */
	@SuppressWarnings("unchecked")
	public Object getEntityData(String referenceID, final String operation,
			final Map<Object, Object> parameters) {
		// refFile is set only when referenceID is given; GET_JOB_OUTPUT_DIRECTORY later derives
		// the job folder from it.
		File refFile = null;
		if (referenceID != null) {
			String refFolderPath = null;
			String query = SELECT_VALUE_WHERE_REF_ID_AND_ATTR_IS;
			try {
				refFolderPath = jdbcTemplate.queryForObject(query,
						new Object[] { referenceID }, String.class);
			} catch (DataAccessException e) {
				// A failed lookup becomes an empty path, which REFERENCE_FOLDER_PATH turns into
				// null.
				refFolderPath = "";
			}
			refFile = new File(refFolderPath);
			// The id-based operations return here; an id combined with any other operation falls
			// through to the checks below.
			if (operation.equals("REFERENCE_FOLDER_PATH")) {
				// A failed lookup gives null, not the working directory that new File("")
				// resolves to.
				return refFolderPath.isEmpty() ? null : refFile.getAbsolutePath();
			} else if (operation.equals("GENOME_BUILD")) {
				// A missing GENOME_BUILD row is not caught here, so the DataAccessException
				// reaches the caller.
				return jdbcTemplate.queryForObject(SELECT_REFERENCE_ID_FROM_GPR_REFERENCE_DETAILS,
						new Object[] { "GENOME_BUILD", referenceID },
						String.class);
			} else if (operation.equals("OWNER_NAME")) {
				return getOwnerName(referenceID);
			} else if (operation.equals("REFERENCE_ID")) {
				return getReferenceId(referenceID);
			} else if (operation.equals("REFERENCE_STATUS")) {
				return getReferenceStatus(referenceID);
			} 
		}
		
		
		
		// The operations from here on take their inputs from the parameters map rather than
		// referenceID, so they need a non-null map.
		if (operation.equals("GET_REF_TAG_BY_DESIGN")) {
			final String designName = (String) parameters.get("DESIGN");
			final String qry_getReferenceTagByDesign = QueryProperties
					.getQuery("SELECT_TAGS_WITH_SAME_DESIGN");
			try{
			return jdbcTemplate
					.query(qry_getReferenceTagByDesign,
							new Object[] { designName },
							new ResultSetExtractor<Set<String>>() {
								// A Set removes duplicates, but tags are not trimmed here: rows
								// "a,b" and " b" give {a, b, " b"}.
								Set<String> tags = new HashSet<String>();

								@Override
								public Set<String> extractData(final ResultSet rs)
										throws SQLException, DataAccessException {
									while (rs.next()) {
										String[] tagColumn = rs.getString(1)
												.split(",");
										for (String tagTemp : tagColumn) {
											tags.add(tagTemp);
										}
									}
									return tags;
								}
							});} catch(DataAccessException e){
								// A failure returns a String[] rather than a Set, so callers have
								// to handle both types.
								return new String[] { " - " };
							}
		}

		else if (operation.equals("GET_ALL_REF_TAG")) {
			final String qry_getAllReferenceTag = QueryProperties
					.getQuery("SELECT_ALL_TAGS");
			final String designName = (String) parameters.get("DESIGN");
			final String genomeBuild = (String) parameters.get("GENOME_BUILD");
			try{
			// Binds the genome build and then the design. Unlike the design-only branch, tags are
			// trimmed and duplicates are kept in row order: rows "x, y" and "y" give [x, y, y].
			return jdbcTemplate
					.query(qry_getAllReferenceTag,
							new Object[] { genomeBuild, designName },
							new ResultSetExtractor<ArrayList<String>>() {
								ArrayList<String> tags = new ArrayList<String>();

								@Override
								public ArrayList<String> extractData(
										final ResultSet rs) throws SQLException,
										DataAccessException {
									while (rs.next()) {
										String[] tagColumn = rs.getString(1)
												.split(",");
										for (String tagTemp : tagColumn) {
											tags.add(tagTemp.trim());
										}
									}
									return tags;
								}
							});
			}catch (DataAccessException e){
				return new String[] { " - " };
			}
		}

		else if (operation.equals("SELECT_DESIGN_NAME_WHERE_REFERENCE_NAME_IS")) {	
			try{
			String query=QueryProperties
					.getQuery("SELECT_DESIGN_NAME_WHERE_REFERENCE_NAME_IS");
			// No matching row, or more than one, gives an empty string.
			return jdbcTemplate.queryForObject(query, String.class,new Object[] {parameters.get("REFERENCE_NAME")});}
			catch (DataAccessException e){
				return "";
			}
		}
		
		else if (operation.equals("SELECT_SAMPLE_ID_FROM_GPR_REFERENCE_DETAILS_WHERE_DESIGN_NAME_IS")) {	
			try{
			String query=QueryProperties.getQuery("SELECT_SAMPLE_ID_FROM_GPR_REFERENCE_DETAILS_WHERE_DESIGN_NAME_IS");
			return jdbcTemplate.query(query,new Object[] {parameters.get("DESIGN_NAME")},new ResultSetExtractor<List<String>>() {
				
				List<String> sampleIDsForRef = new ArrayList<String>();
				public List<String> extractData(final ResultSet rs) throws SQLException, DataAccessException {
					
					while(rs.next()){
						
						String sampleId = rs.getString(1);
						String sampleFilePath = rs.getString(2);
						File sampleFile = null;
						if((sampleFilePath!=null)&&(!sampleFilePath.isEmpty()))
							sampleFile = new File(sampleFilePath);
						if(sampleFile!=null && sampleFile.exists()){
							// The workflow folder sits two levels above the sample file:
							// /d/run/in/s.fq with id S1 gives /d/run/WorkflowOutput/S1.
							String workFlowFolderPath = sampleFile.getParentFile().getParent()+File.separator+"WorkflowOutput"+File.separator+sampleId;
							sampleIDsForRef.add(workFlowFolderPath);
						}
						else
						{
							// An empty path, or a file that no longer exists, falls back to the
							// COMMON_STORAGE_DIR property with the same WorkflowOutput/sampleId
							// suffix.
							String workFlowFolderPath = PipelineUtil.getProperty("COMMON_STORAGE_DIR")+File.separator+"WorkflowOutput"+File.separator+sampleId;
							sampleIDsForRef.add(workFlowFolderPath);
						}
					}	
					return sampleIDsForRef;
				}
			});}
			catch (DataAccessException e){
				return new ArrayList<String>();
			}
		}	
		
		else if(operation.equals("CHECK_TRACK_OR_REFERENCE_IS_USED_IN_WORKFLOW")){
			
			String query = QueryProperties.getQuery("CHECK_TRACK_OR_REFERENCE_IS_USED_IN_WORKFLOW");
			// Any positive count counts as in use; this query is not wrapped in a try, so a
			// failure propagates.
			int count = jdbcTemplate.queryForObject(query, Integer.class, new Object[]{parameters.get("REFERENCE_NAME"),parameters.get("GENOME_BUILD")});
			if(count>0){
				return true;
			}
			else
				return false;
		}
		
		else if(operation.equals("GET_JOB_OUTPUT_DIRECTORY")){
			
			String query = QueryProperties.getQuery("GET_JOB_OUTPUT_DIRECTORY");
			try{
				// The job id is looked up by reference id.
				String jobId = jdbcTemplate.queryForObject(query, new Object[]{referenceID}, String.class);
				String jobDir= null;
				if(refFile.exists()){
					// The job folder is two levels above the reference folder: /r/refs/R1 with job
					// J7 gives /r/WorkflowOutput/J7.
					jobDir = refFile.getParentFile().getParent()+File.separator+"WorkflowOutput"+File.separator+jobId;
				}
				// Returns null if the reference folder is missing on disk, while a failed job-id
				// lookup gives an empty string.
				return jobDir;
			} catch(DataAccessException e) {
				return "";
			} 
		}
		
		// Unrecognised operations, and id-less calls to id-only operations, give null.
		return null;
		
	}

	/**
	 * Save Reference Entity and its attributes into DB
	 * 
	 * @param abstractGPREntity
	 *            
	 * @return boolean always true
	 */
	public boolean saveEntity(AbstractGPREntity abstractGPREntity) {
		// A null entity skips all inserts but still returns true.
		if (abstractGPREntity != null) {
			ReferenceFile reference = (ReferenceFile) abstractGPREntity;
			
			String refFiles = reference.getReference_file_paths();

			
			// The create time must be set on the entity, while the save time is the current
			// moment; the current user's id is stored with the master row.
			Date sDate = reference.getCreateTime();
			Date now = Calendar.getInstance().getTime();
			UserInfo userInfo = MostUsedBeans.getUserInfo();
			String userID = userInfo.getId();

			// The master row is inserted before the detail rows, which reference it by id.
			jdbcTemplate.update(
					REFERENCE_INSERT_STATEMENT,
					new Object[] { reference.getReference_id(),
							reference.getReference_name(),
							reference.getReference_type(),
							reference.getReference_job_id(),
							reference.getReference_status(),
							new Timestamp(sDate.getTime()),
							new Timestamp(now.getTime()), userID, refFiles,
							reference.getEntityType() });
			
			HashMap<String, String> attributeHashMap = reference
					.getEntityAttributes();
			// Each map entry becomes one detail row (id, attribute, value); a null map stores the
			// master row only.
			if (attributeHashMap != null) {
				Set<String> key = attributeHashMap.keySet();
				String attribute;
				String value = null;
				for (Iterator<String> refAttr = key.iterator(); refAttr
						.hasNext();) {
					attribute = refAttr.next();
					value = attributeHashMap.get(attribute);
					jdbcTemplate
							.update(INSERT_INTO_GPR_REFERENCE_DETAILS,
									new Object[] { reference.getReference_id(),
											attribute, value });
				}
			}

		}
		return true;
	}

	@Override
	public void deleteEntityByID(String abstractGPREntityName) {
		
	}
	
	/**
	 * Delete reference based upon parameters provided
	 * 
	 * @param param_col Map holding the query arguments under the empty key
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void deleteEntityByColumnValue(Map<Object, Object> param_col) {
		if (param_col != null) {
			String query = QRY_DELETE_REFERENCE;
			// The argument array is taken from the empty-string key; if that key is absent, obj is
			// null and the delete runs with no bound arguments.
			Object[] obj = (Object[]) param_col.get("");
			jdbcTemplate.update(query, obj);
		}
	}
	
	/**
	 * Delete data associated with a job from data base
	 * 
	 * @param jobId
	 *            job id
	 * @param operation
	 *            which data to delete
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void deleteEntityData(String jobId, String operation,
			Map<Object, Object> param_col) {
		String query;
		// Only these two operations delete anything; any other value does nothing, and param_col
		// is not read.
		if (operation.equals("DELETE_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID")) {
			query = QueryProperties
					.getQuery("DELETE_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID");
			jdbcTemplate.update(query, new Object[] { jobId });

		} else if (operation.equals("DELETE_FROM_SAMPLE_MASTER_WHERE_JOB_ID")) {
			query = QueryProperties
					.getQuery("DELETE_FROM_SAMPLE_MASTER_WHERE_JOB_ID");
			jdbcTemplate.update(query, new Object[] { jobId });

		} 
	}
	

	
	/**Fetch all reference from DB
	 * 
	 * @return List of AbstractGPREntity Object
	 * 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAllEntities() {
		// Every mapped row triggers its own attribute query, so N references cost N + 1 queries.
		List referenceFiles = null;
		try {
		referenceFiles = jdbcTemplate.query(QRY_SELECT_ALL_REFERENCE,
				new RowMapper<ReferenceFile>() {

					@Override
					public ReferenceFile mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						try {
							ReferenceFile refer = new ReferenceFile(
									rs.getTimestamp(6),
									rs.getTimestamp(7), rs
											.getString(8), rs
											.getInt(10));
							refer.setReference_id(rs.getString(1));
							refer.setReference_name(rs.getString(2));
							refer.setReference_type(rs.getString(3));
							refer.setReference_job_id(rs.getString(4));
							refer.setReference_status(rs.getString(5));
							
							String refFiles = rs.getString(9);
							refer.setReference_files(getRefFileList(refFiles));
							// Attributes are loaded inside the mapper, once per row.
							refer.setEntityAttributes(getAttributes(refer.getReference_id(),
									SELECT_ATTRIBUTE_AND_VALUE_FROM_GPR_REFERENCE_DETAILS));

							return refer;

						} catch (SQLException se) {
							logger.error(se);
						}
						return null;
					}

				});} catch (DataAccessException e)
				{
					// A failure gives an empty list, whereas getEntityByColumn reports failure as
					// null.
					referenceFiles = new ArrayList();
				}
		return referenceFiles;
	}
	
	List<String> getRefFileList(String refFiles) {
		List<String> refFileList = new ArrayList();
		String fileName;

		// StringTokenizer skips empty tokens, so "a.fa??b.fa" gives [a.fa, b.fa] and an empty
		// string gives an empty list.
		StringTokenizer fileNameStringTokenizer = new StringTokenizer(refFiles,
				"?");
		while (fileNameStringTokenizer.hasMoreTokens()) {
			fileName = fileNameStringTokenizer.nextToken();
			refFileList.add(fileName);
		}

		return refFileList;
	}

	/**Update Reference Properties
	 * 
	 * @param referenceId
	 * @param operation which update to perform
	 * @param updatedValue new value(s)
	 * 
	 * @return boolean - false when the ANNOTATIONS reference cannot be loaded, otherwise true
	 */
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean updateEntityData(String referenceId, String operation,
			Object updatedValue, Map<Object, Object> paramValue) {
		// ANNOTATIONS only makes sure a folder named after the reference id exists under the
		// references folder; no database row changes.
		if (operation.equals("ANNOTATIONS")) {
			ReferenceFile reference = (ReferenceFile) getEntityByID(referenceId);
			if (reference == null) {
				return false;
			}
			File refFile = ReferenceUtil.getReferencesFolder();
			File referenceFile = new File(refFile,
					reference.getReference_id());
			if (!referenceFile.exists()) {
				// mkdir creates only the last level, so the references folder itself must already
				// exist.
				referenceFile.mkdir();
			}
		}
		else if(operation.equals("UPDATE_REFERENCE_MASTER_REFERENCE_JOB_ID_BY_REFERENCE_ID")){
			
			Object[] objArray = null;
			// Expects an Object[] whose first two elements are bound in order; any other type does
			// nothing.
			if(updatedValue instanceof Object[]){
				objArray= (Object[]) updatedValue;
				jdbcTemplate.update(UPDATE_REFERENCE_MASTER_REFERENCE_JOB_ID_BY_REFERENCE_ID, new Object[]{objArray[0],objArray[1]});
			}
		}
		else if(operation.equals("INSERT_INTO_GPR_REFERENCE_DETAILS")){
			if(updatedValue!=null){
				HashMap insertDetailsMap = (HashMap) updatedValue;
				Set referenceDetailset= insertDetailsMap.keySet();
				String key = null;
				String value = null;
					// Each map entry becomes one detail row, and values are stored through
					// toString.
					for(Iterator i = referenceDetailset.iterator();i.hasNext();){
						key = (String)i.next();
						value=insertDetailsMap.get(key).toString();
						jdbcTemplate.update(INSERT_INTO_GPR_REFERENCE_DETAILS, new Object[]{referenceId, key, value});						
					}
			}
		}
		else if(operation.equals("UPDATE_QC_VALIDATION_STATUS_FROM_GPR_REFERENCE_DETAILS")){
			if(updatedValue!=null){
				HashMap qcMap = (HashMap) updatedValue;
				String qcStatus = qcMap.get("QC_VALIDATION_STATUS").toString();
				String query = QueryProperties.getQuery("UPDATE_QC_VALIDATION_STATUS_FROM_GPR_REFERENCE_DETAILS");
				// Update-or-insert: if no row changed, the whole map is inserted as detail rows,
				// so {QC_VALIDATION_STATUS=PASS} becomes (id, QC_VALIDATION_STATUS, PASS), and any
				// other keys in the map are inserted too.
				int result = jdbcTemplate.update(query, new Object[]{qcStatus,referenceId});
				if(result==0){
					updateEntityData(referenceId, "INSERT_INTO_GPR_REFERENCE_DETAILS", updatedValue, null);
				}
			}
		}
		else if(operation.equals("UPDATE_TAGS_FROM_GPR_REFERENCE_DETAILS")){
			if(updatedValue!=null){
				HashMap tagsMap = (HashMap) updatedValue;
				String tagsValue = tagsMap.get("REFERENCE_GROUP").toString();
				String query = QueryProperties.getQuery("UPDATE_TAGS_FROM_GPR_REFERENCE_DETAILS");
				// Same update-or-insert pattern, keyed on REFERENCE_GROUP.
				int result = jdbcTemplate.update(query, new Object[]{tagsValue,referenceId});
				if(result==0){
					updateEntityData(referenceId, "INSERT_INTO_GPR_REFERENCE_DETAILS", updatedValue, null);
				}
			}
		}
		
		else if(operation.equals("UPDATE_REFERENCE_STATUS_AFTER_ABORT")){
			// Resets the status on the reference's master row before the matching job summary row
			// is updated.
			String query = QueryProperties.getQuery("UPDATE_REFERENCE_STATUS_AFTER_ABORT");
			jdbcTemplate.update(query, new Object[]{referenceId});
			String jobSummaryQuery = QueryProperties.getQuery("UPDATE_STATUS_IN_JOB_SUMMARY_TABLE_WHERE_JOB_ID");
			// updatedValue is the new job status. It is bound with the job id kept in the
			// reference's master row; a reference without a row matches no job.
			List<String> jobIds = jdbcTemplate.queryForList(QueryProperties.getQuery("GET_JOB_OUTPUT_DIRECTORY"), String.class, referenceId);
			jdbcTemplate.update(jobSummaryQuery, new Object[]{updatedValue, jobIds.isEmpty() ? null : jobIds.get(0)});
			
		}
		// Every path returns true except an ANNOTATIONS call for a reference that cannot be
		// loaded.
		return true;
	}

	
	/**
	 * Returns the stored REFERENCE_ID attribute value, not refId itself, and " - " when the lookup
	 * fails.
	 */
	public String getReferenceId(String refId){
		String referenceId=" - ";
		String qry_ReferenceId=SELECT_REFERENCE_ID_FROM_GPR_REFERENCE_DETAILS;
		try{
			referenceId=jdbcTemplate.queryForObject(
				qry_ReferenceId,
				new Object[] { "REFERENCE_ID", refId },
				String.class);}
		catch (DataAccessException e){
			referenceId=" - ";
		}
		return referenceId;
	}
	/**
	 * Fetches reference status for a reference.
	 * @param refId
	 * @return String
	 */
	public String getReferenceStatus(String refId){
		// A missing row or any failure reports "Import Successful".
		String referenceStatus="Import Successful";
		String qry_status=QueryProperties.getQuery("SELECT_REFERENCE_STATUS_FROM_GPR_REFERENCE_MASTER");
		
		try{
			referenceStatus=jdbcTemplate.queryForObject(
				qry_status,
				new Object[] { refId },
				String.class);}
		catch (DataAccessException e){
			referenceStatus="Import Successful";
		}
		return referenceStatus;
	}
	

}
