/*
 * Drives several DAOs, fetched by name from the context's factory, through string-keyed
 * getEntityData and updateEntityData calls, saveEntity and the delete methods. Results are checked
 * through the DAO itself or straight through JdbcTemplate. The context, the JdbcTemplate and the
 * current user are set once for the class, and the DAOs store that user as owner. All tests share
 * one database, so some checks look only for their own rows, and some tables are filled by direct
 * SQL to give the DAOs rows to read.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvizo.genepanel.TestDatabase.map;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.client.ClientInfo;
import com.telvizo.genepanel.entities.Attribute;
import com.telvizo.genepanel.entities.CommonStorage;
import com.telvizo.genepanel.entities.Sample;
import com.telvizo.genepanel.entities.SampleAttributeEntity;
import com.telvizo.genepanel.entities.SampleNoteEntity;
import com.telvizo.genepanel.entities.SampleSearchEntity;
import com.telvizo.genepanel.entities.StandardNotes;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.job.ReadGroupInfo;

/** Users, clients, samples, notes, storage and attributes, through the factory of the real context. */
public class UserSampleDaoTest {

	private static ConfigurableApplicationContext context;
	/**
	 * Used to seed rows the DAOs read and to check rows the DAOs wrote without going back through
	 * them.
	 */
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		jdbc = TestDatabase.jdbc(context);
		// Sets the current user. Later tests expect U000001 as the owner of samples, standard
		// notes and storages.
		MostUsedBeans.setUserInfo(user("U000001", "LOCAL", "admin"));
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	/**
	 * A new factory lookup is made on every call; a test that calls this twice, as the uniqueness
	 * test does, may get separate instances.
	 */
	private static IGPREntityDao dao(String name) {
		return TestDatabase.factory(context).getGPREntityDao(name);
	}

	private static UserInfo user(String id, String domain, String name) {
		UserInfo u = new UserInfo();
		u.setId(id);
		u.setDomain(domain);
		u.setUserName(name);
		return u;
	}

	@Test
	public void newUserGetsTheDefaultRoleAndIsFoundByLogin() {
		IGPREntityDao users = dao("UserDao");
		assertTrue(users.saveEntity(user("U000002", "LAB", "ann")));
		// The lookup ignores case in both domain and user name. It returns the user ID and role ID
		// together, and a new user gets role AR0002.
		assertArrayEquals(new String[] { "U000002", "AR0002" },
				(String[]) users.getEntityData(null, "USER_ID", map("USER_DOMAIN", "lab", "user.name", "Ann")));
		assertEquals("AR0002", users.getEntityData(null, "USER_ROLE_ID", map("USER_ID", "U000002")));
		// An unknown login gives null rather than an empty array.
		assertNull(users.getEntityData(null, "USER_ID", map("USER_DOMAIN", "LAB", "user.name", "bob")));
	}

	@Test(expected = DuplicateKeyException.class)
	public void aUserIdIsSavedOnlyOnce() {
		// U000001 already exists in the seeded database (it reads back as Administrator below), so
		// saving it again must throw.
		dao("UserDao").saveEntity(user("U000001", "LOCAL", "other"));
	}

	@Test
	public void userFieldsAreReadById() {
		IGPREntityDao users = dao("UserDao");
		assertEquals("Administrator", users.getEntityData("U000001", "USER_ROLE", null));
		assertEquals("Administrator", users.getEntityData(null, "USER_ROLE_NAME", map("USER_ROLE_ID", "AR0001")));
		assertNull(users.getEntityData(null, "USER_ROLE_NAME", map("USER_ROLE_ID", "AR9999")));
		assertNull(users.getEntityData(null, "USER_ROLE_ID", map("USER_ID", "U999999")));
		// Returns the domain and the status as a string, and the status is what the next test sets
		// to "false".
		assertArrayEquals(new String[] { "LOCAL", "true" }, (String[]) users.getEntityData("U000001", "USER_DOMAIN", null));
		// Domain and user name joined by a single backslash.
		assertEquals("LOCAL\\admin", users.getEntityData("U000001", "GET_USER_NAME_AND_DOMAIN_FROM_ID", null));
		assertEquals("AR0002", users.getEntityData(null, "ROLE_ID", map("ROLE_ID", "User")));
		// A string comparison, which orders these IDs correctly because all of them share the U
		// prefix and six digits.
		assertTrue(((String) users.getEntityData(null, "USER_MAX_ID", null)).compareTo("U000001") >= 0);
		assertEquals(Arrays.asList("Administrator", "User"), users.getAllEntitiesColumnData("USER_ROLE_NAME", null));
	}

	@Test
	public void statusAndRoleOfAUserAreUpdated() {
		IGPREntityDao users = dao("UserDao");
		users.saveEntity(user("U000003", "LAB", "cid"));
		// Status is passed as the string "false"; it reads back as the second element of the
		// USER_DOMAIN result.
		users.updateEntityData("U000003", "USER_STATUS", "false", null);
		users.updateEntityData("U000003", "USER_ROLE", "AR0001", null);
		assertArrayEquals(new String[] { "LAB", "false" }, (String[]) users.getEntityData("U000003", "USER_DOMAIN", null));
		assertEquals("Administrator", users.getEntityData("U000003", "USER_ROLE", null));
	}

	@Test
	public void clientRowIsRegisteredOnceAndItsFieldsUpdated() {
		IGPREntityDao clients = dao("ClientDao");
		Map<Object, Object> pc = map("MachineName", "PC1", "status", "Started");
		assertNull(clients.getEntityByID("PC1"));
		// The first call creates the client row from the map, and the second updates the job count
		// on that same row. Without this, the count check below would see 2 rows.
		clients.updateEntityData(null, "UPDATE_CLIENT_CONNECTION_INFO_SET_NUMBER_OF_JOBS_WHERE_CLIENTNAME", 3, pc);
		clients.updateEntityData(null, "UPDATE_CLIENT_CONNECTION_INFO_SET_NUMBER_OF_JOBS_WHERE_CLIENTNAME", 2, pc);
		assertEquals(1, clients.getEntityData(null, "SELECT_COUNT_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME", pc));
		assertEquals(2, clients.getEntityData(null, "SELECT_NUMBER_OF_JOBS_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME", pc));
		ClientInfo info = (ClientInfo) clients.getEntityByID("PC1");
		// Status "Started" counts as connected; after it is set to "Waiting" below, isConnected is
		// false.
		assertTrue(info.isConnected());
		assertFalse(info.isAllowOtherJobs());

		clients.updateEntityData(null, "UPDATE_CLIENT_CONNECTION_INFO_SET_CONNECTIONSTATUS_WHERE_CLIENTNAME", new Object[] { "Waiting", "PC1" }, null);
		// The flag is stored and read back as the string "true", not a boolean.
		clients.updateEntityData(null, "UPDATE_CLIENT_CONNECTION_INFO_SET_ALLOW_OTHER_JOB_WHERE_CLIENTNAME", new Object[] { "true", "PC1" }, null);
		clients.updateEntityData(null, "UPDATE_CLIENT_CONNECTION_INFO_SET_LAST_STOP_TIME_WHERE_CLIENTNAME", new Object[] { new Timestamp(0), "PC1" }, null);
		info = (ClientInfo) clients.getEntityByID("PC1");
		assertFalse(info.isConnected());
		assertTrue(info.isAllowOtherJobs());
		assertEquals("Waiting", clients.getEntityData(null, "SELECT_CONNECTIONSTATUS_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME", pc));
		assertEquals(1, clients.getEntityData(null, "SELECT_WAITING_STATUS_COUNT_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME", pc));
		// Counts across all clients, so it relies on PC1 being the only waiting client created in
		// this class.
		assertEquals(1, clients.getEntityData(null, "SELECT_WAITING_STATUS_COUNT_FROM_CLIENT_CONNECTION_INFO", pc));
		assertEquals("true", clients.getEntityData(null, "SELECT_ALLOW_OTHERS_JOB_FROM_CLIENT_CONNECTION_INFO_WHERE_CLIENTNAME", pc));
	}

	@Test
	public void jobsOfAClientMachineAreCounted() {
		// Each row is a job ID, a status and the host it ran on. The host goes into job_properties
		// under HOST_NAME.
		String[][] jobs = { { "J1", "Waiting", "PC2" }, { "J2", "Started", "PC2" }, { "J3", "Completed", "PC2" }, { "J4", "Waiting", "PC3" } };
		for (String[] j : jobs) {
			jdbc.update("INSERT INTO job_summary_table (job_id, jobname, status, date_time) VALUES (?, ?, ?, now())", j[0], "name" + j[0], j[1]);
			jdbc.update("INSERT INTO job_properties VALUES (?, 'HOST_NAME', ?)", j[0], j[2]);
		}
		IGPREntityDao clients = dao("ClientDao");
		Map<Object, Object> pc = map("MachineName", "PC2");
		assertEquals(1, clients.getEntityData(null, "SELECT_NO_OF_WAITING_JOB_COUNT", pc));
		// For PC2: J1 is waiting and J2 is started, giving 2. The completed J3 and J4 on PC3 are
		// left out.
		assertEquals(2, clients.getEntityData(null, "SELECT_NO_OF_WAITING_OR_RUNNING_JOB_COUNT", pc));
		// This list spans all machines, and other tests add jobs too, so only inclusion is
		// checked.
		assertTrue(((List<?>) clients.getEntityData(null, "SELECT_JOB_NAME_FROM_JOB_SUMMARY_TABLE_WHERE_STATUS_IS_WAITING_OR_STARTED", null))
				.containsAll(Arrays.asList("nameJ1", "nameJ2", "nameJ4")));
	}

	@Test
	public void sampleIsAddedThenCompletedWithItsReadGroupAndOwner() {
		IGPREntityDao samples = dao("SampleDao");
		Sample s = new Sample();
		s.setSampleID("S1");
		s.setSampleName("first");
		samples.saveEntity(s);
		ReadGroupInfo rg = new ReadGroupInfo();
		rg.setReadGroupId("RG1");
		rg.setLibInfo("lib");
		rg.setPlatform("ILLUMINA");
		rg.setPlatformUnit("unit");
		rg.setSampleName("first");
		s.setReadgroupInfo(rg);
		s.setBamFileName("s1.bam");
		s.setGenomeBuild("hg38");
		s.setEntityType(2);
		// A second save of the same sample ID is expected to complete the existing row with the
		// read group, BAM file, build and type, not to fail.
		samples.saveEntity(s);

		// getEntityByID returns a SampleSearchEntity, and gives null for an unknown ID.
		SampleSearchEntity read = (SampleSearchEntity) samples.getEntityByID("S1");
		assertEquals("first", read.getSampleName());
		assertEquals("s1.bam", read.getBamFileName());
		assertEquals("hg38", read.getGenomeBuild());
		assertEquals(2, read.getEntityType());
		assertEquals("ILLUMINA", read.getReadgroupInfo().getPlatform());
		assertEquals("unit", read.getReadgroupInfo().getPlatformUnit());
		assertEquals("U000001", jdbc.queryForObject("SELECT owner_id FROM sample_master WHERE sample_id = 'S1'", String.class));
		assertNull(samples.getEntityByID("nope"));

		samples.updateEntityData("S1", "UPDATE_SAMPLE_NAME_IN_VIEW_PANEL", "renamed", null);
		assertEquals("renamed", ((Sample) samples.getEntityByID("S1")).getSampleName());
	}

	@Test
	public void sampleAddedByIdAloneIsAnAddedVcfAndIsFoundByItsSequence() {
		IGPREntityDao samples = dao("SampleDao");
		// Although it is a read call, ADD_SAMPLE_ID inserts a sample row that holds only the ID.
		samples.getEntityData("S2", "ADD_SAMPLE_ID", null);
		long seq = (Long) samples.getEntityData("S2", "GET_SAMPLE_SEQUENCE", null);
		assertEquals(seq, ((SampleSearchEntity) samples.getEntityByID("S2")).getSample_seq());
		// The sequence number stays fixed while the ID changes, so it maps back to whatever the
		// sample's current ID is: S2 here, then S2b after the update.
		assertEquals("S2", samples.getEntityData(String.valueOf(seq), "GET_UPDATED_SAMPLE_ID", null));

		samples.updateEntityData("S2", "UPDATE_SAMPLE_ID", "S2b", null);
		assertEquals("S2b", samples.getEntityData(String.valueOf(seq), "GET_UPDATED_SAMPLE_ID", null));
		// Deleting by sequence works after the rename, where the old ID would no longer match.
		samples.deleteEntityByColumnValue(map("SAMPLE_SEQ", seq));
		assertNull(samples.getEntityByID("S2b"));
	}

	@Test
	public void samplesOfAJobAreFoundAndDeletedWithIt() {
		IGPREntityDao samples = dao("SampleDao");
		for (String id : new String[] { "S3", "S4" }) {
			samples.getEntityData(id, "ADD_SAMPLE_ID", null);
			// Links both samples to JOB3, which is how GET_SAMPLE_IDS_FOR_JOB_ID and
			// deleteEntityByID find them.
			jdbc.update("INSERT INTO job_properties VALUES ('JOB3', 'SAMPLE_ID', ?)", id);
		}
		assertEquals(Arrays.asList("S3", "S4"), samples.getEntityData("JOB3", "GET_SAMPLE_IDS_FOR_JOB_ID", null));
		assertEquals("JOB3", samples.getEntityData("S4", "GET_JOB_ID_FOR_SAMPLE_ID_FROM_SAMPLE_PROPERTIES", null));
		// The ID given here is a job ID; every sample linked to it is removed.
		samples.deleteEntityByID("JOB3");
		assertNull(samples.getEntityByID("S3"));
		assertNull(samples.getEntityByID("S4"));
	}

	@Test
	public void vcfFileNameOfASampleIsRead() {
		jdbc.update("INSERT INTO sample_review VALUES ('S5', 'S5.vcf')");
		// getVcfFileName is not on the interface, so the DAO is cast to its concrete class.
		JDBCSampleDao samples = (JDBCSampleDao) dao("SampleDao");
		assertEquals("S5.vcf", samples.getVcfFileName("S5"));
		assertNull(samples.getVcfFileName("nope"));
	}

	@Test
	public void sampleNotesAreAddedListedFlaggedAndDeleted() {
		IGPREntityDao notes = dao("SampleNoteDao");
		notes.saveEntity(new SampleNoteEntity("N1", "S9", "tab", "one", true, "U000001", new Timestamp(1000)));
		notes.saveEntity(new SampleNoteEntity("N2", "S9", "tab", "two", false, "U000001", new Timestamp(2000)));
		notes.saveEntity(new SampleNoteEntity("N3", "S8", "tab", "other", false, "U000001", new Timestamp(3000)));
		assertEquals(3, ((List<?>) notes.getAllEntities()).size());

		// The map keys are booleans: notes under true are set to show in the report and notes
		// under false are hidden. This flips both N1 and N2.
		notes.updateEntityData(null, null, null, map(true, new ArrayList<String>(Arrays.asList("N2")), false, new ArrayList<String>(Arrays.asList("N1"))));
		@SuppressWarnings("unchecked")
		List<SampleNoteEntity> ofS9 = (List<SampleNoteEntity>) notes.getEntityByID("S9");
		assertEquals("one", ofS9.get(0).getNote());
		assertFalse(ofS9.get(0).isShowInReport());
		assertTrue(ofS9.get(1).isShowInReport());
		assertEquals("U000001", ofS9.get(1).getUserId());

		notes.deleteEntityByID("N1");
		assertEquals(1, ((List<?>) notes.getEntityByID("S9")).size());
	}

	@Test
	public void standardNotesAreSavedListedAfterABlankEntryAndDeleted() {
		IGPREntityDao notes = dao("StandardNotesDao");
		StandardNotes n = new StandardNotes();
		n.setNotesID("SN1");
		n.setNotes("benign");
		n.setDescription("desc");
		n.setCreateTime(new Timestamp(1000));
		notes.saveEntity(n);
		@SuppressWarnings("unchecked")
		List<StandardNotes> all = (List<StandardNotes>) notes.getAllEntities();
		// The list starts with a blank entry, so saved notes begin at index 1; after the delete
		// only that blank entry is left.
		assertEquals("", all.get(0).getNotes());
		assertEquals("SN1", all.get(1).getNotesID());
		assertEquals("desc", all.get(1).getDescription());
		assertEquals("U000001", all.get(1).getOwnerID());
		notes.deleteEntityByID("SN1");
		assertEquals(1, ((List<?>) notes.getAllEntities()).size());
	}

	@Test
	public void savedStorageBecomesTheCurrentOne() {
		IGPREntityDao storages = dao("CommonStorageDao");
		// With no storage saved yet there is no current path.
		assertEquals("", storages.getEntityData(null, "SELECT_CURRENT_COMMON_STORAGE", null));
		for (String id : new String[] { "1", "2" }) {
			CommonStorage cs = new CommonStorage(new Timestamp(Long.parseLong(id)), null, null, 0);
			cs.setId(id);
			cs.setName("store" + id);
			cs.setNetworkPath("//host/share" + id);
			storages.saveEntity(cs);
		}
		// Saving makes each storage the current one, so the second saved is current.
		assertEquals("//host/share2", storages.getEntityData(null, "SELECT_CURRENT_COMMON_STORAGE", null));
		// The current storage is chosen by network path; the first entry of getAllEntities then
		// reports itself as selected.
		storages.updateEntityData(null, "UPDATE_CURRENT_COMMON_STORAGE", new Object[] { "//host/share1" }, null);
		assertEquals(1, storages.getEntityData(null, "COUNT_COMMON_STORAGE", null));
		assertEquals("//host/share1", storages.getEntityData(null, "SELECT_CURRENT_COMMON_STORAGE", null));
		assertEquals(Arrays.asList("//host/share1", "//host/share2"), storages.getEntityData(null, "SELECT_ALL_NETWORK_PATH", null));
		@SuppressWarnings("unchecked")
		List<CommonStorage> all = (List<CommonStorage>) storages.getAllEntities();
		assertTrue(all.get(0).isSelected());
		assertEquals("store2", all.get(1).getName());
		assertEquals("U000001", all.get(1).getOwnerID());
	}

	@Test
	public void staticAttributeCatalogueIsListedAndMapsDisplayNames() {
		jdbc.update("INSERT INTO gpr_static_attributes (attr_id, attr_name, display_name, created_by) VALUES (7, 'allele_freq', 'Allele Frequency', 'U000001')");
		IGPREntityDao attributes = dao("AttributeDao");
		// Takes the first row, which assumes no other row was written to the static attribute
		// table.
		Attribute a = (Attribute) ((List<?>) attributes.getAllEntities()).get(0);
		assertEquals(7, a.getId());
		assertEquals("Allele Frequency", a.getDisplayName());
		// Maps a display name to the database attribute name; an unknown display name gives null.
		assertEquals("allele_freq", attributes.getEntityData("Allele Frequency", "GET_DB_ATTRI_VALUE", null));
		assertNull(attributes.getEntityData("nope", "GET_DB_ATTRI_VALUE", null));
	}

	@Test
	public void userAttributeGetsTheNextIdAndKeepsOneValuePerSample() {
		IGPREntityDao attrs = dao("AttrDao");
		// The current highest ID is read first, so the expected IDs work whatever other tests have
		// already saved. Saving numbers attributes max + 1, then max + 2.
		int max = (Integer) attrs.getAllEntitiesColumnData("GET_MAX_COUNT_FROM_SAMPLE_ATTR", null);
		SampleAttributeEntity visible = new SampleAttributeEntity();
		visible.setName("Tissue");
		visible.setVisible(true);
		attrs.saveEntity(visible);
		SampleAttributeEntity hidden = new SampleAttributeEntity();
		hidden.setName("Batch");
		attrs.saveEntity(hidden);
		// saveEntity writes the new ID back onto the object passed in.
		assertEquals(max + 2, hidden.getId());
		assertEquals(max + 2, attrs.getEntityData(null, "GET_ATTR_ID", map("COLUMN_NAME", "Batch")));
		// The key is also accepted in lower case; an unknown name gives -1, not null.
		assertEquals(-1, attrs.getEntityData(null, "get_attr_id", map("COLUMN_NAME", "nope")));
		// Only the visible attribute appears here and in the column-name list; the hidden one is
		// left out.
		assertEquals(map("Tissue", max + 1), attrs.getEntityData(null, "GET_ENTRY_FROM_SAMPLE_PROPERTIES", null));
		assertEquals(Arrays.asList("Tissue"), attrs.getAllEntitiesColumnData("GET_ATTR_COLUMN_NAME", null));

		attrs.updateEntityData(null, "INSERT_INTO_ATTR_MAPPING", null, map("SAMPLEIDS", "JOB1", "ATTR_ID", max + 1, "VAL", "blood"));
		// A second value for the same sample and attribute replaces the first, so only one row
		// remains.
		attrs.updateEntityData(null, "INSERT_INTO_ATTR_MAPPING", null, map("SAMPLEIDS", "JOB1", "ATTR_ID", max + 1, "VAL", "skin"));
		assertEquals(Arrays.asList("skin"), jdbc.queryForList("SELECT val FROM attr_mapping WHERE sampleids = 'JOB1'", String.class));
	}

	@Test(expected = DuplicateKeyException.class)
	public void userAttributeNameIsUnique() {
		SampleAttributeEntity a = new SampleAttributeEntity();
		a.setName("Unique");
		dao("AttrDao").saveEntity(a);
		// The same object is saved a second time under the same name.
		dao("AttrDao").saveEntity(a);
	}
}
