package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.design.GPRDesign;
import com.telvizo.genepanel.entities.design.OneSeqDesign;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.QueryProperties;
import com.telvizo.utils.DesignUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * The implementation of DAO methods for design entities
 */
public class JDBCDesignDao extends AbstractJdbcGPREntityDao {

	/** The constant logger. */
	protected static final Logger logger = Logger.getLogger(JDBCDesignDao.class.getName());

	/**
	 * The sql to insert a design entity.
	 */
	private final String DESIGN_INSERT_STATEMENT = QueryProperties.getQuery("DESIGN_INSERT_STATEMENT");

	/** The sql string modifiers for a retrieval of all designs */
	private final String SELECT_DESIGN_NAME = QueryProperties.getQuery("SELECT_DESIGN_NAME");
	/** The sql string modifiers for a retrieval of all designs by their status */
	private final String SELECT_DESIGN_BY_STATUS = QueryProperties.getQuery("SELECT_DESIGN_BY_STATUS");

	/** The sql prefix for retrieving design IDs by column values */
	private final String SELECT_DESIGN_ID_WHERE_DESIGN_ID_IS = QueryProperties
			.getQuery("SELECT_DESIGN_ID_WHERE_DESIGN_ID_IS");

	/** Used in retrieving a row by its PK */
	private final String GET_DESIGN_BY_ID = QueryProperties.getQuery("GET_DESIGN_BY_ID");

	/** The constant QRY_SELECT_ALL_DESIGNS. */
	private final String QRY_SELECT_ALL_DESIGNS = QueryProperties.getQuery("GET_ALL_DESIGNS");

	/** The Constant QRY_DELETE_DESIGN. */
	private final String QRY_DELETE_DESIGN = QueryProperties.getQuery("DELETE_SELECTED_DESIGN");

	/**
	 * The Constant QRY_DELETE_DESIGN_WITH_NO_GENOMEBUILD. Used when deleting
	 * with QRY_DELETE_DESIGN fails.
	 */
	private final String QRY_DELETE_DESIGN_WITH_NO_GENOMEBUILD = QueryProperties
			.getQuery("DELETE_SELECTED_DESIGN_NOGENOMEBUILD");


	/** The constant INSERT_INTO_GPR_DESIGN_DETAILS. */
	private final String INSERT_INTO_GPR_DESIGN_DETAILS = QueryProperties.getQuery("INSERT_INTO_GPR_DESIGN_DETAILS");
	/** The constant SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS. */
	private final String SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS = QueryProperties
			.getQuery("SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS");
	/**
	 * The constant UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS.
	 */
	private final String UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS = QueryProperties
			.getQuery("UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS");
	/**
	 * The constant SELECT_ATTRIBUTE_AND_VALUE_FROM_DESIGN_DETAILS_WHERE_DESIGN_ID_IS.
	 */
	private final String SELECT_ATTRIBUTE_AND_VALUE_FROM_DESIGN_DETAILS_WHERE_DESIGN_ID_IS = QueryProperties
			.getQuery("SELECT_ATTRIBUTE_AND_VALUE_FROM_DESIGN_DETAILS_WHERE_DESIGN_ID_IS");
	/** The Constant UPDATE_BED_FILE_PATH. */
	private final String UPDATE_BED_FILE_PATH = QueryProperties.getQuery("UPDATE_BED_FILE_PATH");

	/** The Constant UPDATE_DESIGN_STATUS_FROM_GPR_DESIGN_DETAILS. */
	private static final String UPDATE_DESIGN_STATUS_FROM_GPR_DESIGN_DETAILS = QueryProperties.getQuery("UPDATE_DESIGN_STATUS_FROM_GPR_DESIGN_DETAILS");

	/**
	 * @see com.telvizo.genepanel.entities.dao.GPREntityDao#deleteEntityByColumnValue(java.util.Map)
	 */
	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> columnValueMap) {
		if (columnValueMap != null) {
			try {
				// Both statements bind the same parameter array. If the first throws, the second
				// is tried, and an exception from the second propagates to the caller.
				String sqlstr = QRY_DELETE_DESIGN;
				Object[] param = (Object[]) columnValueMap.get("");
				jdbcTemplate.update(sqlstr.toString(), param);
			} catch (Exception e) {
				String sqlstr = QRY_DELETE_DESIGN_WITH_NO_GENOMEBUILD;
				Object[] param = (Object[]) columnValueMap.get("");
				jdbcTemplate.update(sqlstr.toString(), param);
			}

		}
	}

	/**
	 * @see com.telvizo.genepanel.entities.dao.GPREntityDao#deleteEntityByID(String)
	 */
	@Override
	public void deleteEntityByID(String id) {

	}

	/**
	 * @see com.telvizo.genepanel.entities.dao.GPREntityDao#deleteEntityData(String, String, java.util.Map)
	 */
	@Override
	public void deleteEntityData(String id, String optionalFuncAndParams, Map<Object, Object> additionalParams) {
		if (optionalFuncAndParams.equals("DELETE_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID")) {
			jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_JOB_SUMMARY_TABLE_WHERE_JOB_ID"), id);
		}
	}

	/**
	 * @see com.telvizo.genepanel.entities.dao.GPREntityDao#getAllEntities()
	 */
	@Override
	public Object getAllEntities() {
		List<GPRDesign> designList = null;

		try {
			designList = jdbcTemplate.query(QRY_SELECT_ALL_DESIGNS, new RowMapper<GPRDesign>() {
				@Override
				public GPRDesign mapRow(ResultSet rs, int rowNum) {
					GPRDesign design = null;
					try {
						// Column positions here are one higher than in getEntityByID because this
						// query also returns the design ID in column 1.
						int designType = rs.getInt(3);
						design = new GPRDesign(rs.getTimestamp(4), rs.getTimestamp(5), rs.getString(6), rs.getInt(9));
						design.setDesignType(designType);
						// Design type 2 is a OneSeq design
						if (designType == 2) {
							// Type 2 swaps in an OneSeqDesign built from the same columns, which
							// discards the first object. The design type is therefore set again
							// below on the object actually kept.
							design = new OneSeqDesign(rs.getTimestamp(4), rs.getTimestamp(5), rs.getString(6),
									rs.getInt(9));
						}
						design.setDesignID(rs.getString(1));
						design.setDesignName(rs.getString(2));
						design.setDesignType(designType);
						design.setBedFile(rs.getString(7));
						design.setGffFile(rs.getString(8));
					} catch (SQLException e) {
						logger.error(e);
						return null;
					}
					return design;
				}
			});
		} catch (DataAccessException e) {
			// A failed query yields an empty list rather than null.
			designList = new ArrayList<GPRDesign>();
		}

		if (!designList.isEmpty()) {
			// Attributes are loaded with one extra query per design.
			designList.forEach(design -> design
					.setEntityAttributes(getAttributes(design.getDesignID(),
							SELECT_ATTRIBUTE_AND_VALUE_FROM_DESIGN_DETAILS_WHERE_DESIGN_ID_IS)));
		}

		return designList;
	}

	/**
	 * @see com.telvizo.genepanel.entities.dao.GPREntityDao#getAllEntitiesColumnData(String, java.util.Map)
	 */
	@Override
	public Object getAllEntitiesColumnData(String optionalFuncAndParams, Map<Object, Object> additionalParams) {
		List<String> designNameList = null;
		Map<String, String> attributeValueMap = null;
		if (optionalFuncAndParams.equals("name")) {
			try {
				if (additionalParams == null || additionalParams.isEmpty()) {
					designNameList = jdbcTemplate.queryForList(SELECT_DESIGN_NAME, String.class);
				} else {
					// IS_IMPORT_COMPLETED wins when both keys are present. With neither key,
					// designNameList stays null and null is returned.
					if (additionalParams.containsKey("IS_IMPORT_COMPLETED")) {
						designNameList = jdbcTemplate.queryForList(SELECT_DESIGN_BY_STATUS,
								new Object[] { additionalParams.get("IS_IMPORT_COMPLETED") }, String.class);
					} else if (additionalParams.containsKey("IS_DOWNLOAD_COMPLETED")) {
						designNameList = jdbcTemplate.queryForList(SELECT_DESIGN_BY_STATUS,
								new Object[] { additionalParams.get("IS_DOWNLOAD_COMPLETED") }, String.class);
					}
				}
			} catch (DataAccessException e) {
				return null;
			}
			return designNameList;
		} else if (optionalFuncAndParams.equals("SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS")) {
			String designID = "";


			try {
				// Parameters are attribute name then design ID, the same order used by every other
				// lookup through this query. Returns "" when no row matches.
				designID = jdbcTemplate.queryForObject(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, String.class,
						additionalParams.get("name"), additionalParams.get("DESIGN_ID"));

			} catch (DataAccessException e) {
				designID = "";
			}

			return designID;
		} else if (optionalFuncAndParams
				.equals("SELECT_ATTRIBUTE_AND_VALUE_FROM_DESIGN_DETAILS_WHERE_DESIGN_ID_IS")) {

			// The map holds attribute name to value. An empty result gives an empty map, and an
			// SQLException gives null.
			attributeValueMap = jdbcTemplate.query(
					SELECT_ATTRIBUTE_AND_VALUE_FROM_DESIGN_DETAILS_WHERE_DESIGN_ID_IS, new Object[] {
							additionalParams.get("DESIGN_ID") }, new ResultSetExtractor<Map<String, String>>() {
								@Override
								public Map<String, String> extractData(ResultSet rs) {
									Map<String, String> attributeValueMap = new HashMap<String, String>();
									try {
										while (rs.next()) {
											attributeValueMap.put(rs.getString(1), rs.getString(2));
										}
									} catch (SQLException e) {
										logger.error(e);
										return null;
									} catch (DataAccessException e) {
										logger.error(e);
										return null;
									}

									return attributeValueMap;
								}
							});
			return attributeValueMap;
		}
		return null;

	}

	/**
	 * @see com.telvizo.genepanel.entities.dao.GPREntityDao#getEntityByColumn(java.util.Map)
	 */
	@Override
	public Object getEntityByColumn(Map<Object, Object> columnNameValueMap) {
		if (columnNameValueMap != null) {

			StringBuffer qry = new StringBuffer();
			List<Object> params = new ArrayList<Object>();

			qry.append(SELECT_DESIGN_ID_WHERE_DESIGN_ID_IS);

			for (Map.Entry<Object, Object> condition : columnNameValueMap.entrySet()) {
				// GENOME_BUILD is kept out of the SQL and applied below by comparing each loaded
				// design's genome build with the requested value.
				if (!condition.getKey().equals("GENOME_BUILD")) {
					// Conditions are appended after the prefix with AND in map iteration order,
					// and params are added in that same order so each value lines up with its
					// placeholder.
					qry.append(" AND " + condition.getKey() + "=?");
					params.add(condition.getValue());
				}
			}
			List<String> designIDList = jdbcTemplate.queryForList(qry.toString(), String.class, params.toArray());
			List<GPRDesign> designList = new ArrayList<GPRDesign>();

			// Each matching ID costs a full load through getEntityByID, i.e. two more queries per
			// design.
			for (String designID : designIDList) {
				GPRDesign design = (GPRDesign) getEntityByID(designID);
				if (design.getGenomeBuild().equals(columnNameValueMap.get("GENOME_BUILD"))) {
					designList.add(design);
				}
			}

			// Callers get null, not an empty list, when nothing matches.
			if (designList.isEmpty())
				return null;
			else
				return designList;
		}

		return null;

	}

	/**
	 * @see com.telvizo.genepanel.entities.dao.GPREntityDao#getEntityByID(String)
	 */
	@Override
	public Object getEntityByID(String entityID) {
		GPRDesign design = null;

		try {
			design = jdbcTemplate.queryForObject(GET_DESIGN_BY_ID, new Object[] { entityID },
					new RowMapper<GPRDesign>() {
						@Override
						public GPRDesign mapRow(ResultSet rs, int rowNum) {

							try {
								GPRDesign design = null;
								// Column positions: type 1, name 2, the two timestamps 3 and 4,
								// then 5, bed file 6, gff file 7, then 8.
								int designType = rs.getInt(1);
								design = new GPRDesign(rs.getTimestamp(3), rs.getTimestamp(4), rs.getString(5),
										rs.getInt(8));
								design.setDesignType(designType);
								// Design type 2 is a OneSeq design
								if (designType == 2) {
									design = new OneSeqDesign(rs.getTimestamp(3), rs.getTimestamp(4), rs.getString(5),
											rs.getInt(8));
								}
								design.setDesignType(designType);
								// The ID comes from the argument, not from the row.
								design.setDesignID(entityID);
								design.setDesignName(rs.getString(2));
								design.setBedFile(rs.getString(6));
								design.setGffFile(rs.getString(7));
								return design;
							} catch (SQLException e) {
								logger.error(e);
							}

							return null;
						}
					});
		} catch (DataAccessException e) {
			// A missing row surfaces as EmptyResultDataAccessException, a DataAccessException, so
			// an unknown ID yields null.
			return null;
		}

		HashMap<String, Object> attributeValueMap = null;
		attributeValueMap = jdbcTemplate.query(
				SELECT_ATTRIBUTE_AND_VALUE_FROM_DESIGN_DETAILS_WHERE_DESIGN_ID_IS,
				new Object[] { design.getDesignID() }, new ResultSetExtractor<HashMap<String, Object>>() {
					@Override
					public HashMap<String, Object> extractData(ResultSet rs) {
						HashMap<String, Object> attributeValueMap = new HashMap<String, Object>();
						try {
							while (rs.next()) {
								attributeValueMap.put(rs.getString(1), rs.getString(2));
							}
						} catch (SQLException e) {
							logger.error(e);
							return null;
						} catch (DataAccessException e) {
							logger.error(e);
							return null;
						}

						return attributeValueMap;
					}
				});

		design.setEntityAttributes(attributeValueMap);
		return design;
	}

	/**
	 * Returns the following information Based on the input parameters
	 *
	 * @param entityId
	 *            :id of the selected entity in the database
	 * @param entityData
	 *            :parameter specifying the type of information to be fetched.
	 * @param entityDataParams
	 *            :additional parameters for the requested information
	 * @return entityData :Gets the requested information from the database
	 */
	@Override
	public Object getEntityData(String entityId, String entityData, Map<Object, Object> entityDataParams) {
		File designFolder = null;
		if (entityId != null) {
			String designFolderPath = " - ";

			// Folder path comes from the SAVED_FOLDER_PATH attribute, with DesignUtil's computed
			// path as the fallback when the lookup fails. With a null entityId the folder stays
			// null.
			try {
				designFolderPath = jdbcTemplate.queryForObject(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, String.class,
						"SAVED_FOLDER_PATH", entityId);

			} catch (DataAccessException e) {
				designFolderPath = DesignUtil.getDesignFolderPathFor(entityId);
			}
			designFolder = new File(designFolderPath);
		}
		if (entityData.equals("GENOME_BUILD")) {
			// This lookup is not guarded, so a missing GENOME_BUILD row propagates as an
			// exception.
			return jdbcTemplate.queryForObject(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, String.class,
					"GENOME_BUILD", entityId);

		}
		if (entityData.equals("DESIGN_FOLDER_PATH")) {
			return designFolder.getAbsolutePath();
		} else if (entityData.equals("DESIGN_VCF_FILE_PATH")) {
			return new File(designFolder, "designVCFFile.vcf").getAbsolutePath();
		} else if (entityData.equals("GFF_FILE_PATH")) {
			// Returns the first file whose name starts with "gffFile". listFiles gives no order,
			// so with several matches any one may be picked. Null results when the folder is
			// missing or nothing matches.
			File gffFiles[] = designFolder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {

					if (name.startsWith("gffFile")) {
						return true;
					} else
						return false;
				}
			});
			if (gffFiles != null && gffFiles.length > 0) {
				return gffFiles[0].getAbsolutePath();
			}
		} else if (entityData.equals("OWNER_NAME")) {
			return getOwnerName(entityId);
		} else if (entityData.equals("DESIGN_ID")) {
			return getDesignID(entityId);
		} else if (entityData.equals("DESIGN_STATUS")) {
			return getDesignStatus(entityId);
		} else if (entityData.equals("IS_IMPORT_COMPLETED")) {
			return getImportCompletedStatus(entityId);
		} else if (entityData.equals("IS_DOWNLOAD_COMPLETED")) {
			return getDownloadCompletedStatus(entityId);
		} else if (entityData.equals("ROW_COUNT_MAP")) {
			return getRowCountMap(entityId, "ROW_COUNT_MAP");
		} else if (entityData.equals("ROW_COUNT_MAP_AIO")) {
			return getRowCountMap(entityId, "ROW_COUNT_MAP_AIO");
		} else if (entityData.equals("BACKBONE_DESIGN")) {
			try {
				return jdbcTemplate.queryForObject(
						QueryProperties
								.getQuery("SELECT_BACKBONE_DESIGN_FROM_DESIGN_DETAILS"),
						String.class, entityId);
			} catch (DataAccessException e) {
				return "";
			}
		} else if (entityData.equals("CUSTOM_DESIGN")) {
			try {
				return jdbcTemplate.queryForObject(
						QueryProperties
								.getQuery("SELECT_CUSTOM_DESIGN_FROM_DESIGN_DETAILS"),
						String.class, entityId);
			} catch (DataAccessException e) {
				return "";
			}
		} else if (entityData.equals("SELECT_FILE_WHERE_DESIGN_NAME")) {
			try {
				return jdbcTemplate.queryForObject(
						QueryProperties.getQuery("SELECT_FILE_WHERE_DESIGN_NAME"),
						String.class, (String) entityDataParams.get("DESIGN_NAME"));
			} catch (DataAccessException e) {
				return "";
			}
		} else if (entityData.equals("CHECK_DESIGN_IS_USED_IN_WORKFLOW")) {
			List<String> designNames = new ArrayList<String>();
			Object genomeBuild;
			Object[] params;
			// Without a GENOME_BUILD parameter the checks run against "hg19". The workflow and
			// reference queries share these parameters.
			if (entityDataParams.get("GENOME_BUILD") == null) {
				genomeBuild = "hg19";
				params = new Object[] { entityId, genomeBuild };
			} else {
				genomeBuild = entityDataParams.get("GENOME_BUILD");
				params = new Object[] { entityId, genomeBuild };
			}
			int workflowUseCount = jdbcTemplate
					.queryForObject(
							QueryProperties.getQuery("CHECK_DESIGN_IS_USED_IN_WORKFLOW"),
							params, Integer.class);
			int oneSeqUseCount = jdbcTemplate
					.queryForObject(
							QueryProperties.getQuery("CHECK_DESIGN_IS_USED_IN_ONESEQ_DESIGN"),
							Integer.class, entityId);
			int referenceUseCount = jdbcTemplate
					.queryForObject(
							QueryProperties.getQuery("CHECK_DESIGN_IS_USED_IN_REFERENCE"),
							params, Integer.class);

			// The workflow label is added only when workflow uses outnumber reference uses. With 3
			// workflow rows and 3 reference rows only the reference label is added; with 4 and 3
			// both are.
			if (workflowUseCount > 0 && workflowUseCount > referenceUseCount) {
				designNames.add(Messages.getMessage("ANALYSIS_WORKFLOW").toLowerCase());
			}
			if (oneSeqUseCount > 0) {
				designNames.add((Messages.getMessage(151749).toLowerCase()) + " "
						+ (Messages.getMessage(150841)).toLowerCase());
			}
			if (referenceUseCount > 0) {
				designNames.add(Messages.getMessage(151441).toLowerCase());
			}
			// Lowercased labels of the places using the design; an empty list means it is used
			// nowhere checked here.
			return designNames;
		} else if (entityData.equals("GET_DESIGN_IDS_TO_CHECK_FILE_LOCK_IN_WORKFLOW_FOLDER")) {
			List<String> designIds;
			try {
				designIds = jdbcTemplate.queryForList(
						QueryProperties.getQuery("GET_DESIGN_IDS_TO_CHECK_FILE_LOCK_IN_WORKFLOW_FOLDER"),
						String.class);
			} catch (DataAccessException e) {
				// On failure the caller receives a String rather than a List.
				return "";
			}
			return designIds;
		} else if (entityData.equals("SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS")) {
			// A missing status row is reported as "Import Successful".
			String designStatus = "Import Successful";

			try {
				designStatus = jdbcTemplate.queryForObject(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, String.class,
						"DESIGN_STATUS", (String) entityDataParams.get("DESIGN_ID"));
			} catch (DataAccessException e) {
				designStatus = "Import Successful";
			}

			return designStatus;
		}

		else {
			// Any other key is treated as a file-name prefix: the first ".bed" file starting with
			// it is returned, else null.
			File[] files = designFolder.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File folder, String fileName) {
					if (fileName.startsWith(entityData) && fileName.endsWith(".bed")) {
						return true;
					} else
						return false;
				}
			});

			if (files != null && files.length > 0) {
				return files[0].getAbsolutePath();
			}

		}
		return null;
	}

	/**
	 * 
	 * Saves the information provided by the user in the given page.
	 *
	 * @param entity
	 *            :The entity to be saved in the database
	 * @see com.telvizo.genepanel.entities.dao.GPREntityDao#saveEntity(com.telvizo.genepanel.entities.AbstractGPREntity)
	 */
	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		if (entity != null) {
			GPRDesign design = (GPRDesign) entity;
			DesignUtil.createDesignFolder(design);
			String bedPath = design.getBedFile();
			String gffPath = design.getGffFile();

			if (design instanceof OneSeqDesign) {

				OneSeqDesign oneSeq = (OneSeqDesign) design;

				if (oneSeq.getBackboneDesign() != null) {
					oneSeq.getEntityAttributes().put("BACKBONE_DESIGN",
							oneSeq.getBackboneDesign().getDesignName());
				} else {
					oneSeq.getEntityAttributes().put("BACKBONE_DESIGN", "-");
				}

				if (oneSeq.getCustomDesigns() != null) {

					List<GPRDesign> customDesigns = oneSeq.getCustomDesigns();
					String customDesignNames = "";
					// Names are joined with a trailing comma whenever there is more than one:
					// designs A and B give "A,B," while a single design A gives "A". An empty list
					// gives "".
					for (GPRDesign custom : customDesigns) {
						if (customDesigns.size() == 1)
							customDesignNames += custom.getDesignName();
						else
							customDesignNames += custom.getDesignName() + ",";

					}

					// The entity attribute map must be non-null here, since the BACKBONE_DESIGN
					// and CUSTOM_DESIGN entries are put straight into it.
					oneSeq.getEntityAttributes().put("CUSTOM_DESIGN", customDesignNames);
				} else {
					oneSeq.getEntityAttributes().put("CUSTOM_DESIGN", "-");
				}
			}
			// The design folder is created and the job submitted before the duplicate-name check,
			// so both happen even when no row is inserted below.
			DesignUtil.submitDesignJob(design, (String) design.getEntityAttributes().get("DESIGN_JOB_NAME"),
					(String) design.getEntityAttributes().get("DESIGN_STATUS"), 3);

			// Save to database

			HashMap<String, Object> columnMap = design.getEntityAttributes();
			Date importStartTime = design.getCreateTime();
			Date importEndTime = Calendar.getInstance().getTime();
			UserInfo userInfo = MostUsedBeans.getUserInfo();

			// Make sure inserting into the DB doesn't create duplicate entries
			if (!PipelineUtil.isDuplicateDesignName(design.getDesignName(), design.getGenomeBuild())) {
				// Skipped entirely when the name already exists for this genome build: neither the
				// design row nor its detail rows are written, yet the method still returns true.
				jdbcTemplate.update(DESIGN_INSERT_STATEMENT,
						new Object[] { design.getDesignID(), design.getDesignName(), design.getDesignType(), bedPath,
								gffPath, new Timestamp(importStartTime.getTime()),
								new Timestamp(importEndTime.getTime()), userInfo.getId(), design.getEntityType() });

				/* Insert design details to Details table */
				if (columnMap != null) {
					Set<String> columnKeys = columnMap.keySet();
					Iterator<String> iterator = columnKeys.iterator();
					while (iterator.hasNext()) {
						String columnKey = iterator.next();
						String value = "";
						// Null attribute values are stored as "".
						if (columnMap.get(columnKey) != null) {
							value = columnMap.get(columnKey).toString();
						}
						jdbcTemplate.update(INSERT_INTO_GPR_DESIGN_DETAILS,
								new Object[] { design.getDesignID(), columnKey, value });

					}
				}

			}

		}
		// True is returned whether or not anything was saved, including for a null entity.
		return true;
	}

	/**
	 * Updates the information of the entity based on the parameters specified in the User Interface.
	 * 
	 * @param entityID
	 *            : Id of the selected entity to be updated
	 * @param updateKey
	 *            : key of the update operation to perform
	 * @param updateParams
	 *            : parameters of the update statement
	 * @param colNameValueMap
	 *            : keeps a map of attribute name-value pairs
	 * @return always true
	 */
	@Override
	public boolean updateEntityData(String entityID, String updateKey, Object updateParams,
			Map<Object, Object> colNameValueMap) {
		if (updateKey.equals("ANNOTATIONS")) {

			// Status is set to "Waiting" before the job is submitted.
			GPRDesign design = (GPRDesign) getEntityByID(entityID);
			updateDesignStatus(design.getDesignID(), "Waiting");
			DesignUtil.submitDesignJob(design, "DESIGN_VCF_JOB_NAME", "Waiting", 4);
		} else if (updateKey.equals("UPDATE_DESIGN_STATUS_FROM_GPR_DESIGN_DETAILS")) {
			jdbcTemplate.update(UPDATE_DESIGN_STATUS_FROM_GPR_DESIGN_DETAILS, entityID);
		} else if (updateKey.equals("UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS")) {
			// updateParams must be an Object[] ordered as value, attribute name, design ID, as in
			// updateDesignStatus.
			jdbcTemplate.update(UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS,
					(Object[]) updateParams);
		} else if (updateKey.equals("INSERT_INTO_GPR_DESIGN_DETAILS")) {
			jdbcTemplate.update(INSERT_INTO_GPR_DESIGN_DETAILS, (Object[]) updateParams);
		} else if (updateKey.equals("UPDATE_BED_FILE_PATH")) {
			jdbcTemplate.update(UPDATE_BED_FILE_PATH, (Object[]) updateParams);

		}

		// Unknown keys do nothing and still return true.
		return true;

	}

	/**
	 * Updates a design's status in the database.
	 * 
	 * @param entityID
	 *            - The design ID.
	 * @param updateValue
	 *            - The new status of the design.
	 */
	private void updateDesignStatus(String entityID, String updateValue) {
		String query = UPDATE_GPR_DESIGN_DETAILS_SET_VALUE_WHERE_ATTRIBUTE_IS_AND_DESIGN_ID_IS;
		jdbcTemplate.update(query, updateValue, "DESIGN_STATUS", entityID);
	}

	/**
	 * Is the getter method for the design id parameter in the design details table
	 * 
	 * @param entityID
	 *            This is the ID of the design entity
	 * @return the DESIGN_ID attribute of the design, or " - " if it can't be read
	 */
	public String getDesignID(String entityID) {
		String designID = " - ";

		try {
			// The argument is bound as the design-ID parameter of the attribute lookup. Any
			// DataAccessException, including no row, yields " - ".
			designID = jdbcTemplate.queryForObject(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, String.class,
					"DESIGN_ID", entityID);

		} catch (DataAccessException e) {
			return " - ";
		}

		return designID;
	}

	/**
	 * Is the getter method for the design status parameter in the design details table
	 * 
	 * @param designID
	 *            This is the ID of the design
	 * @return the design status of the entity with the given design ID
	 */
	public String getDesignStatus(String designID) {
		String designStatus = "Import Successful";

		try {
			designStatus = jdbcTemplate.queryForObject(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, String.class,
					"DESIGN_STATUS", designID);
		} catch (DataAccessException e) {
			designStatus = "Import Successful";
		}

		return designStatus;
	}

	/**
	 * Is the getter method for the Is Import Completed parameter in the design details table
	 * 
	 * @param designID
	 *            This is the ID of the design
	 * @return true if the design is imported to the design folder completely, false otherwise
	 */
	public boolean getImportCompletedStatus(String designID) {
		boolean isImportCompleted = false;

		try {
			// Only an empty result maps to false; other data access errors propagate to the
			// caller.
			isImportCompleted = jdbcTemplate.queryForObject(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, Boolean.class,
					"IS_IMPORT_COMPLETED", designID);

		} catch (EmptyResultDataAccessException e) {
			isImportCompleted = false;
		}

		return isImportCompleted;

	}

	/**
	 * Is the getter method for the Is Download Completed parameter in the design details table
	 * 
	 * @param designID
	 *            This is the ID of the design
	 * @return true if the design is downloaded to the design folder completely, false otherwise
	 */
	public boolean getDownloadCompletedStatus(String designID) {
		boolean isDownloadCompleted = false;

		try {

			isDownloadCompleted = jdbcTemplate.queryForObject(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, Boolean.class,
					"IS_DOWNLOAD_COMPLETED", designID);

		} catch (EmptyResultDataAccessException e) {
			isDownloadCompleted = false;
		}

		return isDownloadCompleted;
	}

	/**
	 * Is the getter method for the row count used while import of design
	 * 
	 * @param designID
	 *            This is the ID of the design
	 * @param selectParam
	 *            The attribute holding the row count map
	 * @return the row count map for the row count used for import verification
	 */

	public HashMap<String, String> getRowCountMap(String designID, String selectParam) {
		String rowCountMapString = "";
		List<String> rowMapStringList = null;
		try {
			// queryForList returns an empty list rather than throwing when no row exists, so only
			// the first row is used when several are present.
			rowMapStringList = jdbcTemplate.queryForList(SELECT_DESIGN_ID_FROM_GPR_DESIGN_DETAILS, String.class,
					selectParam, designID);
			if (rowMapStringList.size() > 0) {
				rowCountMapString = rowMapStringList.get(0);
			}
		} catch (EmptyResultDataAccessException e) {
			rowCountMapString = "";
		}

		// With no stored value the converter receives "".
		return PipelineUtil.convertStringToMap(rowCountMapString);
	}
}
