/*
 * Reads, saves and deletes standard notes, taking SQL by key from QueryProperties. getAllEntities
 * maps rows by bean property into StandardNotes and puts a blank entry first. saveEntity writes
 * one note stamped with the current time and the logged-in user, and deleteEntityByID removes one
 * note by id.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.StandardNotes;
import com.telvizo.genepanel.utility.QueryProperties;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * For Standard Notes related db operations
 */
public class JDBCStandardNotesDao extends AbstractJdbcGPREntityDao {

	protected static final Logger logger = Logger
			.getLogger(JDBCStandardNotesDao.class.getName());
	/**
	 * BeanPropertyRowMapper matches result column names to StandardNotes properties; it is built
	 * once and reused by every query.
	 */
	private RowMapper<StandardNotes> standardNotesRowMapper = BeanPropertyRowMapper
			.newInstance(StandardNotes.class);

	public Object getEntityByID(String standardNotesID) {

		return null;
	}

	public Object getAllEntities() {
		List<StandardNotes> standardNotesList = null;
		try {
			standardNotesList = jdbcTemplate.query(
					QueryProperties.getQuery("GET_ALL_STANDARD_NOTES"),
					standardNotesRowMapper);
			logger.info("Get All Standard Notes from database");
			StandardNotes sn = new StandardNotes();
			sn.setNotes("");
			// The blank entry is inserted at index 0, so three rows give four entries, the first
			// with empty notes.
			standardNotesList.add(0, sn);
		} catch (Exception e) {
			// If the query itself fails, null is returned, so callers must handle null as well as
			// a list.
			logger.error("Error Ocuured for Get All Standard Notes from database");
		}

		return standardNotesList;
	}

	public boolean saveEntity(AbstractGPREntity entity) {
		StandardNotes standardNotes = (StandardNotes) entity;
		
		Date dateCreated = standardNotes.getCreateTime();
		// The modification time is always now, while the creation time comes from the entity and
		// is bound as given.
		Date dateModifed = Calendar.getInstance().getTime();
		
		UserInfo loggedInUser = MostUsedBeans.getUserInfo();
		
		// Parameters follow the SET_STANDARD_NOTES placeholders: id, notes, description, created,
		// modified, user id, entity type.
		jdbcTemplate.update(QueryProperties.getQuery("SET_STANDARD_NOTES"),
				new Object[] { standardNotes.getNotesID(),
						standardNotes.getNotes(),
						standardNotes.getDescription(),
						dateCreated,dateModifed, loggedInUser.getId(),standardNotes.getEntityType() });

		logger.info("Save Standard Notes into database");
		return true;
	}

	public Object getEntityByColumn(Map<Object, Object> columnValue) {
		return null;
	}

	public Object getEntityData(String queryName, String columnName,
			Map<Object, Object> params) {
		return null;
	}

	public Object getAllEntitiesColumnData(String columnName,
			Map<Object, Object> columnValue) {
		return null;
	}

	public boolean updateEntityData(String queryName, String columnName,
			Object value, Map<Object, Object> params) {
		return true;
	}

	@Override
	public void deleteEntityByID(String standardNotesID) {
		// Any failure is logged and rethrown to the caller.
		try {
			jdbcTemplate.update(
					QueryProperties.getQuery("DELETE_STANDARD_NOTES"),
					new Object[] { standardNotesID });
			logger.info("Delete Notes from database");
		} catch (Exception e) {
			logger.error("Error Ocuured for Deleting Notes from database");
			// This compiles without a throws clause because e is effectively final and the try
			// block throws only unchecked exceptions.
			throw e;
		}
	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> columnValue) {

	}

	public void deleteEntityData(String queryName, String columnName,
			Map<Object, Object> params) {

	}

}
