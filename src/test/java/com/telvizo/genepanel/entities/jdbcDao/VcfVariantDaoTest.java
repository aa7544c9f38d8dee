/*
 * Runs the variant DAO against a database started once for the class. Rows go in through save and
 * come back per sample through the FOR_SAMPLE_ID query. They are then exported as VCF text,
 * searched over an interval, edited, counted and deleted. The job and sample rows seeded at start
 * decide which samples the search may return. All tests share one database and run in no fixed
 * order, so each keeps to its own sample ids and chromosome.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.VcfVariantEntry;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

public class VcfVariantDaoTest {

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("VcfVariantDao");
		// The search expects P1 (sample of signed-off J1), J2 (a job id used directly as a sample)
		// and A1 (only in sample_master) to be found, and X9 (sample of failed J3) to be left out.
		TestDatabase.jdbc(context).batchUpdate(
				"insert into job_summary_table(job_id,status) values ('J1','Signed Off'),('J2','Completed'),('J3','Failed')",
				"insert into job_properties values ('J1','SAMPLE_ID','P1'),('J3','SAMPLE_ID','X9')",
				"insert into sample_master(sample_id) values ('A1')");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	/**
	 * info is read as key, value pairs, so an odd count throws on the last key; a refused save
	 * fails the calling test at once.
	 */
	private static VcfVariantEntry save(String sample, String chr, int pos, String ref, String alt, String category, String... info) {
		VcfVariantEntry v = new VcfVariantEntry();
		v.setSampleid(sample);
		v.setChr(chr);
		v.setPos(pos);
		v.setRef(ref);
		v.setAlt(alt);
		// An indel is a reference whose length differs from the first alternate: "AT" to "A" is 2
		// against 1, an indel, while "C" to "G,T" compares 1 with "G" and is not.
		v.setIsindel(ref.length() != alt.split(",")[0].length());
		v.setCategory(category);
		for (int i = 0; i < info.length; i += 2) {
			v.getInfo().put(info[i], info[i + 1]);
		}
		assertTrue(dao.saveEntity(v));
		return v;
	}

	@SuppressWarnings("unchecked")
	private static List<VcfVariantEntry> ofSample(String sample) {
		return (List<VcfVariantEntry>) dao.getAllEntitiesColumnData("FOR_SAMPLE_ID", map("sampleID", sample));
	}

	@Test
	public void storeListAndExportSampleAsVcf() throws Exception {
		save("S1", "chr10", 5, "A", "G", null);
		VcfVariantEntry hit = save("S1", "chr2", 50, "C", "T", "VUS", "DP", "9", "CSQ", "5'UTR", "DB", "true", "NOTE", "a;b", "FORMAT", "GT", "S1", "0/1");
		save("S1", "chr2", 7, "AT", "A", null);
		save("S2", "chr2", 50, "C", "T", null);
		assertFalse(dao.saveEntity(hit));
		// Other tests add rows to the same tables, so only S1 and S2 rows are counted; the
		// repeated save of hit above was refused and added none.
		assertEquals(4, ((List<?>) dao.getAllEntities()).stream().filter(v -> ((VcfVariantEntry) v).getSampleid().matches("S[12]")).count());

		List<VcfVariantEntry> s1 = ofSample("S1");
		// Rows come back by chromosome number, then position: chr2 before chr10, which plain
		// string order would reverse, and chr2:7 before chr2:50.
		assertEquals(Arrays.asList("chr2:7", "chr2:50", "chr10:5"), Arrays.asList(s1.get(0).getChr() + ":" + s1.get(0).getPos(),
				s1.get(1).getChr() + ":" + s1.get(1).getPos(), s1.get(2).getChr() + ":" + s1.get(2).getPos()));
		assertEquals("5'UTR", s1.get(1).getInfo().get("CSQ"));

		File vcf = File.createTempFile("sample", ".vcf");
		vcf.deleteOnExit();
		// A hit uses the "sample,pos,ref,alt,isindel" text that the search returns; with
		// IsSearchResultVCF set, the matching row gets the HighLight flag.
		Map<String, List<String>> hits = Collections.singletonMap("S1", Arrays.asList("S1,50,C,T,false"));
		assertEquals(vcf, dao.getEntityData("S1", "GET_ENTITY_BY_ID", map("FILE_PATH", vcf, "sampleName", Arrays.asList("S1"),
				"IsSearchResultVCF", true, "searchVarientListForSampleId", hits, "SAMPLE_ID", "S1")));
		List<String> lines = Files.readAllLines(vcf.toPath());
		assertEquals("##fileformat=VCFv4.2", lines.get(0));
		assertTrue(lines.containsAll(Arrays.asList("##INFO=<ID=HighLight,Number=0,Type=Flag,Description=\"Search result\">",
				"##INFO=<ID=DB,Number=0,Type=Flag,Description=\"DB\">", "##INFO=<ID=DP,Number=.,Type=String,Description=\"DP\">")));
		int header = lines.indexOf("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1");
		// INFO keys are written in key order, "true" becomes a bare flag (DB), and the ";" inside
		// NOTE becomes %3B so it cannot split the field. The FORMAT and S1 entries fill the last
		// two columns instead of INFO, and a row without info shows "." in all three.
		assertEquals(Arrays.asList("chr2\t7\t.\tAT\tA\t.\t.\t.\t.\t.", "chr2\t50\t.\tC\tT\t.\t.\tCSQ=5'UTR;DB;DP=9;HighLight;NOTE=a%3Bb\tGT\t0/1",
				"chr10\t5\t.\tA\tG\t.\t.\t.\t.\t."), lines.subList(header + 1, lines.size()));

		// The older export appends: the "#old" line stays, no header is written, and no HighLight
		// appears because no hits are passed.
		Files.write(vcf.toPath(), Arrays.asList("#old"));
		assertEquals(vcf, dao.getEntityData("S1", "OLD_WAY_GET_ENTITY_BY_ID", map("FILE_PATH", vcf, "sampleName", Arrays.asList("S1"))));
		assertEquals(Arrays.asList("#old", "chr2\t7\t.\tAT\tA\t.\t.\t.\t.\t.", "chr2\t50\t.\tC\tT\t.\t.\tCSQ=5'UTR;DB;DP=9;NOTE=a%3Bb\tGT\t0/1",
				"chr10\t5\t.\tA\tG\t.\t.\t.\t.\t."), Files.readAllLines(vcf.toPath()));
		// A sample with no rows gives null instead of the file.
		assertNull(dao.getEntityData("none", "OLD_WAY_GET_ENTITY_BY_ID", map("FILE_PATH", vcf)));
	}

	/**
	 * The caller's criteria are put first, so the fixed chr3 interval from 99 to 200 overrides
	 * them; a null result stays null so it can be told apart from an empty set.
	 */
	@SuppressWarnings("unchecked")
	private static HashSet<String> search(Object... criteria) {
		Map<Object, Object> params = map(criteria);
		params.putAll(map("CHROM", "chr3", "IntervalStart", "99", "IntervalEnd", "200"));
		List<String> hits = (List<String>) dao.getEntityData(null, "SEARCH_VARIANTS", params);
		return hits == null ? null : new HashSet<String>(hits);
	}

	@Test
	public void searchAcrossAllowedSamples() {
		save("P1", "chr3", 100, "G", "A", null);
		save("J2", "chr3", 150, "GA", "G", "Benign");
		save("A1", "chr3", 200, "C", "G,T", "");
		save("X9", "chr3", 120, "C", "G", null);
		save("P1", "chr3", 201, "C", "G", null);
		// Both interval ends count: 100 and 200 are found, 201 is not. A1 reports only its first
		// alternate, and X9 is left out.
		assertEquals(new HashSet<String>(Arrays.asList("P1,100,G,A,false", "J2,150,GA,G,true", "A1,200,C,G,false")), search());
		assertEquals(new HashSet<String>(Arrays.asList("J2,150,GA,G,true")), search("snp", false));
		// Limiting to signed-off records drops J2, whose job is only Completed, yet keeps A1,
		// which has no job row.
		assertEquals(new HashSet<String>(Arrays.asList("P1,100,G,A,false", "A1,200,C,G,false")),
				search("SEARCH_VARIANT_ONLY_IN_SIGNOFF_RECORD", true));
		assertEquals(new HashSet<String>(Arrays.asList("P1,100,G,A,false", "A1,200,C,G,false")), search("excludeCategoryCriteria", false));
		// Excluding uncategorized rows and listing "Benign, VUS" leaves only the Benign row.
		assertEquals(new HashSet<String>(Arrays.asList("J2,150,GA,G,true")),
				search("excludeCategoryCriteria", false, "noCategory", false, "allCategory", "Benign, VUS"));
		// With both variant kinds turned off, the search returns null, not an empty list.
		assertNull(search("snp", false, "indel", false));
	}

	@Test
	public void editCountSetStateAndDelete() {
		save("E1", "chr4", 10, "A", "C", null);
		save("E1", "chr4", 20, "A", "C", null);
		save("E1_TRANSLOCATION", "chr4", 30, "A", "C", null);
		Map<String, String> info = Collections.singletonMap("IsKnownVariant", "2");
		// The id "4,10" selects the chr4 row at position 10; "Suppress" goes in as text and comes
		// back as the boolean true.
		assertTrue(dao.updateEntityData("E1", "UPDATE_CUSTOM_VCF_ENTRY", "4,10",
				map("INTERPRETATION", "Likely benign", "Suppress", "true", "Notes", "seen twice", "Category", "Benign", "info", info)));
		// An empty change map updates nothing and reports false.
		assertFalse(dao.updateEntityData("E1", "UPDATE_CUSTOM_VCF_ENTRY", "4,10", map()));
		VcfVariantEntry edited = ofSample("E1").get(0);
		assertEquals(Arrays.asList("Likely benign", true, "seen twice", "Benign", info), Arrays.asList(edited.getInterpretation(),
				edited.isSuppressed(), edited.getNotes(), edited.getCategory(), edited.getInfo()));

		// After the state "Added", the edited position 10 counts as moved and not as added, while
		// the untouched position 20 counts as added.
		assertTrue(dao.updateEntityData("E1", "UPDATE_RECORD_STATE", "Added", null));
		Map<Object, Object> variant = map("CHROM", "chr4", "POS", 10, "REF", "A", "ALT", "C");
		assertEquals(1L, dao.getEntityData("E1", "GET_MOVED_VARIANTS_FOR_SAMPLE", variant));
		assertEquals(0L, dao.getEntityData("E1", "GET_ADDED_VARIANTS_FOR_SAMPLE", variant));
		variant.put("POS", 20);
		assertEquals(1L, dao.getEntityData("E1", "GET_ADDED_VARIANTS_FOR_SAMPLE", variant));

		dao.deleteEntityByColumnValue(map("sampleID", "E1", "chr", "chr4", "POS", 20, "REF", "A", "ALT", "C"));
		assertEquals(1, ofSample("E1").size());
		// Deleting by id also removes the sample's _TRANSLOCATION rows.
		dao.deleteEntityByID("E1");
		assertEquals(0, ofSample("E1").size() + ofSample("E1_TRANSLOCATION").size());
	}

	@Test
	public void oddInfoValuesFailedUpdateAndDeleteOfSampleWithItsKeys() {
		// Quotes, a backslash, apostrophes and a real newline must come back from the database
		// unchanged.
		String odd = "say \"hi\" \\n 5'UTR ''\nnext";
		save("Q1", "chr6", 1, "A", "C", null, "NOTE", odd);
		save("Q1_TRANSLOCATION", "chr6", 2, "A", "C", null);
		save("Q1_SITE7", "chr6", 3, "A", "C", null);
		save("Q10", "chr6", 4, "A", "C", null);
		assertEquals(map("NOTE", odd), ofSample("Q1").get(0).getInfo());
		Map<Object, Object> info = map("NOTE", odd + "!");
		assertTrue(dao.updateEntityData("Q1", "UPDATE_CUSTOM_VCF_ENTRY", "6,1", map("info", info)));
		assertEquals(info, ofSample("Q1").get(0).getInfo());
		// A position that is not a number makes the update return false rather than throw.
		assertFalse(dao.updateEntityData("Q1", "UPDATE_CUSTOM_VCF_ENTRY", "6,x", map("Notes", "n")));

		// Q1_TRANSLOCATION and Q1_SITE7 go with Q1, but Q10, which only shares the text prefix,
		// stays.
		dao.deleteEntityByID("Q1");
		assertEquals(Arrays.asList(0, 0, 0, 1), Arrays.asList(ofSample("Q1").size(), ofSample("Q1_TRANSLOCATION").size(),
				ofSample("Q1_SITE7").size(), ofSample("Q10").size()));
	}
}
