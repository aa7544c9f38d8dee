package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.CategorizationTemplate;
import com.telvizo.genepanel.entities.Category;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Data access for categorization templates. Each template is returned with its categories, and
 * each category with its attribute ids. Query texts are looked up by key once per instance.
 */
public class JDBCCategorizationTemplateDao extends AbstractJdbcGPREntityDao{

	private final String QRY_SELECT_CATNAME_BASEDON_TEMPLID = QueryProperties.getQuery("QRY_SELECT_CATNAME_BASEDON_TEMPLID");
	private final String QRY_SELECT_ALL_CAT_BASEDON_TEMPLID = QueryProperties.getQuery("QRY_SELECT_ALL_CAT_BASEDON_TEMPLID");
	private final String QRY_SELECT_TEMPLID_BASEDON_TEMPLNAME = QueryProperties.getQuery("QRY_SELECT_TEMPLID_BASEDON_TEMPLNAME");
	private final String QRY_SELECT_ALL_TEMPL = QueryProperties.getQuery("QRY_SELECT_ALL_TEMPL");
	private final String QRY_SELECT_ALL_TEMPL_BASEDON = QueryProperties.getQuery("QRY_SELECT_ALL_TEMPL_BASEDON");
	private final String QRY_INSERT_NEW_TEMPLATE = QueryProperties.getQuery("QRY_INSERT_NEW_TEMPLATE");
	private final String QRY_SELECT_ALL_TEMPLNAME = QueryProperties.getQuery("QRY_SELECT_ALL_TEMPLNAME");
	private final String QRY_DELETE_TEMPL_BASEDON = QueryProperties.getQuery("QRY_DELETE_TEMPL_BASEDON");
	private final String QRY_INSERT_NEW_ATTRI_IN_CAT = QueryProperties.getQuery("QRY_INSERT_NEW_ATTRI_IN_CAT");
	private final String QRY_INSERT_TEMPL_CAT_DETAILS = QueryProperties.getQuery("QRY_INSERT_TEMPL_CAT_DETAILS");
	private final String QRY_SELECT_ATTRIID_BASEDON_UNIQUE_TEMPLCATID = QueryProperties.getQuery("QRY_SELECT_ATTRIID_BASEDON_UNIQUE_TEMPLCATID");
	private final String QRY_SELECT_UNIQUEID_BASEDON_TEMPLID_AND_CATNAME = QueryProperties.getQuery("QRY_SELECT_UNIQUEID_BASEDON_TEMPLID_AND_CATNAME");
	protected static final Logger logger = Logger
			.getLogger(JDBCCategorizationTemplateDao.class
					.getName());
	/**
	 * Get the All CategorizationTemplate objects
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAllEntities() {
		List<CategorizationTemplate> catTemplList = null;
		try {
			
			RowMapper<?> templMapper = new RowMapper<CategorizationTemplate>() {
				@Override
				public CategorizationTemplate mapRow(ResultSet rs, int rowNum)
						{
					CategorizationTemplate templateObj;
					try {
						// Column positions must match the select list: 1 id, 2 name, 3 category
						// count, 7 updatedBy; 4, 6, 5 and 8 go to the constructor in that order.
						templateObj = new CategorizationTemplate(rs.getDate(4),rs.getDate(6),rs.getString(5),rs.getInt(8));
						templateObj.setId(rs.getInt(1));
						templateObj.setName(rs.getString(2));
						templateObj.setNoOfCategories(rs.getInt(3));
						templateObj.setUpdatedBy(rs.getString(7));
					} catch (SQLException e) {
						logger.error(e);
						// A row that cannot be read maps to null instead of failing the whole
						// query.
						templateObj = null;
					}
					return templateObj;
				}
			};

			catTemplList = (List<CategorizationTemplate>) jdbcTemplate
					.query(QRY_SELECT_ALL_TEMPL, templMapper);
			
			RowMapper<?> catRowMapper = null;
			String cat_query = null;
			// This issues one category query per template and one attribute query per category.
			// For example, 3 templates with 4 categories each take 1 + 3 + 12 = 16 queries.
			for (CategorizationTemplate catTemplObj : catTemplList) {
				List<Category> catList = null;
				catRowMapper = new RowMapper<Category>() {
					@Override
					public Category mapRow(ResultSet rs, int rowNum)
							{
						Category catObj;
						try {
							catObj = new Category();
							int catId = rs.getInt(1);
							catObj.setCategoryName(rs.getString(3));
							catObj.setCatergoryDesc(rs.getString(4));
							catObj.setId(catId);
						} catch (SQLException e) {
							logger.error(e);
							catObj = null;
						}
						return catObj;
					}
				};

				cat_query = QRY_SELECT_ALL_CAT_BASEDON_TEMPLID;

				catList = (List<Category>) jdbcTemplate.query(cat_query,
						new Object[] { catTemplObj.getId() }, catRowMapper);
				List<Integer> attriIdList = null;
				for (Category category : catList) {
					cat_query = QRY_SELECT_ATTRIID_BASEDON_UNIQUE_TEMPLCATID;
					attriIdList = jdbcTemplate.queryForList(cat_query,
							new Object[] { category.getId() }, Integer.class);
					category.setAttributesList(attriIdList);
				}
				catTemplObj.setCategoryList(catList);
			}
		} catch (DataAccessException e) {
			  // A failure at any stage, including category or attribute loading, yields null
			  // and drops templates already read.
			  catTemplList = null;
		}
		return catTemplList;
	}

	/**
	 * Get the All columns data for the given query name
	 * 
	 * @param qryTableName - query name
	 * @param entityMap - unused
	 */
	
	@Override
	public Object getAllEntitiesColumnData(String qryTableName, Map<Object, Object> entityMap) {
		// Only this query name is recognized; any other name returns null. A failed query also
		// returns null.
		if (qryTableName.equals("QRY_SELECT_ALL_TEMPLNAME")) {
			List<String> templNameList = new ArrayList<String>();
			try {
				templNameList = jdbcTemplate.queryForList(
						QRY_SELECT_ALL_TEMPLNAME, String.class);
			} catch (DataAccessException e) {
				e.printStackTrace();
				templNameList = null;
			}
			return templNameList;
		}
		return null;
	}

	/**
	 * Get the CategorizationTemplate object for the specified key columns and values
	 * 
	 * @param entityMap - table columns mapped to their values
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getEntityByColumn(Map<Object, Object> entityMap) {
		RowMapper<?> rowMapper = null;
		String query = null;
		CategorizationTemplate catTemplObj = null;

		// A null map returns null without querying.
		if (null != entityMap) {
			query = QRY_SELECT_ALL_TEMPL_BASEDON;
			// For each column value-mapping, append column name and value to the query string
			StringBuffer queryStrBuf = new StringBuffer();
			queryStrBuf.append(query);
			List<Object> queryParams = new ArrayList<Object>();
			// Keys are written into the SQL text as given, joined by AND, and values are bound as
			// parameters through String.valueOf, so a null value binds as the text "null". Keys and
			// parameters are added in the same pass, so they stay aligned whatever the map order.
			for (Map.Entry<Object, Object> entry : entityMap.entrySet()) {
					queryStrBuf.append((queryParams.isEmpty() ? "" : " AND ") + entry.getKey() + Messages.getMessage(150207) + "?");
					queryParams.add(String.valueOf(entry.getValue()));
			}

			rowMapper = new RowMapper<CategorizationTemplate>() {
				@Override
				public CategorizationTemplate mapRow(ResultSet rs, int rowNum)
						{
					CategorizationTemplate templateObj;
					try {
						templateObj = new CategorizationTemplate(rs.getDate(4),rs.getDate(6),rs.getString(5),rs.getInt(8));
						templateObj.setId(rs.getInt(1));
						templateObj.setName(rs.getString(2));
						templateObj.setNoOfCategories(rs.getInt(3));
						templateObj.setUpdatedBy(rs.getString(7));
					} catch (SQLException e) {
						logger.error(e);
						templateObj = null;
					}
					return templateObj;
				}
			};
			try {
				// queryForObject needs exactly one row. Zero or several matches throw, and the
				// method then returns null.
				catTemplObj = (CategorizationTemplate) jdbcTemplate
						.queryForObject(queryStrBuf.toString(), queryParams.toArray(), rowMapper);
			} catch (DataAccessException e) {
				return null;
			}
			
			RowMapper<?> catRowMapper = null;
			String cat_query = null;
			List<Category> catList = null;
			catRowMapper = new RowMapper<Category>() {
				@Override
				public Category mapRow(ResultSet rs, int rowNum) {
					Category catObj;
					try {
						catObj = new Category();
						int catId = rs.getInt(1);
						catObj.setCategoryName(rs.getString(3));
						catObj.setCatergoryDesc(rs.getString(4));
						catObj.setId(catId);
					} catch (SQLException e) {
						logger.error(e);
						catObj = null;
					}
					return catObj;
				}
			};

			cat_query = QRY_SELECT_ALL_CAT_BASEDON_TEMPLID;

			// Unlike the template lookup, failures from here on are not caught and reach the
			// caller.
			catList = (List<Category>) jdbcTemplate.query(cat_query,
					new Object[] { catTemplObj.getId() }, catRowMapper);
			List<Integer> attriIdList = null;
			for (Category category : catList) {
				cat_query = QRY_SELECT_ATTRIID_BASEDON_UNIQUE_TEMPLCATID;
				attriIdList = jdbcTemplate.queryForList(cat_query,
						new Object[] { category.getId() }, Integer.class);
				category.setAttributesList(attriIdList);
			}
			catTemplObj.setCategoryList(catList);
			return catTemplObj;
		} else
			return null;
	}
	/**
	 * Not supported; always returns null
	 * 
	 * @param entityID - entity id
	 */
	@Override
	public Object getEntityByID(String entityID) {
		return null;
	}
	/**
	 * Get the category names of the template with the given name
	 * 
	 * @param entityID - template name
	 * @param qryTableName - query name
	 * @param entityMap - unused
	 */
	@Override
	public Object getEntityData(String entityID, String qryTableName, Map<Object, Object> entityMap) {
		if (qryTableName.equals(Messages.getMessage(150205))) {
			// This lookup is outside the try. A missing or duplicated template name throws to the
			// caller instead of returning null.
			int templid = jdbcTemplate.queryForObject(
					QRY_SELECT_TEMPLID_BASEDON_TEMPLNAME,
					new Object[] { entityID }, Integer.class);
			List<String> catNameList = null;
			try {
				catNameList = jdbcTemplate.queryForList(
						QRY_SELECT_CATNAME_BASEDON_TEMPLID,
						new Object[] { templid }, String.class);
			} catch (DataAccessException e) {
				// A failure returns null, while a template with no categories returns an empty
				// list.
				catNameList = null;
			}
			return catNameList;
		}
		return null;
	}
	/**
	 * Save the given CategorizationTemplate object in the table
	 * 
	 * @param entity - CategorizationTemplate object
	 * @return false when the id of the template or of a category cannot be read back, so its
	 *         categories or attributes are not saved; rows written before stay
	 */
	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		CategorizationTemplate catTemplObj = (CategorizationTemplate) entity;
		String query = null;
		// The template row is inserted first, and its generated id is then read back by name. The
		// name must be unique for that lookup to find one row. getCreateTime and
		// getLastModifiedTime must not be null.
		jdbcTemplate.update(QRY_INSERT_NEW_TEMPLATE, new Object[] {
						catTemplObj.getName(),
						catTemplObj.getNoOfCategories(),
						new java.sql.Date(catTemplObj.getCreateTime().getTime()),
						catTemplObj.getOwnerID(),
						new java.sql.Date(catTemplObj.getLastModifiedTime().getTime()),
						catTemplObj.getUpdatedBy(),
						catTemplObj.getEntityType()
					});

		List<Category> categoryList = catTemplObj.getCategoryList();
		List<Integer> attList = null;
		query = QRY_SELECT_TEMPLID_BASEDON_TEMPLNAME;
		int insertedTemplateId = -1;

		try {
			insertedTemplateId = jdbcTemplate.queryForObject(query,
					new Object[] { catTemplObj.getName() }, Integer.class);
		} catch (DataAccessException e) {
			// With no id found, categories and attributes are not saved, but the template row
			// stays inserted.
			return false;
		}
		if (insertedTemplateId != -1) {
			String insert_query = null;
			// categoryList must not be null once an id was found.
			for (Category category : categoryList) {
				insert_query = QRY_INSERT_TEMPL_CAT_DETAILS;
				jdbcTemplate.update(insert_query, new Object[] {
						insertedTemplateId, category.getCategoryName(),
						category.getCatergoryDesc() });
				attList = category.getAttributesList();

				// A null attribute list is saved as no attributes.
				if (attList == null) {
					attList = new ArrayList<Integer>();
				}
				insert_query = QRY_SELECT_UNIQUEID_BASEDON_TEMPLID_AND_CATNAME;
				int insertedcatid = -1;
				try {
					// The category id is read back by template id and category name, so names must
					// be unique within one template for this to return a single row.
					insertedcatid = jdbcTemplate.queryForObject(insert_query,
							new Object[] { insertedTemplateId,
									category.getCategoryName() }, Integer.class);
				} catch (DataAccessException e) {
					return false;
				}

				if (insertedcatid != -1) {
					insert_query = QRY_INSERT_NEW_ATTRI_IN_CAT;
					for (Integer attId : attList) {
						jdbcTemplate.update(insert_query,
								new Object[] { insertedcatid, attId });
					}
				}
			}
		}
		return true;
	}

	/**
	 * Not supported; does nothing
	 * 
	 * @param id - entity id
	 */
	@Override
	public void deleteEntityByID(String id) {
	}
	
	/**
	 * Not supported; does nothing
	 * 
	 * @param columnName - table column
	 * @param whereParameters - table attributes
	 */
	@Override
	public void deleteEntityData(String id, String columnName, Map<Object, Object> whereParameters) {
		
	}
	/**
	 * Delete the CategorizationTemplate Objects matching the given column values
	 * 
	 * @param whereParameters - table columns mapped to their values
	 */
	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> whereParameters) {
		// A null map deletes nothing. An empty map runs the base statement alone with no
		// parameters.
		if(null !=whereParameters ){
			String query = QRY_DELETE_TEMPL_BASEDON;
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(query);
			List<Object> queryParams = new ArrayList<Object>();
			// Conditions are joined by AND.
			for (Map.Entry<Object, Object> entry : whereParameters.entrySet()) {
					strBuf.append((queryParams.isEmpty() ? "" : " AND ")+entry.getKey()+Messages.getMessage(150207)+"?");
					queryParams.add(String.valueOf(entry.getValue()));
			}			
			jdbcTemplate.update(strBuf.toString(), queryParams.toArray());
		}
	}
	/**
	 * Not supported; always returns true
	 * 
	 * @param entityID - entity id
	 * @param qryTableName - query name
	 * @param value - value to be updated
	 * @param entityMap - table attributes
	 */
	@Override
	public boolean updateEntityData(String entityID, String qryTableName, Object value, Map<Object, Object> entityMap) {
		
		return true;
	}
}
