/*
 * Collects design key/value pairs in an in-memory Properties and writes them all to
 * designProperty.properties in the design folder once a DESIGN_STATUS update carries "Import
 * Successful" or "Failed". setDesignFolderPath must be called before updateEntityData, because it
 * creates the Properties and sets the file path. The read, save, delete and connection methods do
 * no work beyond console output and return null, false or nothing.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class JDBCWebDesignDao implements IGPREntityDao{

	private String designFolderPath;

	private String propertyFile;

	private Properties designProperties;

	public String getDesignFolderPath() {
		return designFolderPath;
	}

	public String getPropertyFile() {
		return propertyFile;
	}

	public void setPropertyFile(String propertyFile) {
		this.propertyFile = propertyFile;
	}

	public void setDesignFolderPath(String designFolderPath) {
		this.designFolderPath = designFolderPath;
		// Replaces any path given earlier through setPropertyFile. The Properties is created only
		// once, so calling this again keeps the collected entries.
		propertyFile = new File(this.designFolderPath, "designProperty.properties").getAbsolutePath();
		if(designProperties==null){
			designProperties = new Properties();
		}
	}	

	@Override
	public Object getEntityByID(String key) {
		System.out.println("in get entity by id");
		return null;
	}

	@Override
	public Object getAllEntities() {
		System.out.println("in get entity by id");
		return null;
	}

	@Override
	public Object getEntityByColumn(Map<Object, Object> paramMap) {
		System.out.println("in get entity by id");
		return null;
	}

	@Override
	public Object getEntityData(String key, String stringKey, Map<Object, Object> paramMap) {
		System.out.println("in get entity by id");
		// IS_DOWNLOAD_COMPLETED always reports false; every other key gives null.
		if(stringKey.equals("IS_DOWNLOAD_COMPLETED")){
			return false;
		}
		return null;
	}

	@Override
	public Object getAllEntitiesColumnData(String key, Map<Object, Object> paramMap) {
		System.out.println("in get entity by id");
		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity gprEntity) {
		System.out.println("in get entity by id");
		return false;
	}

	@Override
	public boolean updateEntityData(String key, String stringKey, Object object, Map<Object, Object> paramMap) {
		if(object != null){
			// object must be an Object[]. INSERT_INTO_GPR_DESIGN_DETAILS stores element 1 as key
			// and element 2 as value. Any other key stores element 1 mapped to element 0, e.g.
			// {"Failed","DESIGN_STATUS"} stores DESIGN_STATUS=Failed.
			Object[] arrayOfObject = (Object[])object; 	

			if(stringKey.equals("INSERT_INTO_GPR_DESIGN_DETAILS")){
				designProperties.put(arrayOfObject[1].toString(), arrayOfObject[2].toString());
			} else {
				designProperties.put(arrayOfObject[1].toString(), arrayOfObject[0].toString());
			}

			// Writes only on a final DESIGN_STATUS. FileOutputStream without append replaces the
			// file with the whole current Properties.
			if(arrayOfObject[0] instanceof String  && ((String)arrayOfObject[1]).equals("DESIGN_STATUS") && (((String)arrayOfObject[0]).equals("Import Successful") ||((String)arrayOfObject[0]).equals("Failed"))){
				try (FileOutputStream out = new FileOutputStream(propertyFile)) {
					designProperties.store(out, "No comments");
				}
				catch(IOException ioe){
					System.err.println("Error while Writing design property file");
					ioe.printStackTrace();
				}	
			}
		}
		else {
			System.out.println("May be values are present in Map");
		}
		// Returns false whether or not anything was stored or written.
		return false;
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
		System.out.println("in get entity by id");
		return false;
	}

}
