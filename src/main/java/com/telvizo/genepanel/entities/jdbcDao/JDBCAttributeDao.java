/*
 * Reads attribute definitions through the inherited Spring jdbcTemplate, using SQL text that
 * QueryProperties looks up by key. getAllEntities turns each row of the static attribute query
 * into an Attribute. getEntityData turns a display name into a database attribute name. The other
 * overrides do nothing: they return null or true, or have empty bodies.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.Attribute;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class JDBCAttributeDao extends AbstractJdbcGPREntityDao {

    /**
     * The <CODE>Log4j</CODE> object for logging
     */
    protected static final Logger logger = Logger.getLogger(JDBCAttributeDao.class.getName());

    /**
     * <b>This method gets all the entities of Attribute type from the database.
     * @return ArrayList # returns the all Attribute entity list, empty on a data access error.
     * 
     */
    @Override
    	public Object getAllEntities() {
		List list;
		try {
			list = jdbcTemplate.query(QueryProperties
					.getQuery("QRY_SELECT_ALL_STATIC_ATTRI"),
					new RowMapper<Attribute>() {
						public Attribute mapRow(ResultSet rs, int rowNum) {
							Attribute attri;
							try {
								// Columns 4 and 6 are read as dates and column 5 as a string for
								// the constructor. The id, name, display name and updater come
								// from columns 1, 2, 3 and 7.
								attri = new Attribute(rs.getDate(4),
										rs.getDate(6), rs.getString(5), 0);
								attri.setId(rs.getInt(1));
								attri.setName(rs.getString(2));
								attri.setDisplayName(rs.getString(3));
								attri.setUpdatedBy(rs.getString(7));
								return attri;
							} catch (SQLException e) {
								JDBCAttributeDao.logger.error(e);
							}
							// When a SQLException occurs, it is logged and the row maps to null,
							// so the returned list can contain null entries.
							return null;
						}
					});
		} catch (DataAccessException dae) {
			// Callers get an empty list, not null, when the query fails.
			list = new ArrayList<Attribute>();
		}
		return list;
	}

    @Override
     public Object getAllEntitiesColumnData(String columnName, Map<Object, Object> rowcolumnsValue) {
    	return null;
    }


    @Override
     public void deleteEntityByID(String key) {
    
    }

    @Override
   public void deleteEntityByColumnValue(Map<Object, Object> criteria) {
    
    }

    @Override
   public Object getEntityByColumn(Map<Object, Object> params) {
    	return null;
    }

    @Override
    public Object getEntityByID(String id) {
    	return null;
    }


    @Override
    	public boolean saveEntity(AbstractGPREntity entity) {
    	return true;
    }

    @Override
    	public boolean updateEntityData(String newData, String queryId, Object params,
			Map<Object, Object> searchCriteria) {
    	return true;
    
    }

    @Override
    	public void deleteEntityData(String newData, String queryId, Map<Object, Object> searchCriteria) {
    }

    @Override
     public Object getEntityData(String displayName, String queryName, Map<Object, Object> params) {
    	String dbAttributeName = "";
    	try {
    		// Any other query name returns null without touching the database.
    		if(queryName.equals("GET_DB_ATTRI_VALUE")) {
    			String QRY_GPR_GET_DB_ATTRI_VALUE = QueryProperties.getQuery("GET_DB_ATTRI_VALUE");
    			// queryForObject throws a DataAccessException when zero rows or more than one row
    			// match; that exception is caught below and the method returns null.
    			dbAttributeName = jdbcTemplate.queryForObject(QRY_GPR_GET_DB_ATTRI_VALUE,new Object[] { displayName }, String.class);
    		} else {
    			return null;
    		}
    	} catch (DataAccessException dae) {
    		return null;
    	}
    	return dbAttributeName;
     }

}
