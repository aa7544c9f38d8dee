/*
 * Stores copy-number and LOH intervals for each sample in the vcf_cnv table and reads them back as
 * VcfCnvEntry objects or as plain result rows. A shared row mapper converts each full row, parsing
 * the geneinfo column from JSON text. saveEntity writes that map back as JSON through
 * getInfoJsonStringFromInfo. updateEntityData and getEntityData pick an action by name: delete or
 * edit one interval given as a comma-separated chr,start,stop,clone,logscore string, set one state
 * on all of a sample's intervals, count matching intervals, search a chromosome region, or export
 * a sample's intervals to a file. A single interval is identified by sample id together with chr,
 * start, stop, clone and logscore.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.VcfCnvEntry;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.RowMapper;

public class JDBCVcfCnvDao extends AbstractJdbcGPREntityDao {
	
	protected final static Logger logger = Logger.getLogger(JDBCVcfCnvDao.class.getName());
	
	/**
	 * Both selects sort on the same columns after sample id, so the intervals of one sample come
	 * back in position order.
	 */
	private static final String SELECT_FROM_VCF_CNV_ORDER_BY_SAMPLEID_CHR_START_STOP = "select * from vcf_cnv order by sampleid,chr,start,stop,clone,logscore";
	private static final String SELECT_FROM_VCF_CNV_WHERE_SAMPLEID_ORDER_BY_CHR_START_STOP = "SELECT * from vcf_cnv where sampleid=? order by chr,start,stop,clone,logscore";
	/**
	 * This matches on type instead of clone and logscore, so it removes every interval of that
	 * type sharing these coordinates.
	 */
	private static final String DELETE_FROM_VCF_CNV_WHERE_SAMPLEID_AND_CHR_AND_START_AND_STOP_AND_TYPE = "DELETE FROM vcf_cnv WHERE sampleid=? and chr=? and start=? and stop=? and type=?";
	
	private static final String VCF_CNV_DELETE_PARTICULAR_INTERVAL = "DELETE FROM vcf_cnv WHERE sampleid=? and chr=? and start=? and stop=? and clone=? and logscore=?";
	/**
	 * Counts only unsuppressed rows with the same interval key and state;
	 * GET_ADDED_VARIANTS_FOR_SAMPLE supplies its parameters.
	 */
	private static final String VCF_CNV_COUNT_OF_SAME_INTERVALS = "select count(*) from vcf_cnv where sampleid=? and chr=? and start=? and stop=? and clone=? and logscore=? and state=? and suppressed=false";
	private static final String VCF_CNV_SET_SAME_STATE_FOR_ALL_INTERVALS = "update vcf_cnv set state=? where sampleid=?";
	private static final String VCF_CNV_DELETE_ALL_INTERVALS_FOR_ID = "delete from vcf_cnv where sampleid=?";
	
	/**
	 * Reads columns by position, so the select * order must stay sampleid, chr, start, stop,
	 * clone, logscore, type, copynumber, probecount, abersize, suppressed, notes, geneinfo, state.
	 * A failure is logged and thrown on, so the query fails as a whole instead of leaving a null
	 * element in the list.
	 */
	private RowMapper<VcfCnvEntry> getRowMapper()
	{
		return new RowMapper<VcfCnvEntry>() 
		{
			@Override
		    public VcfCnvEntry mapRow(ResultSet rs, int rowNum) throws SQLException
		    {
				VcfCnvEntry entry = null;
				try
				{
					int colIndex = 1; 
					entry = new VcfCnvEntry();
					entry.setSampleid(rs.getString(colIndex++));
					entry.setChr(rs.getString(colIndex++));
					entry.setStart(rs.getInt(colIndex++));
					entry.setStop(rs.getInt(colIndex++));
					entry.setClone(rs.getInt(colIndex++));
					entry.setLogscore(rs.getDouble(colIndex++));
					entry.setType(rs.getString(colIndex++));
					entry.setCopynumber(rs.getDouble(colIndex++));
					entry.setProbecount(rs.getInt(colIndex++));
					entry.setAbersize(rs.getDouble(colIndex++));
					entry.setSuppressed(rs.getBoolean(colIndex++));
					entry.setNotes(rs.getString(colIndex++));
					// The geneinfo column is read as an Object and turned into text with
					// String.valueOf; a null column becomes the text null, which Gson parses to a
					// null map.
					Object jsonstring =  rs.getObject(colIndex++);
					Gson gs = new Gson();
					// The TypeToken makes Gson build a HashMap; because saveEntity writes every
					// value as a JSON string, values read back as Strings, e.g. a stored 3 returns
					// as "3".
					Type type = new TypeToken<HashMap<Object,Object>>(){}.getType();
					HashMap<Object,Object> infojson = gs.fromJson(String.valueOf(jsonstring), type);
					entry.setGeneinfo(infojson);
					entry.setState(rs.getString(colIndex++));			
				}
				catch(Exception e)
				{
					logger.error(e);
					throw e;
				}
				return entry;
		    }
		};
	}
	
	@Override
	public Object getEntityByID(String id) {
		return null;
	}

	@Override
	public Object getAllEntities() {
		List<VcfCnvEntry> retval = null;
		try
		{
			retval = jdbcTemplate.query(SELECT_FROM_VCF_CNV_ORDER_BY_SAMPLEID_CHR_START_STOP, getRowMapper());
		}
		catch(DataAccessException e)
		{
			// A database failure yields an empty list, so this method does not return null.
			retval = new ArrayList<VcfCnvEntry>();
		}
		return retval;
	}
	
	@Override
	public Object getAllEntitiesColumnData(String fieldtocheck,	Map<Object, Object> queryfields) {
		List<VcfCnvEntry> retval = null;
		// Only FOR_SAMPLE_ID is handled, with the sample id taken from the sampleID key; other
		// names return null.
		if(fieldtocheck.equalsIgnoreCase("FOR_SAMPLE_ID"))
		{
			try
			{
				Object[] params = new Object[]{queryfields.get("sampleID")};
				retval = jdbcTemplate.query(SELECT_FROM_VCF_CNV_WHERE_SAMPLEID_ORDER_BY_CHR_START_STOP, params, getRowMapper());
			}
			catch(DataAccessException e)
			{
				retval = new ArrayList<VcfCnvEntry>();
			}
		}
		return retval;
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> queryfields) {
		return null;
	}
	
	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> queryfields) {
		if(queryfields != null)
		{
			String sampleId = String.valueOf(queryfields.get("sampleID"));
			String chr = String.valueOf(queryfields.get("chr"));
			String type = String.valueOf(queryfields.get("TYPE"));
			// start and stop are parsed from their text form, so either an Integer or a numeric
			// String works; a missing key becomes the text null and throws NumberFormatException.
			Integer start = Integer.valueOf(queryfields.get("start")+"");
			Integer stop = Integer.valueOf(queryfields.get("stop")+"");
			
			if (sampleId != null && chr != null && type != null && start != null
					&& stop != null) {
				Object[] args = new Object[] { sampleId, chr, start, stop, type };
				jdbcTemplate.update(DELETE_FROM_VCF_CNV_WHERE_SAMPLEID_AND_CHR_AND_START_AND_STOP_AND_TYPE , args);
			}
		}
	}

	@Override
	public void deleteEntityByID(String eid) {
		// Removes every interval of the sample, whatever its type or state.
		jdbcTemplate.update(VCF_CNV_DELETE_ALL_INTERVALS_FOR_ID, new Object[]{eid});
	}

	@Override
	public void deleteEntityData(String id, String fieldToBeDel, Map<Object, Object> queryfields) {
	}

	@Override
	public boolean updateEntityData(String sampleId, String fieldToBeUpdated, Object updatedFieldValue, Map<Object, Object> queryfields) {
		// Parse and database errors are caught at the end and printed; the method then returns
		// false. It returns true for unmatched names and short value lists.
		try
		{
			if("DEL_CNV_ENTRY".equalsIgnoreCase(fieldToBeUpdated))
			{	
				if(updatedFieldValue != null)
				{
					// The value must be chr,start,stop,clone,logscore; e.g. "chr1,1000,2000,1,0.5"
					// deletes this sample's interval on chr1 from 1000 to 2000 with clone 1 and
					// logscore 0.5, and any extra fields are ignored.
					String values[] = updatedFieldValue.toString().split(",");
					if(values.length >= 5)
					{
						String chr = values[0];
						Integer start = Integer.valueOf(values[1]);
						Integer stop = Integer.valueOf(values[2]);
						Integer clone = Integer.valueOf(values[3]);
						Double logscore = Double.valueOf(values[4]);
						Object[] args = new Object[]{sampleId,chr,start,stop,clone,logscore};
						int result = jdbcTemplate.update(VCF_CNV_DELETE_PARTICULAR_INTERVAL,args);
						// True only if exactly one row was removed.
						return result == 1 ? true : false;
					}
				}
			}
			else if ("UPDATE_CNV_ENTRY".equalsIgnoreCase(fieldToBeUpdated))
			{	
				if(updatedFieldValue != null)
				{
					String values[] = updatedFieldValue.toString().split(",");
					if(values.length >= 5)
					{
						// The SET list is built from whichever of Suppress and Notes are present;
						// suppressed is written inline as a parsed boolean, while notes is bound
						// as a parameter.
						StringBuilder sb = new StringBuilder("update vcf_cnv set ");
						List<Object> args = new ArrayList<Object>();
						Object suppressed = queryfields.get("Suppress");
						if(suppressed != null)
						{
							sb.append("suppressed="+Boolean.parseBoolean(""+suppressed));
						}
						Object notes = queryfields.get("Notes");
						if(notes != null)
						{
							if(suppressed != null)
							{
								sb.append(",");
							}
							sb.append("notes=?");
							args.add(notes.toString());
						}
						// If neither key is given there is nothing to set, so it returns false
						// without touching the database.
						if(sb.toString().endsWith("set "))
						{
							return false; 
						}
						// The key arguments are appended after the optional notes argument,
						// matching the placeholder order.
						sb.append(" where sampleid=? and chr=? and start=? and stop=? and clone=? and logscore=?");
						args.add(sampleId);
						args.add(values[0]);
						args.add(Integer.valueOf(values[1]));
						args.add(Integer.valueOf(values[2]));
						args.add(Integer.valueOf(values[3]));
						args.add(Double.valueOf(values[4]));
						int result = jdbcTemplate.update(sb.toString(), args.toArray());
						return result == 1 ? true : false;
					}
				}
			}
			else if ("UPDATE_RECORD_STATUS".equalsIgnoreCase(fieldToBeUpdated))
			{
				
			}
			else if ("UPDATE_RECORD_STATE".equalsIgnoreCase(fieldToBeUpdated))
			{
				// Gives every interval of the sample the same state; true when at least one row
				// changed.
				int affectedCount = jdbcTemplate.update(VCF_CNV_SET_SAME_STATE_FOR_ALL_INTERVALS,new Object[]{updatedFieldValue,sampleId});
				return (affectedCount > 0) ? true : false;
			}
		}
		catch(Exception e){ e.printStackTrace(); return false;}
		return true;
	}	

	@Override
	public Object getEntityData(String id, String field,Map<Object, Object> queryfields) {
		try
		{
			if("SEARCH_VARIANTS".equalsIgnoreCase(field))
			{				
				// A null query, which happens when both cnv and loh are false, makes this branch
				// return null.
				String query = queryForSearchCNVs(queryfields);
				if(query != null)
				{
					List<Map<String, Object>> cnvResults = jdbcTemplate.queryForList(query);
					List<String> retval = new ArrayList<String>();
					// Each hit is flattened to sampleid,start,stop,type, e.g. "S1,1000,2000,LOH";
					// GET_ENTITY_BY_ID later splits these strings on commas to highlight matching
					// intervals.
					for (Map cnvRows : cnvResults) {
						StringBuilder sbpart = new StringBuilder();
						sbpart.append(cnvRows.get("sampleid"));
						sbpart.append("," + cnvRows.get("start"));
						sbpart.append("," + cnvRows.get("stop"));
						sbpart.append("," + cnvRows.get("type"));
						retval.add(sbpart.toString());
					}
					return retval;
				}
			}
			else if("GET_ADDED_VARIANTS_FOR_SAMPLE".equalsIgnoreCase(field))
			{
				// The parameter order must follow the count query's placeholders: sample id, chr,
				// start, stop, clone, logscore, state.
				Object[] params = new Object[] {
						id,
						queryfields.get("CHROM"),
						queryfields.get("POS"),
						queryfields.get("stop"),
						queryfields.get("clone"),
						queryfields.get("infoLOGRATIO"),
						queryfields.get("State")
				};
				Long result = jdbcTemplate.queryForObject(VCF_CNV_COUNT_OF_SAME_INTERVALS, params, Long.class);
				// count(*) always returns one row, so result is not null here.
				return result.longValue();
			}
			else if("GET_ENTITY_BY_ID".equalsIgnoreCase(field))
			{			
				Map<Object,Object> params = new HashMap<Object,Object>();
				params.put("sampleID", id);
				// Reuses the per-sample select, which returns an empty list on a database error,
				// so results is not null.
				List<VcfCnvEntry> results = (List<VcfCnvEntry>)getAllEntitiesColumnData("FOR_SAMPLE_ID", params);
				Boolean isSearchRequested = (Boolean)queryfields.get("IsSearchResultVCF");
				if(isSearchRequested != null && isSearchRequested)
				{
					// The search list is looked up under the SAMPLE_ID key of queryfields, which
					// is read separately from the id argument.
					Map<String,List<String>> searchVals = ((Map)queryfields.get("searchCNVVarientListForSampleId"));
					List<String> searchResults = searchVals.get(queryfields.get("SAMPLE_ID"));
					for(VcfCnvEntry entry : results)
					{
						for(String val : searchResults)
						{
							String values[] = val.split(",");
							// An interval is flagged when start, stop and type all match; e.g.
							// "S1,1000,2000,LOH" marks the interval from 1000 to 2000 of type LOH.
							if(values[1].equals(""+entry.getStart()) && values[2].equals(""+entry.getStop()) && values[3].equals(entry.getType()))
							{
								// The flag is added only to the in-memory geneinfo map of this
								// entry.
								entry.getGeneinfo().put("HighLight", true);
							}
						}
					}
				}
				// Writes one line per interval to FILE_PATH and returns that File; if there are no
				// intervals, no file is written and null is returned. An IOException is printed,
				// and null is returned.
				if (results.size() > 0) {
					File filePath = (File) queryfields.get("FILE_PATH");
					// AIO defaults to false when absent and picks the output form passed to
					// toString.
					Boolean isAio = (Boolean) queryfields.get("AIO");
					if (isAio == null) {
						isAio = false;
					}
					try (BufferedWriter bw = new BufferedWriter(new FileWriter(filePath))) {
						for (VcfCnvEntry entry : results) {
							bw.write(entry.toString(isAio) + "\n");
						}
						bw.flush();
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
					results.clear();
					return filePath;
				} else {
					return null;
				}
			}
		}
		catch(Exception e)
		{
			// Any other failure, such as a failed cast or parse, is printed and logged and then
			// falls through to return null.
			System.err.println(e);
			logger.error(e);
		}
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		if(entity != null && entity instanceof VcfCnvEntry)
		{
			VcfCnvEntry value = (VcfCnvEntry)entity;
			String query = "INSERT INTO vcf_cnv(sampleid,chr,start,stop,clone,logscore,type,copynumber,probecount,abersize,suppressed,notes,geneinfo,state, logdate) VALUES (?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
			Object[] params = new Object[] { value.getSampleid(), value.getChr(), value.getStart(), value.getStop(), value.getClone(),value.getLogscore(), 
											 value.getType(), value.getCopynumber(),value.getProbecount(),value.getAbersize(), value.isSuppressed(),value.getNotes(), 
											 getInfoJsonStringFromInfo(value),value.getState(),new Date() };
			
			// The SQL types line up one-to-one with params; geneinfo is bound as Types.OTHER, and
			// logdate is the current time bound as DATE.
			int[] types = new int[] { Types.CHAR, Types.CHAR, Types.BIGINT,Types.BIGINT, Types.INTEGER, Types.DOUBLE, Types.CHAR, Types.DOUBLE, Types.INTEGER, 
									  Types.DOUBLE, Types.BOOLEAN, Types.CHAR, Types.OTHER, Types.CHAR,Types.DATE };
			try 
			{
				jdbcTemplate.update(query, params, types);
			}
			catch(DuplicateKeyException e)
			{
				// A row whose key already exists is reported to stderr and skipped, and true is
				// still returned, as it is for null or non-VcfCnvEntry input.
				System.err.println(e);
			}
		}
		return true;
	}
	
	private String getInfoJsonStringFromInfo(VcfCnvEntry entry)
	{
		// Starting with "{ " means an empty map loses only the space and gives "{}"; otherwise the
		// trailing comma is dropped, e.g. {gene=ABC} becomes { "gene" : "ABC"}.
		StringBuilder sb = new StringBuilder("{ ");
		Gson gson = new Gson();
		Set<Entry<Object,Object>> infos = entry.getGeneinfo().entrySet();
		for(Entry<Object,Object> field : infos)
		{
			// Keys and values are written as JSON strings escaped by Gson, so quotes and
			// backslashes read back unchanged, e.g. 5'UTR stays 5'UTR.
			String value = gson.toJson(String.valueOf(field.getValue()));
			sb.append(gson.toJson(String.valueOf(field.getKey()))+ " : "+ value+","); 
		}
		return (sb.subSequence(0, sb.length()-1).toString()+"}");
	}
	
	private String queryForSearchCNVs(
			Map<Object, Object> queryfields) {
		StringBuilder sb = new StringBuilder(
				"select sampleid,start,stop,type,state from vcf_cnv where");
		Boolean isCnv = (Boolean) queryfields.get("cnv");
		Boolean isLoh = (Boolean) queryfields.get("loh");
		// A missing cnv or loh flag counts as true; with both true no type filter is added, and
		// with both false null is returned so no search runs.
		isCnv = (isCnv == null) ? Boolean.TRUE : isCnv;
		isLoh = (isLoh == null) ? Boolean.TRUE : isLoh;
		if (Boolean.TRUE.equals(isCnv) && Boolean.FALSE.equals(isLoh)) 
		{
			sb.append(" type!='LOH' and");
		 } 
		else if (Boolean.FALSE.equals(isCnv) && Boolean.TRUE.equals(isLoh)) 
		{
			sb.append(" type='LOH' and");
		} 
		else if (Boolean.FALSE.equals(isCnv) && Boolean.FALSE.equals(isLoh)) 
		{
			return null;
		}
		// Single quotes in the chromosome are doubled before it is placed inside the quoted
		// literal.
		sb.append(" chr='" + String.valueOf(queryfields.get("CHROM")).replace("'", "''") + "'");
		// IntervalStart and IntervalEnd must be numeric Strings, because they are cast to String
		// and parsed as longs.
		long IntervalStart = Long.parseLong((String) queryfields.get("IntervalStart"));
		long IntervalEnd = Long.parseLong((String) queryfields.get("IntervalEnd"));
		// An interval matches when its start or stop falls inside the range or it spans the whole
		// range; e.g. range 100-200 matches 50-150, 150-300 and 50-300 but not 10-90.
		String postion = "start between "+IntervalStart+" and "+IntervalEnd + " OR stop between "+IntervalStart+" and "+IntervalEnd + " OR "+"(start<="+IntervalStart+" and stop>="+ IntervalEnd+")";
		sb.append(" and ("+postion+")");
		Boolean isSearchVariantOnlyFromSignOff = (Boolean) queryfields.get("SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD");
		// Only samples whose job status is not Failed, Aborted, Waiting or Started are searched,
		// or only Signed Off jobs when SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD is true.
		String conditionColumn = "where status not in ('Failed','Aborted','Waiting','Started')";
		if (isSearchVariantOnlyFromSignOff != null && Boolean.TRUE.equals(isSearchVariantOnlyFromSignOff))
			conditionColumn = "where status='Signed Off'";

		// A sample qualifies when its id equals such a job id or equals the SAMPLE_ID property of
		// such a job.
		String allowedSampleIds = "select job_id from job_summary_table "+conditionColumn+" UNION ALL (select value from job_properties where key=\'SAMPLE_ID\' and job_id in (select job_id from job_summary_table "+conditionColumn+"))";
		sb.append(" and " + "( sampleid in (" + allowedSampleIds + "))");
		Boolean isSuppressed = (Boolean) queryfields.get("suppressed");
		// Suppressed intervals are left out only when suppressed is explicitly false; null or true
		// keeps them.
		if(isSuppressed != null && Boolean.FALSE.equals(isSuppressed))
			sb.append(" and suppressed=false"); 
		logger.debug("Search CNV Query: "+sb.toString());
		return sb.toString();
	}
}
