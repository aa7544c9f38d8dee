package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.Bookmark;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * DAO for Bookmark master rows and their key/value detail rows. Read failures mostly become null
 * or an empty list. Insert and update failures reach the caller.
 */
public class JDBCBookmarkDao extends AbstractJdbcGPREntityDao {
    /**
     * Insert Query
     */
    private final String BOOKMARK_INSERT_STATEMENT = QueryProperties.getQuery("BOOKMARK_INSERT_STATEMENT");

    private final String SELECT_BOOKMARK_NAME = QueryProperties.getQuery("SELECT_BOOKMARK_NAME");

    private final String SELECT_BOOKMARK_ID_WHERE_BOOKMARK_ID_IS = QueryProperties.getQuery("SELECT_BOOKMARK_ID_WHERE_BOOKMARK_ID_IS");

    private final String GET_BOOKMARK_BY_ID = QueryProperties.getQuery("GET_BOOKMARK_BY_ID");

    private final String GET_ALL_BOOKMARKS = QueryProperties.getQuery("GET_ALL_BOOKMARKS");

    private final String DELETE_SELECTED_BOOKMARK = QueryProperties.getQuery("DELETE_SELECTED_BOOKMARK");

    private final String INSERT_INTO_BOOKMARK_DETAILS = QueryProperties.getQuery("INSERT_INTO_BOOKMARK_DETAILS");

    private final String SELECT_BOOKMARK_ID_FROM_BOOKMARK_DETAILS = QueryProperties.getQuery("SELECT_BOOKMARK_ID_FROM_BOOKMARK_DETAILS");

    private final String UPDATE_BOOKMARK_MASTER_SET_VALUE_WHERE_BOOKMARK_ID_IS = QueryProperties.getQuery("UPDATE_BOOKMARK_MASTER_SET_VALUE_WHERE_BOOKMARK_ID_IS");

    private final String RENAME_BOOKMARK_GROUP = QueryProperties.getQuery("RENAME_BOOKMARK_GROUP");

    @Override
    	public Object getEntityByID(String id) {
    	Object obj = null;
		try {

			// If there is no matching row or more than one, a DataAccessException is raised and
			// null is returned. chrName comes from column 10, and the timestamps from columns 6
			// and 7.
			obj = jdbcTemplate.queryForObject(GET_BOOKMARK_BY_ID,
					new Object[] { id }, new RowMapper<Bookmark>() {
						public Bookmark mapRow(ResultSet rs, int rowNum) {
							Bookmark bookmark;
							try {
								bookmark = new Bookmark(rs.getTimestamp(6),
										rs.getTimestamp(7), rs.getString(8),
										rs.getInt(9));
								bookmark.setId(rs.getString(1));
								bookmark.setDisplayName(rs.getString(2));
								bookmark.setChrName(rs.getString(10));
								bookmark.setStart(rs.getInt(3));
								bookmark.setStop(rs.getInt(4));
								bookmark.setGroupID(rs.getString(5));
								return bookmark;
							} catch (SQLException e) {
								JDBCTrackDao.logger.error(e);
							}
							return null;
						}
					});
		} catch (DataAccessException dae) {
			obj = null;
		}
		return obj;
	}

    @Override
     public void deleteEntityByID(String key) {

    }

    @Override
     public Object getAllEntitiesColumnData(String columnName, Map<Object, Object> rowcolumnsValue) {
		List<String> bookmarkNamelist = null;
		// Only "bookmark_name" is answered. Null means an error or another column name; no rows
		// gives an empty list.
		if (columnName.equals("bookmark_name")) {
			try {
				bookmarkNamelist = jdbcTemplate.queryForList(
						SELECT_BOOKMARK_NAME, null,
						String.class);
			} catch (DataAccessException dae) {
				bookmarkNamelist = null;
			}
			return (bookmarkNamelist);
		}
		return null;
	}

    /**
     * <P>
     * This method is used to get all the Bookmark entities from the database.
     * 
     * @return ArrayList# returns the all Bookmark entity list, empty on error.
     */
    @Override
     public Object getAllEntities() {
		List<Bookmark> list;
		try {
			list = jdbcTemplate.query(GET_ALL_BOOKMARKS,
					new RowMapper<Bookmark>() {
						public Bookmark mapRow(ResultSet rs, int rowNum) {
							Bookmark bookmark;
							try {
								// This layout is one column wider than GET_BOOKMARK_BY_ID's.
								// chrName has its own column 3 and the timestamps move to 7 and 8.
								// A row that cannot be read becomes null in the list.
								bookmark = new Bookmark(rs.getTimestamp(7),
										rs.getTimestamp(8), rs.getString(9),
										rs.getInt(10));
								bookmark.setId(rs.getString(1));
								bookmark.setDisplayName(rs.getString(2));
								bookmark.setChrName(rs.getString(3));
								bookmark.setStart(rs.getInt(4));
								bookmark.setStop(rs.getInt(5));
								bookmark.setGroupID(rs.getString(6));
								return bookmark;
							} catch (Exception e1) {
								JDBCTrackDao.logger.error(e1);
							}
							return null;
						}
					});
		} catch (Exception e) {
			JDBCTrackDao.logger.error(e);
			list = new ArrayList<Bookmark>();
		}
		return list;
	}

    /**
     * <b>Delete Bookmark Entity</b>
     * <P>
     * <b>Description:</b>This method is used to delete the Bookmark Entity.
     * @param criteria # column names mapped to the values the rows to delete must have.
     * 
     */
    @Override
     public void deleteEntityByColumnValue(Map<Object, Object> criteria) {
    	final String prefix = " and ";
		// A null map deletes nothing. An empty map throws StringIndexOutOfBoundsException, because
		// lastIndexOf finds no separator and substring gets -1.
		if (criteria == null) {
			return;
		}
		final String deleteQuery = DELETE_SELECTED_BOOKMARK;
		final StringBuffer stringBuffer = new StringBuffer();
		final List<Object> args = new ArrayList<Object>();
		stringBuffer.append(deleteQuery + " ");
		// Keys are written into the SQL text as column names and only the values are bound. The
		// map's iteration order sets the order of args.
		for (Map.Entry<Object, Object> objPair : criteria.entrySet()) {
			// values are bound as query parameters
			stringBuffer.append(objPair.getKey()
					+ Messages.getMessage(150207)
					+ "?");
			args.add(objPair.getValue());
			stringBuffer.append(prefix);
		}
		// Cuts at the last separator, dropping the " and " appended after the final criterion.
		final String queryString = stringBuffer.substring(
				0, stringBuffer.lastIndexOf(prefix));
		jdbcTemplate.update(queryString, args.toArray());

	}

    /**
     * <B>Get Bookmark Entities By Column</B>
     * <p>
     * <b>Description:</b> This method is used to get Bookmark details based on
     * the column value.
     * @param params # gives the requested Map Object for fetching the bookmark entity
     * @return List# the matching 'Bookmark' entities, or null if there are none
     * 
     */
    @Override
     public Object getEntityByColumn(Map<Object, Object> params) {
    	if (params == null) {
			return null;
		}
		List<String> idList;
		List<Bookmark> returnList = new ArrayList<Bookmark>();
		final List<Object> args = new ArrayList<Object>();
		final StringBuffer stringBufferObj = new StringBuffer();
		stringBufferObj.append(SELECT_BOOKMARK_ID_WHERE_BOOKMARK_ID_IS);
		for (Map.Entry<Object, Object> objPair : params.entrySet()) {
			// values are bound as query parameters
			stringBufferObj.append((args.isEmpty() ? "" : " AND ") + objPair.getKey() + "=?");
			args.add(objPair.getValue());
		}
		try {
			idList = jdbcTemplate.queryForList(stringBufferObj.toString(),
					args.toArray(), String.class);
		} catch (DataAccessException dae) {
			idList = null;
		}
		if (idList != null) {
			// Each id is loaded again through getEntityByID, and one that fails to load is added
			// as null. No ids, or a query error, returns null rather than an empty list.
			for (String id : idList) {
				returnList.add((Bookmark) getEntityByID(id));
			}
			if (returnList.isEmpty()) {
				return null;
			}
			return returnList;
		}
		return null;
	}

    @Override
     public Object getEntityData(String columnValue, String columnName, Map<Object, Object> columnsValue) {
    	Object resultObj = null;
		if (columnName.equals("OWNER_NAME")) {
			resultObj = getOwnerName(columnValue);
			return resultObj;
		}
		// OWNER_NAME and BOOKMARK_ID are the only supported names. A null columnName throws
		// NullPointerException.
		if (columnName.equals("BOOKMARK_ID")) {
			resultObj = getBookmarkID(columnValue);
			return resultObj;
		}
		return null;
	}

    /**
     * Binds the literal "BOOKMARK_ID" first and the value second. Returns " - " when there is not
     * exactly one matching row or the query fails.
     */
    public String getBookmarkID(String columnValue) {
		String query = SELECT_BOOKMARK_ID_FROM_BOOKMARK_DETAILS;
		String bookmarkId =  " - ";
		try {
			bookmarkId = jdbcTemplate.queryForObject(query,
					new Object[] { "BOOKMARK_ID", columnValue },
					String.class);
		} catch (DataAccessException dae) {
			bookmarkId = " - ";
		}
		return bookmarkId;

	}

    /**
     * <B>Insert Bookmark Entity To Database</B>
     * @param abstractGPREntity The AbstractGPREntity object.
          * @return boolean true if a Bookmark was saved, false otherwise.
     * 
     */
    @Override
     public boolean saveEntity(AbstractGPREntity abstractGPREntity) {
    	System.out.println("saving bookmark ");
		if (abstractGPREntity == null) {
			return false;
		}
		// Other entity types are ignored and report false. getCreateTime() must be non-null
		// because its getTime() is called. The update time comes from the clock and the owner from
		// the current user info.
		if (abstractGPREntity instanceof Bookmark) {
			final Bookmark bookmark = (Bookmark) abstractGPREntity;
			final HashMap<String, String> bookmarkAttributes = bookmark
					.getBookmarkAttributes();
			final Date createdDate = bookmark.getCreateTime();
			final Date updatedTime = Calendar.getInstance().getTime();
			final UserInfo userInfo = MostUsedBeans.getUserInfo();
			jdbcTemplate.update(BOOKMARK_INSERT_STATEMENT,
					new Object[] { 
							bookmark.getId(),
							bookmark.getDisplayName(), 
							bookmark.getChrName(),
							bookmark.getStart(),
							bookmark.getStop(),
							bookmark.getGroupID(),
							new java.sql.Timestamp(createdDate.getTime()),
							new java.sql.Timestamp(updatedTime.getTime()),
							userInfo.getId(), bookmark.getEntityType() });
			// Detail rows are written after the master row, one per attribute key, all carrying
			// the bookmark's id. Returns true without checking update counts.
			if (bookmarkAttributes != null) {
				final Set<String> bookmarkKeys = bookmarkAttributes.keySet();

				for (String currentKey : bookmarkKeys) {
					String bookmarkValue = bookmarkAttributes.get(currentKey);
					jdbcTemplate
							.update(INSERT_INTO_BOOKMARK_DETAILS,
									new Object[] {
											bookmark.getId(), currentKey,
											bookmarkValue });
				}
			}
			return true;
		}
		return false;
	}

    /**
     * <b>This method is used to update the Bookmark details.</b>
     * @param name Not used.
          * @param queryId The name of the update query to run.
          * @param params Object[] with the arguments of the update query.
          * @return boolean Always true.
     * 
     */
    @Override
     public boolean updateEntityData(String name, String queryId, Object params, Map<Object, Object> searchCriteria) {
    	// params must be an Object[] matching the chosen query's placeholders. An unknown queryId
    	// runs nothing but still returns true.
    	if (queryId.equals("UPDATE_BOOKMARK_MASTER_SET_VALUE_WHERE_BOOKMARK_ID_IS")) {
			jdbcTemplate
					.update(UPDATE_BOOKMARK_MASTER_SET_VALUE_WHERE_BOOKMARK_ID_IS,
							(Object[]) params);
		} else if (queryId.equals("RENAME_BOOKMARK_GROUP")) {
			jdbcTemplate.update(RENAME_BOOKMARK_GROUP, (Object[]) params);
		}
    	return true;
    }

    @Override
     public void deleteEntityData(String newData, String queryId, Map<Object, Object> searchCriteria) {
    
    }
	}
