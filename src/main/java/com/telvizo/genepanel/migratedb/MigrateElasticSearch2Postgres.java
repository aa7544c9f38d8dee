/*
 * Copies variant and CNV results of finished jobs out of an Elasticsearch index and into
 * PostgreSQL tables, with per-job SQL script files in between. main reads the log path, storage
 * folder and Elasticsearch address from arguments or properties and prepares an empty working
 * folder. It then lists pipeline jobs from job_properties/job_summary_table and samples whose
 * inputfilename is null. For each pipeline job, migratedata reads the job's argument JSON to map
 * ids to output files. createSQLFileForJobId regenerates those files from Elasticsearch when
 * needed, converts them into one SQL line each in <jobId>.sql, and executeSQLFiles runs the lines,
 * deleting the job's rows if any line fails. Jobs are processed in parallel streams that share the
 * lazily built transport client, the JdbcTemplate, the storage path and a static statement
 * counter.
 */
package com.telvizo.genepanel.migratedb;

import com.telvizo.elasticSearchdao.vcf.CNVVariantEntryDAO;
import com.telvizo.elasticSearchdao.vcf.CustomVCFEntryDAO;
import com.telvizo.elasticSearchdao.vcf.KnownVariantEntryDAO;
import com.telvizo.framework.converter.ICNVResultConvertor;
import com.telvizo.framework.converter.IVcfConverter;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.util.GenerateKnownVariantsFile;
import com.telvizo.utilities.converter.core.CNVResultsConvertor;
import com.telvizo.utilities.converter.vcfconverter.CustomVCFEntriesConverter;
import com.telvizo.utilities.generator.vcfgenerator.GenerateCNVFile;
import com.telvizo.utilities.generator.vcfgenerator.GenerateWFVCFFile;
import com.telvizo.utils.ExtendedList;
import com.telvizo.utils.SureCallJobArguementUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.transaction.annotation.Transactional;

/**
 * main takes this instance from the Spring context. Every query depends on jdbcTemplate having
 * been set on it, and migrationStoragePath must be assigned by main before any job is processed.
 */
public class MigrateElasticSearch2Postgres {

    private static Logger objLogger = Logger.getLogger(MigrateElasticSearch2Postgres.class.getName());
    private static int BatchSize = 2000;
    private JdbcTemplate jdbcTemplate;
    /**
     * Always ends with a file separator, because script names are built by appending "<jobId>.sql"
     * directly to it.
     */
    private String migrationStoragePath;
    /**
     * Built on first use by getClient and set back to null by closeClient, so several workers and
     * both passes share one connection.
     */
    private Client client;
    /**
     * Sum of the SQL lines written for all jobs in this run, incremented from the parallel workers
     * in createSQLFileForJobId.
     */
    private static long totalSQLCount = 0;
	/**
	 * Together with esPort, assigned in main before any job runs, because getClient reads both
	 * when it first builds the client.
	 */
	private static String eshost;
	private static Integer esPort;
    
    

    public MigrateElasticSearch2Postgres() {
    }

    /**
     * Positional arguments: args[0] is the log file, args[1] the common storage folder, args[2]
     * the Elasticsearch host (default localhost) and args[3] its port (default "9350"). Errors are
     * logged, not turned into an exit code.
     */
    public static void main(String[] args) {
		long totalTime = System.currentTimeMillis();
        int isErrorsInExectution = 0;
        System.out.println("Starting SureCall Migration of ElasticSearch DB to PostGreSQL DB");
        try
        {
            ApplicationContext context = new ClassPathXmlApplicationContext("SureCall-EntityFactory.xml");
            String commonStorageDir;
            // Storage folder comes from the second argument when there are at least two; otherwise
            // from the COMMON_STORAGE_DIR property.
            if(args != null && args.length >= 2) {
            	commonStorageDir = args[1];
            } else {
            	commonStorageDir = PipelineUtil.getProperty("COMMON_STORAGE_DIR");
            }
            if(commonStorageDir == null)
            {
                logger("Could not get CommonStorage directory path", true);
                // The Java literal "\\\\" yields two backslashes, so on a Windows host named lab1
                // this gives \\lab1\CommonStorage\ as a network share path.
                commonStorageDir = "\\\\" + InetAddress.getLocalHost().getHostName()
                        + File.separator + "CommonStorage" + File.separator;
            }
            // Without a first argument the log goes under the storage folder, adding a separator
            // only if needed: "D:\Store" becomes D:\Store\log/Migration.log.
            String logfilepath = args != null && args.length >=1?args[0]:commonStorageDir 
            		+ (commonStorageDir.endsWith(File.separator) ? "" : File.separator)
            		+ "log/Migration.log";
            // The log also goes to that file, at the levels log4j.properties sets.
            FileAppender logFile = new FileAppender();
            logFile.setFile(logfilepath);
            logFile.setLayout(new PatternLayout("%d %-5p %c{1} - %m%n"));
            logFile.activateOptions();
            Logger.getRootLogger().addAppender(logFile);
			
            MigrateElasticSearch2Postgres pmes = context.getBean(MigrateElasticSearch2Postgres.class);
            logger("Migration of ElasticSearch DB to PostGreSQL DB started at : " + new Date(totalTime), false);
            
            // Every generated script and regenerated file lives in this MigrationES2Pg folder
            // under the storage folder.
            pmes.migrationStoragePath = commonStorageDir + (commonStorageDir.endsWith(File.separator) ? "" : File.separator) +
                                        "MigrationES2Pg" + File.separator;
            File folder = new File(pmes.migrationStoragePath);
			// Host and port are read here, before findOutputFiles is called, which is the first
			// point where getClient can run.
			eshost = args != null && args.length >= 3? args[2]:"localhost";
			esPort = Integer.valueOf(args != null && args.length >=4?args[3]:"9350");
            // If the shared folder cannot be created, a folder in the process's working directory
            // is tried; if that also fails, main returns before touching any database.
            if (!folder.exists() && !folder.mkdirs()) {
                logger("Could not create migration directory(1) at: " + pmes.migrationStoragePath, true);
                
                pmes.migrationStoragePath = new File("").getAbsolutePath() + File.separator + "MigrationEs2Pg" + File.separator ;
                folder = new File(pmes.migrationStoragePath);
                
                if (!folder.exists() && !folder.mkdirs()) {
		            logger("Could not create migration directory(2) at: " + pmes.migrationStoragePath, true);
		            logger("Migration will not proceed further as MigrationES2Pg cannot be created.", true);
		            return;
                }
            }
            //Clean the migration folder
            try {
                logger("Using Migration Script folder :: " + folder.getAbsolutePath(), false);
            	// Removes scripts and files left by an earlier run. A failure here is only logged,
            	// and the run continues.
            	FileUtils.cleanDirectory(folder);
            } catch (Exception e) {
				objLogger.error("Cleaning migration folder error", e);
            }
            logger("Starting to-find jobids to migrate.",false);
            // Pipeline jobs come back ordered by their summary date_time; a row that fails to map
            // becomes null in this list.
            List<MigrateJobEntity> liTmj = pmes.findJobsIds2Migrate();
            long jobIdsFindingDurationinSec = (System.currentTimeMillis() - totalTime) / 1000;
            logger("**Completed to-find jobids to migrate in "+jobIdsFindingDurationinSec +" secs",false);
            
            logger("Starting to-find Added VCF to migrate.",false);
            List<MigrateJobEntity> liAddedVCFs = pmes.findaddedVCF2Migrate();
            jobIdsFindingDurationinSec = (System.currentTimeMillis() - totalTime) / 1000;
            logger("**Completed to-find Added VCF to migrate in "+jobIdsFindingDurationinSec +" secs",false);

            
            logger("Starting to find output files & create Sql.",false);
            // All pipeline jobs are converted and executed before the added-VCF samples start.
            pmes.findOutputFiles(liTmj);
            long durationInSec = (System.currentTimeMillis() - totalTime) / 1000;
            logger("**Completed finding output files & create Sql on "+durationInSec +"rd/th sec",false);
            
            
            logger("Starting to find output files & create Sql.",false);
            pmes.migrateAddedVCFs(liAddedVCFs);
            // Closed only after both passes, because both fetch data through the shared client.
            pmes.closeClient();
            durationInSec = (System.currentTimeMillis() - totalTime) / 1000;
            logger("**Completed finding output files & create Sql on "+durationInSec +"rd/th sec",false);

            // The SQL has already run job by job inside the two passes, so these two lines only
            // log elapsed time.
            logger("Starting to push SQL queries to db.",false);
            durationInSec = (System.currentTimeMillis() - totalTime) / 1000;
            logger("**Completed to push SQL queries to db on "+durationInSec +"th sec",false);
        }catch(Throwable e)
        {
            // Catching Throwable lets the finally block still report the run as "with errors" for
            // runtime errors as well as exceptions.
            isErrorsInExectution = 1;
            e.printStackTrace();
            objLogger.error("Migration Error::", e);
        }finally{
            long endTime = System.currentTimeMillis();
            logger("Migration of ElasticSearch DB to PostGreSQL DB completed("+(isErrorsInExectution==1?"with errors":"successfully")+") at : " + new Date(endTime)
             	+ "\nMigration process time (secs):: " + (endTime - totalTime) / 1000,false);
        }
    }

	/**
	 * Static and synchronized so parallel workers write whole lines. Errors go to the error level
	 * and everything else to debug, which reaches the file only if log4j lets debug through; every
	 * message is also echoed to standard output.
	 */
	private static synchronized void logger(String outPut, boolean isError) {
		if(isError)
			objLogger.error(outPut);
		else
			objLogger.debug(outPut);
		
		System.out.println(outPut);
	}

    /**
     * Expects createSQLFileForJobId to have run for the same entity. Discarded or null entities do
     * nothing, and a job whose script was never written only logs "No data".
     */
    private void executeSQLFiles(MigrateJobEntity mje) {
    	long totalSQLExecuted = 0;
    	int totalBatchesExecuted = 0;
    	if(mje == null || mje.isToDiscard()){
    		//NOOP
    	}
    	else
    	{
            // Same path that createSQLFileForJobId writes to.
            Path fpath = Paths.get(migrationStoragePath + mje.getJobID()  + ".sql");
    		try 
		    {
			    if(fpath.toFile().exists())
			    {
			    	// The whole script is read into memory, one list entry per statement, as
			    	// UTF-8.
			    	List<String> allLines = Files.readAllLines(fpath);
			    	long totalCountofLines = allLines.size();

                    boolean pass = true;
                    try {
                        // Each line of the .sql file is one statement, as written by
                        // createSQLFileForJobId. They run one after another, and the first
                        // exception stops the pass, so no statement runs after the rollback.
                        allLines.stream().forEach(new Consumer<String>() {
                            @Override
                            public void accept(String s) {
                                jdbcTemplate.execute(s);
                            }
                        });
                    } catch (Exception e) {
                        pass = false;
                        e.printStackTrace();
                    }
                    // Statements that already succeeded are not undone by a transaction. The
                    // rollback instead deletes the job's rows by the ids they were stored under.
                    if (!pass)//Executions errors found, hence roll back the changes from the executions.
                    {
                        rollBackOnExecutionErrors(mje);
                    }
                }
                else {
                    // createSQLFileForJobId writes no file when it produced zero queries, so such
                    // jobs end up here.
                    logger("\t No data for " + mje.getJobID() + "\tSamp:: " + mje.getSampleID(),false);
                }
            } 
            catch(Exception e)
            {
                // I/O errors reading the script are logged without a rollback, since no statement
                // has run yet.
                objLogger.error("Error executing SQL file: " + mje.getJobID(), e);
            }
    	}
    	logger("SQL script is  succesfully executed for job with Job ID"+mje.getJobID(), false);
    }

    /**
     * Writes runscript.bat for running the scripts outside Java. %1 is the host, %2 the port, %3
     * an install folder whose bin holds psql, and %4 the password, passed on as PGPASSWORD. Each
     * non-discarded job gets one psql line that feeds its .sql file into the genepanel database as
     * user postgres.
     */
    private void createRunBatchFile(List<MigrateJobEntity> liMJE) {
		List<String> content = new ArrayList<String>();
		content.add("echo on");
		content.add("set host=%1");
		content.add("set portnumber=%2");
		content.add("set filepath="+ migrationStoragePath);
		content.add("set MYSQL_HOME=%3");
		content.add("set PATH=%MYSQL_HOME%/bin;%PATH%;");
		content.add("set PGPASSWORD=%4");
		for (MigrateJobEntity migrateJobEntity : liMJE) {
			if(migrateJobEntity == null || migrateJobEntity.isToDiscard())
				continue;
            content.add("%MYSQL_HOME%/bin/psql -h  %host% -p %portnumber% -U  postgres genepanel  <  %filepath%"+migrateJobEntity.getJobID()+".sql");
		}
		Path file = Paths.get(migrationStoragePath+"runscript.bat");
        try {
			// Only CREATE is given, so the file is opened for writing at its start and the lines
			// are written from there.
			Files.write(file, content, StandardOpenOption.CREATE);

        } catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Deletion errors are logged and not rethrown, so the job's worker carries on.
     */
    private void rollBackOnExecutionErrors(MigrateJobEntity mje) {
        logger("Rolling Back for " + mje.getJobID(), false);
        String deleteCNVQuery = "delete from vcf_cnv where sampleid=?";
        String deleteVariantsQuery = "delete from vcf_variant where sampleid=?";
        try {
            // Each parameter array is one execution of the delete: vcf_cnv and vcf_variant are
            // cleared for every id the job's statements were inserted under, the keys of its CNV
            // and VCF file maps (job, samples, <sample>_TRANSLOCATION, <sample>_<site>).
            jdbcTemplate.batchUpdate(deleteCNVQuery, mje.getCnv_files2Upload().keySet().stream()
                    .map(id -> new Object[] {id}).collect(Collectors.toList()));
            jdbcTemplate.batchUpdate(deleteVariantsQuery, mje.getVcf_files2Upload().keySet().stream()
                    .map(id -> new Object[] {id}).collect(Collectors.toList()));
        } catch (Exception e) {
            objLogger.error("Rolling back error", e);
            e.printStackTrace();

        }
    }

	/**
	 * batchUpdate sends all strings as one JDBC batch. The result is true when it completes and
	 * false after logging any exception.
	 */
	@Transactional("upgradeTransactionManager")
    private boolean executeBatch(List<String> sqlBatch) {
        try {
            String[] sqlArray = sqlBatch.toArray(new String[0]);
            jdbcTemplate.batchUpdate(sqlArray);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            objLogger.error("Running batch function error: " , e);
            return false;
        }
    }

    /**
     * The transport client is created lazily from the static host and port and reused afterwards.
     * Synchronized because parallel workers ask for it, so only one client is created.
     */
    public synchronized Client getClient() {
        if(client == null)
        {
            client= new TransportClient().addTransportAddress(new InetSocketTransportAddress(eshost, esPort));
        }
        return client;
    }
    
    public void closeClient() {
        // Only a client that was made is closed, so a run that regenerated nothing makes none.
        // Clearing the field lets the next call build a fresh client.
        if(client != null)
            client.close();
        client = null;
    }

    /**
     * Builds <jobId>.sql for one job, or marks it discarded on any failure. For each entry in the
     * VCF map and then the CNV map, the file is refreshed from Elasticsearch if needed, and the
     * converter's insert statements for that id are collected. A failure for any id returns before
     * anything is written.
     */
    private void createSQLFileForJobId(MigrateJobEntity mje) {
        try
        {
        	String jobFolder = mje.getJobID();
            Path fpath = Paths.get(migrationStoragePath + jobFolder + ".sql");
            File sqlFile = fpath.toFile();
            // The script is written later with APPEND, so an old file is removed first; otherwise
            // its statements would run again.
            if (sqlFile.exists())
            {
				try {
					sqlFile.delete();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
            }
            
            // An added-VCF job has no folder, so its single map entry, keyed by the sample id,
            // points into AddedVCfs under the storage folder. Since the checksum check is skipped
            // for it, that file is regenerated from Elasticsearch on every run.
            if(mje.isAddedVCF())
            {
    			File addedVcfFile = new File(migrationStoragePath, "AddedVCfs" + File.separator+ jobFolder + ".vcf");
            	mje.getVcf_files2Upload().put(jobFolder, addedVcfFile.getAbsolutePath());
            }
            
            // For added-VCF jobs this is the time the sample was found in findaddedVCF2Migrate,
            // not a job date.
            Date creationDate = mje.getDateOfCreation();

            List<String> queries = new ArrayList<String>();

            IVcfConverter vcfConverter = new CustomVCFEntriesConverter();
            for(String sampleId : mje.getVcf_files2Upload().keySet()) {
            	String jsonLocation = mje.getVcf_files2Upload().get(sampleId);
                File vcfJsonFile = new File(jsonLocation);
                boolean isFetchFromES = true;
                String key = "SAVED_IN_DB";
                if(!mje.isAddedVCF()) {
	                // Pipeline files are regenerated only when job_properties marks them saved and
	                // their stored checksum no longer matches the file on disk.
	                isFetchFromES = isFileNeedToBeFetchedFromES(jobFolder, vcfJsonFile, key);
                }
                if(isFetchFromES) {
                    // The file name picks the document type: KnownVariantsResult.vcf is rebuilt
                    // from KnownVariantEntries, and every other VCF from VariantEntries.
                    if(vcfJsonFile.getName().endsWith("KnownVariantsResult.vcf"))
                    {
		    			KnownVariantEntryDAO kvDao = new KnownVariantEntryDAO();
                        kvDao.setClient(getClient());
                        kvDao.setIndex("surecall");
                        kvDao.setType("KnownVariantEntries");
                                
                        GenerateKnownVariantsFile kvFile = new GenerateKnownVariantsFile();
                        kvFile.setKvDao(kvDao);
                        File vcfFileFromES = kvFile.generateFile(sampleId);
                        // FileUtils.moveFile refuses an existing destination, so the old file is
                        // deleted first. The regenerated file then takes its path, and the
                        // converter below reads it from there.
                        FileUtils.deleteQuietly(vcfJsonFile);
                        FileUtils.moveFile(vcfFileFromES, vcfJsonFile);
                    }
                    else
                    {
		    			CustomVCFEntryDAO vcDao = new CustomVCFEntryDAO();
                        vcDao.setClient(getClient());
                        vcDao.setIndex("surecall");
                        vcDao.setType("VariantEntries");
                                
                        GenerateWFVCFFile vcFile = new GenerateWFVCFFile();
                        vcFile.setCustomVCFDAO(vcDao);
                        File vcfFileFromES = vcFile.generateFile(sampleId, false);
                        FileUtils.deleteQuietly(vcfJsonFile);
                        FileUtils.moveFile(vcfFileFromES, vcfJsonFile);
                    }
                }
    			// The converter is given the path from the map, the same path just refreshed, so
    			// regenerated content is what becomes SQL.
    			try {
    				queries.addAll(vcfConverter.convertCVFEnteriesToQuery(sampleId, mje.getVcf_files2Upload().get(sampleId), creationDate));
    			}catch(Exception e) {
    				e.printStackTrace();
                    // Discarding before return means executeSQLFiles skips the job, and the
                    // queries gathered so far for other ids are dropped.
                    mje.setToDiscard(true);
					objLogger.error("Migration discarded as VCF sql file creation encountered error:: "+sampleId, e);
					return;
    			}
            }

            ICNVResultConvertor cnvConvertor = new CNVResultsConvertor();
            for(String sampleId : mje.getCnv_files2Upload().keySet()) {
            	String sampleCNVLocation = mje.getCnv_files2Upload().get(sampleId);
            	File jsonFile = new File(sampleCNVLocation);
                // CNV files use the CNV_SAVED_IN_DB marker and are checked for every job,
                // added-VCF ones included.
                boolean isFetchFromES = isFileNeedToBeFetchedFromES(jobFolder, jsonFile, "CNV_SAVED_IN_DB");
                if(isFetchFromES) {
	    			CNVVariantEntryDAO cnvDao = new CNVVariantEntryDAO();
                    cnvDao.setClient(getClient());
                    cnvDao.setIndex("surecall");
                    cnvDao.setType("CNVVariantEntries");
                    GenerateCNVFile cnvFile = new GenerateCNVFile();
                    cnvFile.setCnvDao(cnvDao);
                    File jsonFileFromES = cnvFile.generateFile(sampleId, false);
                    FileUtils.deleteQuietly(jsonFile);
                    FileUtils.moveFile(jsonFileFromES, jsonFile);
                }
    			
    			try {
                    // The analysis type set by migratedata is passed on, so the CNV converter can
                    // build statements for that job type.
                    queries.addAll(cnvConvertor.convertCNVEnteriesToQuery(mje.getCnv_files2Upload().get(sampleId), sampleId, mje.getAnalysisType(), creationDate));
    			}catch(Exception e) {
                    mje.setToDiscard(true);
    				e.printStackTrace();
    				objLogger.error("Migration discarded as CNV sql file creation encountered error:: "+sampleId, e);
    				return;
    			}
            }
            int totalSql = queries.size();
            if (totalSql > 0)
            {
	            totalSQLCount += totalSql;
	    		// One write per job. Because the file was deleted above, APPEND together with
	    		// CREATE yields a fresh file holding exactly these lines.
	    		Files.write(fpath, queries, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
	    		logger("\t SQL file written for " + jobFolder + "\tSamp:: " + mje.getSampleID(),false);
            }
            else
            {
                logger("\t No data to write in SQL file for " + jobFolder + "\tSamp:: " + mje.getSampleID(),false);
            }
        } catch (Exception e) {
			e.printStackTrace();
			// Any other failure, such as a failed Elasticsearch fetch or move, also discards the
			// whole job.
			mje.setToDiscard(true);
			objLogger.error("SQL file writing encountered error:: "+mje.getJobID(), e);
        }
    }

    /**
     * Collects the distinct job_properties values stored for this job under the file's name or the
     * given marker key. It returns true only when there are exactly two values, one is "true", and
     * the numeric one differs from the file's CRC32. Example: values {"true","12345"} and file CRC
     * 999 give true, while CRC 12345 gives false. Values {"true"} alone give false.
     */
    private boolean isFileNeedToBeFetchedFromES(String jobFolder, File jsonFile, String key) throws IOException {
		boolean returnResult = false;
			long crc32 = 0;
			try {
				// If the checksum cannot be computed, crc32 stays 0, so any stored nonzero
				// checksum makes the method return true.
				crc32 = FileUtils.checksumCRC32(jsonFile);
			} catch(Exception e) {
				e.printStackTrace();
			}
		    String query = "select jp.value from job_properties jp where jp.job_id=? and (jp.key=? or jp.key=?)";
		    SqlRowSet jpSqlRowSet = jdbcTemplate.queryForRowSet(query, jobFolder, jsonFile.getName(), key);
	        Set<String> setOfKeyVal = new HashSet<String>();
		    if(jpSqlRowSet != null) {
	        	while (jpSqlRowSet != null && jpSqlRowSet.next()) {
	        	    String currentRowValue = jpSqlRowSet.getString(1);
	                setOfKeyVal.add(currentRowValue);
	        	}
		    }
		    long readCrc32 = 0;
	        if(setOfKeyVal.size() == 2)
	        {
	        	if(setOfKeyVal.contains("true"))
	        	{
			       	for (String string : setOfKeyVal) {
			       		// With two values of which one is "true", the other is the checksum. If it
			       		// is not numeric, readCrc32 stays 0 and is compared as 0.
			       		if(StringUtils.isNumeric(string))
			       			readCrc32 = Long.valueOf(string);
					}
			       	if(crc32 != readCrc32)
			       	{
		                returnResult = true;
			       	}
	        	}
	        }
		    else
		    	returnResult = false;
		return returnResult;
	}

    /**
     * Selects jobs whose JOB_TYPE property is '0' and whose status is not Failed, Aborted, Running
     * or Waiting. execution_context is passed as the third constructor argument, which migratedata
     * later reads as the job folder path.
     */
    private List<MigrateJobEntity> findJobsIds2Migrate() {
        String jobIDsQuery  = "select jp.job_id,jst.date_time dt,jst.execution_context from job_properties jp,job_summary_table jst where jp.key='JOB_TYPE' and jp.value='0' and jp.job_id=jst.job_id and jst.status not in ('Failed','Aborted','Running','Waiting') order by dt";
        RowMapper<MigrateJobEntity> mapper = new RowMapper<MigrateJobEntity>() {
            @Override
            public MigrateJobEntity mapRow(ResultSet resultSet, int i) {
                try {
                    int parameterIndex = 1;
                    String jobId = resultSet.getString(parameterIndex++);
                    java.sql.Date dt = resultSet.getDate(parameterIndex++);
                    String filePath = resultSet.getString(parameterIndex++);
                    return new MigrateJobEntity(jobId, dt, filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    objLogger.error(e);
                }

                return null;
            }
        };
        List<MigrateJobEntity> liJbs = jdbcTemplate.query(jobIDsQuery, mapper);
        logger("Jobs to migrate: "+liJbs.size(), false);
        return liJbs;
    }

    /**
     * Each sample with a null inputfilename becomes an entity with the sample id as job id, the
     * current time, no folder, and the added-VCF flag set.
     */
    private List<MigrateJobEntity> findaddedVCF2Migrate() {
        String sampleIdsQuery = "select sample_id from sample_master where inputfilename is null;";
        // Entities pass through a HashSet, so the returned list does not follow the query's row
        // order.
        Set<MigrateJobEntity> liJbs = new HashSet<MigrateJobEntity>();
	    SqlRowSet sampleRowSet = jdbcTemplate.queryForRowSet(sampleIdsQuery);
    	while (sampleRowSet != null && sampleRowSet.next()) {
    	    String currentRowValue = sampleRowSet.getString(1);
            MigrateJobEntity addedVcfJob = new MigrateJobEntity(currentRowValue,new Date(),null);
            addedVcfJob.setAddedVCF(true);
            liJbs.add(addedVcfJob);
    	}
    	List<MigrateJobEntity> liJbsExList = new ArrayList<MigrateJobEntity>();
    	liJbsExList.addAll(liJbs);
        logger("Jobs to migrate: "+liJbsExList.size(), false);
        return liJbsExList;
    }

    
    /**
     * Entities run concurrently on the common fork-join pool. forEach returns only after every
     * entity is done, and the same list is returned with its entities updated in place.
     */
    private List<MigrateJobEntity> findOutputFiles(List<MigrateJobEntity> liMJE) {
    	
    	liMJE.parallelStream().forEach((mje)-> migratedata(mje));
    	
        return liMJE;
    }
    
    private List<MigrateJobEntity> migrateAddedVCFs(List<MigrateJobEntity> liMJE) {
    	
    	// Added-VCF entities have no job folder, so migratedata is bypassed and the script is
    	// built and executed directly.
    	liMJE.parallelStream().forEach((mje)-> {
    		if(!mje.isToDiscard())
    		{
    			createSQLFileForJobId(mje);
    			executeSQLFiles(mje);
    		}
    	});
    	
        return liMJE;
    }


    /**
     * Waits 20 seconds for the pool to finish, then keeps polling, about every four seconds, until
     * it terminates. Interruptions are logged and the loop continues, so this can block for as
     * long as tasks keep running.
     */
    private void shutdownPool(ExecutorService threadPool) {
        threadPool.shutdown();
        boolean terminated = false;
        try {
            terminated = threadPool.awaitTermination(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            objLogger.error(e.getMessage(), e);
        }
        while(!terminated)
        {
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                objLogger.error(e.getMessage(), e);
            }
            try {
                terminated = threadPool.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                objLogger.error(e.getMessage(), e);
            }
        }
    }

	/**
	 * Fills the entity's id-to-file maps from the job's argument JSON according to its analysis
	 * type, then builds and runs its script. Types other than the four handled add no entries and
	 * are not discarded; createSQLFileForJobId then writes nothing, and executeSQLFiles logs "No
	 * data".
	 */
	private void migratedata(MigrateJobEntity mje) {
		try {
		    String jobFolderPath = mje.getJobFolderPath();
		    if(jobFolderPath != null) {
		        File jsonArgFile = new File(jobFolderPath + File.separator + "SureCallJobArgs.json");
		        if(jsonArgFile.exists())
		        {
		            SureCallJobArguements obj = SureCallJobArguementUtil.getSureCallJobArgumentsForJson(jsonArgFile);
		            AnalysisType analysisType = obj.getJobArguements().getAnalysisType();
		            mje.setAnalysisType(analysisType);
		            if (analysisType == AnalysisType.SINGLE_SAMPLE || analysisType == AnalysisType.AIO) {

		                try{
		                // Example: sample S1 with translocation enabled and site X gets keys S1,
		                // S1_TRANSLOCATION and S1_X; an AIO job also gets a CNV entry under S1.
		                String sampleId = obj.getSampleInfo().get(0).getSampleID();
		                mje.getVcf_files2Upload().put(sampleId, obj.getOutputVCFList().get(0));
		                boolean runTransLocation = PipelineUtil.runtransLocation(obj);
		                if(runTransLocation)
		                {
		                    mje.getVcf_files2Upload().put(sampleId + "_TRANSLOCATION", jobFolderPath + File.separator + sampleId + "_translocation.vcf");
		                }
		                File knownVariantsJSONFile = new File(jobFolderPath + File.separator + "KnownVariantsResult.vcf");
		                if(knownVariantsJSONFile.exists())
		                {
		                    // The known-variants key uses the SELECTED_VARIANT_SITE property of
		                    // the first data entry. If that property is absent, the suffix is the
		                    // text "null".
		                    String kvkey = sampleId+"_"+obj.getJobArguements().getSureCallDataFile().getDataList().get(0).getSampleProperties().get("SELECTED_VARIANT_SITE");
		                    mje.getVcf_files2Upload().put(kvkey, knownVariantsJSONFile.getAbsolutePath());
		                }
		                if(analysisType == AnalysisType.AIO) {
		                	List<String> outputCNVList = obj.getOutputCNVList();
		                	if(outputCNVList != null && !outputCNVList.isEmpty())
		                		mje.getCnv_files2Upload().put(sampleId, outputCNVList.get(0));
		                }
                        }
                        catch(Exception e)
                        {
                            // A missing list entry or field, such as an empty sample list, lands
                            // here and discards the job.
                            e.printStackTrace();
                            mje.setToDiscard(true);
                            objLogger.error("Files missing for Single Sample JOBFolder: "+mje.getJobID(), e);
                        }

                    } else if (analysisType == AnalysisType.CYTOSEQ) {
                        try{
		                    String sample_id = obj.getSampleInfo().get(0).getSampleID();
		                    // For this type both a VCF and a CNV output are required; an empty CNV
		                    // list throws and discards the job.
		                    mje.getVcf_files2Upload().put(sample_id,obj.getOutputVCFList().get(0));
		                    mje.getCnv_files2Upload().put(sample_id,obj.getOutputCNVList().get(0));
		                } catch(Exception e)
                        {
                            e.printStackTrace();
                            mje.setToDiscard(true);
                            objLogger.error("Files missing for One-SEQ JOBFolder: "+mje.getJobID(), e);
                        }
                    } else if (analysisType == AnalysisType.TUMOR) {
                        try
                        {
		                    // The combined VCF is keyed by the job id, and the next two by the
		                    // first two sample ids. Fewer than three VCF outputs throws and
		                    // discards the job.
		                    mje.getVcf_files2Upload().put(mje.getJobID(), obj.getOutputVCFList().get(0));

		                    mje.getVcf_files2Upload().put(obj.getSampleInfo().get(0).getSampleID(), obj.getOutputVCFList().get(1));
		                    mje.getVcf_files2Upload().put(obj.getSampleInfo().get(1).getSampleID(), obj.getOutputVCFList().get(2));
		                    List<String> outputCNVList = obj.getOutputCNVList();
		                    if(outputCNVList != null && !outputCNVList.isEmpty())
		                    	mje.getCnv_files2Upload().put(mje.getJobID(),outputCNVList.get(0));
		                } catch(Exception e)
                        {
                            e.printStackTrace();
                            mje.setToDiscard(true);
                            objLogger.error("Files missing for PAIR JOBFolder: "+mje.getJobID(), e);
                        }
                    } else if (analysisType == AnalysisType.TRIO) {
                        try
                        {
		                    ExtendedList<String> outputVCFList = obj.getOutputVCFList();
		                    mje.getVcf_files2Upload().put(mje.getJobID(), outputVCFList.get(0));

		                    // Per-sample VCFs are added only when exactly four outputs exist;
		                    // otherwise only the job-level VCF is migrated.
		                    if(outputVCFList.size() == 4)
		                    {
		                        mje.getVcf_files2Upload().put(obj.getSampleInfo().get(0).getSampleID(), outputVCFList.get(1));
		                        mje.getVcf_files2Upload().put(obj.getSampleInfo().get(1).getSampleID(), outputVCFList.get(2));
		                        mje.getVcf_files2Upload().put(obj.getSampleInfo().get(2).getSampleID(), outputVCFList.get(3));
		                    }
		                } catch(Exception e)
                        {
                            e.printStackTrace();
                            mje.setToDiscard(true);
                            objLogger.error("Files missing for TRIO JOBFolder: "+mje.getJobID(), e);
                        }

                    }
		        }
		        else
		        {
		        	// Without the argument JSON the job cannot be mapped, so it is discarded and
		        	// no script is built.
		        	mje.setToDiscard(true);
		        	logger("SureCallJobArgument File is not found for:  "+mje.getJobID()+" :: "+jobFolderPath, true);
		        	return;
		        }
		    }
		    else
		    {
		    	mje.setToDiscard(true);
		    	logger("JobFolder Path is NULL for :  "+mje.getJobID(), true);
		    }
		    // Catches discards set in any branch above, including the inner catch blocks.
		    if (!mje.isToDiscard())
		    {
                createSQLFileForJobId(mje);
                executeSQLFiles(mje);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mje.setToDiscard(true);
			objLogger.error("Something wrong for:  "+mje.getJobID(), e);
            return;
        }
    }

    /**
     * Runs, on its own thread, the same per-job mapping and script steps as migratedata, for the
     * entity given to its constructor.
     */
    class LocateOutputFiles extends Thread {
        MigrateJobEntity mje;

        public LocateOutputFiles(MigrateJobEntity liMJE) {
            this.mje = liMJE;
        }

        @Override
        public void run() {
            try {
            	String jobFolderPath = mje.getJobFolderPath();
            	if(jobFolderPath != null) {
                    File jsonArgFile = new File(jobFolderPath + File.separator + "SureCallJobArgs.json");
                    if(jsonArgFile.exists())
                    {
                        SureCallJobArguements obj = SureCallJobArguementUtil.getSureCallJobArgumentsForJson(jsonArgFile);
                        AnalysisType analysisType = obj.getJobArguements().getAnalysisType();
                        mje.setAnalysisType(analysisType);
                        if (analysisType == AnalysisType.SINGLE_SAMPLE || analysisType == AnalysisType.AIO) {

                            try{
                            String sampleId = obj.getSampleInfo().get(0).getSampleID();
                            mje.getVcf_files2Upload().put(sampleId, obj.getOutputVCFList().get(0));
                            boolean runTransLocation = PipelineUtil.runtransLocation(obj);
                            if(runTransLocation)
                            {
                                mje.getVcf_files2Upload().put(sampleId + "_TRANSLOCATION", jobFolderPath + File.separator + sampleId + "_translocation.vcf");
                            }
                            File knownVariantsJSONFile = new File(jobFolderPath + File.separator + "KnownVariantsResult.vcf");
                            if(knownVariantsJSONFile.exists())
                            {
                                String kvkey = sampleId+"_"+obj.getJobArguements().getSureCallDataFile().getDataList().get(0).getSampleProperties().get("SELECTED_VARIANT_SITE");
                                mje.getVcf_files2Upload().put(kvkey, knownVariantsJSONFile.getAbsolutePath());
                            }
                            if(analysisType == AnalysisType.AIO) {
                            	List<String> outputCNVList = obj.getOutputCNVList();
                            	if(outputCNVList != null && !outputCNVList.isEmpty())
                            		mje.getCnv_files2Upload().put(sampleId, outputCNVList.get(0));
                            }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                mje.setToDiscard(true);
                                objLogger.error("Files missing for Single Sample JOBFolder: "+mje.getJobID(), e);
                            }


                        } else if (analysisType == AnalysisType.CYTOSEQ) {
                            try{
                                String sample_id = obj.getSampleInfo().get(0).getSampleID();
                                mje.getVcf_files2Upload().put(sample_id,obj.getOutputVCFList().get(0));
                                mje.getCnv_files2Upload().put(sample_id,obj.getOutputCNVList().get(0));
                            } catch(Exception e)
                            {
                                e.printStackTrace();
                                mje.setToDiscard(true);
                                objLogger.error("Files missing for One-SEQ JOBFolder: "+mje.getJobID(), e);
                            }
                        } else if (analysisType == AnalysisType.TUMOR) {
                            try
                            {
                                mje.getVcf_files2Upload().put(mje.getJobID(), obj.getOutputVCFList().get(0));

                                mje.getVcf_files2Upload().put(obj.getSampleInfo().get(0).getSampleID(), obj.getOutputVCFList().get(1));
                                mje.getVcf_files2Upload().put(obj.getSampleInfo().get(1).getSampleID(), obj.getOutputVCFList().get(2));
                                List<String> outputCNVList = obj.getOutputCNVList();
                                if(outputCNVList != null && !outputCNVList.isEmpty())
                                	mje.getCnv_files2Upload().put(mje.getJobID(),outputCNVList.get(0));
                            } catch(Exception e)
                            {
                                e.printStackTrace();
                                mje.setToDiscard(true);
                                objLogger.error("Files missing for PAIR JOBFolder: "+mje.getJobID(), e);
                            }

                        } else if (analysisType == AnalysisType.TRIO) {
                            try
                            {
                                ExtendedList<String> outputVCFList = obj.getOutputVCFList();
                                mje.getVcf_files2Upload().put(mje.getJobID(), outputVCFList.get(0));

                                if(outputVCFList.size() == 4)
                                {
                                    mje.getVcf_files2Upload().put(obj.getSampleInfo().get(0).getSampleID(), outputVCFList.get(1));
                                    mje.getVcf_files2Upload().put(obj.getSampleInfo().get(1).getSampleID(), outputVCFList.get(2));
                                    mje.getVcf_files2Upload().put(obj.getSampleInfo().get(2).getSampleID(), outputVCFList.get(3));
                                }
                            } catch(Exception e)
                            {
                                e.printStackTrace();
                                mje.setToDiscard(true);
                                objLogger.error("Files missing for TRIO JOBFolder: "+mje.getJobID(), e);
                            }

                        }
                    }
                    else
                    {
                    	mje.setToDiscard(true);
                    	logger("SureCallJobArgument File is not found for:  "+mje.getJobID()+" :: "+jobFolderPath, true);
                    	return;
                    }
                }
                else
                {
                	mje.setToDiscard(true);
                	logger("JobFolder Path is NULL for :  "+mje.getJobID(), true);
                }
                if (!mje.isToDiscard())
                {
	                createSQLFileForJobId(mje);
	                executeSQLFiles(mje);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mje.setToDiscard(true);
				objLogger.error("Something wrong for:  "+mje.getJobID(), e);
                return;
            }
        }
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * Must be set before main starts the passes, since every query, script execution and rollback
     * goes through it.
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
}
