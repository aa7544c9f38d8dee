/*
 * Stores and reads notes attached to samples through the JDBC template, taking SQL by key from
 * QueryProperties. The two read methods map columns by position into SampleNoteEntity and return
 * an empty list instead of throwing when the query fails. saveEntity inserts one note,
 * updateEntityData sets a display flag on two groups of note ids, and deleteEntityByID removes
 * notes by id.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class JDBCSampleNoteDao extends AbstractJdbcGPREntityDao {
	
	@Override
	public Object getEntityByID(String sampleID) {
		
		String sql = QueryProperties
				.getQuery("GET_ALL_DISPLAYED_SAMPLE_NOTES_OF_CURRENT_SAMPLE");
		List<SampleNoteEntity> notes = null;
		try {
			// sampleID is the only bind parameter; columns 1 to 4 and 6 are strings, 5 a boolean
			// and 7 a timestamp, passed to the constructor in that order.
			notes = jdbcTemplate.query(sql,
					new Object[] { sampleID },
					new RowMapper<SampleNoteEntity>() {
						@Override
						public SampleNoteEntity mapRow(ResultSet rs, int raeNum) {
							try {
								return new SampleNoteEntity(rs.getString(1),
										rs.getString(2), rs.getString(3),
										rs.getString(4), rs.getBoolean(5),
										rs.getString(6), rs.getTimestamp(7));
							} catch (SQLException ex) {
								// An SQLException puts a null element into the list rather than
								// dropping the row.
								return null;
							}
						}
					});

		} catch (DataAccessException ex) {
			// On failure callers get an empty list, so they can iterate without a null check.
			notes = new ArrayList<SampleNoteEntity>();
		}
		
		// Prints the list's toString to standard output on every call.
		System.out.println(notes);
		return notes;
	}

	@Override
	public Object getAllEntities() {
		
		String sql = QueryProperties.getQuery("GET_ALL_SAMPLE_NOTES");
		List<SampleNoteEntity> notes = null;
		try {
			notes = jdbcTemplate.query(sql, new RowMapper<SampleNoteEntity>() {
				@Override
				public SampleNoteEntity mapRow(ResultSet rs, int raeNum) {
					try {
						return new SampleNoteEntity(rs.getString(1),
								rs.getString(2), rs.getString(3),
								rs.getString(4), rs.getBoolean(5),
								rs.getString(6), rs.getTimestamp(7));
					} catch (SQLException ex) {
						return null;
					}
				}
			});

		} catch (DataAccessException ex) {
			notes = new ArrayList<SampleNoteEntity>();
		}
		return notes;
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> columnValue) {

		return null;
	}

	@Override
	public Object getEntityData(String queryName, String queryId,
			Map<Object, Object> params) {

		return null;
	}

	@Override
	public Object getAllEntitiesColumnData(String columnName,
			Map<Object, Object> params) {
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {

		SampleNoteEntity note = (SampleNoteEntity) entity;

		String sql = QueryProperties.getQuery("SAMPLE_NOTE_INSERT_STATEMENT");

		// createTime must be non-null, since its getTime is called when binding the insert.
		Date d = note.getCreateTime();

		// Bound in the order of the insert's placeholders: note id, sample id, tab key, text, show
		// flag, user id, then the creation time as a Timestamp.
		this.jdbcTemplate.update(sql, new Object[] { note.getSampleNoteId(),
				note.getSampleId(), note.getSampleTabKey(), note.getNote(),
				note.isShowInReport(), note.getUserId(),
				new Timestamp(d.getTime()) });
		return true;
	}

	@Override
	public boolean updateEntityData(String entityId, String fieldName,
			Object value, Map<Object, Object> params) {

		// params is keyed by the Boolean values true and false, each mapping to note ids; for
		// example {true:[a,b], false:[c]} runs two updates, setting the flag true on a and b and
		// false on c. entityId, fieldName and value are not read.
		ArrayList<String> idsWithFlagIsTrue = (ArrayList<String>) params
				.get(true);
		ArrayList<String> idsWithFlagIsFalse = (ArrayList<String>) params
				.get(false);
		String sqlUpdateNoteFlag = QueryProperties
				.getQuery("UPDATE_SAMPLE_NOTE_FLAG");
		if (idsWithFlagIsTrue != null && !idsWithFlagIsTrue.isEmpty()) {
			MapSqlParameterSource parameters = new MapSqlParameterSource();
			// NamedParameterJdbcTemplate expands a list-valued parameter into one placeholder per
			// element, so the query can test membership in sampleNoteIDs.
			parameters.addValue("sampleNoteIDs", idsWithFlagIsTrue);
			parameters.addValue("flag", true);
			NamedParameterJdbcTemplate namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(
					getJdbcTemplate().getDataSource());
			namedParameterJdbcTemplate.update(sqlUpdateNoteFlag, parameters);
		}

		// Null or empty lists are skipped, so no update runs with an empty id list.
		if (idsWithFlagIsFalse != null && !idsWithFlagIsFalse.isEmpty()) {
			MapSqlParameterSource parameters = new MapSqlParameterSource();
			parameters.addValue("sampleNoteIDs", idsWithFlagIsFalse);
			parameters.addValue("flag", false);
			NamedParameterJdbcTemplate namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(
					getJdbcTemplate().getDataSource());
			namedParameterJdbcTemplate.update(sqlUpdateNoteFlag, parameters);
		}
		return true;
	}

	
	/**
	 * Returns false without touching the database.
	 */
	public boolean updateEntitiesData(ArrayList<String> general_co_certifier_id, ArrayList<String> ids) {
		
		return false;
	}

	@Override
	public void deleteEntityByID(String entityID) {

		// The key must match the properties entry exactly as spelled.
		String sql = QueryProperties.getQuery("DLETE_SAMPLE_NOTES_BY_ID");
		this.jdbcTemplate.update(sql, new Object[] { entityID });
		return;
	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> columnValue) {
		return;

	}

	@Override
	public void deleteEntityData(String queryName, String queryId,
			Map<Object, Object> params) {

		return;
	}

}
