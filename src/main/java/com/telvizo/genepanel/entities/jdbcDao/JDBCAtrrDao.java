/*
 * Stores sample attributes and the mapping of attribute values to samples. saveEntity numbers a
 * new attribute one above the count from GET_MAX_COUNT_FROM_SAMPLE_ATTR, read through
 * getAllEntitiesColumnData, before inserting it. getEntityData resolves an attribute id by column
 * name or builds a key-to-id map. The id-based lookup, getEntityByColumn, getAllEntities and the
 * delete methods do nothing or return null.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.SampleAttributeEntity;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class JDBCAtrrDao extends AbstractJdbcGPREntityDao {
  protected final static Logger logger = Logger.getLogger(JDBCAtrrDao.class.getName());

  @Override
  public Object getEntityByID( String id ) {
    return null;
  }

  @Override
  public Object getEntityByColumn( Map<Object, Object> query ) {
	  return null;
  }

  @Override
  public void deleteEntityByID( String dbEntityTypeID ) {
  }

    @Override
    public boolean saveEntity( AbstractGPREntity dbEntity ) {
        // The count query returns 0 on failure, so an empty table or a failed read numbers the new
        // attribute 1, and a count of 7 gives 8; the id is set on the passed entity, so the caller
        // sees it after saving.
        int maxCount = (Integer)this.getAllEntitiesColumnData("GET_MAX_COUNT_FROM_SAMPLE_ATTR", null);
        SampleAttributeEntity attributeEntity = (SampleAttributeEntity)dbEntity;
        attributeEntity.setId(maxCount + 1);

        // Binds id, name and visibility in that order; an insert failure propagates as
        // DataAccessException, but the entity already carries its new id.
        jdbcTemplate.update( QueryProperties.getQuery( "INSERT_INTO_SAMPLE_ATTR" ),
                           attributeEntity.getId(), attributeEntity.getName(),
                           attributeEntity.isVisible() );
        return true;
    }

  @Override
  public boolean updateEntityData( String id, String query, Object dataObj,Map<Object, Object> mappingValues) {
      // Only INSERT_INTO_ATTR_MAPPING acts. It binds SAMPLEIDS, ATTR_ID and VAL from mappingValues in
      // that order, and true is returned either way.
      if (query.equals("INSERT_INTO_ATTR_MAPPING")){  // insert Query
          jdbcTemplate.update( QueryProperties.getQuery("INSERT_INTO_ATTR_MAPPING"),
        	        mappingValues.get("SAMPLEIDS"), mappingValues.get("ATTR_ID"), mappingValues.get("VAL")
        	        );
      }
    return true;
  }

  @Override
  public void deleteEntityByColumnValue( Map<Object, Object> map ) {
  }

  @Override
  public void deleteEntityData( String ID, String queryName,Map<Object, Object> optionalParams) {
  }

  @Override
  public Object getEntityData( String ID, String queryName, Map<Object, Object> optionalParams ) {
      // Query names match here ignoring case; COLUMN_NAME is the only bound argument, and -1 means
      // no single id was found or the query failed.
      if (queryName.equalsIgnoreCase("GET_ATTR_ID")){
       try {

           int attrId = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_ATTR_ID"),
                                                   new Object[] {optionalParams.get("COLUMN_NAME")}, Integer.class);

           return attrId;
         } catch (DataAccessException e) {
           return -1;
         }
      }else if(queryName.equalsIgnoreCase("GET_ENTRY_FROM_SAMPLE_PROPERTIES")){
         // Binds true as the sole parameter and maps column 1 to column 2 read as an int; a
         // repeated key keeps the last row read, and an SQLException yields null rather than a
         // partial map.
         return jdbcTemplate.query(QueryProperties.getQuery("GET_ENTRY_FROM_SAMPLE_PROPERTIES"),new Object[] {true}, new ResultSetExtractor<Map<Object,Object>>(){
                  
              public Map<Object,Object> extractData(ResultSet rs){
                  try{

                      Map<Object,Object> attrIdsByName = new HashMap<Object,Object>();

                      while(rs != null && rs.next()){
                          attrIdsByName.put(rs.getString(1), rs.getInt(2));
                      }

                      return attrIdsByName;
                  }catch (SQLException e1) {
                      logger.error( e1 );
                  }catch(DataAccessException e1){
                      logger.error( e1 );
                  }
                  return null;
              }
         });

      }
    return null;
  }

  @Override
  public Object getAllEntities() {
    return null;
  }

  @Override
  public Object getAllEntitiesColumnData( String query,Map<Object, Object> optionalParams) {
	  // This match is case-sensitive, unlike getEntityData; the count falls back to 0 when the
	  // query fails, which saveEntity depends on.
	  if(query.equals("GET_MAX_COUNT_FROM_SAMPLE_ATTR")){
		  try {
			  int count = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_MAX_COUNT_FROM_SAMPLE_ATTR"),Integer.class);
			  return count;
		  } catch (DataAccessException e) {
			  return 0;
		  }
	  }
	  else if(query.equals("GET_ATTR_COLUMN_NAME")){
		  // Column names come back as a list, or null on failure; any other query name returns
		  // null.
		  List<String> Colnames = null;
		  try {
			  Colnames = jdbcTemplate.
					   queryForList(QueryProperties.getQuery("GET_ATTR_COLUMN_NAME"),
									String.class);

			  return Colnames;
		  } catch (DataAccessException e) {
			  return null;
		  }
	  }
	  else
		  return null;
  }
}
