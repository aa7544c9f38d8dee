/*
 * Stores and reads track records through Spring's JdbcTemplate, using SQL texts looked up by key
 * from QueryProperties. A track has a main row plus name/value attribute rows in a details table.
 * saveEntity writes both kinds of row, while getEntityByID and getAllEntities map the main row and
 * then load attributes with one more query per track. getEntityByColumn finds matching track IDs,
 * loads each through getEntityByID and filters the result by genome build. getEntityData and
 * updateEntityData dispatch on an operation string, and several readers turn a DataAccessException
 * into null or an empty result instead of throwing.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.Track;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.QueryProperties;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class JDBCTrackDao extends AbstractJdbcGPREntityDao {
	
	protected static final Logger logger = Logger.getLogger(JDBCTrackDao.class.getName());
	
	/**
	 * Each SQL text is fetched by key when an instance is built; the order of the parameters bound
	 * in the calls below must match the placeholders in the stored query.
	 */
	private final String TRACK_INSERT_STATEMENT = QueryProperties.getQuery("TRACK_INSERT_STATEMENT");
	private final String SELECT_TRACK_NAME = QueryProperties.getQuery("SELECT_TRACK_NAME");
	private final String SELECT_TRACK_ID_WHERE_TRACK_ID_IS = QueryProperties.getQuery("SELECT_TRACK_ID_WHERE_TRACK_ID_IS");
	private final String GET_TRACK_BY_ID = QueryProperties.getQuery("GET_TRACK_BY_ID");
	private final String QRY_SELECT_ALL_TRACKS = QueryProperties.getQuery("GET_ALL_TRACKS");
	private final String QRY_DELETE_TRACK = QueryProperties.getQuery("DELETE_SELECTED_TRACK");
	private final String INSERT_INTO_GPR_TRACK_DETAILS = QueryProperties.getQuery("INSERT_INTO_GPR_TRACK_DETAILS");
	
	/**
	 * Reads one attribute value of one track from the details table, bound as (attribute name,
	 * track ID).
	 */
	private final String SELECT_TRACK_ATTRIBUTE_VALUE_FROM_GPR_TRACK_DETAILS = QueryProperties.getQuery("SELECT_TRACK_ATTRIBUTE_VALUE_FROM_GPR_TRACK_DETAILS");
	
	
	private static final String SELECT_ATTRIBUTE_AND_VALUE_FROM_TRACK_DETAILS_WHERE_TRACK_ID_IS = QueryProperties.getQuery("SELECT_ATTRIBUTE_AND_VALUE_FROM_TRACK_DETAILS_WHERE_TRACK_ID_IS");
	

	@Override
	public void deleteEntityByID(String anEntityID) {

	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> inMap) {
		if (inMap != null) {

			// formulate and execute the query
			String qry = QRY_DELETE_TRACK;
			// The whole parameter array is taken from one Object[] value in the map; a value of
			// another type fails this cast.
			Object[] params = (Object[]) inMap.get("");
			jdbcTemplate.update(qry, params);
		}
	}

	/**
	 * Returns a List of Track objects whose other map entries match as column=value conditions and
	 * whose genome build equals the map's GENOME_BUILD, or the default build when that key is
	 * absent. It returns null for a null map, a failed query or no match, never an empty list.
	 */
	@Override
	public Object getEntityByColumn(Map<Object, Object> aMap) {
		if (aMap != null) {
			StringBuffer sb = new StringBuffer();
			List<String> listOfTrackIds = null;
			// column values are bound as query parameters
			List<Object> params = new ArrayList<Object>();
			sb.append(SELECT_TRACK_ID_WHERE_TRACK_ID_IS);
			Set<Entry<Object, Object>> entrySet = aMap.entrySet();
			for (Entry<Object, Object> entry : entrySet) {
				// GENOME_BUILD is left out of the SQL and applied in the loop below. Conditions after
				// the first are joined with AND.
				if (!entry.getKey().equals("GENOME_BUILD")) {
					// Conditions and parameters are added in the same pass, so they stay aligned
					// whatever the map's iteration order. For {track_name=T1, GENOME_BUILD=B1} the
					// appended text is "track_name=?" bound to T1. Map keys are written into the
					// SQL as column names.
					sb.append((CharSequence) ((params.isEmpty() ? "" : " AND ") + entry.getKey() + "=?"));
					params.add(entry.getValue());
				}
			}
			try {
				// A query error is treated like no match and ends in a null return.
				listOfTrackIds = jdbcTemplate.queryForList(sb.toString(), String.class, params.toArray());
			} catch (DataAccessException e) {
				listOfTrackIds = null;
			}
			List<Track> listOfTrack = new ArrayList<Track>();
			if (listOfTrackIds != null) {
				Iterator<String> iterator = listOfTrackIds.iterator();
				while (iterator.hasNext()) {
					String trackId = iterator.next();
					Track track = (Track) getEntityByID(trackId);
					// The build is compared with equals, so the stored build string must match
					// exactly, including case.
					Object aGenomeBuild = aMap.get("GENOME_BUILD");
					if (aGenomeBuild == null) {
						aGenomeBuild = GenomeBuildUtil.getDefaultGenomeBuild();
					}
					if (track.getGenomeBuild().equals(aGenomeBuild)) {
						listOfTrack.add(track);
					}

				}
				if (listOfTrack.isEmpty()) {
					return null;
				} else {
					return listOfTrack;
				}
			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Only "track_name" is handled and returns the names for the build in aMap's GENOME_BUILD. Any
	 * other column, or a failed query, gives null.
	 */
	@Override
	public Object getAllEntitiesColumnData(String anEntityColumn, Map<Object, Object> aMap) {

		if (anEntityColumn.equals("track_name")) {
			List<String> trackList = null;
			try {
				trackList = jdbcTemplate.queryForList(SELECT_TRACK_NAME, String.class,
						new Object[] { aMap.get("GENOME_BUILD") });
			} catch (DataAccessException e) {
				trackList = null;
			}
			return trackList;

		}
		return null;
	}

	@Override
	public Object getAllEntities() {
		List<Track> list = null;
		try {
			// Column positions follow GET_ALL_TRACKS: 1 is the ID, 2 the name and 6 the BED file.
			// Columns 3 and 4 (timestamps), 5 and 7 feed the Track constructor.
			list = jdbcTemplate.query(QRY_SELECT_ALL_TRACKS, new RowMapper<Track>() {

				@Override
				public Track mapRow(ResultSet resultSet, int rowNum) throws SQLException {
					try {
						Track track = new Track(resultSet.getTimestamp(3), resultSet.getTimestamp(4),
								resultSet.getString(5),resultSet.getInt(7));
						track.setTrackID(resultSet.getString(1));
						track.setTrackName(resultSet.getString(2));						
						track.setBedFile(resultSet.getString(6));
						return track;
					} catch (SQLException e) {
						logger.error(e);
						// A row that cannot be read fails the whole query instead of adding null.
						throw e;
					}
				}
			});
			if (list != null && !list.isEmpty()) {
				// Attributes are loaded with one extra query per track after the main query has
				// finished.
				list.forEach(track -> track.setEntityAttributes(getAttributes(track.getTrackID(), SELECT_ATTRIBUTE_AND_VALUE_FROM_TRACK_DETAILS_WHERE_TRACK_ID_IS)));
			}
		} catch (DataAccessException e) {
			// On failure callers get an empty list, unlike getEntityByID, which yields null.
			list = new ArrayList<>();
		}
		return list;

	}

	@Override
	public Object getEntityByID(String anEntityID) {
		Object retobj = null;
		try {
			final String entityID = anEntityID;
			// queryForObject expects exactly one row; none or several raise a DataAccessException,
			// which is caught below to return null. This query's columns differ from
			// GET_ALL_TRACKS: 1 is the name, 5 the BED file, 7 the column names and 8 the row
			// count.
			Track tr = jdbcTemplate.queryForObject(GET_TRACK_BY_ID, new Object[] { anEntityID }, new RowMapper<Track>() {

				@Override
				public Track mapRow(ResultSet resultSet, int rowNum) {
					try {
						Track track = new Track(resultSet.getTimestamp(2), resultSet.getTimestamp(3),
								resultSet.getString(4),resultSet.getInt(6));
						track.setTrackID(entityID);
						track.setBedFile(resultSet.getString(5));
						track.setTrackName(resultSet.getString(1));
						track.setRowCount(resultSet.getInt(8));
						track.setColumnNames(resultSet.getString(7));
						return track;
					} catch (SQLException e) {
						logger.error(e);
						// A read error yields a null Track, so attribute loading is skipped and
						// null is returned.
						return null;
					}
				}
			});
			if (tr != null) {
				tr.setEntityAttributes(getAttributes(tr.getTrackID(), SELECT_ATTRIBUTE_AND_VALUE_FROM_TRACK_DETAILS_WHERE_TRACK_ID_IS));

			}
			retobj = tr;
		} catch (DataAccessException e) {
			retobj = null;
		}
		return retobj;
	}

	/**
	 * Dispatches on operation, and any unrecognised operation returns null. GENOME_BUILD and the
	 * two usage checks run without a catch, so their query errors reach the caller.
	 */
	@Override
	public Object getEntityData(String anEntityID, String operation, Map<Object, Object> aMapWithParamName) {
		Object retObj = null;
		File trackFolder = null;
		// The folder path is looked up for every operation whenever an ID is given, and a failed
		// lookup leaves an empty path, for which TRACK_FOLDER_PATH gives null.
		if (anEntityID != null) {
			String absoluteFolderPath;

			try {
				absoluteFolderPath = jdbcTemplate.queryForObject(SELECT_TRACK_ATTRIBUTE_VALUE_FROM_GPR_TRACK_DETAILS,
						new Object[] { "SAVED_FOLDER_PATH", anEntityID }, String.class);
			} catch (DataAccessException e) {

				absoluteFolderPath = "";
			}
			trackFolder = new File(absoluteFolderPath);

		}

		if (operation.equals("TRACK_FOLDER_PATH")) {
			// The path is empty only when the lookup failed, because File keeps an empty string as
			// its path. Otherwise a relative stored path is resolved against the working
			// directory.
			retObj = trackFolder.getPath().isEmpty() ? null : trackFolder.getAbsolutePath();
		} else if (operation.equals("GENOME_BUILD")) {
			retObj = jdbcTemplate.queryForObject(SELECT_TRACK_ATTRIBUTE_VALUE_FROM_GPR_TRACK_DETAILS,
					new Object[] { "GENOME_BUILD", anEntityID }, String.class);
		} else if (operation.equals("OWNER_NAME")) {
			// The ID "GLOBAL" is compared ignoring case and is reported as owner "-" without a
			// lookup.
			if (!anEntityID.equalsIgnoreCase("GLOBAL"))
				retObj = getOwnerName(anEntityID);
			else
				retObj = "-";

		} else if (operation.equals("TRACK_ID")) {
			retObj = getTrackID(anEntityID);
		} 
		else if(operation.equals("CHECK_TRACK_OR_REFERENCE_IS_USED_IN_WORKFLOW")){
			String checkTrackInWorkflowQuery = QueryProperties.getQuery("CHECK_TRACK_OR_REFERENCE_IS_USED_IN_WORKFLOW");
			// The query is bound with the name and the build; any count above zero gives true.
			Integer res = jdbcTemplate.queryForObject(checkTrackInWorkflowQuery, Integer.class, new Object[]{aMapWithParamName.get("name"),aMapWithParamName.get("GENOME_BUILD")});
			if(res>0){
				retObj = true;
			}
			else{
				retObj = false;
			}
		}
		else if(operation.equals("CHECK_TRACK_USED_IN_ANALYSIS_METHOD")){
			String checkTrackInAnalMethodQuery = QueryProperties.getQuery("CHECK_TRACK_USED_IN_ANALYSIS_METHOD");
			// Every stored track list of the analysis methods is fetched and then scanned in Java.
			List<String> trackListInAnalMethodList = jdbcTemplate.queryForList(checkTrackInAnalMethodQuery, String.class);
			String trackName = aMapWithParamName.get("name").toString();
			String genomeBuild = aMapWithParamName.get("GENOME_BUILD").toString();
			boolean trackUsed= false;
			for(String trackListInAnMethod : trackListInAnalMethodList){
				if(trackListInAnMethod!= null && !trackListInAnMethod.isEmpty()){
					// Comma-separated entries are compared whole with "build::name". For example,
					// build "B1" and name "T1" look for "B1::T1". A single entry is compared with
					// the bare name only, without the build.
					if(trackListInAnMethod.indexOf(",")>-1){
						if(Arrays.asList(trackListInAnMethod.split(",")).contains(genomeBuild+"::"+trackName)){
							trackUsed = true;
							break;
						}
					}
					else{
						if(trackListInAnMethod.equals(trackName)){
							trackUsed = true;
							break;
						}
					}
				}
			}
			retObj = trackUsed;
		
		}

		return retObj;
	}

	/**
	 * Inserts the main track row, then one details row per attribute. The modified time is set to
	 * now and the owner is the current user's ID, so the create time and the user must be
	 * non-null. Returns true whenever it finishes; database errors propagate, and rows already
	 * written are not removed here.
	 */
	@Override
	public boolean saveEntity(AbstractGPREntity aEntity) {

		if (aEntity != null) {
			Track track = (Track) aEntity;
			String bedFile = track.getBedFile();
			HashMap<String, String> entityAttributes = track.getEntityAttributes();
			Date createTime = track.getCreateTime();
			Date modifiedTime = Calendar.getInstance().getTime();
			// get user info
			UserInfo user = MostUsedBeans.getUserInfo();
			jdbcTemplate.update(TRACK_INSERT_STATEMENT, new Object[] { track.getTrackID(), track.getTrackName(),
					bedFile, new Timestamp(createTime.getTime()), new Timestamp(modifiedTime.getTime()), user.getId(),track.getEntityType(),
					track.getColumnNames(),track.getRowCount()});

			if (entityAttributes != null) {
				Iterator iterator = null;
				Set<String> attributeKeySet = entityAttributes.keySet();
				iterator = attributeKeySet.iterator();
				String key = null;
				String attributeValue = null;
				while (iterator.hasNext()) {
					key = (String) iterator.next();
					attributeValue = entityAttributes.get(key);
					jdbcTemplate.update(INSERT_INTO_GPR_TRACK_DETAILS, new Object[] { track.getTrackID(), key, attributeValue });
				}

			}
		}
		return true;

	}

	/**
	 * ANNOTATIONS makes sure a folder named by the track ID exists under the tracks folder, and it
	 * returns false only when the track cannot be loaded. mkdir creates just that last level, and
	 * its result is not checked. UPDATE_ROW_COUNT_IN_TRACK binds the ID as its only parameter, and
	 * other operations do nothing and return true.
	 */
	@Override
	public boolean updateEntityData(String anEntityID, String operation, Object anObj, Map<Object, Object> aMapWithParamName) {
		if (operation.equals("ANNOTATIONS")) {

			Track track = (Track) getEntityByID(anEntityID);
			if (track == null) {
				return false;
			}
			// check
			// if track folder exists
			File trackFolder = PipelineUtil.getTracksFolder();
			File dbTrackFolder = new File(trackFolder, track.getTrackID());
			if (!dbTrackFolder.exists()) {
				dbTrackFolder.mkdir();
			}

		}
		 else if (operation.equals("UPDATE_ROW_COUNT_IN_TRACK")) {
			 
			 String update_rowcount_in_track_qry= QueryProperties.getQuery("UPDATE_ROW_COUNT_IN_TRACK");			 			
			jdbcTemplate.update(update_rowcount_in_track_qry,new Object[] {anEntityID});
			
		} 
		return true;
	}

	@Override
	public void deleteEntityData(String anEntityID, String anEntityColumn, Map<Object, Object> aMapWithParamName) {
		
	}
	public String getTrackID(String entityID)
	{
		
		// Returned when the TRACK_ID attribute lookup fails, for example when the entity has no
		// such row.
		String trackID=" - ";
		
		try{
			trackID = jdbcTemplate.queryForObject(SELECT_TRACK_ATTRIBUTE_VALUE_FROM_GPR_TRACK_DETAILS, new Object[] { "TRACK_ID",entityID},
					String.class);
		}
		catch(DataAccessException e){
			
		}
		return trackID;
	}

}
