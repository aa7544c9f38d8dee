/*
 * Stores known-variant sites as a master row plus name/value attribute rows in a site-details
 * table, using SQL from QueryProperties and Spring's JdbcTemplate. getEntityByID and
 * getAllEntities map the master row and then attach the site's attributes through getAttributes.
 * getAllEntities then drops sites whose IS_RULESET attribute reads true. getEntityByColumn builds
 * a WHERE clause from a map, loads each matching site in full through getEntityByID and keeps
 * those of the wanted genome build. getEntityData picks a lookup by query key, mostly one
 * attribute value by name and site id, while saveEntity writes the master row and then one details
 * row per attribute.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.KnownVariantSite;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.QueryProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class JDBCKnownVariantSiteDao extends AbstractJdbcGPREntityDao {

	protected static final Logger logger = Logger.getLogger(JDBCKnownVariantSiteDao.class.getName());

	private final String SITE_INSERT_STATEMENT = QueryProperties.getQuery("SITE_INSERT_STATEMENT");
	private final String SELECT_SITE_NAME = QueryProperties.getQuery("SELECT_SITE_NAME");
	private final String SELECT_SITE_ID_WHERE = QueryProperties.getQuery("SELECT_SITE_ID_WHERE");
	private final String GET_SITE_BY_ID = QueryProperties.getQuery("GET_SITE_BY_ID");
	private final String QRY_SELECT_ALL_SITES = QueryProperties.getQuery("GET_ALL_SITES");
	private final String QRY_DELETE_SITE = QueryProperties.getQuery("DELETE_SELECTED_SITE");

	private final String INSERT_INTO_GPR_SITE_DETAILS = QueryProperties.getQuery("INSERT_INTO_GPR_SITE_DETAILS");
	/**
	 * Takes two parameters, the attribute name then the site id, as every lookup below binds them.
	 */
	private final String SELECT_SITE_ID_VALUE_FROM_GPR_SITE_DETAILS = QueryProperties
			.getQuery("SELECT_SITE_ID_VALUE_FROM_GPR_SITE_DETAILS");
	private final String SELECT_SITE_ATTRIBUTES_FROM_GPR_SITE_DETAILS = QueryProperties
			.getQuery("SELECT_SITE_ATTRIBUTES_FROM_GPR_SITE_DETAILS");

	@Override
	public void deleteEntityByID(String id) {
		// The delete statement is looked up on each call rather than held in a field.
		jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_SITE_MASTER_WHERE_SITE_ID"), new Object[]{id});
	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> params) {
		if (params != null) {
			String qry = QRY_DELETE_SITE;
			// The bind values are expected as an Object[] stored under the empty-string key;
			// without that key the statement runs with no values.
			Object[] objValues = (Object[]) params.get("");

			jdbcTemplate.update(qry.toString(), objValues);
		}

	}

	@Override
	public Object getAllEntities() {
		List<KnownVariantSite> knownsites = null;
		try {
			knownsites = jdbcTemplate.query(QRY_SELECT_ALL_SITES, new RowMapper<KnownVariantSite>() {

				public KnownVariantSite mapRow(ResultSet resultSet, int index) throws SQLException {
					try {
						// Columns by position: 3 and 4 are timestamps, 5 a string and 7 an int for
						// the constructor; 1 is the id, 2 the name and 6 the original file path,
						// while the column list is read by its label.
						KnownVariantSite knownVariantSite = new KnownVariantSite(resultSet.getTimestamp(3),resultSet.getTimestamp(4), resultSet.getString(5),resultSet.getInt(7));
						knownVariantSite.setSiteID(resultSet.getString(1));
						knownVariantSite.setSiteName(resultSet.getString(2));
						knownVariantSite.setOrg_file_path(resultSet.getString(6));
						knownVariantSite.setColumnNames(resultSet.getString("columns"));
						return knownVariantSite;
					} catch (SQLException e) {
						// A row that cannot be read fails the whole query instead of adding null.
						throw e;
					}
				}

			});

			if (knownsites != null && !knownsites.isEmpty()) {
				// Attributes are fetched with one further query per site once the list is built.
				knownsites.forEach(site -> {
					site.setEntityAttributes(getAttributes(site.getSiteID(), SELECT_SITE_ATTRIBUTES_FROM_GPR_SITE_DETAILS));
				});
			}
		} catch (DataAccessException e) {
			// An empty list lets the rule-set filter below run without a null check.
			knownsites = new ArrayList<>();
		}
		/**
		 * It should not display Rule sets in tracks
		 * */
		return knownsites.stream().filter(s -> !Boolean.valueOf(String.valueOf(s.getEntityAttributes().get("IS_RULESET")))).collect(Collectors.toList());
	}

	@Override
	public Object getAllEntitiesColumnData(String query, Map<Object, Object> params) {
		// Only the "site_name" key is handled; a failed query is logged and gives null.
		if (query.equals("site_name")) {
			List<String> siteName = null;
			try {
				siteName = jdbcTemplate.queryForList(SELECT_SITE_NAME, String.class);
				return siteName;
			} catch (DataAccessException da) {
				logger.debug(da.getMessage());
				da.printStackTrace();
				return null;
			}

		}
		return null;
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> params) {
		if (params != null) {
			try {
				// Each key is appended into the SQL text as " KEY=?", joined to the one before with
				// AND, and its value is bound.
				// GENOME_BUILD is left out of the SQL and checked after loading each site.
				StringBuffer query = new StringBuffer();
				query.append(SELECT_SITE_ID_WHERE);
				List<Object> args = new ArrayList<Object>();
				for (@SuppressWarnings("rawtypes") Map.Entry entry : params.entrySet()) {
					if (!entry.getKey().equals("GENOME_BUILD")) {
						query.append((args.isEmpty() ? " " : " AND ") + entry.getKey() + "=?");
						args.add(entry.getValue());
					}
				}
				// For params {NAME=x, TYPE=2, GENOME_BUILD=b} the text becomes
				// SELECT_SITE_ID_WHERE followed by " NAME=? AND TYPE=?" with args [x, 2]. The key
				// order follows the map's iteration order.
				List<String> siteIds = jdbcTemplate.queryForList(query.toString(), String.class, args.toArray());
				List<KnownVariantSite> knownsites = new ArrayList<KnownVariantSite>();
				for (String siteId : siteIds) {
					KnownVariantSite knownSite = (KnownVariantSite) getEntityByID(siteId);
					// When no GENOME_BUILD is given, sites are matched against GenomeBuildUtil's
					// default build for entities.
					if (knownSite.getGenomeBuild()
							.equals((params.get("GENOME_BUILD") == null)
									? GenomeBuildUtil.getDefaultGenomeBuildForEntity() : params.get("GENOME_BUILD")))
						knownsites.add(knownSite);
				}
				// No match gives null rather than an empty list, so callers must test for null.
				if (!knownsites.isEmpty()) {
					return knownsites;
				} else {
					return null;
				}
			} catch (DataAccessException dataaccess) {
				logger.debug(dataaccess.getMessage());
				dataaccess.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public Object getEntityByID(String id) {

		KnownVariantSite knownSite = null;
		try {
			// queryForObject expects exactly one row; none or several throw DataAccessException,
			// which becomes null.
			knownSite = jdbcTemplate.queryForObject(GET_SITE_BY_ID, new Object[] { id }, new RowMapper<KnownVariantSite>() {

				public KnownVariantSite mapRow(ResultSet rs, int rownum) {
					try {
						// This statement's layout differs from GET_ALL_SITES: the name is in 1,
						// the constructor values in 2, 3, 4 and 6, the file path in 5, the columns
						// in 7 and the row count in 8, and the id comes from the argument.
						KnownVariantSite site = new KnownVariantSite(rs.getTimestamp(2), rs.getTimestamp(3), rs.getString(4), rs.getInt(6));
						site.setSiteID(id);
						site.setSiteName(rs.getString(1));
						site.setOrg_file_path(rs.getString(5));
						site.setColumnNames(rs.getString(7));
						site.setRowCount(rs.getInt(8));
						return site;
					} catch (SQLException e) {
						logger.debug(e.getMessage());
						e.printStackTrace();
						// A read failure yields a null site, so the attribute lookup below is
						// skipped.
						return null;
					}
				}

			});
		} catch (DataAccessException e) {
			return null;
		}
		if (knownSite != null) {
			knownSite.setEntityAttributes(getAttributes(knownSite.getSiteID(), SELECT_SITE_ATTRIBUTES_FROM_GPR_SITE_DETAILS));
		}
		return knownSite;
	}

	@Override
	public Object getEntityData(String id, String query, Map<Object, Object> keyValue) {

		String site_file_path = null;
		String qry = SELECT_SITE_ID_VALUE_FROM_GPR_SITE_DETAILS;
		// The key must match its spelling exactly; the attribute is read with whatever id is
		// given, and a missing row gives "".
		if (query.equals("selctedTrackforAutoSuppress")) {
			try {
				return jdbcTemplate.queryForObject(qry, new Object[] { "selctedTrackforAutoSuppress", id }, String.class);
			} catch (DataAccessException s) {
			}
			return "";
		}
		if (id != null) {
			try {
				// For every other key with a non-null id, the saved folder path is read first,
				// even for keys that never use it.
				site_file_path = jdbcTemplate.queryForObject(qry, new Object[] { "SAVED_FOLDER_PATH", id }, String.class);
			} catch (DataAccessException s) {
				// A missing SAVED_FOLDER_PATH leaves no folder, as a null id does.
				site_file_path = null;
			}
		}
		// With no folder, SITE_FOLDER_PATH and SITE_FILE_PATH give null.
		File file = (site_file_path == null) ? null : new File(site_file_path);
		if (query.equals("SITE_FOLDER_PATH")) {
			return (file == null) ? null : file.getAbsolutePath();
		} else if (query.equals("GENOME_BUILD")) {
			// Unlike the folder lookup, a missing GENOME_BUILD attribute is not caught and the
			// exception reaches the caller.
			return jdbcTemplate.queryForObject(qry, new Object[] { "GENOME_BUILD", id }, String.class);
		} else if (query.equals("SITE_FILE_PATH") && file != null) {
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					// Extensions are compared case-insensitively: "a.BED" gives ".BED" and is
					// accepted, while a name with no extension gives "." and is rejected.
					String ext = "." + FilenameUtils.getExtension(name);
					if (!ext.equalsIgnoreCase(".bed") && !ext.equalsIgnoreCase(".txt"))
						return false;
					return true;
				}
			};
			// listFiles returns null when the path is not a readable directory, and its order is
			// not fixed, so with several matches the one returned is unspecified. No match falls
			// through to null.
			File[] listFiles = file.listFiles(filter);
			if (listFiles != null && listFiles.length > 0)
				return listFiles[0].getAbsolutePath();
		} else if (query.equals("OWNER_NAME")) {
			return getOwnerName(id);
		} else if (query.equals("SITE_ID")) {
			return getSiteID(id);
		} else if (query.equals("CHECK_TRACK_OR_REFERENCE_IS_USED_IN_WORKFLOW")) {
			// keyValue must carry site_name and GENOME_BUILD here; any count above zero means the
			// track or reference is in use.
			int iCount = jdbcTemplate.queryForObject(QueryProperties.getQuery("CHECK_TRACK_OR_REFERENCE_IS_USED_IN_WORKFLOW"), Integer.class, new Object[]{keyValue.get("site_name"),keyValue.get("GENOME_BUILD")});
			if (iCount > 0)
				return true;
			else
				return false;
		}
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		if (entity != null) {
			KnownVariantSite site = (KnownVariantSite) entity;
			String org_file_path = site.getOrg_file_path();
			HashMap<String, Object> attributeMap = site.getEntityAttributes();
			
			Date createTime = site.getCreateTime();
			Date modifiedTime = Calendar.getInstance().getTime();
			
			UserInfo userInfo = MostUsedBeans.getUserInfo();
			// The nine values are bound in the order of SITE_INSERT_STATEMENT's placeholders, with
			// the current time as the modified time.
			jdbcTemplate.update(SITE_INSERT_STATEMENT, new Object[] { site.getSiteID(), site.getSiteName(),
					new Timestamp(createTime.getTime()), new Timestamp(modifiedTime.getTime()), userInfo.getId(),org_file_path, site.getEntityType(),
					site.getColumnNames(), site.getRowCount() });

			if (attributeMap != null) {
				Set<String> attributes = attributeMap.keySet();
				Object value = null;
				for (String key : attributes) {
					// String.valueOf turns a null attribute value into the text "null"; each key
					// costs one insert.
					value = String.valueOf(attributeMap.get(key));
					jdbcTemplate.update(INSERT_INTO_GPR_SITE_DETAILS, new Object[] { site.getSiteID(), key, value });
				}
			}

		}
		return true;
	}

	@Override
	public boolean updateEntityData(String id, String query, Object values, Map<Object, Object> keyValue) {
		// UPDATE_SITE_ATTRI inserts a new details row for each key, while UPDATE_RULESET_ATTRIB
		// updates existing rows binding value, id, key in that order. Both report true.
		if (query.equals("UPDATE_SITE_ATTRI")) {
			String value = null;
			for (Object key : keyValue.keySet()) {
				value = String.valueOf(keyValue.get(key));
				jdbcTemplate.update(INSERT_INTO_GPR_SITE_DETAILS, new Object[] { id, key, value });
			}
		}
		if (query.equalsIgnoreCase("UPDATE_RULESET_ATTRIB")) {
			String value = null;
			for (Object key : keyValue.keySet()) {
				value = String.valueOf(keyValue.get(key));
				jdbcTemplate.update(QueryProperties.getQuery("UPDATE_GPR_SITE_DETAILS"), new Object[] { value, id, key });
			}
		}
		return true;
	}

	@Override
	public void deleteEntityData(String id, String query, Map<Object, Object> keyValue) {

	}

	public String getSiteID(String siteId) {
		// " - " is returned when the SITE_ID attribute cannot be read or is absent.
		String defVal = " - ";
		try {
			String qry = SELECT_SITE_ID_VALUE_FROM_GPR_SITE_DETAILS;
			return jdbcTemplate.queryForObject(qry, new Object[] { "SITE_ID", siteId }, String.class);
		} catch (DataAccessException s) {
		}
		return defVal;
	}

}
