package com.telvizo.genepanel.entities.serializedDao;

import com.telvizo.genepanel.entities.AbstractGPREntity;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.utility.FastaSequenceDictionaryReader;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * File-backed DAO for genome reference data under COMMON_STORAGE_DIR/GenomeReferences; only
 * getEntityData and updateEntityData do any work.
 */
public class SerializedGenomeReferenceDAO implements IGPREntityDao {
	private static final Logger objLogger = Logger.getLogger(SerializedGenomeReferenceDAO.class
			.getName());
	/**
	 * This method prefixes the parameter entityId with REF_GENOME_BUILD value specified within the additionalParams map if a File.separator does not exist in entityID, which implies that the entityID does not have "GenomeBuild/" prefixed.
	 * */
	public static String setGBuildInID(String entityId, Object additionalParams){
		// Example with "/" as separator: ("ref1", build "b1") gives "b1/ref1", (null, "b1") gives
		// "b1/", and "b1/ref1" is returned unchanged. With no build the id is returned as given.
		String id = entityId;		
		HashMap<String, Object> params = null;
		// additionalParams must be a HashMap or null; any other Map type fails this cast with
		// ClassCastException.
		if(additionalParams!=null)
			params = (HashMap<String, Object>)additionalParams;		

		Object genomeBuild = null;
		if(params!=null)
			genomeBuild = params.get("REF_GENOME_BUILD");

		if(id!=null && !id.contains(File.separator)){
			if(genomeBuild!=null)
				id = genomeBuild.toString()+File.separator+id;
		}else if(id==null && genomeBuild!=null){
			id = genomeBuild.toString()+File.separator;
		}		
		return id;
	}

	public Object getEntityByID(String id) {
		return null;
	}

	public Object getAllEntities() {
		
		return null;
	}

	public Object getEntityByColumn(Map<Object, Object> columnValueMap) {
		
		return null;
	}

	@Override
	public Object getEntityData(String id, String dataType, Map<Object, Object> additionalParams) {
		// Strips ".fasta" so the bare name can be reused below to build "<name>.dict". replace
		// removes every occurrence, not only the suffix.
		if(id!=null && id.endsWith(".fasta")){
			id = id.replace(".fasta", "");
		}
		String entityID = id;		
		Object objReturn = null;
		try{
			if(dataType!=null){
				// Ends with a separator so entity ids can be appended directly.
				String storageDir = PipelineUtil.getProperty("COMMON_STORAGE_DIR")+ File.separator+"GenomeReferences"+File.separator;	
				if(dataType.equals("REF_GENOME_BUILDS")){
					final File file = new File(storageDir);
					if(file.exists() && file.isDirectory()){
						// Lists every entry name in GenomeReferences, i.e. the available builds;
						// stays null if the folder is missing.
						objReturn = file.list();
					}
				}else{
					// All other data types live inside a build folder, so the id needs the build
					// prefix.
					entityID = setGBuildInID(entityID, additionalParams);
					if(dataType.equals("GENOME_REFS_OF_GB")){
						String strFile = storageDir+entityID;
						File file = new File(strFile);
						if(file.exists() && file.isDirectory()){
							// Keeps only subdirectories of the build folder.
							objReturn = file.list(new FilenameFilter(){
								public boolean accept(File dir, String filename){
									if(new File(dir, filename).isDirectory())
										return true;
									return false;							
								}
							});
						}
					}else if(dataType.equals("GENOME_REF_SEQ_LENGTH_MAP")){
						//Load the object from within the entityID[i.e. genomeBuild/] folder.
						String file = storageDir+entityID+File.separator+"GENOME_REF_SEQ_LENGTH_MAP";
						// A stored serialized map takes precedence; the .dict file is parsed only
						// when it is absent.
						if(new File(file).exists()){
							try(ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))){
								objReturn = ois.readObject();
							}
						}else{
							//Get SequenceDictionary, named after the reference alone, and create sequence lengthMap out of it.
							file = storageDir+entityID+File.separator+new File(entityID).getName()+".dict";
							File objFile = new File(file);
							if(objFile.exists()){							
								FastaSequenceDictionaryReader fsdReader = new FastaSequenceDictionaryReader();						
								objReturn = fsdReader.getSeqLengthMap(objFile.getAbsolutePath());
							}						
						}
					}
				}
			}
		}catch(FileNotFoundException fileNotFoundException){		
			fileNotFoundException.printStackTrace();
		}catch(IOException ioException){			
			ioException.printStackTrace();
		}catch(ClassNotFoundException cnfException){			
			cnfException.printStackTrace();
		}
		// Errors are only printed, so null means either no data or a failure.
		return objReturn;
	}

	@Override
	public Object getAllEntitiesColumnData(String columnName, Map<Object, Object> additionalParams) {
		

		return null;
	}

	@Override
	public boolean saveEntity(AbstractGPREntity entity) {
		
		return true;
	}

	/**
	 * Writes objData with Java serialization; returns true only once the stream has closed without
	 * error. As in getEntityData, ".fasta" is stripped from the id.
	 */
	public boolean updateEntityData(String id, String dataType, Object objData, Map<Object, Object> additionalParams) {		
		try{
			if(id!=null && id.endsWith(".fasta")){
				id = id.replace(".fasta", "");
			}
			String entityID = setGBuildInID(id, additionalParams);		
			String storageDir = PipelineUtil.getProperty("COMMON_STORAGE_DIR")+ File.separator+"GenomeReferences"+File.separator;
			String file = storageDir;		
			if(dataType.equals("GENOME_REF_SEQ_LENGTH_MAP")){
				//Save the object within the entityID[i.e. genomeBuild/] folder.
				file = file+entityID+File.separator+"GENOME_REF_SEQ_LENGTH_MAP";			
			}	
			try(ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))){
				oos.writeObject(objData);
			}
			return true;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException ioe){
			return false;
		}
		return false;
	}

	@Override
	public void deleteEntityByID(String id) {
		

	}

	public void deleteEntityByColumnValue(Map<Object, Object> columnValueMap) {
		

	}

	public void deleteEntityData(String id, String dataType, Map<Object, Object> additionalParams) {
		

	}

	public boolean checkConnection() {
		
		return false;
	}

}
