/*
 * Runs KnownVariantSiteDao against the test database and checks saving, loading, listing,
 * attribute lookups and updates, deletion, and lookup by column. The application context and DAO
 * are static and created once in start(), so rows written by one test stay visible to the others;
 * each test uses its own site IDs so they do not collide. Every test builds its sites through
 * save(), which turns alternating key/value arguments into the entity attribute map. The user
 * logged in at start becomes the owner the first test expects.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.KnownVariantSite;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

public class KnownVariantSiteDaoTest {

	/**
	 * A per-test rule, so each test method gets a fresh temporary folder that is removed after it
	 * finishes.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("KnownVariantSiteDao");
		// Must run before any save: the first test expects this user ID as the owner of a saved
		// site.
		TestDatabase.logIn("U000001");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	/**
	 * Attributes alternate key and value, e.g. ("GENOME_BUILD", "hg19") becomes
	 * {GENOME_BUILD=hg19}. An odd count throws at attributes[i + 1], and a non-String key fails
	 * the cast.
	 */
	private static void save(String id, String name, Object... attributes) {
		KnownVariantSite site = new KnownVariantSite(new Date(), null, null, 4);
		site.setSiteID(id);
		site.setSiteName(name);
		site.setOrg_file_path("/in/" + name + ".bed");
		site.setColumnNames("Chr;Pos");
		site.setRowCount(7);
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < attributes.length; i += 2) {
			map.put((String) attributes[i], attributes[i + 1]);
		}
		site.setEntityAttributes(map);
		// Asserting the save result makes a failed setup fail here rather than in a later lookup.
		assertTrue(dao.saveEntity(site));
	}

	@Test
	public void siteIsSavedLoadedListedAndItsFilesFound() throws Exception {
		File folder = storage.newFolder("site");
		// A non-BED file sits beside the BED file so that SITE_FILE_PATH, checked below, must
		// choose sites.BED (upper-case extension) over notes.vcf.
		new File(folder, "notes.vcf").createNewFile();
		new File(folder, "sites.BED").createNewFile();
		save("S1", "Common", "GENOME_BUILD", "hg19", "SAVED_FOLDER_PATH", folder.getPath(), "SITE_ID", "KS-1");
		// R1 is flagged IS_RULESET. The test expects it to be left out of getAllEntities but still
		// listed among the site_name column values.
		save("R1", "RuleGroup", "GENOME_BUILD", "hg19", "IS_RULESET", true);

		KnownVariantSite site = (KnownVariantSite) dao.getEntityByID("S1");
		assertEquals("Common", site.getSiteName());
		assertEquals("/in/Common.bed", site.getOrg_file_path());
		assertEquals("Chr;Pos", site.getColumnNames());
		assertEquals(7, site.getRowCount());
		assertEquals("U000001", site.getOwnerID());
		assertEquals("hg19", site.getGenomeBuild());
		List<KnownVariantSite> all = (List<KnownVariantSite>) dao.getAllEntities();
		assertTrue(all.stream().anyMatch(s -> s.getSiteID().equals("S1") && s.getColumnNames().equals("Chr;Pos")));
		assertTrue(all.stream().noneMatch(s -> s.getSiteID().equals("R1")));
		assertTrue(((List<String>) dao.getAllEntitiesColumnData("site_name", null)).containsAll(List.of("Common", "RuleGroup")));
		// SITE_FOLDER_PATH answers with the absolute form of the SAVED_FOLDER_PATH attribute.
		assertEquals(folder.getAbsolutePath(), dao.getEntityData("S1", "SITE_FOLDER_PATH", null));
		assertEquals(new File(folder, "sites.BED").getAbsolutePath(), dao.getEntityData("S1", "SITE_FILE_PATH", null));
		assertEquals("hg19", dao.getEntityData("S1", "GENOME_BUILD", null));
		// SITE_ID answers with the stored attribute value KS-1, not with the entity ID S1.
		assertEquals("KS-1", dao.getEntityData("S1", "SITE_ID", null));
	}

	@Test
	public void siteAttributesAreAddedAndChangedAndSitesDeleted() {
		save("U1", "Updated", "GENOME_BUILD", "hg19");
		// Both the UPDATE_SITE_ATTRI and update_ruleset_attrib keys write the attributes in the
		// fourth argument. The second call overwrites Exons with Hotspots.
		dao.updateEntityData("U1", "UPDATE_SITE_ATTRI", null, Map.<Object, Object>of("selctedTrackforAutoSuppress", "Exons"));
		assertEquals("Exons", dao.getEntityData("U1", "selctedTrackforAutoSuppress", null));
		dao.updateEntityData("U1", "update_ruleset_attrib", null, Map.<Object, Object>of("selctedTrackforAutoSuppress", "Hotspots"));
		assertEquals("Hotspots", dao.getEntityData("U1", "selctedTrackforAutoSuppress", null));

		dao.deleteEntityByID("U1");
		assertNull(dao.getEntityByID("U1"));
		// Once the site is deleted, an attribute lookup yields an empty string, not null.
		assertEquals("", dao.getEntityData("U1", "selctedTrackforAutoSuppress", null));
		save("U2", "Selected", "GENOME_BUILD", "hg19");
		// An empty column key with an array of IDs deletes those sites by ID.
		dao.deleteEntityByColumnValue(Map.<Object, Object>of("", new Object[] { "U2" }));
		assertNull(dao.getEntityByID("U2"));
	}

	@Test
	public void aNullIdHasNoFolderButStillAnswersTheOtherKeys() {
		// With a null ID, the folder and file lookups give null, while SITE_ID gives the
		// placeholder " - ".
		assertNull(dao.getEntityData(null, "SITE_FOLDER_PATH", null));
		assertNull(dao.getEntityData(null, "SITE_FILE_PATH", null));
		assertEquals(" - ", dao.getEntityData(null, "SITE_ID", null));
		assertEquals(false, dao.getEntityData(null, "CHECK_TRACK_OR_REFERENCE_IS_USED_IN_WORKFLOW", Map.<Object, Object>of("site_name", "Common", "GENOME_BUILD", "hg19")));
	}

	@Test
	public void findByColumnKeepsTheSitesOfTheAskedBuildOrElseOfTheDefaultBuild() {
		// Two sites share a name but differ in build. Without GENOME_BUILD, only the hg19 one is
		// returned, so hg19 acts as the default build. With hg38, the other site is returned. With
		// a build that has no site, the result is null rather than an empty list.
		save("F19", "Shared", "GENOME_BUILD", "hg19");
		save("F38", "Shared", "GENOME_BUILD", "hg38");
		List<KnownVariantSite> found = (List<KnownVariantSite>) dao.getEntityByColumn(Map.<Object, Object>of("site_name", "Shared"));
		assertEquals(1, found.size());
		assertEquals("F19", found.get(0).getSiteID());
		found = (List<KnownVariantSite>) dao.getEntityByColumn(Map.<Object, Object>of("site_name", "Shared", "GENOME_BUILD", "hg38"));
		assertEquals("F38", found.get(0).getSiteID());
		assertNull(dao.getEntityByColumn(Map.<Object, Object>of("site_name", "Shared", "GENOME_BUILD", "mm10")));
	}
}
