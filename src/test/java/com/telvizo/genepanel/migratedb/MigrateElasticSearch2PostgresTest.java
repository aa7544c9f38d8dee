/*
 * Runs the migration tool once in the class setup, so each test only reads what the tool left
 * behind. That is rows in the variant and CNV tables and files under a temporary copy of the job
 * folders. The tool writes its log, its MigrationES2Pg scripts and a regenerated VCF into that
 * copy, leaving the test resources untouched. The copy is deleted after the class.
 */
package com.telvizo.genepanel.migratedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.Gson;
import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.VcfCnvEntry;
import com.telvizo.genepanel.entities.VcfVariantEntry;
import com.telvizo.genepanel.entities.factory.IGPRFactory;

/**
 * One run of the migration tool over four finished jobs (AIO with a CNV file; single sample with
 * a translocation VCF and a stale VCF; single sample with a broken VCF; tumor whose last statement
 * fails) and one added VCF whose variants are only in the ElasticSearch stand-in.
 */
public class MigrateElasticSearch2PostgresTest {

	private static ConfigurableApplicationContext context;
	private static IGPRFactory factory;
	private static File storage;

	@BeforeClass
	public static void migrate() throws Exception {
		context = TestDatabase.start();
		factory = TestDatabase.factory(context);
		File data = new File(MigrateElasticSearch2PostgresTest.class.getResource("/migration").toURI());
		storage = Files.createTempDirectory("migration").toFile();
		FileUtils.copyDirectory(new File(data, "jobs"), storage);
		// The tool finds the es folder of the test resources through this system property, which
		// is cleared again after the class.
		System.setProperty("ES_STANDIN_DATA_DIR", new File(data, "es").getPath());
		JdbcTemplate jdbc = TestDatabase.jdbc(context);
		job(jdbc, "J1", "AIO", "S1", "S1_cnv.json");
		job(jdbc, "J2", "SINGLE_SAMPLE", "S2", null);
		job(jdbc, "J3", "SINGLE_SAMPLE", "S3", null);
		job(jdbc, "J4", "TUMOR", "T4,N4", null);
		// J2 also gets properties for its VCF and the saved flag; ADD1 is a sample with no input
		// file and no job.
		jdbc.batchUpdate("insert into job_properties values ('J2','S2.vcf','1'),('J2','SAVED_IN_DB','true')",
				"insert into sample_master(sample_id,inputfilename) values ('S1','s1.bam'),('S2','s2.bam'),('S3','s3.bam'),('ADD1',null)");
		// The two arguments are the log file path and the folder that holds the job folders.
		MigrateElasticSearch2Postgres.main(new String[] {new File(storage, "Migration.log").getPath(), storage.getPath()});
	}

	/**
	 * samples is comma-separated; with several, the job's own VCF comes first, as for TUMOR.
	 */
	private static void job(JdbcTemplate jdbc, String jobId, String analysisType, String samples, String cnvFile) throws Exception {
		String folder = new File(storage, jobId).getPath();
		// For "T4,N4" the VCF names become J4, T4 and N4, giving J4.vcf, T4.vcf and N4.vcf; a
		// single sample such as "S2" gives only S2.vcf.
		String vcfs = (samples.contains(",") ? jobId + "," : "") + samples;
		// Replacing each comma turns "T4,N4" into two sampleID objects. Gson quotes and escapes
		// the folder path, and RUN_TRANSLOCATION is true only for J2.
		String args = "{\"jobFolder\":" + new Gson().toJson(folder) + ",\"sampleInfoList\":[{\"sampleID\":\"" + samples.replace(",", "\"},{\"sampleID\":\"") + "\"}],"
				+ "\"jobProperties\":{\"ANALYSIS_TYPE\":\"" + analysisType + "\",\"RUN_TRANSLOCATION\":\"" + jobId.equals("J2") + "\"},"
				+ "\"sureCallDataFile\":{\"jobTypeName\":\"analysisJob\"}}";
		String outputs = ",\"outputVCFList\":" + new Gson().toJson(Arrays.stream(vcfs.split(",")).map(v -> folder + File.separator + v + ".vcf").toArray()) + ",\"outputCNVList\":["
				+ (cnvFile == null ? "" : new Gson().toJson(folder + File.separator + cnvFile)) + "]}";
		// The file wraps the arguments and output lists under jobArguements, while
		// execution_context in the database gets the arguments alone. The job folder must already
		// exist from the copy, or this write fails.
		Files.write(new File(folder, "SureCallJobArgs.json").toPath(), ("{\"jobArguements\":" + args + outputs).getBytes(StandardCharsets.UTF_8));
		jdbc.update("insert into job_summary_table(job_id,status,date_time,execution_context) values (?,'Completed','2019-05-01 10:00',?)", jobId, args);
		jdbc.update("insert into job_properties values (?,'JOB_TYPE','0')", jobId);
	}

	@AfterClass
	public static void stop() throws Exception {
		System.clearProperty("ES_STANDIN_DATA_DIR");
		TestDatabase.stop(context);
		FileUtils.deleteDirectory(storage);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> rows(String daoName, String sampleId) {
		return (List<T>) factory.getGPREntityDao(daoName).getAllEntitiesColumnData("FOR_SAMPLE_ID", Collections.<Object, Object>singletonMap("sampleID", sampleId));
	}

	@Test
	public void migratesJobFilesAndAddedVcfIntoVariantAndCnvTables() {
		// S1 holds the SNV first and the deletion second; the genotype is kept under the info key
		// named after the sample.
		List<VcfVariantEntry> s1 = rows("VcfVariantDao", "S1");
		assertEquals(2, s1.size());
		VcfVariantEntry deletion = s1.get(1);
		assertEquals(32914438, deletion.getPos());
		assertTrue(deletion.isIsindel());
		assertEquals("true", deletion.getInfo().get("SOMATIC"));
		VcfVariantEntry snv = s1.get(0);
		assertEquals("rs113488022", snv.getRsid());
		assertEquals("5'UTR", snv.getInfo().get("CSQ"));
		assertEquals("0/1", snv.getInfo().get("S1"));

		List<VcfCnvEntry> cnv = rows("VcfCnvDao", "S1");
		assertEquals(2, cnv.size());
		assertEquals("DEL", cnv.get(0).getType());
		assertEquals("BRCA1", cnv.get(0).getGeneinfo().get("Genes"));
		assertEquals(1.4, cnv.get(1).getLogscore(), 0);

		// Translocation calls are stored under the sample id with _TRANSLOCATION added.
		List<VcfVariantEntry> translocation = rows("VcfVariantDao", "S2_TRANSLOCATION");
		assertEquals(1, translocation.size());
		assertFalse(translocation.get(0).isIsindel());

		List<VcfVariantEntry> added = rows("VcfVariantDao", "ADD1");
		assertEquals(1, added.size());
		assertEquals(55599321, added.get(0).getPos());
	}

	@Test
	public void staleFileIsRegeneratedFromElasticSearch() throws Exception {
		List<VcfVariantEntry> s2 = rows("VcfVariantDao", "S2");
		assertEquals(2, s2.size());
		assertEquals(25398284, s2.get(1).getPos());
		assertEquals("seen; twice=yes", s2.get(1).getInfo().get("Note"));
		// The regenerated S2.vcf in the copied job folder must contain the text 178936091.
		assertTrue(FileUtils.readFileToString(new File(storage, "J2/S2.vcf"), StandardCharsets.UTF_8).contains("178936091"));
	}

	@Test
	public void jobWithBrokenVcfIsDiscarded() {
		// A broken VCF discards the whole job: it gets no rows and no J3.sql, while J1 still gets
		// its script.
		assertTrue(rows("VcfVariantDao", "S3").isEmpty());
		assertFalse(new File(storage, "MigrationES2Pg/J3.sql").exists());
		assertTrue(new File(storage, "MigrationES2Pg/J1.sql").exists());
	}

	@Test
	public void failedTumorJobIsRolledBackUnderAllItsIds() {
		// J4's script is still written, yet once its last statement fails nothing is left under
		// the job id or either sample id.
		assertTrue(new File(storage, "MigrationES2Pg/J4.sql").exists());
		for (String id : new String[] {"J4", "T4", "N4"})
			assertTrue(id, rows("VcfVariantDao", id).isEmpty());
	}
}
