/*
 * Tests the track DAO against one shared test database, with a temporary folder as common storage
 * and U000001 logged in. Each test saves its own tracks with the save helper and reads them back
 * through the generic IGPREntityDao calls: by ID, by column filter and by named data keys. A
 * second DAO loads a BED file into track_entry rows. Rows from one test stay visible to the
 * others, so checks look for their own IDs.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.Track;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

public class TrackDaoTest {

	@ClassRule
	public static TemporaryFolder storage = new TemporaryFolder();

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;

	@BeforeClass
	public static void start() {
		// Set before the context starts and cleared only after it stops, so the property spans the
		// whole life of the context.
		System.setProperty("COMMON_STORAGE_DIR", storage.getRoot().getPath());
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("TrackDao");
		// The DAO records the logged-in user as owner, which is why the first test expects U000001
		// back.
		TestDatabase.logIn("U000001");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
		System.clearProperty("COMMON_STORAGE_DIR");
	}

	/**
	 * The BED path comes from the name, so "Exons" gives /data/Exons.bed. The folder attribute
	 * points at a subfolder of the storage root named after the ID. The test fails at once if
	 * saveEntity answers false.
	 */
	private static void save(String id, String name, String build) {
		Track track = new Track(new Date(), null, null, 3);
		track.setTrackID(id);
		track.setTrackName(name);
		track.setBedFile("/data/" + name + ".bed");
		track.setColumnNames("chrom;chromStart;chromEnd;name");
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("GENOME_BUILD", build);
		attributes.put("SAVED_FOLDER_PATH", new File(storage.getRoot(), id).getPath());
		attributes.put("TRACK_ID", "internal-" + id);
		track.setEntityAttributes(attributes);
		assertTrue(dao.saveEntity(track));
	}

	@Test
	public void trackIsSavedLoadedListedAndDeleted() {
		save("T1", "Exons", "GRCh38");
		Track track = (Track) dao.getEntityByID("T1");
		assertEquals("Exons", track.getTrackName());
		assertEquals("/data/Exons.bed", track.getBedFile());
		assertEquals("chrom;chromStart;chromEnd;name", track.getColumnNames());
		assertEquals("U000001", track.getOwnerID());
		assertEquals("GRCh38", track.getGenomeBuild());
		// Other tests add tracks to the same database, so this looks for T1 rather than checking
		// the list size.
		assertTrue(((List<Track>) dao.getAllEntities()).stream().anyMatch(t -> t.getTrackID().equals("T1")));
		assertEquals(Arrays.asList("Exons"), dao.getAllEntitiesColumnData("track_name", Map.<Object, Object>of("GENOME_BUILD", "GRCh38")));
		// The folder saved as SAVED_FOLDER_PATH comes back under the key TRACK_FOLDER_PATH, as an
		// absolute path.
		assertEquals(new File(storage.getRoot(), "T1").getAbsolutePath(), dao.getEntityData("T1", "TRACK_FOLDER_PATH", null));
		assertEquals("GRCh38", dao.getEntityData("T1", "GENOME_BUILD", null));
		assertEquals("internal-T1", dao.getEntityData("T1", "TRACK_ID", null));

		dao.deleteEntityByColumnValue(Map.<Object, Object>of("", new Object[] { "T1" }));
		assertNull(dao.getEntityByID("T1"));
		// Once the track is deleted, a data lookup answers the placeholder " - " instead of null.
		assertEquals(" - ", dao.getEntityData("T1", "TRACK_ID", null));
	}

	@Test
	public void findByColumnKeepsTheTracksOfTheAskedBuildOrElseOfTheDefaultBuild() {
		save("F19", "Hotspots", "hg19");
		save("F38", "Hotspots", "hg38");
		// Both tracks share the name, but with no build in the filter only the hg19 one is
		// returned.
		List<Track> found = (List<Track>) dao.getEntityByColumn(Map.<Object, Object>of("track_name", "Hotspots"));
		assertEquals(1, found.size());
		assertEquals("F19", found.get(0).getTrackID());
		found = (List<Track>) dao.getEntityByColumn(Map.<Object, Object>of("track_name", "Hotspots", "GENOME_BUILD", "hg38"));
		assertEquals("F38", found.get(0).getTrackID());
		found = (List<Track>) dao.getEntityByColumn(Map.<Object, Object>of("track_name", "Hotspots", "bed_file", "/data/Hotspots.bed", "GENOME_BUILD", "hg38"));
		assertEquals("F38", found.get(0).getTrackID());
		// An unknown build gives null, not an empty list.
		assertNull(dao.getEntityByColumn(Map.<Object, Object>of("track_name", "Hotspots", "GENOME_BUILD", "mm10")));
	}

	@Test
	public void trackFileIsStoredAsEntriesCountedAndDeleted() throws Exception {
		save("B1", "Regions", "hg19");
		// The Tracks folder is made by hand first; the ANNOTATIONS update is then expected to
		// create Tracks/B1 inside it.
		new File(storage.getRoot(), "Tracks").mkdir();
		dao.updateEntityData("B1", "ANNOTATIONS", null, null);
		assertTrue(new File(storage.getRoot(), "Tracks/B1").isDirectory());

		File bed = new File(storage.getRoot(), "regions.bed");
		// These are five lines: a # header, a row, a blank line, an exact copy of that row and a
		// second row. Only two entries are expected, so the header, the blank line and the copy
		// are all dropped.
		Files.write(bed.toPath(), Arrays.asList("#chrom\tstart\tend\tname", "chr1\t100\t200\tgeneA", "",
				"chr1\t100\t200\tgeneA", "chr2\t5\t9\tgeneB"));
		IGPREntityDao entries = TestDatabase.factory(context).getGPREntityDao("TrackPgDao");
		Map<Object, Object> params = new HashMap<Object, Object>();
		// The column names are given in order. The fourth, name, is read back from the
		// otherdetails JSON, not from a column of its own.
		params.put("HEADER", new ArrayList<String>(Arrays.asList("chrom", "chromStart", "chromEnd", "name")));
		assertTrue(entries.updateEntityData("B1", "INSERT_TRACK_IN_PG_DB", bed.getPath(), params));
		JdbcTemplate jdbc = TestDatabase.jdbc(context);
		assertEquals(Arrays.asList("chr1:100-200 geneA", "chr2:5-9 geneB"), jdbc.queryForList(
				"SELECT chr || ':' || start || '-' || stop || ' ' || (otherdetails->>'name') FROM track_entry WHERE trackid = 'B1' ORDER BY chr",
				String.class));

		dao.updateEntityData("B1", "UPDATE_ROW_COUNT_IN_TRACK", null, null);
		assertEquals(2, ((Track) dao.getEntityByID("B1")).getRowCount());
		entries.deleteEntityByColumnValue(Map.<Object, Object>of("TRACK_ID", "B1"));
		// This counts the whole table, which works only because no other test here writes track
		// entries.
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT count(*) FROM track_entry", Integer.class));
	}

	@Test
	public void trackIsInUseWhenAnAnalysisMethodListsItWithItsBuildOrAloneByName() {
		JdbcTemplate jdbc = TestDatabase.jdbc(context);
		jdbc.update("INSERT INTO gpr_workflow (workflow_id, workflow_name) VALUES ('W1', 'M1'), ('W2', 'M2')");
		// W1 lists build::name pairs joined by commas; W2 names a track with no build.
		jdbc.update("INSERT INTO gpr_wf_params VALUES ('W1', 'TRACKS', 'hg19::Genes,hg38::Exons'), ('W2', 'TRACKS', 'Cosmic')");
		String check = "CHECK_TRACK_USED_IN_ANALYSIS_METHOD";
		assertEquals(true, dao.getEntityData(null, check, Map.<Object, Object>of("name", "Exons", "GENOME_BUILD", "hg38")));
		assertEquals(false, dao.getEntityData(null, check, Map.<Object, Object>of("name", "Exons", "GENOME_BUILD", "hg19")));
		// Only Genes is listed, so names must match whole and not by prefix.
		assertEquals(false, dao.getEntityData(null, check, Map.<Object, Object>of("name", "Gene", "GENOME_BUILD", "hg19")));
		// A track listed without a build counts as in use whatever build is asked.
		assertEquals(true, dao.getEntityData(null, check, Map.<Object, Object>of("name", "Cosmic", "GENOME_BUILD", "mm10")));
	}
}
