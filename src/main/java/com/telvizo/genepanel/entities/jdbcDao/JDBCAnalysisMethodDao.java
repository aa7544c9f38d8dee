/*
 * Persists analysis methods (workflows) and their name/value parameters through Spring's
 * JdbcTemplate, looking up every SQL text by key in QueryProperties. saveEntity writes one
 * workflow row and then one parameter row per entry of the method's parameter map. Before that
 * loop, it tops the map up from configuration properties named after the method type and stamps
 * METHOD_TYPE into it. Readers build AnalysisMethod objects from a workflow row, then load its
 * parameters with a second query; getEntityByID and the by-name lookup also add missing configured
 * defaults through addAnalysisMethodNewParameters. List readers put methods owned by GLOBAL ahead
 * of the rest via getMethodListWithDefaultFirst.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.QueryProperties;
import com.telvizo.utils.ExtendedProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Many read paths turn failures into a sentinel return (null, an empty list, 0, "-1" or an empty
 * string) that differs per method and branch, so callers must check what comes back rather than
 * rely on exceptions.
 */
public class JDBCAnalysisMethodDao extends AbstractJdbcGPREntityDao {
  protected final static Logger logger = Logger.getLogger(JDBCAnalysisMethodDao.class.getName());

  @Override
  public boolean saveEntity( AbstractGPREntity amEntity ) {
    AnalysisMethod analysisMethod = (AnalysisMethod) amEntity;

    // The seven arguments are bound by position to SET_WORKFLOW, so their order (id, name, create
    // time, last-modified time, owner, workflow type, entity type) must match that query's
    // placeholders.
    Object[] args = new Object[7];
    // Both dates are converted to java.sql.Timestamp so the time of day is kept; a null create or
    // last-modified time fails here, before anything is written.
    Timestamp createTime = new Timestamp( analysisMethod.getCreateTime().getTime() );
    Timestamp lastModifiedTime = new Timestamp( analysisMethod.getLastModifiedTime().getTime() );
    args[0] = analysisMethod.getId();
    args[1] = analysisMethod.getName();
    args[2] = createTime;
    args[3] = lastModifiedTime;
    args[4] = analysisMethod.getOwnerID();
    args[5] = analysisMethod.getWfType();
    args[6] = analysisMethod.getEntityType();
    // The workflow row goes in first; the parameter rows below use the same id and are written by
    // separate update calls.
    jdbcTemplate.update( QueryProperties.getQuery( "SET_WORKFLOW" ), args );
    boolean found = false;
    try {
      if (analysisMethod != null && analysisMethod.getParamMap() != null) {
        found = analysisMethod.getParamMap().containsKey( IParameters.INDEL_CALLING_REALIGNMENT_FLAG );
        // force the realignment flag on whenever the parameter is present
        if (found) {
          analysisMethod.getParamMap().setProperty( IParameters.INDEL_CALLING_REALIGNMENT_FLAG, "true" );
        }
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

    // For the AIO_ANALYSIS_METHOD and CNV_ANALYSIS_METHOD workflow types, every key the map lacks
    // is copied in from the configuration set named by the method type plus _PROPERTIES, so values
    // already present win; e.g. a map holding only A=1 with defaults A=2, B=3 ends as A=1, B=3.
    if (analysisMethod.getWfType().equals( "AIO_ANALYSIS_METHOD" )
        || analysisMethod.getWfType().equals( "CNV_ANALYSIS_METHOD" )) {
      Properties prop = new Properties();
      // A null result means no such configuration set, and the merge is skipped.
      prop = MostUsedBeans.getConfigurationProperties( analysisMethod.getMetohdType() + "_PROPERTIES" );
      if (prop != null) {
        Set<Object> paramProperties = prop.keySet();
        for (Object obj : paramProperties) {
          if (!analysisMethod.getParamMap().containsKey( obj )) {
            analysisMethod.getParamMap().put( obj, prop.get( obj ) );
          }
        }
      }
    }

    // For the three SURE method types only the MBC_V2_STRATEGY default is copied, and only when
    // absent; if a method also matched the block above, that block already copied all missing
    // keys, so this one adds nothing more.
    if ((analysisMethod.getMetohdType().equals( AnalysisMethodType.SINGLE_SURE ))
        || (analysisMethod.getMetohdType().equals( AnalysisMethodType.PAIR_SURE ))
        || (analysisMethod.getMetohdType().equals( AnalysisMethodType.TRIO_SURE ))) {
      Properties prop = new Properties();
      prop = MostUsedBeans.getConfigurationProperties( analysisMethod.getMetohdType() + "_PROPERTIES" );
      if (prop != null) {
        Set<Object> paramProperties = prop.keySet();
        for (Object obj : paramProperties) {
          if (obj.equals( "MBC_V2_STRATEGY" )) {
            if (!analysisMethod.getParamMap().containsKey( obj )) {
              analysisMethod.getParamMap().put( obj, prop.get( obj ) );
            }
          }
        }
      }
    }

    // paramMap is the method's own parameter map, so METHOD_TYPE stays on the entity after saving.
    // It always replaces any earlier METHOD_TYPE value with the type's getValue().
    Properties paramMap = analysisMethod.getParamMap();
    paramMap.put( "METHOD_TYPE", analysisMethod.getMetohdType().getValue() );
    Set<Object> paramNames = paramMap.keySet();

    Object[] paramValues = null;
    // The insert text is fetched once and reused; each map entry becomes its own update bound as
    // (id, name, value).
    String insertParamQuery = QueryProperties.getQuery( "SET_WORKFLOW_PARAM" );
    for (Object obj : paramNames) {
      // Properties cannot hold null values, so toString always has a target; non-string values are
      // stored as their text form.
      String paramValue = paramMap.get( obj ).toString();

      paramValues = new Object[] { analysisMethod.getId(), (String) obj, paramValue };
      jdbcTemplate.update( insertParamQuery, paramValues );
    }
    // True is returned whenever no exception escapes; JdbcTemplate failures propagate as
    // DataAccessException instead of producing false.
    return true;
  }

  @Override
  public void deleteEntityByID( String dbEntityTypeID ) {
  }

  /**
   * Loads in two queries: the GET_INFO_FROM_WF row fills the fields (columns 1 to 7 by position,
   * with the id taken from the argument), and GET_PARAM_FROM_WF supplies the name/value rows. No
   * row, several rows or any other data-access failure in the first query gives null, since
   * queryForObject reports all of these as DataAccessException.
   */
  @Override
  public Object getEntityByID( final String entityID ) {
    final AnalysisMethod analysisMethod;
    try {
      analysisMethod = jdbcTemplate.queryForObject( QueryProperties.getQuery( "GET_INFO_FROM_WF" ),
          new Object[] { entityID }, new RowMapper<AnalysisMethod>() {
        @Override
                public AnalysisMethod mapRow( ResultSet rs, int rowNum ) {
          AnalysisMethod analysisMethod = new AnalysisMethod();
          analysisMethod.setId( entityID );
          try {
            analysisMethod.setName( rs.getString( 1 ) );
            analysisMethod.setCreateTime( rs.getTimestamp( 2 ) );
            analysisMethod.setLastModifiedTime( rs.getTimestamp( 3 ) );
            analysisMethod.setOwnerID( rs.getString( 4 ) );
            analysisMethod.setWfType( rs.getString( 5 ) );
            analysisMethod.setEntityType( rs.getInt( 6 ) );
            analysisMethod.setMetohdType( AnalysisMethodType.getAnalysisMethodType( rs
                .getInt( 7 ) ) );
            return analysisMethod;
          } catch (SQLException e1) {
            logger.error( e1 );
            return null;
          }
        }
      } );
    } catch (DataAccessException ex) {
      return null;
    }

    // The parameter query runs outside any try, so its DataAccessException reaches the caller;
    // each row puts column 1 as the key and column 2 as the value, and a repeated name keeps the
    // last value read.
    Properties amProperty = jdbcTemplate.query( QueryProperties.getQuery( "GET_PARAM_FROM_WF" ),
        new Object[] { entityID }, new ResultSetExtractor<Properties>() {
      @Override
      public Properties extractData( ResultSet rs ) {
        Properties property = new Properties();

        try {
          while (rs.next()) {
            property.put( rs.getString( 1 ), rs.getString( 2 ) );
          }
          return property;
        } catch (SQLException e) {
          logger.error( e );
        } catch (DataAccessException e) {
          logger.error( e );
          return null;
        }
        return null;
      }
    } );
    // Stored parameters go in first and configured defaults are added afterwards, so only keys
    // missing from the database take default values.
    analysisMethod.setParamMap( new ExtendedProperties( amProperty ) );
    addAnalysisMethodNewParameters(analysisMethod);
    return analysisMethod;
  }

  /**
   * Adds every key of the configuration set named after the method type plus _PROPERTIES that the
   * method's parameter map lacks, leaving existing values unchanged; the parameter map must be
   * non-null, and being static this works on any method without a DAO instance.
   */
  public static void addAnalysisMethodNewParameters(AnalysisMethod analysisMethod){
    Properties prop = new Properties();
    prop = MostUsedBeans.getConfigurationProperties( analysisMethod.getMetohdType() + "_PROPERTIES" );
    if (prop != null) {
      Set<Object> paramProperties = prop.keySet();
      for (Object obj : paramProperties) {
        if (!analysisMethod.getParamMap().containsKey( obj )) {
          analysisMethod.getParamMap().put( obj, prop.get( obj ) );
        }
      }
    }
  }

  @Override
  public Object getEntityByColumn( Map<Object, Object> columnValues ) {
    // Each map key is appended to the GET_WF_ID_FROM_WF text as key=?, and its value is bound in
    // the same iteration order, so keys become SQL text while values stay bound parameters; a
    // one-entry map {workflow_name: X} makes the query end in workflow_name=?.
    if (columnValues != null) {
      String wfQuery = "";
      wfQuery += QueryProperties.getQuery( "GET_WF_ID_FROM_WF" );
      StringBuffer queryStr = new StringBuffer();
      queryStr.append( wfQuery );
      List<String> entityIDs = null;
      List<Object> values = new ArrayList<Object>();
      for (Map.Entry<Object, Object> entry : columnValues.entrySet()) {
        queryStr.append( entry.getKey() + "=?" );
        values.add( entry.getValue() );
      }
      try {

        entityIDs = jdbcTemplate.queryForList( queryStr.toString(), values.toArray(), String.class );
      } catch (DataAccessException ex) {
        return null;
      }
      List<AnalysisMethod> analysisMethods = new ArrayList<AnalysisMethod>();
      // Every matching id is loaded in full through getEntityByID, costing a pair of queries per
      // id; an id whose row is gone by then adds null to the list.
      for (String entityID : entityIDs) {
        analysisMethods.add( (AnalysisMethod) getEntityByID( entityID ) );
      }

      // Null rather than an empty list signals that nothing matched, the same result as a null map
      // or a failed query.
      if (analysisMethods.isEmpty())
        return null;
      else
        return analysisMethods;
    }
    return null;
  }

  @Override
  public boolean updateEntityData( String entityID, String column, Object columnDataObject,
                                   Map<Object, Object> optionalDataParams ) {
    String wfQueryStr = "";
    String paramVal = "";

    // Only the column equal to message 150204, ignoring case, is handled; the data object must
    // then be a Properties with String values, and each entry issues UPDATE_PARAM_FROM_WF bound as
    // (value, entityID, name). Any other column changes nothing yet still returns true.
    if (column.equalsIgnoreCase( Messages.getMessage( 150204 ) )) {
      Properties prop = (Properties) columnDataObject;
      Set<Object> paramNames = prop.keySet();
      wfQueryStr = QueryProperties.getQuery( "UPDATE_PARAM_FROM_WF" );
      for (Object obj : paramNames) {
        paramVal = (String) prop.get( obj );
        jdbcTemplate.update( wfQueryStr, new Object[] { paramVal, entityID, (String) obj } );
      }
    }
    return true;
  }

  @Override
  public void deleteEntityByColumnValue( Map<Object, Object> map ) {
    if (map != null) {
      String wfQuery = "";
      wfQuery += QueryProperties.getQuery( "DELETE_FROM_WF" );
      StringBuffer queryStr = new StringBuffer();
      queryStr.append( wfQuery );

      List<Object> values = new ArrayList<Object>();
      for (Map.Entry<Object, Object> entry : map.entrySet()) {
        // The operator between key and placeholder comes from message 150207; keys become SQL
        // text, and each value is bound via String.valueOf, so a null value is bound as the
        // four-letter text null.
        queryStr.append( entry.getKey() + Messages.getMessage( 150207 ) + "?" );
        values.add( String.valueOf( entry.getValue() ) );
      }
      jdbcTemplate.update( queryStr.toString(), values.toArray() );
    }
  }

  @Override
  public void deleteEntityData( String ID, String queryName, Map<Object, Object> optionalDataParams ) {
  }

  @Override
  public Object getEntityData( String ID, String queryName, Map<Object, Object> optionalDataParams ) {
    // Returns the single integer this query yields for the ANALYSIS_METHOD_NAME entry of
    // optionalDataParams, or 0 when no row comes back; other data-access failures propagate.
    if (queryName.equals( "SELECT_WORKFLOW_ID_FROM_GPR_WF_PARAMS_WHERE_PARAM_NAME_IN_AND_ANALYSIS_METHOD_NAME_IS" )) {
      try {
        int count = jdbcTemplate
            .queryForObject(
                QueryProperties
                    .getQuery( "SELECT_WORKFLOW_ID_FROM_GPR_WF_PARAMS_WHERE_PARAM_NAME_IN_AND_ANALYSIS_METHOD_NAME_IS" ),
                new Object[] { optionalDataParams.get( "ANALYSIS_METHOD_NAME" ) },
                Integer.class );
        return count;
      } catch (EmptyResultDataAccessException e) {
        return 0;
      }
    } else if (queryName.equals( "GET_ALIGNER_ALGORITHM_FROM_WF" )) {
      // If the query fails the empty list is kept, so callers get no aligners rather than null.
      List<String> aligner = new ArrayList<String>();
      try {
        aligner = jdbcTemplate.queryForList(
            QueryProperties.getQuery( "GET_ALIGNER_ALGORITHM_FROM_WF" ),
            new Object[] { optionalDataParams.get( "ANALYSIS_METHOD_NAME" ) }, String.class );
      } catch (DataAccessException es) {
        es.printStackTrace();
      }

      return aligner;

    } else if (queryName.equals( "SELECT_METHOD_TYPE" )) {
      List<String> methType = new ArrayList<String>();

      try {
        // The literal METHOD_TYPE is bound as the parameter name, which reads back the value
        // saveEntity stamps into every method's map; only the first row counts, and the string
        // "-1" stands for both no row and a failed query.
        methType = jdbcTemplate.queryForList( QueryProperties.getQuery( "SELECT_METHOD_TYPE" ),
            new Object[] { "METHOD_TYPE", ID }, String.class );
        if (methType.size() == 0)
          return "-1";
        return methType.get( 0 );
      } catch (DataAccessException se) {
        se.printStackTrace();
        return "-1";
      }
    } else if (queryName.equals( "GET_WORKFLOW_ID_FOR_CATEGORIZATION" )) {
      List<String> workflowID = new ArrayList<String>();

      try {
        // Unlike the next branch, a failure here returns null instead of an empty list.
        workflowID = jdbcTemplate.queryForList(
            QueryProperties.getQuery( "GET_WORKFLOW_ID_FOR_CATEGORIZATION" ),
            new Object[] { ID }, String.class );
        return workflowID;
      } catch (DataAccessException se) {
        return null;
      }

    } else if (queryName.equals( "GET_WORKFLOW_ID_FOR_WITHOUT_CATEGORIZATION" )) {
      List<String> workflowID = new ArrayList<String>();

      try {
        // No arguments are bound; a failure leaves the empty list in place.
        workflowID = jdbcTemplate.queryForList( QueryProperties.getQuery( "GET_WORKFLOW_ID_FOR_WITHOUT_CATEGORIZATION" ), new Object[] {}, String.class );
      } catch (DataAccessException e) {
        e.printStackTrace();
      }

      return workflowID;
    } else if (queryName.equals( "GET_ANALYSIS_METHOD_NAME_FROM_GPR_WORKFLOW" )) {
      List<String> amNameAndid = new ArrayList<String>();
      try {
        // Only the first row is read, giving a two-element list of its columns 1 and 2; no row
        // yields null, and any extra rows are ignored.
        amNameAndid = jdbcTemplate.query(
            QueryProperties.getQuery( "GET_ANALYSIS_METHOD_NAME_FROM_GPR_WORKFLOW" ),
            new Object[] { ID }, new ResultSetExtractor<List<String>>() {
          @Override
          public List<String> extractData( ResultSet rs ) {

            try {
              List<String> amNameAndid = new ArrayList<String>();
              if (!rs.next()) {
                return null;
              } else {
                amNameAndid.add( rs.getString( 1 ) );
                amNameAndid.add( rs.getString( 2 ) );
                return amNameAndid;
              }
            } catch (SQLException e) {
              JDBCUserDao.logger.error( e );
            } catch (DataAccessException e) {
              JDBCUserDao.logger.error( e );
              return null;
            }
            return null;
          }
        } );
      } catch (DataAccessException e) {
        return null;
      }
      return amNameAndid;
    }
    // Unrecognised query names return null.
    return null;
  }

  /**
   * Maps each GET_ALL_FROM_WF row (columns 1 to 8 by position) and falls back to an empty list on
   * failure. It then puts GLOBAL-owned methods first and runs one GET_PARAM_FROM_WF query per
   * method, so n methods cost n+1 queries. Configured defaults are not merged here, unlike in
   * getEntityByID.
   */
  @Override
  public Object getAllEntities() {
    List<AnalysisMethod> analysisMethods;

    try {
      analysisMethods = jdbcTemplate.query( QueryProperties.getQuery( "GET_ALL_FROM_WF" ),
          new RowMapper<AnalysisMethod>() {
        @Override
        public AnalysisMethod mapRow( ResultSet rs, int rowNum ) {

          AnalysisMethod analysisMethod = new AnalysisMethod();
          try {
            analysisMethod.setId( rs.getString( 1 ) );
            analysisMethod.setName( rs.getString( 2 ) );
            analysisMethod.setCreateTime( rs.getTimestamp( 3 ) );
            analysisMethod.setLastModifiedTime( rs.getTimestamp( 4 ) );
            analysisMethod.setOwnerID( rs.getString( 5 ) );
            analysisMethod.setWfType( rs.getString( 6 ) );
            analysisMethod.setEntityType( rs.getInt( 7 ) );
            analysisMethod.setMetohdType( AnalysisMethodType.getAnalysisMethodType( rs
                .getInt( 8 ) ) );

          } catch (SQLException e) {
            logger.error( e );
            return null;
          }
          return analysisMethod;
        }
      } );
    } catch (DataAccessException ex) {
      analysisMethods = new ArrayList<AnalysisMethod>();
    }

    analysisMethods = getMethodListWithDefaultFirst( analysisMethods );

    for (int i = 0; i < analysisMethods.size(); i++) {
      final AnalysisMethod method = analysisMethods.get( i );
      // Entries that mapRow returned as null after an SQLException get no parameter query.
      if (method != null) {
        Properties amProperty = jdbcTemplate.query( QueryProperties
                .getQuery( "GET_PARAM_FROM_WF" ), new Object[] { method.getId() },
            new ResultSetExtractor<Properties>() {
          @Override
          public Properties extractData( ResultSet rs ) {

            try {
              Properties property = new Properties();
              while (rs.next()) {
                property.put( rs.getString( 1 ), rs.getString( 2 ) );
              }
              return property;
            } catch (SQLException e) {
              logger.error( e );
              return null;
            } catch (DataAccessException e) {
              logger.error( e );
              return null;
            }
          }
        } );
        // The parameter map is replaced wholesale by what the database holds for this id.
        method.setParamMap( new ExtendedProperties( amProperty ) );

      }
    }

    return analysisMethods;
  }

  /**
   * Dispatches on the column argument to one of several queries, each with its own return type and
   * failure value, so callers must know which branch they reach; an unmatched name gives null.
   */
  @Override
  public Object getAllEntitiesColumnData( String column, Map<Object, Object> map ) {
    if (column.equals( "workflow_name" )) {
      try {
        return jdbcTemplate.queryForList( QueryProperties.getQuery( "GET_WF_NAME_FROM_WF" ),
            String.class );
      } catch (DataAccessException ex) {

        return null;
      }
    } else if (column.equals( "ANALYSIS_METHOD_WTYPE" )) {
      // Reads only name and owner for the workflow type given in map, since the owner is needed to
      // put GLOBAL methods first before the names are extracted; e.g. rows (m1, u1), (m2, GLOBAL)
      // give [m2, m1].
      List<AnalysisMethod> analysisMethods = null;
      List<String> methodNames = new ArrayList<String>();
      try {
        analysisMethods = jdbcTemplate
            .query(
                QueryProperties
                    .getQuery( "SELECT_WORKFLOW_NAME_AND_USER_ID_FROM_GPR_WORKFLOW_WHERE_TYPE_IS" ),
                new Object[] { map.get( "ANALYSIS_METHOD_WTYPE" ) },
                new RowMapper<AnalysisMethod>() {
                  @Override
                  public AnalysisMethod mapRow( ResultSet rs, int rowNum ) {
                    try {
                      AnalysisMethod analysis = new AnalysisMethod();
                      analysis.setName( rs.getString( 1 ) );
                      analysis.setOwnerID( rs.getString( 2 ) );
                      return analysis;
                    } catch (SQLException e) {
                      logger.error( e );
                      return null;
                    }
                  }
                } );
      } catch (DataAccessException ex) {
        analysisMethods = new ArrayList<AnalysisMethod>();
      }

      List<AnalysisMethod> sortedList = getMethodListWithDefaultFirst( analysisMethods );
      for (AnalysisMethod am : sortedList) {
        methodNames.add( am.getName() );
      }

      return methodNames;
    } else if (column.equals( "ANALYSIS_METHODO_OBJECT_WTYPE" )) {
      // Returns full rows for the type under map key ANALYSIS_METHOD_WTYPE in query order, with no
      // parameters loaded and no GLOBAL-first ordering, and returns an empty list on failure.
      List<AnalysisMethod> analysisMethods = null;

      try {
        analysisMethods = jdbcTemplate.query( QueryProperties.getQuery( "SELECT_METHOD_FROM_GPR_WORKFLOW_WHERE_TYPE_IS" ), new Object[]{ map.get( "ANALYSIS_METHOD_WTYPE" ) },
                                        new RowMapper<AnalysisMethod>() {
          @Override
          public AnalysisMethod mapRow( ResultSet rs, int rowNum ) {
            try {
              AnalysisMethod analysis = new AnalysisMethod();
              analysis.setId( rs.getString( 1 ) );
              analysis.setName( rs.getString( 2 ) );
              analysis.setCreateTime( rs.getTimestamp( 3 ) );
              analysis.setLastModifiedTime( rs.getTimestamp( 4 ) );
              analysis.setOwnerID( rs.getString( 5 ) );
              analysis.setWfType( rs.getString( 6 ) );
              analysis.setEntityType( rs.getInt( 7 ) );
              analysis.setMetohdType( AnalysisMethodType.getAnalysisMethodType( rs.getInt( 8 ) ) );
              return analysis;
            } catch (SQLException e) {
              logger.error( e );
              return null;
            }
          }
        } );
      } catch (DataAccessException ex) {
        analysisMethods = new ArrayList<AnalysisMethod>();
      }

      return analysisMethods;
    } else if (column.equals( "ANALYSIS_METHOD_ID" )) {
      try {
        // Returns the id for the ANALYSIS_METHOD_NAME entry, or an empty string when no single row
        // matches or the query fails.
        return jdbcTemplate.queryForObject(
                    QueryProperties.getQuery( "SELECT_WORKFLOW_ID_FROM_GPR_WORKFLOW_WHERE_WORKFLOW_NAME_IS" ), new Object[] { map.get( "ANALYSIS_METHOD_NAME" ) },
                    String.class );
      } catch (DataAccessException ex) {
        return "";
      }
    } else if (column.equals( "ANALYSIS_METHOD_OF_NAME" )) {
      // Loads a method by name the way getEntityByID loads by id: column 2 is skipped because the
      // name comes from the argument, stored parameters are read next, and missing defaults are
      // added last. A failed first query returns an empty string instead of null.
      final String amName = (String) map.get( "ANALYSIS_METHOD_OF_NAME" );
      final AnalysisMethod analysismethod;
      try {
        analysismethod = jdbcTemplate.queryForObject( QueryProperties
                .getQuery( "GET_ANALYSIS_METHOD_BY_NAME" ), new Object[] { amName },
            new RowMapper<AnalysisMethod>() {
          @Override
          public AnalysisMethod mapRow( ResultSet rs, int rowNum ) {

            AnalysisMethod analysisMethod = new AnalysisMethod();
            analysisMethod.setName( amName );
            try {
              analysisMethod.setId( rs.getString( 1 ) );
              analysisMethod.setCreateTime( rs.getTimestamp( 3 ) );
              analysisMethod.setLastModifiedTime( rs.getTimestamp( 4 ) );
              analysisMethod.setOwnerID( rs.getString( 5 ) );
              analysisMethod.setWfType( rs.getString( 6 ) );
              analysisMethod.setEntityType( rs.getInt( 7 ) );
              analysisMethod.setMetohdType( AnalysisMethodType.getAnalysisMethodType( rs.getInt( 8 ) ) );
            } catch (SQLException e1) {
              logger.error( e1 );
              return null;
            }
            return analysisMethod;
          }
        } );
      } catch (DataAccessException ex) {
        return "";
      }

      // As in getEntityByID, this query is not wrapped, so a failure here propagates to the
      // caller.
      Properties amProperty = jdbcTemplate.query( QueryProperties.getQuery( "GET_PARAM_FROM_WF" ),
          new Object[] { analysismethod.getId() }, new ResultSetExtractor<Properties>() {
        @Override
        public Properties extractData( ResultSet rs ) {

          Properties property = new Properties();

          try {
            while (rs.next()) {
              property.put( rs.getString( 1 ), rs.getString( 2 ) );
            }
            return property;
          } catch (SQLException e) {
            logger.error( e );
          } catch (DataAccessException e) {
            logger.error( e );
            return null;
          }
          return null;
        }
      } );
      analysismethod.setParamMap( new ExtendedProperties( amProperty ) );
      addAnalysisMethodNewParameters( analysismethod );

      return analysismethod;
    } else if (column.equals( "USED_RULE_SETS_IN_ANLYSIS_METHOD" )) {
      List<String> ruleSetNames = new ArrayList<String>();
      try {
        ruleSetNames = jdbcTemplate.queryForList( QueryProperties
            .getQuery( "USED_RULE_SETS_IN_ANLYSIS_METHOD" ), String.class );
      } catch (DataAccessException ex) {
        ex.printStackTrace();
        // Failure returns an empty string, not a list.
        return "";
      }
      return ruleSetNames;
    }
    return null;
  }

  /**
   * Stable partition: methods whose owner is exactly GLOBAL come first, then the rest, each group
   * keeping its input order; e.g. [A(u1), B(GLOBAL), C(null owner)] becomes [B, A, C]. A new list
   * is always returned and the input is left as it was; an empty input gives an empty list.
   */
  protected List<AnalysisMethod> getMethodListWithDefaultFirst( List<AnalysisMethod> list ) {
    // get defaults first
    List<AnalysisMethod> defaultList = new ArrayList<AnalysisMethod>();
    List<AnalysisMethod> nonDefaultList = new ArrayList<AnalysisMethod>();
    for (AnalysisMethod am : list) {
      if ((am.getOwnerID() != null) && !am.getOwnerID().isEmpty()
          && am.getOwnerID().equals( "GLOBAL" )) {
        defaultList.add( am );
      } else {
        nonDefaultList.add( am );
      }
    }
    // With no GLOBAL methods, the non-default list, already in input order, is returned as is.
    if (defaultList.size() > 0) {
      defaultList.addAll( nonDefaultList );
      nonDefaultList = defaultList;
    }
    return nonDefaultList;
  }
}
