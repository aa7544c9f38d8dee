/*
 * Checks the file-based genome reference DAO over a folder tree built under a temporary
 * COMMON_STORAGE_DIR. Builds are the folders of GenomeReferences, and references are the folders
 * inside a build, so notes.txt is skipped. Sequence lengths come from the reference's .dict file
 * until a saved map in the reference folder replaces them.
 */
package com.telvizo.genepanel.entities.serializedDao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

public class SerializedGenomeReferenceDAOTest {

	@ClassRule
	public static TemporaryFolder storage = new TemporaryFolder();

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;
	private static HashMap<Object, Object> hg19 = new HashMap<Object, Object>();

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("COMMON_STORAGE_DIR", storage.getRoot().getPath());
		File reference = new File(storage.getRoot(), "GenomeReferences/hg19/ref1");
		reference.mkdirs();
		new File(storage.getRoot(), "GenomeReferences/hg38").mkdirs();
		new File(storage.getRoot(), "GenomeReferences/hg19/notes.txt").createNewFile();
		// Each @SQ line gives a sequence name (SN) and length (LN), so the expected map is chr1
		// 1000 and chr2 500, in file order.
		Files.write(new File(reference, "ref1.dict").toPath(), ("@HD\tVN:1.0\tSO:unsorted\n"
				+ "@SQ\tSN:chr1\tLN:1000\tUR:file:ref1.fasta\n@SQ\tSN:chr2\tLN:500\n").getBytes());
		hg19.put("REF_GENOME_BUILD", "hg19");
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("SerializedGenomeReferenceDao");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
		System.clearProperty("COMMON_STORAGE_DIR");
	}

	@Test
	public void listsGenomeBuildsAndTheReferenceFoldersOfABuild() {
		String[] builds = (String[]) dao.getEntityData(null, "REF_GENOME_BUILDS", null);
		// Folder listing order is not fixed, so the builds are sorted before comparing.
		Arrays.sort(builds);
		assertArrayEquals(new String[] { "hg19", "hg38" }, builds);
		assertArrayEquals(new String[] { "ref1" }, (String[]) dao.getEntityData(null, "GENOME_REFS_OF_GB", hg19));
	}

	@Test
	public void lengthsComeFromTheDictUntilAMapIsSavedUnderTheReference() {
		Map<String, Integer> fromDict = new LinkedHashMap<String, Integer>();
		fromDict.put("chr1", 1000);
		fromDict.put("chr2", 500);
		assertEquals(fromDict, dao.getEntityData("ref1.fasta", "GENOME_REF_SEQ_LENGTH_MAP", hg19));
		// The reference can be named "ref1.fasta" with the build in the parameters, or by the path
		// hg19/ref1 with no parameters; both read the same .dict.
		assertEquals(fromDict, dao.getEntityData("hg19" + File.separator + "ref1", "GENOME_REF_SEQ_LENGTH_MAP", null));

		HashMap<String, Integer> saved = new HashMap<String, Integer>();
		saved.put("chrM", 16571);
		// Saving writes GENOME_REF_SEQ_LENGTH_MAP into the reference folder. From then on that map
		// is returned instead of the .dict lengths.
		assertTrue(dao.updateEntityData("ref1", "GENOME_REF_SEQ_LENGTH_MAP", saved, hg19));
		assertTrue(new File(storage.getRoot(), "GenomeReferences/hg19/ref1/GENOME_REF_SEQ_LENGTH_MAP").exists());
		assertEquals(saved, dao.getEntityData("ref1.fasta", "GENOME_REF_SEQ_LENGTH_MAP", hg19));

		saved.put("chrX", 155270560);
		// Saving under "ref1.fasta" replaces the same file as saving under "ref1".
		assertTrue(dao.updateEntityData("ref1.fasta", "GENOME_REF_SEQ_LENGTH_MAP", saved, hg19));
		assertEquals(saved, dao.getEntityData("ref1", "GENOME_REF_SEQ_LENGTH_MAP", hg19));
	}
}
