/*
 * Base class for JDBC-backed entity DAOs, built around a JdbcTemplate that is injected through
 * setJdbcTemplate and must be set before any other method runs. It looks up user names by id,
 * reads two-column rows into a map, and runs lists of raw SQL statements in batches. The batch
 * limit starts at 100000 and is replaced when the class loads, if the STATEMENT_BATCH_LIMIT
 * property holds a number. The user-name query text is read from QueryProperties when each
 * instance is created.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

public abstract class AbstractJdbcGPREntityDao implements IGPREntityDao {
	/**
	 * Default batch limit, kept when the property is absent or unparsable.
	 */
	private static int STATEMENT_BATCH_LIMIT = 100000;
	
	
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * The query takes a single bound parameter, the user id, and yields one String column.
	 */
	private final String QRY_GET_USERNAME_FROM_ID = QueryProperties.getQuery("GET_USER_FROM_ID");
	
	protected JdbcTemplate jdbcTemplate;
	
	static{
		 try {
				String statementBatchLimitStr=PipelineUtil.getProperty("STATEMENT_BATCH_LIMIT");
				if(statementBatchLimitStr != null) {
					// The value is trimmed before Integer.valueOf; text such as "abc" throws
					// NumberFormatException, which is caught below and leaves the default. With a
					// limit of 0, every query takes the else branch and runs in a batch of its
					// own.
					STATEMENT_BATCH_LIMIT=Integer.valueOf(statementBatchLimitStr.trim());
				}
		 }catch (Exception ex) {
			 System.err.println("incorrect value set for STATEMENT_BATCH_LIMIT in config file "+ex);
		 }
		
	}

	/**
	 * Returns true only when the fixed id resolves to a non-null name. queryForObject throws a
	 * DataAccessException when there is no row or the query fails, so both cases give false.
	 */
	public boolean checkConnection() {
		String userName = null;
		try {
			userName = jdbcTemplate.queryForObject(QRY_GET_USERNAME_FROM_ID,new Object[]{"U000001"},String.class);
		} catch (DataAccessException he) {
			userName = null;
			he.printStackTrace();
		}
		if(userName == null) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Falls back to "Unknown User" when the lookup throws or returns null, so the result is never
	 * null.
	 */
	public String getOwnerName(String owner) {
		String userName = "Unknown User";
		try {
			userName = jdbcTemplate.queryForObject(QRY_GET_USERNAME_FROM_ID,new Object[]{owner},String.class);
		} catch (DataAccessException he) {
			userName = "Unknown User";
			he.printStackTrace();
		}
		if(userName != null) {
			return userName;
		}
		return "Unknown User";
	}
	
	
	@SuppressWarnings("unchecked")
	protected HashMap<String,Object> getAttributes(String id,String query){
		// Each row maps its column 1 to column 2 as strings, and a repeated key keeps the later
		// row's value. No rows gives an empty map; an SQLException while reading gives null.
		return jdbcTemplate.query(query,new Object[]{id}, new ResultSetExtractor<HashMap<String,Object>>() {
			public HashMap<String,Object> extractData(ResultSet rs) {
				HashMap<String,Object> returnMap = null;
				try{
					returnMap = new HashMap<String,Object>();
					while (rs.next()) {
						returnMap.put(rs.getString(1), rs.getString(2));
					}
				}catch(SQLException sqlex){
					JDBCDesignDao.logger.error(sqlex);
					returnMap = null;
				}catch(DataAccessException de){
					JDBCDesignDao.logger.error(de);
					returnMap = null;
				}
				return returnMap;
			}
		});
	}
	
	/**
	 * The counter grows until it reaches the limit. The next query is then added and the batch
	 * runs, so each intermediate run holds limit+1 statements. For example, with limit 2 and 5
	 * queries, queries 1–3 run together and 4–5 run in the final executeBatch. A failing query or
	 * batch run stops the call with a DataAccessException; the connection and statement are closed
	 * either way.
	 */
	public void executeQueryListUsingStatementBatch(List<String> queries){
		// The connection comes straight from the DataSource, so this try-with-resources block must
		// close it.
		try (Connection connection = jdbcTemplate.getDataSource().getConnection();
				Statement st = connection.createStatement()) {
			// A mutable counter is needed because locals captured by the lambda must be
			// effectively final.
			AtomicInteger atomicInt= new AtomicInteger(0);
			queries.forEach(query->{
				try {
					if(atomicInt.intValue() < STATEMENT_BATCH_LIMIT) {
						st.addBatch(query);
						atomicInt.incrementAndGet();
					}else {
						// limit reached: run the accumulated batch and start counting again
						st.addBatch(query);
						st.executeBatch();
						atomicInt.set(0);
					}
				}catch (SQLException e) {
					// Converting to Spring's unchecked DataAccessException lets the error leave
					// the forEach lambda.
					throw jdbcTemplate.getExceptionTranslator().translate("executeBatch", query, e);
				}
			});
			
			// Runs whatever is left after the last intermediate run; an empty list executes an
			// empty batch.
			int results[]=st.executeBatch();
		
			System.out.println("executeBatch"+results);
		} catch (SQLException e) {
			throw jdbcTemplate.getExceptionTranslator().translate("executeBatch", null, e);
		}
	}
}
