/*
 * Reads and writes sample rows through the JDBC template, taking each SQL text by key from
 * QueryProperties. getEntityByID maps one row into a SampleSearchEntity with a nested
 * ReadGroupInfo. getEntityData chooses a query by name to fetch sample ids, a job id, a sequence
 * number or an updated sample id, or to insert a bare sample row. saveEntity inserts a new sample
 * when it carries no read-group info and otherwise updates that sample's BAM, read-group and build
 * columns. The read methods turn a DataAccessException into a null result instead of throwing it.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.Sample;
import com.telvizo.genepanel.entities.SampleSearchEntity;
import com.telvizo.genepanel.job.ReadGroupInfo;
import com.telvizo.genepanel.utility.QueryProperties;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class JDBCSampleDao extends AbstractJdbcGPREntityDao {

	/**
	 * Used by the row mapper in getEntityByID to log SQL errors raised while reading columns.
	 */
	protected static final Logger logger = Logger.getLogger(JDBCSampleDao.class.getName());


	
	public Object getEntityByID(String sampleId){
		try
		{
			// A null id returns before any query runs, so callers get null both for a null id and
			// for a missing row.
			if (sampleId==null)
			{
				return null;
			}
			String sql_str = QueryProperties.getQuery("GET_SAMPLE_INFO");
			// queryForObject expects exactly one row; zero or several rows raise a
			// DataAccessException, which the outer catch turns into null.
			SampleSearchEntity  sampleBean = 	this.jdbcTemplate.queryForObject(sql_str,new Object[] { sampleId}, new RowMapper<SampleSearchEntity>(){
				@Override
				public SampleSearchEntity  mapRow(ResultSet rs, int rowNum) {
					try {
						SampleSearchEntity entity = new SampleSearchEntity();
                                                ReadGroupInfo readgroup_info_bean = new ReadGroupInfo();
						entity.setReadgroupInfo(readgroup_info_bean);

						// Columns are read by position, so GET_SAMPLE_INFO must list them in this
						// order: 1 to 3 sample id, name and BAM file; 4 to 8 read-group fields; 9
						// entity type; 11 genome build; 12 sequence number.
						entity.setSampleID(rs.getString(1));
						entity.setSampleName(rs.getString(2));
						entity.setBamFileName(rs.getString(3));
						// RG Info
						readgroup_info_bean.setReadGroupId(rs.getString(4));
						readgroup_info_bean.setLibInfo(rs.getString(5));
						readgroup_info_bean.setPlatform(rs.getString(6));
						readgroup_info_bean.setPlatformUnit(rs.getString(7));
						readgroup_info_bean.setSampleName(rs.getString(8));

						entity.setEntityType(rs.getInt(9));
						// column 10 is not mapped
						entity.setGenomeBuild(rs.getString(11));
 						// getLong yields 0 when the column is SQL NULL.
 						entity.setSample_seq(rs.getLong(12));						
						return entity;
					}catch (SQLException ex){
						// An SQLException maps the row to null, so the method then returns null.
						logger.error(ex);
						
						return null;
					}
				}
				
				
			});
					
			
			return sampleBean ;
		}catch (DataAccessException ex)
		{
		}
		return  null;
		
	}
	
	
	public Object getAllEntities() {

		return null;
	}

	public Object getEntityByColumn(Map<Object,Object> columnValue) {
		return null;
	}

	public Object getEntityData(String entityID, String queryName,Map<Object,Object> params) {
		
		if (entityID == null)
			return null;
		Object sampleId = null;
		try
		{
				// queryName must be non-null; a null name throws NullPointerException, which the
				// DataAccessException catch does not cover.
				if (queryName.equals("GET_SAMPLE_IDS_FOR_JOB_ID")){
					sampleId = null;
					String sql_str = QueryProperties.getQuery("GET_SAMPLE_IDS_FOR_JOB_ID");
					// Returns a List of String ids, empty when the job has no samples.
					sampleId = 	this.jdbcTemplate.queryForList(sql_str,new Object[] { entityID},  String.class );

					return sampleId;
				}else if (queryName.equals("GET_JOB_ID_FOR_SAMPLE_ID_FROM_SAMPLE_PROPERTIES")){
					// The value returned here is the job id for the given sample id.
					sampleId = 	this.jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_JOB_ID_FOR_SAMPLE_ID_FROM_SAMPLE_PROPERTIES"),new Object[] {entityID},  String.class );
					return sampleId; // actually job id
				}else if (queryName.equals("ADD_SAMPLE_ID")){
					String sql_insert = QueryProperties.getQuery("ADD_NEW_SAMPLE");   
					// Inserts a row holding only the id; the other ten placeholders are bound as
					// null, the same eleven parameters that saveEntity passes to ADD_NEW_SAMPLE.
					this.jdbcTemplate.update(sql_insert,new Object[] {entityID,null,null,null,null,null,null,null,null,null,null});
					return null;
				}else if (queryName.equals("GET_SAMPLE_SEQUENCE")){
					// GET_SAMPLE_SEQUENCE
					
						 long ret_sampleSeq = (long)jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_SAMPLE_SEQUENCE"),new Object[] {entityID}, Long.class);
						    return ret_sampleSeq;
				} 
				
				else if (queryName.equals("GET_UPDATED_SAMPLE_ID"))
				{
					// entityID must be numeric here; for example "42" becomes 42L, while "abc"
					// throws NumberFormatException, which is not caught.
					long sampleSeqId = Long.parseLong(entityID);
					sampleId  = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_UPDATED_SAMPLE_ID"),  new Object[] {sampleSeqId}, String.class);

					return sampleId;
				}
				
				// An unknown query name returns null without touching the database.
				return null;

		}catch (DataAccessException ex)
		{
		}
		return  null;
		
	
	}
	
	
	
	public Object getAllEntitiesColumnData(String queryName,Map<Object,Object> columnValues){

		return null;
	}

	public boolean saveEntity(AbstractGPREntity entity) {

		
		// entity must be a Sample, otherwise the cast throws ClassCastException.
		Sample sample = (Sample)entity; 
		UserInfo loggedInUser = MostUsedBeans.getUserInfo();
		 	ReadGroupInfo rg = sample.getReadgroupInfo();
		 	String query_str=null;
		 	
		 	if (rg==null)
		 	{
		 		
		 		query_str = QueryProperties.getQuery("ADD_NEW_SAMPLE");   
			    	// Only id and name are set; the nine null placeholders are filled later by the
			    	// UPDATE_NEW_SAMPLE branch.
			    	this.jdbcTemplate.update(query_str,new Object[] {sample.getSampleID(),sample.getSampleName(),null,null,null,null,null,null,null,null,null});
		 
		 	}else
		 	{
			    query_str = QueryProperties.getQuery("UPDATE_NEW_SAMPLE");  
			    // The sample id is bound last because it selects the row being updated; the
			    // logged-in user's id is recorded with the change.
			    this.jdbcTemplate.update(query_str,new Object[] {sample.getBamFileName(),rg.getReadGroupId(),rg.getLibInfo(), rg.getPlatform(),rg.getPlatformUnit(),rg.getSampleName(), new Integer(sample.getEntityType()), loggedInUser.getId(), sample.getGenomeBuild(),sample.getSampleID()});
		 	 }
		    
		    // Any DataAccessException from either update propagates, so true is returned only
		    // after the statement ran.
		    return true;
	}

	
	public boolean updateEntityData(String entityId, String queryName,Object updatedValue,Map<Object,Object> params) {

	
		// Both branches bind entityId and then updatedValue, and every path returns true,
		// including unknown names and caught errors.
		if (queryName.equals("UPDATE_SAMPLE_ID"))
		{
			try
			{
				//UPDATE_SAMPLE_ID
				this.jdbcTemplate.update(QueryProperties.getQuery("UPDATE_SAMPLE_ID"),new Object[] {entityId,updatedValue});
				
			}catch (DataAccessException ex) {
				ex.printStackTrace();
				JDBCJobDao.logger.error(ex);
			}
			return  true;
			
		}else  if (queryName.equals("UPDATE_SAMPLE_NAME_IN_VIEW_PANEL"))
		{
			try
			{
				this.jdbcTemplate.update(QueryProperties.getQuery("UPDATE_SAMPLE_NAME_IN_VIEW_PANEL"),new Object[] {entityId,updatedValue});
				
			}catch (DataAccessException ex) {
				ex.printStackTrace();
				JDBCJobDao.logger.error(ex);
			}
			return true;
		}
			return true;
	}

	
	
	public void deleteEntityByID(String entityID) {

		 
		try
		{
			
			// entityID is bound as the job id, so all samples of that job are removed.
			this.jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_SAMPLE_MASTER_WHERE_JOB_ID"),new Object[] {entityID});
		}catch (DataAccessException ex) {
			ex.printStackTrace();
			JDBCJobDao.logger.error(ex);
		}
		return ;
		
	}

	public void deleteEntityByColumnValue(Map<Object,Object> columnValue) {

		if (columnValue !=null)
		{
			
			try
			{
				
				if (columnValue !=null)
				{
							 // SAMPLE_SEQ must hold a Long; a missing key throws
							 // NullPointerException and another type throws ClassCastException,
							 // and neither is caught here.
							 long sampleSeqId = (long)columnValue.get("SAMPLE_SEQ");
					// sample_seq
					 this.jdbcTemplate.update(QueryProperties.getQuery("DELETE_FROM_SAMPLE_MASTER_WHERE_SAMPEL_SEQ"),new Object[] { sampleSeqId});
			
				}
			}catch (DataAccessException ex) {
				ex.printStackTrace();
				JDBCJobDao.logger.error(ex);
			}
		}
		return ;
		
	}

	
	public void deleteEntityData(String queryName,
			String entityID, Map<Object,Object> params) {

	}

	
	public String getVcfFileName(String sample_id)
	{
		String vcf_file_name  = null;
		
		try
		{
			// Returns null when no row matches or the query fails.
			vcf_file_name  = jdbcTemplate.queryForObject(QueryProperties.getQuery("GET_VCF_FILENAME_FROM_SAMPLE_REVIEW_TABLE"),new Object[] {sample_id}, String.class);
			
			
			
		}catch (DataAccessException ex)
		{
			vcf_file_name = null;
		}
		return vcf_file_name;
	}
	

}
