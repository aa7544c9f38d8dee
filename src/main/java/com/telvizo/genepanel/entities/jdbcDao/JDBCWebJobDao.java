/*
 * Collects job sample entries in an in-memory Properties and writes them to job.properties in the
 * job folder. setJobFolderPath, or setJobProperties together with setPropertyFile, must run before
 * updateEntityData so that the Properties and the path exist. Every other method returns null or
 * false or does nothing.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class JDBCWebJobDao implements  IGPREntityDao{

	private String jobFolderPath;

	private String propertyFile;

	private Properties jobProperties;

	public Properties getJobProperties() {
		return jobProperties;
	}
	public void setJobProperties(Properties jobProperties) {
		this.jobProperties = jobProperties;
	}

	public String getPropertyFile() {
		return propertyFile;
	}

	public void setPropertyFile(String propertyFile) {
		this.propertyFile = propertyFile;
	}

	public String getJobFolderPath() {
		return jobFolderPath;
	}

	public void setJobFolderPath(String jobFolderPath) {
		this.jobFolderPath = jobFolderPath;
		// The path is joined with "/" and replaces any value set through setPropertyFile. A
		// Properties set earlier, or a later one passed to setJobProperties, is kept.
		propertyFile = this.jobFolderPath+"/job.properties";
		if(jobProperties==null)
			jobProperties = new Properties();
	}

	@Override
	public Object getEntityByID(String key) {
		return null;
	}

	@Override
	public Object getAllEntities() {
		return null;
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> paramMap) {
		return null;
	}
	
	@Override
	public Object getEntityData(String key, String stringKey, Map<Object, Object> paramMap) {
		return null;
	}

	@Override
	public Object getAllEntitiesColumnData(String key, Map<Object, Object> paramMap) {
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity gprEntity) {
		return false;
	}

	@Override
	public boolean updateEntityData(String key, String stringKey, Object object, Map<Object, Object> paramMap) {
		if(object != null){
			Object[] arrayOfObject = (Object[])object; 
			// Stores element 2 plus "SAVED_IN_DB" as key and element 0 as value, in memory only.
			if(stringKey.equals("UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE")){
				jobProperties.put(arrayOfObject[2].toString()+"SAVED_IN_DB", arrayOfObject[0].toString());
			}
			else if(stringKey.equals("INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE") && arrayOfObject[1].equals("SAVED_IN_DB") ){
				jobProperties.put(arrayOfObject[0].toString()+"SAVED_IN_DB", arrayOfObject[2].toString());
				try (FileOutputStream out = new FileOutputStream(propertyFile)) {
					jobProperties.store(out, "No comments");
				}
				catch(IOException ioe){
					System.err.println("Error while Writing design property file");
					ioe.printStackTrace();
				}
			}
			else if(stringKey.equals("INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE")) {
				jobProperties.put(arrayOfObject[1].toString(), arrayOfObject[2].toString());
			}
			// Returns false in every case, so callers cannot detect success.
			return false;
		}
		else {
			return false;			
		}
	}

	@Override
	public void deleteEntityByID(String key) {		
	}

	@Override
	public void deleteEntityByColumnValue(Map<Object, Object> paramMap) {
	}

	@Override
	public void deleteEntityData(String key, String stringKey, Map<Object, Object> paramMap) {
	}

	@Override
	public boolean checkConnection() {
		return false;
	}

}
