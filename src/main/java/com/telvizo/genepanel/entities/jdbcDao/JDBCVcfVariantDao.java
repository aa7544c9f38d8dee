/*
 * Stores, reads, deletes and searches variant rows in the vcf_variant table through the inherited
 * jdbcTemplate, with rows keyed by sample ID, chromosome, position, reference and alternate
 * allele. Most public methods override the base DAO contract, and several of them dispatch on a
 * string key to pick a query. getRowMapper turns rows into VcfVariantEntry objects by column
 * position, and it reads the info column back with Gson from the JSON text that
 * getInfoJsonStringFromInfo writes. SEARCH_VARIANTS returns "sampleid,pos,ref,alt,isindel" strings
 * built from the SQL made by queryForSearchVariants. GET_ENTITY_BY_ID splits such strings to mark
 * matching entries of a sample before writing them to a VCF file.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.VcfVariantEntry;
import com.telvizo.genepanel.util.comparator.VCFVariantEntryComparator;
import com.telvizo.genepanel.utility.WriteVCFFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameterValue;

public class JDBCVcfVariantDao extends AbstractJdbcGPREntityDao{
	
	protected static final Logger logger = Logger.getLogger(JDBCVcfVariantDao.class.getName());

	/**
	 * Used by getAllEntities; the SQL order is the order of the returned list.
	 */
	private final static String  SELECT_FROM_VCF_VARIANT_ORDER_BY_SAMPLEID_CHR_POS_REF_ALT = "select * from vcf_variant order by sampleid,chr,pos,ref,alt";

	private final static String  SELECT_FROM_VCF_VARIANT_WHERE_SAMPLEID_ORDER_BY_CHR_POS_REF_ALT = "SELECT * from vcf_variant where sampleid=? order by chr,pos,ref,alt";

	private static final String DELETE_FROM_VCF_VARIANT_WHERE_SAMPLEID_AND_CHR_AND_POS_AND_REF_AND_ALT =  "DELETE FROM vcf_variant WHERE sampleid=? and chr=? and pos=? and ref=? and alt=?";

	/**
	 * Counts only rows that are not suppressed and whose state equals the last argument, which
	 * GET_ADDED_VARIANTS_FOR_SAMPLE sets to "Added".
	 */
	private static final String VCF_VARIANT_COUNT_OF_SAME_VARIANTS = "select count(*) from vcf_variant where sampleid=? and chr=? and pos=? and ref=? and alt=? and state=? and suppressed=false";

	/**
	 * "info #>> '{IsKnownVariant}'" reads that field of the JSON info column as text, so it is
	 * compared with a string argument such as "2" rather than a number.
	 */
	private static final String VCF_VARIANT_COUNT_OF_MOVED_VARIANTS = "select count(*) from vcf_variant where sampleid=? and chr=? and pos=? and ref=? and alt=? and info #>> '{IsKnownVariant}'=?";

	/**
	 * Changes the state of every row of one sample at once; used by UPDATE_RECORD_STATE.
	 */
	private static final String VCF_VARIANT_SET_SAME_STATE_FOR_ALL_VARIANTS = "update vcf_variant set state=? where sampleid=?";

	private static final String VCF_VARIANT_DELETE_ALL_VARIANTS_FOR_ID = "delete from vcf_variant where sampleid=?";

	/**
	 * Dispatches on stringKey, ignoring case. It returns true for an unknown key and for a null
	 * object, and false after any caught exception and from an update that changed no row or the
	 * wrong number of rows.
	 */
	@Override
	public boolean updateEntityData(String key, String stringKey, Object object, Map<Object, Object> paramMap) {		
		try {
			if(stringKey.equalsIgnoreCase("UPDATE_CUSTOM_VCF_ENTRY")){
				if(object!=null) {
					// object is "chromosome,position" without the "chr" prefix, e.g. "7,1234"
					// gives chr "chr7" and pos 1234. A non-numeric position throws and ends in the
					// catch below, which returns false.
					String [] values = object.toString().split(",");
					String chr = "chr"+values[0];
					int pos = Integer.valueOf(values[1]);

					// Only the paramMap entries that are present go into the SET clause, each
					// adding "column=?," or an inline value; the trailing comma is cut below.
					StringBuilder stringBuilder = new StringBuilder("update vcf_variant set ");					
					List<Object> args = new ArrayList<Object>();
					String interpretation =  (String) paramMap.get("INTERPRETATION");
					if(interpretation!=null) {
						stringBuilder.append("interpretation=?,");
						args.add(interpretation);
					}

					Object suppressed =  paramMap.get("Suppress");
					if(suppressed!=null) {
						// The value is passed through Boolean.parseBoolean on its text, so
						// anything other than "true" in any case becomes false. It is written into
						// the SQL inline rather than bound.
						stringBuilder.append("suppressed="+Boolean.parseBoolean(""+suppressed)+",");
					}

					Object notes =  paramMap.get("Notes");
					if(notes!=null) {
						stringBuilder.append("notes=?,");
						args.add(notes.toString());
					}

					Object Category=  paramMap.get("Category");
					if(Category!=null) {
						stringBuilder.append("category=?,");
						args.add(Category.toString());
					}

					Map<Object, Object> info =  (Map<Object, Object>) paramMap.get("info");
					if(info!=null) {
						stringBuilder.append("info=?,");
						// Types.OTHER leaves the column type to the database instead of sending a
						// character type.
						args.add(new SqlParameterValue(Types.OTHER, getInfoJsonStringFromInfo(info)));
					}

					// No settable entry was given, so no statement is run.
					if(stringBuilder.toString().endsWith("set ")){
						return false;
					}
					// Cuts the trailing comma. With interpretation and notes set and object
					// "7,1234", the SQL becomes "update vcf_variant set interpretation=?,notes=?
					// where sampleid=? and chr=? and pos=1234", with args interpretation, notes,
					// key, "chr7".
					stringBuilder.replace(0, stringBuilder.length(),stringBuilder.substring(0, stringBuilder.length()-1));
					stringBuilder.append(" where sampleid=? and chr=? and pos="+pos);
					args.add(key);
					args.add(chr);
					// The row count is compared only after the statement has run, so a match on
					// several rows updates them all and still returns false.
					return jdbcTemplate.update(stringBuilder.toString(), args.toArray())==1;
				} else {
					return true;
				}
			} else if(stringKey.equalsIgnoreCase("UPDATE_RECORD_STATUS")) {
				// Runs no SQL and reports success.
				return true;
			} else if(stringKey.equalsIgnoreCase("UPDATE_RECORD_STATE")) {
				// object is the new state and key the sample ID; true when at least one row
				// changed.
				return jdbcTemplate.update(VCF_VARIANT_SET_SAME_STATE_FOR_ALL_VARIANTS,new Object[]{object,key})>0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void deleteEntityData(String key, String stringKey, Map<Object, Object> paramMap) {		
	}	

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> paramMap) {
		if(paramMap!=null) {			
			// The map keys are case-sensitive ("sampleID", "chr", "POS", "REF", "ALT").
			// String.valueOf turns an absent entry into the text "null", which is then used as the
			// match value. An absent or non-numeric POS throws NumberFormatException from
			// Integer.valueOf, so nothing is deleted.
			String sampleId = String.valueOf(paramMap.get("sampleID")) ;
			String chr = String.valueOf(paramMap.get("chr"));
			Integer pos=Integer.valueOf(""+paramMap.get("POS"));
			String ref = String.valueOf(paramMap.get("REF"));
			String alt = String.valueOf(paramMap.get("ALT"));			
			if(sampleId!=null && chr!=null && pos!=null && ref!=null && alt!=null) {		
				Object[] args = new Object[] {sampleId,chr,pos,ref,alt};
				// Deletes every row of that sample with that exact variant; the row count is not
				// checked.
				jdbcTemplate.update(DELETE_FROM_VCF_VARIANT_WHERE_SAMPLEID_AND_CHR_AND_POS_AND_REF_AND_ALT, args);
			}
		}
	}

	@Override
	public void deleteEntityByID(String key) {
		// The sample and the keys derived from it, "<key>_TRANSLOCATION" and "<key>_<site>", but not
		// other samples sharing the prefix: key "S1" leaves "S10". \, % and _ in the key match themselves.
		jdbcTemplate.update("delete from vcf_variant where sampleid=? or sampleid like ?", key, key.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")+"\\_%");		
	}

	@Override
	public Object getEntityByID(String key) {
		return null;
	}

	@Override
	public Object getAllEntities() {
		List<VcfVariantEntry> vcfVariantEntries=null;
		try {
			// A DataAccessException gives an empty list, so callers see a failed query the same
			// way as an empty table.
			vcfVariantEntries = jdbcTemplate.query(SELECT_FROM_VCF_VARIANT_ORDER_BY_SAMPLEID_CHR_POS_REF_ALT, getRowMapper());
		} catch (DataAccessException e) {
			vcfVariantEntries = new ArrayList<VcfVariantEntry>();
		}
		return vcfVariantEntries;
	}

	@Override
	public Object getAllEntitiesColumnData(String key, Map<Object, Object> paramMap) {
		List<VcfVariantEntry> vcfVariantEntries =null;
		// Any other key returns null rather than an empty list.
		if(key.equalsIgnoreCase("FOR_SAMPLE_ID")) {
			try {
				vcfVariantEntries = jdbcTemplate.query(SELECT_FROM_VCF_VARIANT_WHERE_SAMPLEID_ORDER_BY_CHR_POS_REF_ALT,  new Object[] { paramMap.get("sampleID")}, getRowMapper());
				// The rows are sorted again in memory, so the comparator's order, not the SQL
				// order, is what callers get.
				Collections.sort(vcfVariantEntries, new VCFVariantEntryComparator());
			} catch (DataAccessException e) {
				vcfVariantEntries = new ArrayList<VcfVariantEntry>();
			}
		}
		return vcfVariantEntries;
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> paramMap) {
		return null;
	}
	

	@Override
	public Object getEntityData(String key, String stringKey, Map<Object, Object> paramMap) {
		try {			
			// When queryForSearchVariants returns null (neither SNPs nor indels wanted), this
			// branch falls through to the final return null.
			if("SEARCH_VARIANTS".equalsIgnoreCase(stringKey)) {
				List<Object> queryArgs = new ArrayList<Object>();
				String query=queryForSearchVariants(paramMap, queryArgs);
				if(query !=null) {				
					List<Map<String, Object>> resultList = jdbcTemplate.queryForList(query, queryArgs.toArray());				
					List<String> listItems = new ArrayList<String>();
					// Each row becomes "sampleid,pos,ref,alt,isindel", e.g. "S1,1234,A,G,false".
					// GET_ENTITY_BY_ID splits these strings and reads fields 1 to 4.
					for(Map<String,Object> rs:resultList) {					
						StringBuilder strBuilder= new StringBuilder();
						strBuilder.append(rs.get("sampleid"));
						strBuilder.append(","+rs.get("pos"));
						strBuilder.append(","+rs.get("ref"));
						String alt = rs.get("alt").toString();
						// A multi-allele alt such as "G,T" keeps only "G", so each item has
						// exactly five comma-separated fields.
						if(alt!=null && alt.contains(",")){
							alt = alt.split(",")[0];
						}
						strBuilder.append(","+alt);
						strBuilder.append(","+rs.get("isindel"));
						listItems.add(strBuilder.toString());							
					}	
				    return listItems;
				}
			} else if("GET_ADDED_VARIANTS_FOR_SAMPLE".equalsIgnoreCase(stringKey)) {
				// key is the sample ID and the variant comes from paramMap CHROM, POS, REF and
				// ALT. The result is a Long count.
				Object[] args = new Object[] {key,paramMap.get("CHROM"),paramMap.get("POS"),paramMap.get("REF"),paramMap.get("ALT"),"Added"};
				return jdbcTemplate.queryForObject(VCF_VARIANT_COUNT_OF_SAME_VARIANTS, args, Long.class);
			} else if("GET_MOVED_VARIANTS_FOR_SAMPLE".equalsIgnoreCase(stringKey)) {
				// Unlike the added count, this count includes suppressed rows.
				Object[] args = new Object[]{key,paramMap.get("CHROM"),paramMap.get("POS"),paramMap.get("REF"),paramMap.get("ALT"),"2"};
				return jdbcTemplate.queryForObject(VCF_VARIANT_COUNT_OF_MOVED_VARIANTS, args, Long.class);
			} else if("OLD_WAY_GET_ENTITY_BY_ID".equalsIgnoreCase(stringKey)) {
				// Appends one line per entry, using entry.toString with the sampleName list, and
				// returns the file. It returns null when the sample has no rows or the write
				// fails.
				Map<Object, Object> param = new HashMap<Object, Object>();
				param.put("sampleID", key);
				List<VcfVariantEntry> vcfVariantEntries= (List<VcfVariantEntry>) getAllEntitiesColumnData("FOR_SAMPLE_ID",param);				
				if(vcfVariantEntries.size()>0){
					File filePath=(File)paramMap.get("FILE_PATH");		
					BufferedWriter bw=null;
					try {
						// Opened in append mode, so earlier content of the file is kept. An
						// IOException is printed and null is returned.
						bw =new BufferedWriter(new FileWriter(filePath,true));
						for(VcfVariantEntry entry : vcfVariantEntries){
							bw.write(entry.toString((List<String>) paramMap.get("sampleName"))+"\n");
						}
						bw.flush();
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}finally{
						if(bw!=null){
							// An IOException from close is outside the inner catch, so it reaches
							// the outer handler, which logs it and returns null.
							bw.close();
						}
					}
					vcfVariantEntries.clear();
					return filePath;
				} else {
					return null;
				}
			} else if("GET_ENTITY_BY_ID".equalsIgnoreCase(stringKey)) {				
				// Returns filePath even when the sample has no rows and generateFile is not
				// called.
				File filePath=(File)paramMap.get("FILE_PATH");
				List<String> sampleNames=(List<String>)paramMap.get("sampleName");
				WriteVCFFile writeVcf = new WriteVCFFile(sampleNames);
				// A missing flag counts as false, so nothing is highlighted.
				Boolean isSearchVariantVCF = (Boolean) paramMap.get("IsSearchResultVCF");
				Map<Object, Object> param = new HashMap<Object, Object>();
				param.put("sampleID", key);
				List<VcfVariantEntry> vcfVariantEntries= (List<VcfVariantEntry>) getAllEntitiesColumnData("FOR_SAMPLE_ID",param);
				BitSet highlightSet = new BitSet();
				if(isSearchVariantVCF!=null && isSearchVariantVCF) {					
					Map<String,List<String>> searchVarientListForSampleId =(Map<String, List<String>>) paramMap.get("searchVarientListForSampleId");										
					// The search list is looked up by paramMap SAMPLE_ID, not by key. If that
					// entry is absent, the loop throws NullPointerException, which the outer catch
					// logs, and the method returns null.
					List<String> searchSetForSampleID =searchVarientListForSampleId.get(paramMap.get("SAMPLE_ID"));

					for(VcfVariantEntry entry : vcfVariantEntries) {
						for(String strSearchResult :searchSetForSampleID) {
							// Field 0, the sample ID, is not compared because the list already
							// belongs to one sample.
							String[] splitItems =strSearchResult.split(",");
						
							String alt = entry.getAlt().toString();
							// A multi-allele entry is compared by its first alt only, the same way
							// SEARCH_VARIANTS built the string. continue skips the full-alt
							// comparison below. For example, entry alt "G,T" matches
							// "S1,1234,A,G,false".
							if(alt!=null && alt.contains(",") ){
								String firstAlt = alt.split(",")[0];
								if(splitItems[1].equals(""+entry.getPos()) && splitItems[2].equals(entry.getRef()) 
										&& splitItems[3].equals(firstAlt) && splitItems[4].equals(""+entry.isIsindel()) ) {
									// The list position is set in highlightSet, and the same entry
									// also gets HIGHLIGHT in its info map, so WriteVCFFile
									// receives both marks.
									int index = vcfVariantEntries.indexOf(entry);
									
									vcfVariantEntries.get(index).getInfo().put(WriteVCFFile.HIGHLIGHT, true);
									highlightSet.set(index);
								}
								continue;
							}
							if(splitItems[1].equals(""+entry.getPos()) && splitItems[2].equals(entry.getRef()) 
									&&  splitItems[3].equals(entry.getAlt()) && splitItems[4].equals(""+entry.isIsindel()) ) {
								int index = vcfVariantEntries.indexOf(entry);
								
								vcfVariantEntries.get(index).getInfo().put(WriteVCFFile.HIGHLIGHT, true);
								highlightSet.set(index);
							}
						}										
					}		
				}
				if(vcfVariantEntries.size()>0) {						
					// generateFile is only called with a non-empty list.
					writeVcf.generateFile(vcfVariantEntries, filePath, highlightSet);	
				}
				vcfVariantEntries.clear();
				return filePath;
			} 
		} catch (Exception e) {
			System.err.println(e);
			logger.error(e);
		}
		return null;
	}	

	@Override
	public boolean saveEntity(AbstractGPREntity gprEntity) {
		// A null or any other entity type returns false without touching the database.
		if(gprEntity!=null && (Object) gprEntity instanceof VcfVariantEntry ) {
			VcfVariantEntry vcfVariantEntry = (VcfVariantEntry) (Object) gprEntity;
			Object[] args = new Object[] {vcfVariantEntry.getSampleid(),vcfVariantEntry.getChr(),vcfVariantEntry.getPos(),
					vcfVariantEntry.getRef(),vcfVariantEntry.getAlt(),vcfVariantEntry.isIsindel(), 
					vcfVariantEntry.getRsid(),vcfVariantEntry.getCategory(),vcfVariantEntry.isSuppressed(),
					vcfVariantEntry.getTranscripts(),vcfVariantEntry.getNotes(),vcfVariantEntry.getInterpretation(),
					getInfoJsonStringFromInfo(vcfVariantEntry),vcfVariantEntry.getState(), new Date()	};

			StringBuilder sql = new StringBuilder("INSERT INTO vcf_variant(");	    
			sql.append("sampleid,chr,pos,ref,alt,isindel,rsid,category,suppressed,transcripts,notes,interpretation,info,state, logdate) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)");

			// The column list, args and types must stay parallel: 15 entries each, in the same
			// order. Types.OTHER lets the database convert the info JSON text to its column type.
			int[] types = new int[] {Types.CHAR,Types.CHAR,Types.BIGINT,Types.CHAR,Types.CHAR,Types.BOOLEAN,
					Types.CHAR,Types.CHAR,Types.BOOLEAN,Types.CHAR,Types.CHAR,Types.CHAR,Types.OTHER,Types.CHAR,Types.DATE	};
			
			try {			
				return  jdbcTemplate.update(sql.toString(), args, types) > 0;
			} catch (DuplicateKeyException e) {
				System.err.println(e);		
			}
		}
		return false;
	}
	
	private String getInfoJsonStringFromInfo(VcfVariantEntry vcfVariantEntry) {
		return getInfoJsonStringFromInfo(vcfVariantEntry.getInfo());
	}

	/**
	 * Every value goes through String.valueOf, so numbers, booleans and nested maps are stored as
	 * JSON strings. For example, a map with DP=10 gives { "DP" : "10"}, and an empty map gives
	 * "{}". Entries follow the map's iteration order.
	 */
	private String getInfoJsonStringFromInfo(Map<Object, Object> info) {
		
		StringBuilder infoStr = new StringBuilder("{ ");
		Gson gson = new Gson();
		  for (Map.Entry<Object, Object> entry : info.entrySet()) { 
			  String value = String.valueOf(entry.getValue());
			  // Keys and values are written as JSON strings escaped by Gson, so quotes,
			  // backslashes and newlines read back unchanged.
			  infoStr.append(gson.toJson(String.valueOf(entry.getKey()))+" : "+gson.toJson(value)+",");
		  }
		  // drops the trailing comma, or the blank after "{" when the map is empty
		  return infoStr.subSequence(0, infoStr.length() - 1).toString()+"}";
	}

	/**
	 * Columns are read by position, so this relies on the table's column order matching the insert
	 * list; logdate is not read. An exception is logged and thrown on, so the query fails as a whole
	 * instead of leaving a null element in the list.
	 */
	private RowMapper<VcfVariantEntry> getRowMapper() {
		return new RowMapper<VcfVariantEntry>() {
			@Override
			public VcfVariantEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
				try {
					int index=1;
					VcfVariantEntry vcfVariantEntry = new VcfVariantEntry();
					vcfVariantEntry.setSampleid(rs.getString(index++));
					vcfVariantEntry.setChr(rs.getString(index++));
					vcfVariantEntry.setPos(rs.getInt(index++));
					vcfVariantEntry.setRef(rs.getString(index++));
					vcfVariantEntry.setAlt(rs.getString(index++));
					vcfVariantEntry.setIsindel(rs.getBoolean(index++));
					vcfVariantEntry.setRsid(rs.getString(index++));
					vcfVariantEntry.setCategory(rs.getString(index++));
					vcfVariantEntry.setSuppressed(rs.getBoolean(index++));
					vcfVariantEntry.setTranscripts(rs.getString(index++));
					vcfVariantEntry.setNotes(rs.getString(index++));
					vcfVariantEntry.setInterpretation(rs.getString(index++));
					// A NULL info column becomes the text "null", which Gson reads as a null map.
					// Values saved by getInfoJsonStringFromInfo come back as String, so 10 returns
					// as "10".
					Object object = rs.getObject(index++);					
					vcfVariantEntry.setInfo(new Gson().fromJson(String.valueOf(object), new TypeToken<HashMap<Object, Object>>() {}.getType()));
					vcfVariantEntry.setState(rs.getString(index++));					
					return vcfVariantEntry;					
				} catch (Exception e) {
					logger.error(e);
					throw e;
				}
			}
		};
	}	
	
	/**
	 * Builds SQL text and appends the bind values to queryArgs in placeholder order: CHROM first,
	 * then any category values. A null result means neither SNPs nor indels were requested.
	 */
	private String queryForSearchVariants(Map<Object, Object> reqParam, List<Object> queryArgs) {		
		StringBuilder strBuffer = new StringBuilder("select sampleid,pos,ref,alt,isindel,category,state from vcf_variant where");
		Boolean selectSNP = (Boolean) reqParam.get("snp");
		Boolean selectINDEL = (Boolean) reqParam.get("indel");
		
		// A missing flag counts as true, so with both flags absent or true no isindel filter is
		// added.
		if(selectSNP==null) {
			selectSNP = Boolean.TRUE;
		}
		if(selectINDEL==null) {
			selectINDEL = Boolean.TRUE;
		}
		
		if(Boolean.TRUE.equals(selectSNP) && Boolean.FALSE.equals(selectINDEL)) {
			strBuffer.append(" isindel=false and");
		} else if(Boolean.FALSE.equals(selectSNP) && Boolean.TRUE.equals(selectINDEL)) {
			strBuffer.append(" isindel=true and");
		} else if(Boolean.FALSE.equals(selectSNP) && Boolean.FALSE.equals(selectINDEL)) {
			return null;
		} 
		
		strBuffer.append(" chr=?");
		queryArgs.add(String.valueOf(reqParam.get("CHROM")));
		// The interval is open at the start and closed at the end. IntervalStart "1000" and
		// IntervalEnd "2000" match positions 1001 to 2000. Both must be String values that parse
		// as long, or the cast or parse throws. They are inlined, not bound.
		strBuffer.append(" and pos>"+Long.parseLong((String) reqParam.get("IntervalStart")));
		strBuffer.append(" and pos<="+Long.parseLong((String) reqParam.get("IntervalEnd")));
		// By default, jobs with the listed statuses are left out.
		// SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD true keeps only 'Signed Off' jobs.
		String filterOnStatus="where status not in ('Failed','Aborted','Waiting','Started')";
		Boolean searchSOR = (Boolean) reqParam.get("SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD");
		if(searchSOR!=null && Boolean.TRUE.equals(searchSOR)) {			
			filterOnStatus="where status='Signed Off'";
		} 
		// Allowed sample IDs are the union of job IDs passing the status filter, the SAMPLE_ID
		// property values of those jobs, and sample_master IDs whose four input columns are all
		// null.
		String sampleIDselect="select job_id from job_summary_table "+filterOnStatus+" UNION ALL (select value from job_properties where key='SAMPLE_ID' and job_id in (select job_id from job_summary_table "+filterOnStatus+")) UNION ALL select sample_id from sample_master where inputfilename is null and rg_libinfo is null and rg_platform is null and rg_platform_unit is null";			
		strBuffer.append(" and ( sampleid in ("+sampleIDselect+"))");
		
		Boolean suppressed = (Boolean) reqParam.get("suppressed");
		// Only an explicit false drops suppressed rows; null or true keeps them.
		if(suppressed!=null && Boolean.FALSE.equals(suppressed)) {
			strBuffer.append(" and suppressed=false");
		}
		
		Boolean excludeCategoryCriteria = (Boolean) reqParam.get("excludeCategoryCriteria");
		// Applied only when excludeCategoryCriteria is explicitly false. noCategory defaults to
		// true. E.g. allCategory "A, B" gives "coalesce(category,'') in (?,?,NULL,'')" with args "A" and "B";
		// coalesce lets a NULL category count as no category.
		if(excludeCategoryCriteria!=null && Boolean.FALSE.equals(excludeCategoryCriteria)) {
			Boolean noCategory = (Boolean) reqParam.get("noCategory");
			if(noCategory==null){
				noCategory=true;
			}
			String allCategory = (String) reqParam.get("allCategory");
			if(allCategory!=null && !allCategory.isEmpty()) {
				strBuffer.append(" and coalesce(category,'') in (");
				String[] allCategoryItems = allCategory.split(",");
				for(int count=0;count<allCategoryItems.length;count++) {
					strBuffer.append("?");
					queryArgs.add(allCategoryItems[count].trim());
					if(count<allCategoryItems.length-1) {
						strBuffer.append(",");
					}
				}			
				if(noCategory) {
					strBuffer.append(",NULL,'')");
				} else {
					strBuffer.append(")");
				}
			} else if(noCategory) {
				strBuffer.append(" and coalesce(category,'') in (NULL,'')");
			}
		}
		// Logs the SQL with its placeholders only; queryArgs are not logged.
		logger.debug("Search Variant Query: "+strBuffer.toString());
		return strBuffer.toString();
	} 
}
