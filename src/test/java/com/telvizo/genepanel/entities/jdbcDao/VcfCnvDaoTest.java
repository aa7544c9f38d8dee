/*
 * Stores copy-number entries for several samples through the VcfCnvDao, then lists, searches,
 * edits, exports and deletes them. The class setup marks job J1 with sample C1 as signed off, and
 * adds a completed job C2. Searches go through a helper that fixes one chr5 interval. Samples with
 * no job rows here, such as N1, are absent from search results.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvizo.genepanel.TestDatabase.map;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.VcfCnvEntry;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

public class VcfCnvDaoTest {

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("VcfCnvDao");
		// Sample C1 is linked through J1's SAMPLE_ID property, while C2 is itself a job ID; the
		// sign-off filter below keeps only C1.
		TestDatabase.jdbc(context).batchUpdate("insert into job_summary_table(job_id,status) values ('J1','Signed Off'),('C2','Completed')",
				"insert into job_properties values ('J1','SAMPLE_ID','C1')");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	/**
	 * Clone, copy number and probe count are fixed; aberration size is stop minus start, so 500 to
	 * 900 gives 400. A null gene leaves the gene map empty.
	 */
	private static void save(String sample, String chr, int start, int stop, String type, double logscore, String gene) {
		VcfCnvEntry cnv = new VcfCnvEntry();
		cnv.setSampleid(sample);
		cnv.setChr(chr);
		cnv.setStart(start);
		cnv.setStop(stop);
		cnv.setClone(1);
		cnv.setLogscore(logscore);
		cnv.setType(type);
		cnv.setCopynumber(1);
		cnv.setProbecount(10);
		cnv.setAbersize(stop - start);
		if (gene != null) {
			cnv.getGeneinfo().put("genes", gene);
		}
		assertTrue(dao.saveEntity(cnv));
	}

	@SuppressWarnings("unchecked")
	private static List<VcfCnvEntry> ofSample(String sample) {
		// Rows come back ordered by chromosome: chr1 before chr2, even though chr2 was saved
		// first.
		return (List<VcfCnvEntry>) dao.getAllEntitiesColumnData("FOR_SAMPLE_ID", map("sampleID", sample));
	}

	@Test
	public void storeListAndExportSample() throws Exception {
		save("S1", "chr2", 1000, 2000, "DEL", -0.42, "BRCA'1");
		save("S1", "chr1", 500, 900, "LOH", 0, null);
		save("S2", "chr1", 500, 900, "LOH", 0, null);
		assertEquals(3, ((List<?>) dao.getAllEntities()).stream().filter(c -> ((VcfCnvEntry) c).getSampleid().matches("S[12]")).count());
		List<VcfCnvEntry> s1 = ofSample("S1");
		assertEquals(Arrays.asList("chr1", "chr2"), Arrays.asList(s1.get(0).getChr(), s1.get(1).getChr()));
		assertEquals("BRCA'1", s1.get(1).getGeneinfo().get("genes"));

		File out = File.createTempFile("sample", ".txt");
		out.deleteOnExit();
		Map<String, List<String>> hits = Collections.singletonMap("S1", Arrays.asList("S1,1000,2000,DEL"));
		// This writes the sample's entries to FILE_PATH and returns that File. The hits entry
		// "S1,1000,2000,DEL" (sample, start, stop, type) marks the matching row.
		assertEquals(out, dao.getEntityData("S1", "GET_ENTITY_BY_ID", map("FILE_PATH", out, "AIO", true,
				"IsSearchResultVCF", true, "searchCNVVarientListForSampleId", hits, "SAMPLE_ID", "S1")));
		List<String> lines = Files.readAllLines(out.toPath());
		// Tab-separated, with the gene info as JSON in the last field; the 400 size prints as
		// 400.0.
		assertEquals("chr1\t500\t900\tLOH\t0.0\t1.0\t10\t400.0\t1\t{}", lines.get(0));
		assertTrue(lines.get(1).startsWith("chr2\t1000\t2000\tDEL\t-0.42\t1.0\t10\t1000.0\t1\t{"));
		// Only the row named in the hits gets "HighLight":true in its JSON.
		assertTrue(lines.get(1).contains("\"HighLight\":true") && lines.get(1).contains("\"genes\":\"BRCA'1\""));
		assertEquals(2, lines.size());
		// An unknown sample exports nothing and answers null.
		assertNull(dao.getEntityData("none", "GET_ENTITY_BY_ID", map()));
	}

	@SuppressWarnings("unchecked")
	private static List<String> search(Object... criteria) {
		Map<Object, Object> params = map(criteria);
		// Criteria come first and the fixed interval is added last, so it replaces any CHROM or
		// interval key a caller passes in.
		params.putAll(map("CHROM", "chr5", "IntervalStart", "120", "IntervalEnd", "180"));
		List<String> hits = (List<String>) dao.getEntityData(null, "SEARCH_VARIANTS", params);
		if (hits != null) {
			// Results are sorted so tests can compare with a fixed list; a null result is passed
			// through as it is.
			Collections.sort(hits);
		}
		return hits;
	}

	@Test
	public void searchEditSetStateAndDelete() {
		save("C1", "chr5", 100, 200, "DEL", -0.5, null);
		save("C1", "chr5", 150, 400, "LOH", 0, null);
		save("C1", "chr5", 1000, 2000, "AMP", 0.6, null);
		save("C2", "chr5", 50, 300, "AMP", 0.6, null);
		save("N1", "chr5", 100, 200, "DEL", -0.5, null);
		// Hits are rows overlapping 120–180: C1 100–200, C1 150–400 and C2 50–300. C1 1000–2000
		// lies outside, and N1's overlapping row is absent.
		assertEquals(Arrays.asList("C1,100,200,DEL", "C1,150,400,LOH", "C2,50,300,AMP"), search());
		assertEquals(Arrays.asList("C1,100,200,DEL", "C2,50,300,AMP"), search("loh", false));
		assertEquals(Arrays.asList("C1,100,200,DEL", "C1,150,400,LOH"), search("SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD", true));
		// With both types switched off the search answers null, not an empty list.
		assertNull(search("cnv", false, "loh", false));

		// The row is named by chromosome, start, stop, then the clone and logscore it was saved
		// with.
		assertTrue(dao.updateEntityData("C1", "UPDATE_CNV_ENTRY", "chr5,100,200,1,-0.5", map("Suppress", true, "Notes", "artefact")));
		// With no Suppress or Notes given, nothing changes and the call answers false.
		assertFalse(dao.updateEntityData("C1", "UPDATE_CNV_ENTRY", "chr5,100,200,1,-0.5", map()));
		assertEquals(Arrays.asList(true, "artefact"), Arrays.asList(ofSample("C1").get(0).isSuppressed(), ofSample("C1").get(0).getNotes()));
		// Once the DEL is suppressed, asking for unsuppressed rows drops it.
		assertEquals(Arrays.asList("C1,150,400,LOH", "C2,50,300,AMP"), search("suppressed", false));

		assertTrue(dao.updateEntityData("C1", "UPDATE_RECORD_STATE", "Added", null));
		Map<Object, Object> cnv = map("CHROM", "chr5", "POS", 150, "stop", 400, "clone", 1, "infoLOGRATIO", 0.0, "State", "Added");
		// The count comes back as a Long: 1 for the LOH row in state Added, 0 for the suppressed
		// DEL.
		assertEquals(1L, dao.getEntityData("C1", "GET_ADDED_VARIANTS_FOR_SAMPLE", cnv));
		cnv.putAll(map("POS", 100, "stop", 200, "infoLOGRATIO", -0.5));
		assertEquals(0L, dao.getEntityData("C1", "GET_ADDED_VARIANTS_FOR_SAMPLE", cnv));

		assertTrue(dao.updateEntityData("C1", "DEL_CNV_ENTRY", "chr5,100,200,1,-0.5", null));
		// The row is already gone, so a second delete answers false.
		assertFalse(dao.updateEntityData("C1", "DEL_CNV_ENTRY", "chr5,100,200,1,-0.5", null));
		// Deletes by field values; only the AMP at 1000–2000 remains for C1.
		dao.deleteEntityByColumnValue(map("sampleID", "C1", "chr", "chr5", "TYPE", "LOH", "start", 150, "stop", 400));
		assertEquals(1, ofSample("C1").size());
		dao.deleteEntityByID("C1");
		assertEquals(0, ofSample("C1").size());
	}

	@Test
	public void oddGeneinfoRoundTripsAndFailedUpdatesAnswerFalse() throws Exception {
		// Contains a double quote, a backslash and single quotes, all of which must survive
		// storage and export.
		String odd = "BRCA\"1\\2'3''";
		save("G1", "chr8", 10, 20, "DEL", -1, odd);
		assertEquals(odd, ofSample("G1").get(0).getGeneinfo().get("genes"));
		File out = File.createTempFile("sample", ".txt");
		out.deleteOnExit();
		assertEquals(out, dao.getEntityData("G1", "GET_ENTITY_BY_ID", map("FILE_PATH", out)));
		// In the exported JSON the double quote and the backslash are escaped, while the single
		// quotes stay as they are.
		assertTrue(Files.readAllLines(out.toPath()).get(0).endsWith("\t{\"genes\":\"BRCA\\\"1\\\\2'3''\"}"));

		// A stop that is not a number makes both calls answer false and leaves the row in place.
		assertFalse(dao.updateEntityData("G1", "DEL_CNV_ENTRY", "chr8,10,x,1,-1", null));
		assertFalse(dao.updateEntityData("G1", "UPDATE_CNV_ENTRY", "chr8,10,x,1,-1", map("Notes", "n")));
		assertEquals(1, ofSample("G1").size());
	}
}
