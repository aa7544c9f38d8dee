/*
 * Stores and reads bookmark groups through the inherited Spring jdbcTemplate, with SQL text that
 * QueryProperties loads into final fields when each instance is created. Every read path maps a
 * row through getBookMarkGroupEntity. getEntityByColumn first builds a dynamic query for group
 * ids, then loads each id again with getEntityByID. saveEntity inserts one master row, stamped
 * with the current user and time, and then one detail row for each attribute. Deleting by criteria
 * builds a WHERE clause joined with " and ", with the values bound as parameters.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.BookmarkGroup;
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

public class JDBCBookmarkGroupDao extends AbstractJdbcGPREntityDao {
    /**
     * Insert Query
     */
    private final String BOOKMARK_GROUP_INSERT_STATEMENT = QueryProperties.getQuery("BOOKMARK_GROUP_INSERT_STATEMENT");

    private final String SELECT_BOOKMARK_GROUP_NAME = QueryProperties.getQuery("SELECT_BOOKMARK_GROUP_NAME");

    private final String SELECT_BOOKMARK_GROUP_ID_WHERE_BOOKMARK_GROUP_ID_IS = QueryProperties.getQuery("SELECT_BOOKMARK_GROUP_ID_WHERE_BOOKMARK_GROUP_ID_IS");

    private final String GET_BOOKMARK_GROUP_BY_ID = QueryProperties.getQuery("GET_BOOKMARK_GROUP_BY_ID");

    private final String GET_ALL_BOOKMARK_GROUPS = QueryProperties.getQuery("GET_ALL_BOOKMARK_GROUPS");

    private final String DELETE_SELECTED_BOOKMARK_GROUP = QueryProperties.getQuery("DELETE_SELECTED_BOOKMARK_GROUP");

    private final String INSERT_INTO_BOOKMARK_GROUP_DETAILS = QueryProperties.getQuery("INSERT_INTO_BOOKMARK_GROUP_DETAILS");

    /**
     * Loaded from the key SELECT_BOOKMARK_ID_FROM_BOOKMARK_GROUP_DETAILS, which is not the field's
     * own name.
     */
    private final String SELECT_BOOKMARK_GROUP_ID_FROM_BOOKMARK_GROUP_DETAILS = QueryProperties.getQuery("SELECT_BOOKMARK_ID_FROM_BOOKMARK_GROUP_DETAILS");

    private final String UPDATE_BOOKMARK_GROUP_MASTER_SET_VALUE_WHERE_BOOKMARK_GROUP_ID_IS = QueryProperties.getQuery("UPDATE_BOOKMARK_GROUP_MASTER_SET_VALUE_WHERE_BOOKMARK_GROUP_ID_IS");

    @Override
     public Object getEntityByID(String id) {
		// Any exception returns null, including the one queryForObject raises when no row or
		// several rows match.
		try {
			return jdbcTemplate.queryForObject(GET_BOOKMARK_GROUP_BY_ID,
					new Object[] { id }, new RowMapper<BookmarkGroup>() {
						public BookmarkGroup mapRow(ResultSet rs, int rowNum) {
							return getBookMarkGroupEntity(rs);
						}
					});
		} catch (Exception exception) {
			return null;
		}
	}

    public BookmarkGroup getBookMarkGroupEntity(ResultSet rs) {
		BookmarkGroup bookmarkGroup;
		try {
			// Columns 3 and 4 are the timestamps, and columns 5 and 6 are the string and int for
			// the constructor. The group id is column 1 and the name is column 2.
			bookmarkGroup = new BookmarkGroup(rs.getTimestamp(3),
					rs.getTimestamp(4), rs.getString(5), rs.getInt(6));
			bookmarkGroup.setGroupID(rs.getString(1));
			bookmarkGroup.setGroupName(rs.getString(2));
			return bookmarkGroup;
		} catch (SQLException e) {
			// The error is logged and null is returned, so callers can receive null entities.
			JDBCTrackDao.logger.error(e);
		}
		return null;

	}

    @Override
     public void deleteEntityByID(String key) {
    }

    @Override
     public Object getAllEntitiesColumnData(String columnName, Map<Object, Object> rowcolumnsValue) {
		List<String> bookmarkGroupNamelist = null;
		if (columnName.equals("bookmark_group_name")) {
			try {
				// Null arguments are passed, so the name query runs without bound parameters.
				bookmarkGroupNamelist = jdbcTemplate.queryForList(
						SELECT_BOOKMARK_GROUP_NAME, null,
						String.class);
			} catch (DataAccessException dae) {
				// A failure gives null, not an empty list, and any other column name also gives
				// null.
				bookmarkGroupNamelist = null;
			}
			return (bookmarkGroupNamelist);
		}
		return null;
	}

    @Override
     public Object getAllEntities() {
		List<BookmarkGroup> list;
		try {
			list = jdbcTemplate.query(GET_ALL_BOOKMARK_GROUPS,
					new RowMapper<BookmarkGroup>() {
						public BookmarkGroup mapRow(ResultSet rs, int rowNum) {
							return getBookMarkGroupEntity(rs);
						}
					});
		} catch (Exception e) {
			JDBCTrackDao.logger.error(e);
			// Any exception is logged and becomes an empty list.
			list = new ArrayList<BookmarkGroup>();
		}
		return list;
	}

    @Override
     public void deleteEntityByColumnValue(Map<Object, Object> criteria) {

		final String prefix = " and ";

		if (criteria == null) {

			return;

		}

		final String deleteQuery = DELETE_SELECTED_BOOKMARK_GROUP;

		final StringBuffer stringBuffer = new StringBuffer();

		final List<Object> args = new ArrayList<Object>();

		// Example: criteria {A=1, B=2} builds "<base> A<sep>? and B<sep>? and ", where sep is
		// message 150207. The trailing " and " is cut off below. With an empty map lastIndexOf
		// returns -1, so substring throws StringIndexOutOfBoundsException.
		stringBuffer.append(deleteQuery + " ");

		for (Map.Entry<Object, Object> objPair : criteria

				.entrySet()) {

			// values are bound as query parameters
			stringBuffer.append(objPair.getKey()

					+ Messages.getMessage(150207)

					+ "?");

			args.add(objPair.getValue());

			stringBuffer.append(prefix);

		}

		final String queryString = stringBuffer.substring(0,

				stringBuffer.lastIndexOf(prefix));

	// A DataAccessException from the update is not caught here, so it reaches the caller.
	jdbcTemplate

				.update(queryString, args.toArray());

	 }

    @Override
     public Object getEntityByColumn(Map<Object, Object> params) {
    	if (params == null) {

			return null;

		}

		List<String> idList;

		List<BookmarkGroup> returnList = new ArrayList<BookmarkGroup>();

		final List<Object> args = new ArrayList<Object>();

		final StringBuffer stringBufferObj = new StringBuffer();

		// The first key goes straight after the base query with no AND. Example: {GROUP_ID=g1}
		// gives base + "GROUP_ID=?".
		stringBufferObj.append(SELECT_BOOKMARK_GROUP_ID_WHERE_BOOKMARK_GROUP_ID_IS);

		// Keys go into the SQL text after the base query, joined by AND, and values are bound in
		// the same order.
		for (Map.Entry<Object, Object> objPair : params.entrySet()) {

			// values are bound as query parameters
			stringBufferObj

					.append((args.isEmpty() ? "" : " AND ") + objPair.getKey() + "=?");

			args.add(objPair.getValue());

		}

		try {

			idList = jdbcTemplate.queryForList(stringBufferObj

					.toString(), args.toArray(), String.class);

		} catch (DataAccessException dae) {

			// A failed id query is treated the same as finding no match.
			idList = null;

		}

		if (idList != null) {

			for (String id : idList) {

				// Each id is loaded again by a separate query. A failed lookup adds null, so the
				// list can hold null entries.
				returnList.add((BookmarkGroup) getEntityByID(id));

			}

			// When no ids match, the method returns null, not an empty list.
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

		if (columnName

				.equals("OWNER_NAME")) {

			// Delegates to the inherited getOwnerName.
			resultObj = getOwnerName(columnValue);

			return resultObj;

		}

		if (columnName

				.equals("BOOKMARK_ID")) {

			// "BOOKMARK_ID" is routed to the group id lookup. Any other column name returns null.
			resultObj = getBookmarkGroupID(columnValue);

			return resultObj;

		}

		return null;
	}

    public String getBookmarkGroupID(String columnValue) {
		String query = SELECT_BOOKMARK_GROUP_ID_FROM_BOOKMARK_GROUP_DETAILS;
		String bookmarkGroupId =  " - ";
		try {

			// Two values are bound: the literal "BOOKMARK_ID" and the given value. The method
			// returns " - " when the query fails or does not yield exactly one row.
			bookmarkGroupId = jdbcTemplate.queryForObject(query,

					new Object[] { "BOOKMARK_ID", columnValue }, String.class)
;

		} catch (DataAccessException dae) {

			bookmarkGroupId = " - ";

		}

		return bookmarkGroupId;
	}

    @Override
     public boolean saveEntity(AbstractGPREntity abstractGPREntity) {
    	System.out.println("saving bookmark group");
		if (abstractGPREntity == null) {
			return false;
		}
		// Any entity that is not a BookmarkGroup returns false and writes nothing.
		if (abstractGPREntity instanceof BookmarkGroup) {
			final BookmarkGroup bookmarkGroup = (BookmarkGroup) abstractGPREntity;
			// createTime and the user returned by MostUsedBeans are dereferenced below, so either
			// one being null throws a NullPointerException before any row is written.
			final Date createdDate = bookmarkGroup.getCreateTime();
			final Date updatedTime = Calendar.getInstance().getTime();
			final UserInfo userInfo = MostUsedBeans.getUserInfo();
			// Arguments are bound in the insert's order: group id, name, created time, updated
			// time (now), user id, entity type.
			jdbcTemplate.update(BOOKMARK_GROUP_INSERT_STATEMENT,
					new Object[] { 
					
							bookmarkGroup.getGroupID(),
							bookmarkGroup.getGroupName(),
							new java.sql.Timestamp(createdDate.getTime()),
							new java.sql.Timestamp(updatedTime.getTime()),
							userInfo.getId(),
							bookmarkGroup.getEntityType() });

			final HashMap<String, String> bookmarkGroupAttributes = bookmarkGroup
					.getBookmarkGroupAttributes();
			// When there are no attributes, only the master row is inserted.
			if (bookmarkGroupAttributes != null) {
				final Set<String> groupKeys = bookmarkGroupAttributes.keySet();

				for (String currentKey : groupKeys) {
					String groupValue = bookmarkGroupAttributes.get(currentKey);

					// Each attribute key becomes one detail row of group id, key and value.
					jdbcTemplate
							.update(INSERT_INTO_BOOKMARK_GROUP_DETAILS,
									new Object[] {
											bookmarkGroup.getGroupID(), currentKey,
											groupValue });

				}

			}

			return true;

		}

		return false;
	}

    @Override
     public boolean updateEntityData(String name, String queryId, Object params, Map<Object, Object> searchCriteria) {
 	
 	// Only this query id runs the group master update. params must be an Object[], otherwise a
 	// ClassCastException is thrown.
 	if (queryId.equals(

 			"UPDATE_BOOKMARK_MASTER_SET_VALUE_WHERE_BOOKMARK_ID_IS")) {

 		jdbcTemplate

 				.update(

 						UPDATE_BOOKMARK_GROUP_MASTER_SET_VALUE_WHERE_BOOKMARK_GROUP_ID_IS,

 						(Object[]) params);

 	}

 	// Returns true whether or not any query ran.
 	return true;
	}

    @Override
     public void deleteEntityData(String newData, String queryId, Map<Object, Object> searchCriteria) {
    	
    }}
