/*
 * Loads rows of a parsed track file into the track_entry table and deletes them by track ID; the
 * other operations do no database work and return null or false. With INSERT_TRACK_IN_PG_DB,
 * updateEntityData reads the file through TSVParser using the HEADER list from the parameter map.
 * It turns each row into a JSON object and writes one track_entry row per interval.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.TrackEntry;
import com.telvizo.genepanel.utility.tsvparser.TSVParser;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.springframework.dao.DuplicateKeyException;

/*The class has been written for appending data in pg
 */
public class JDBCTrackPgDAO extends AbstractJdbcGPREntityDao{
	
	private static Logger objLogger = Logger.getLogger(JDBCTrackPgDAO.class.getName());
	
	@Override
	public Object getEntityByID(String anEntityID) {
		return null;
	}
 
	@Override
	public Object getAllEntities() {
		return null;
	}

	@Override
	public void deleteEntityByID(String anEntityID) {
		
	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> inMap) {
		// Removes every interval stored for the map's TRACK_ID; nothing happens when the map or
		// the ID is null.
		if (inMap != null) {	
			Object inputArg = inMap.get("TRACK_ID");			
			if (inputArg != null) {				
				String trackid = String.valueOf(inputArg);
				this.jdbcTemplate.update("DELETE FROM track_entry WHERE trackid=?",
						new Object[] {trackid});				
			}
		}	
		
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> aMapWithColumnNAndValue) {
		return null;
	}

	@Override
	public Object getEntityData(String anEntityID, String aEntityColumn, Map<Object, Object> aMapWithParamName) {
		return null;
	}

	@Override
	public Object getAllEntitiesColumnData(String anEntityColumn, Map<Object, Object> aMapWithParamName) {
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity aEntity) {
		return false;
	}

	@Override
	public boolean updateEntityData(String anEntityID, String anEntityColumn, Object anObject,
			Map<Object, Object> aMapWithParamName) {
		
		
		boolean retval = true;
	
		if (anEntityColumn.equalsIgnoreCase("INSERT_TRACK_IN_PG_DB")) {		
			List<String> headerList = (ArrayList<String>) aMapWithParamName.get("HEADER");			
			
			//track file store in database		
			TSVParser tsvParser = new TSVParser(anObject.toString(), false,(ArrayList<String>) headerList,aMapWithParamName, 
	                true, true);			    
			
		    while (tsvParser.hasNext()) { 
		    	String str = tsvParser.next();	
		    	JSONObject jso = JSONObject.fromObject(str);
		    	System.out.println("In JDBCTrackPgDao jso before ");
		    	System.out.println(jso);
		    	// chrom, chromStart and chromEnd are removed from the JSON so that only the
		    	// remaining columns go into otherdetails. Rows without chrom, or whose chrom
		    	// starts with "#", are skipped.
		    	Object chr = jso.remove("chrom");	    	
		    	if(chr!=null && !String.valueOf(chr).startsWith("#")) {		    			
		    		Object chromStart  = jso.remove("chromStart");		    		
		    		Object chromEnd    = jso.remove("chromEnd");		    		
		    		System.out.println("In JDBCTrackPgDao jso after ");
			    	System.out.println(jso);
		    		TrackEntry trackEntry = new TrackEntry();		    		
		    		trackEntry.setTrackid(String.valueOf(anEntityID));
		    		trackEntry.setChr(String.valueOf(chr));
		    		// A non-numeric start or end throws NumberFormatException, which ends the loop
		    		// with the rows already inserted left in place.
		    		trackEntry.setStart(Integer.parseInt(String.valueOf(chromStart)));
		    		trackEntry.setStop(Integer.parseInt(String.valueOf(chromEnd)));
		    		trackEntry.setOtherdetails(jso);	    		
					Object[] params = new Object[] {trackEntry.getTrackid(),trackEntry.getChr(),trackEntry.getStart(),trackEntry.getStop(),trackEntry.getOtherdetails()};
		    		String sql = "INSERT INTO track_entry"+ 
		    				"(trackid,chr,start,stop,otherdetails ) VALUES (?, ?, ?, ?, ?)";
					// otherdetails is bound as Types.OTHER, which leaves the conversion of the
					// JSON value to the database column type.
					int[] types = new int[] {Types.CHAR,Types.CHAR,Types.BIGINT,Types.BIGINT, Types.OTHER }; 					
					// A row whose key already exists is printed to stderr and skipped, so the
					// import continues past duplicates.
					try {
						int result = this.jdbcTemplate.update(sql, params, types);
						if (result > 0) {
							
						}	
					}catch (DuplicateKeyException e) {
						System.err.println(e);					
					}	    		
		    	}	    	
		    }
		}		
		// Always true, even when rows were skipped as duplicates or comments.
		return retval;
	}
}
