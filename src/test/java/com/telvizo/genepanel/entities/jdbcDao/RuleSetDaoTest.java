/*
 * Runs RuleSetDao against the test database with rule sets that hold recategorization and HGVS
 * rules, variant and CNV auto-suppress groups, CNV settings and an audit entry. The tests save
 * sets and reload them in full, list and find them, lock them, save edits according to each rule's
 * state, add rules from triage, and delete sets with their rules and audit trail. Audit entries
 * are read through the audit DAO that RuleSetUtilNew supplies. The context is static and shared,
 * so each test uses its own set IDs (RS1 to RS10) and the rule IDs derived from them.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.ActionName;
import com.telvizo.genepanel.entities.AuditTrailEntry;
import com.telvizo.genepanel.entities.RuleEntry;
import com.telvizo.genepanel.entities.RuleSet;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.utils.RuleSetUtilNew;

public class RuleSetDaoTest {

	/**
	 * The rule helpers take these action names, and each rule is filed into the group for its
	 * action.
	 */
	private static final String RECAT = ActionName.RECATEGORIZATON.getActionName();
	private static final String HGVS = ActionName.HGVS_CODING.getActionName();
	private static final String SUPPRESS = ActionName.SUPPRESS.getActionName();

	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		// The logged-in user, not the owner set on the RuleSet, is the owner expected after
		// loading.
		TestDatabase.logIn("U000001");
		dao = TestDatabase.factory(context).getGPREntityDao("RuleSetDao");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	/**
	 * Builds a one-base SNV (A to G, VUS to Benign) from start to start + 1. Callers pass distinct
	 * starts so that the rules differ by position.
	 */
	private static RuleEntry rule(String action, String id, int start) {
		RuleEntry rule = new RuleEntry(action, id);
		rule.setChr("chr1");
		rule.setStart(start);
		rule.setStop(start + 1);
		rule.setRef("A");
		rule.setAllele("G");
		rule.setType("SNV");
		rule.setOldValue("VUS");
		rule.setNewValue("Benign");
		return rule;
	}

	/** A new set with one rule per kind, CNV settings and a variant track. */
	private static RuleSet newRuleSet(String id, String name) {
		RuleSet set = new RuleSet();
		set.setRuleSetID(id);
		set.setRuleSetName(name);
		set.setCreateTime(new Date());
		// This owner is replaced on save; the first test expects U000001.
		set.setOwnerID("someone else");
		set.getEntityAttributes().put("GENOME_BUILD", "hg19");
		set.getReCategorizationRule().setConsiderOldCategory(true);
		set.getReCategorizationRule().addReCategorizationRuleVariant(rule(RECAT, id + "-r1", 100));
		set.getReCategorizationRule().addReCategorizationRuleVariant(rule(HGVS, id + "-h1", 200));
		RuleEntry suppress = rule(SUPPRESS, id + "-v1", 300);
		// Only the variant auto-suppress rule is flagged as suppressed; the test reads the flag
		// back after loading.
		suppress.setSuppressd(true);
		set.getVariantAutoSuppress().addAutoSuppressVariant(suppress);
		set.getVariantAutoSuppress().setSelectedTrackForAutoSuppress("trackA");
		set.getCnvAutoSuppress().addAutoSuppressVariant(rule(SUPPRESS, id + "-c1", 400));
		set.getCnvAutoSuppress().setOverlapPercentage(50);
		set.getCnvAutoSuppress().setConsiderType(true);
		// The only audit entry written by the test. After a plain save, the trail holds exactly
		// this one CREATE_RULE_SET entry, stamped with the logged-in user.
		set.getRuleSetAudit().addAudit(new AuditTrailEntry(id, "CREATE_RULE_SET", name, ""));
		return set;
	}

	/**
	 * Copies the rules into a list, asserts there is exactly one, and returns it; zero or several
	 * fail the test. A null group throws, because forEach is called on it.
	 */
	private static RuleEntry only(Iterable<RuleEntry> rules) {
		List<RuleEntry> list = new ArrayList<>();
		rules.forEach(list::add);
		assertEquals(1, list.size());
		return list.get(0);
	}

	@SuppressWarnings("unchecked")
	private static List<AuditTrailEntry> trail(String id) {
		// The audit DAO's getEntityByID returns the list of trail entries for a rule set ID.
		return (List<AuditTrailEntry>) RuleSetUtilNew.getRuleSetAuditDao().getEntityByID(id);
	}

	@Test
	public void savedRuleSetLoadsInFullWithGroupsSettingsRulesAndOwner() {
		assertTrue(dao.saveEntity(newRuleSet("RS1", "first")));

		RuleSet loaded = (RuleSet) dao.getEntityByID("RS1");
		assertEquals("first", loaded.getRuleSetName());
		assertEquals("U000001", loaded.getOwnerID());
		assertEquals("hg19", loaded.getGenomeBuild());
		assertTrue(loaded.getReCategorizationRule().isConsiderOldCategory());
		RuleEntry recat = only(loaded.getReCategorizationRule().getReCategorizationRuleVariants(RECAT));
		assertEquals("RS1-r1", recat.getRuleId());
		assertEquals("Benign", recat.getNewValue());
		// A reloaded rule has null comments and state 2. It also carries its group's site ID,
		// which is what ties the rule to that group.
		assertNull(recat.getComments());
		assertEquals(2, recat.getRuleState());
		assertEquals(loaded.getReCategorizationRule().getSiteID(), recat.getVariantSiteID());
		assertEquals("RS1-h1", only(loaded.getReCategorizationRule().getReCategorizationRuleVariants(HGVS)).getRuleId());
		RuleEntry suppress = only(loaded.getVariantAutoSuppress().getAutoSuppressVariants());
		assertEquals("RS1-v1", suppress.getRuleId());
		assertTrue(suppress.isSuppressd());
		assertEquals("trackA", loaded.getVariantAutoSuppress().getSelectedTrackForAutoSuppress());
		assertEquals("RS1-c1", only(loaded.getCnvAutoSuppress().getAutoSuppressVariants()).getRuleId());
		assertEquals(50, loaded.getCnvAutoSuppress().getOverlapPercentage());
		assertTrue(loaded.getCnvAutoSuppress().isConsiderType());
		List<AuditTrailEntry> trail = trail("RS1");
		assertEquals(1, trail.size());
		assertEquals("CREATE_RULE_SET", trail.get(0).getAction());
		assertEquals("U000001", trail.get(0).getOwnerID());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void listFindAndNamesSkipEmptySets() {
		dao.saveEntity(newRuleSet("RS2", "second"));
		RuleSet empty = new RuleSet();
		// RS3 has no rules. It is still listed by getAllEntities and ALL_RULESET_NAMES, but left
		// out of ALL_RULESET_NAMES_WITHOUT_EMPTY.
		empty.setRuleSetID("RS3");
		empty.setRuleSetName("empty");
		empty.setCreateTime(new Date());
		empty.getEntityAttributes().put("GENOME_BUILD", "hg38");
		dao.saveEntity(empty);

		List<RuleSet> all = (List<RuleSet>) dao.getAllEntities();
		assertTrue(all.stream().map(RuleSet::getRuleSetID).collect(Collectors.toList()).containsAll(Arrays.asList("RS2", "RS3")));
		Map<Object, Object> columns = new HashMap<>();
		columns.put("ruleset_name", "second");
		columns.put("GENOME_BUILD", "hg19");
		// Name plus build finds RS2 with its rules loaded. With hg38 instead of hg19, nothing
		// matches and the result is null.
		List<RuleSet> found = (List<RuleSet>) dao.getEntityByColumn(columns);
		assertEquals(1, found.size());
		assertEquals("RS2-c1", only(found.get(0).getCnvAutoSuppress().getAutoSuppressVariants()).getRuleId());
		columns.put("GENOME_BUILD", "hg38");
		assertNull(dao.getEntityByColumn(columns));

		List<String> names = (List<String>) dao.getAllEntitiesColumnData("ALL_RULESET_NAMES", null);
		assertTrue(names.containsAll(Arrays.asList("second", "empty")));
		List<String> nonEmpty = (List<String>) dao.getAllEntitiesColumnData("ALL_RULESET_NAMES_WITHOUT_EMPTY", null);
		assertTrue(nonEmpty.contains("second"));
		assertFalse(nonEmpty.contains("empty"));
		Map<Object, Object> track = new HashMap<>();
		track.put("name", "trackA");
		// trackA is the selected auto-suppress track from newRuleSet, so it counts as used; trackB
		// is in no set.
		assertEquals(true, dao.getEntityData(null, "CHECK_TRACK_USED_IN_RULESET", track));
		track.put("name", "trackB");
		assertEquals(false, dao.getEntityData(null, "CHECK_TRACK_USED_IN_RULESET", track));
	}

	@Test
	public void savingALoadedSetWritesRulesByState() {
		dao.saveEntity(newRuleSet("RS4", "edited"));
		RuleSet set = (RuleSet) dao.getEntityByID("RS4");
		RuleEntry recat = only(set.getReCategorizationRule().getReCategorizationRuleVariants(RECAT));
		recat.setNewValue("Pathogenic");
		// The rule states drive the save. State 0 rewrites the edited recategorization rule, state
		// -1 removes the CNV rule, and the new rule carrying the variant group's site ID is
		// inserted. The variant group goes from 1 to 2 rules; the CNV group goes from 1 to 0.
		recat.setRuleState(0);
		only(set.getCnvAutoSuppress().getAutoSuppressVariants()).setRuleState(-1);
		RuleEntry added = rule(SUPPRESS, "RS4-v2", 500);
		added.setVariantSiteID(set.getVariantAutoSuppress().getSiteID());
		set.getVariantAutoSuppress().addAutoSuppressVariant(added);
		set.getCnvAutoSuppress().setOverlapPercentage(70);

		// SAVE_RULE_SET takes the whole edited set as its data argument and reports success as a
		// boolean.
		assertTrue(dao.updateEntityData("RS4", "SAVE_RULE_SET", set, null));

		RuleSet loaded = (RuleSet) dao.getEntityByID("RS4");
		assertEquals("Pathogenic", only(loaded.getReCategorizationRule().getReCategorizationRuleVariants(RECAT)).getNewValue());
		// A group left with no rules reloads as null, not as an empty list.
		assertNull(loaded.getCnvAutoSuppress().getAutoSuppressVariants());
		assertEquals(2, loaded.getVariantAutoSuppress().getAutoSuppressVariants().size());
		assertEquals(70, loaded.getCnvAutoSuppress().getOverlapPercentage());
		assertEquals("RS4-v2", ((RuleEntry) dao.getEntityData("RS4-v2", "GET_RULE_DETAILS_BY_ID", null)).getRuleId());
	}

	@Test
	public void lockIsTakenOnceHeldAndReleased() {
		dao.saveEntity(newRuleSet("RS5", "locked"));
		// The lock is a holder name. The first holder gets it, a second user is refused, the
		// holder may take it again, and "" releases it. Passing null returns false.
		assertTrue(dao.updateEntityData("RS5", "RULESET_LOCKED_BY", "alice", null));
		assertFalse(dao.updateEntityData("RS5", "RULESET_LOCKED_BY", "bob", null));
		assertTrue(dao.updateEntityData("RS5", "RULESET_LOCKED_BY", "alice", null));
		assertEquals("alice", dao.getEntityData("RS5", "RULESET_LOCKED_BY", null));
		assertTrue(dao.updateEntityData("RS5", "RULESET_LOCKED_BY", "", null));
		assertEquals("", dao.getEntityData("RS5", "RULESET_LOCKED_BY", null));
		assertFalse(dao.updateEntityData("RS5", "RULESET_LOCKED_BY", null, null));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void triageRulesAreAddedAuditedAndDeletedWithTheSet() {
		dao.saveEntity(newRuleSet("RS6", "triage"));
		ArrayList<RuleEntry> fromTriage = new ArrayList<>(Arrays.asList(rule(RECAT, "RS6-r2", 600), rule(SUPPRESS, "RS6-v2", 700)));
		// An unknown set ID makes the triage update return false.
		assertFalse(dao.updateEntityData("NO_SUCH_SET", "UPDATE_FROM_TRIAGE", fromTriage, null));
		// The triage list mixes a recategorization rule and a suppress rule, and each lands in its
		// own group, as the counts of 2 below show.
		assertTrue(dao.updateEntityData("RS6", "UPDATE_FROM_TRIAGE", fromTriage, null));

		RuleSet loaded = (RuleSet) dao.getEntityByID("RS6");
		assertEquals(2, loaded.getReCategorizationRule().getReCategorizationRuleVariants(RECAT).size());
		assertEquals(2, loaded.getVariantAutoSuppress().getAutoSuppressVariants().size());
		IGPREntityDao auditDao = RuleSetUtilNew.getRuleSetAuditDao();
		assertTrue(auditDao.saveEntity(new AuditTrailEntry("RS6", "REVIEWED", "triage", "")));
		// Sorted because the trail order is not relied on. The triage update added one
		// SAVE_RULE_SET_FROM_TRIAGE per rule (two) and one UPDATED_RULESET_FROM_TRIAGE. With
		// CREATE_RULE_SET and REVIEWED, that makes five.
		List<String> actions = trail("RS6").stream().map(AuditTrailEntry::getAction).sorted().collect(Collectors.toList());
		assertEquals(Arrays.asList("CREATE_RULE_SET", "REVIEWED", "SAVE_RULE_SET_FROM_TRIAGE", "SAVE_RULE_SET_FROM_TRIAGE",
				"UPDATED_RULESET_FROM_TRIAGE"), actions);
		assertEquals(5, ((List<AuditTrailEntry>) auditDao.getAllEntities()).stream().filter(e -> e.getId().equals("RS6")).count());

		// Deleting the set also removes its rules (all IDs start with RS6) and its whole audit
		// trail.
		dao.deleteEntityByID("RS6");
		assertNull(dao.getEntityByID("RS6"));
		assertEquals(Integer.valueOf(0), TestDatabase.jdbc(context).queryForObject(
				"SELECT count(*) FROM gpr_rule_details WHERE rule_id LIKE 'RS6%'", Integer.class));
		assertTrue(trail("RS6").isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void twoColumnLookupAndSetsWithNoTrackChosen() {
		dao.saveEntity(newRuleSet("RS7", "seventh"));
		// A third key, owner_id, narrows the lookup alongside name and build.
		List<RuleSet> found = (List<RuleSet>) dao.getEntityByColumn(
				TestDatabase.map("ruleset_name", "seventh", "owner_id", "U000001", "GENOME_BUILD", "hg19"));
		assertEquals("RS7", found.get(0).getRuleSetID());

		RuleSet noTracks = new RuleSet();
		noTracks.setRuleSetID("RS8");
		noTracks.setRuleSetName("no tracks");
		noTracks.setCreateTime(new Date());
		// Null selected tracks are stored as empty strings; the reloaded value is "".
		noTracks.getVariantAutoSuppress().setSelectedTrackForAutoSuppress(null);
		noTracks.getCnvAutoSuppress().setSelectedTrackForAutoSuppress(null);
		dao.saveEntity(noTracks);
		// A set with no rules is left out of the non-empty names both after the first save and
		// after re-saving with null tracks.
		assertFalse(((List<String>) dao.getAllEntitiesColumnData("ALL_RULESET_NAMES_WITHOUT_EMPTY", null)).contains("no tracks"));
		RuleSet loaded = (RuleSet) dao.getEntityByID("RS8");
		assertEquals("", loaded.getVariantAutoSuppress().getSelectedTrackForAutoSuppress());
		loaded.getVariantAutoSuppress().setSelectedTrackForAutoSuppress(null);
		loaded.getCnvAutoSuppress().setSelectedTrackForAutoSuppress(null);
		assertTrue(dao.updateEntityData("RS8", "SAVE_RULE_SET", loaded, null));
		assertFalse(((List<String>) dao.getAllEntitiesColumnData("ALL_RULESET_NAMES_WITHOUT_EMPTY", null)).contains("no tracks"));
	}

	@Test
	public void aFailedRuleInsertFailsTheSaveAndTheUpdate() {
		RuleEntry tooLong = rule(RECAT, "RS9-r2", 800);
		// 22 repetitions make 66 characters, two more than the column allows, so inserting this
		// rule fails.
		tooLong.setType("SNV".repeat(22)); // gpr_rule_details.type holds 64 characters
		RuleSet set = newRuleSet("RS9", "too long");
		set.getReCategorizationRule().addReCategorizationRuleVariant(tooLong);
		// A single failed rule insert makes saveEntity return false for the whole set.
		assertFalse(dao.saveEntity(set));
		set = newRuleSet("RS10", "too long, saved by update");
		set.getReCategorizationRule().addReCategorizationRuleVariant(tooLong);
		// The same failure also makes SAVE_RULE_SET return false for a set that was never saved
		// before.
		assertFalse(dao.updateEntityData("RS10", "SAVE_RULE_SET", set, null));
		// The test relies on RS9 loading after the failed save, and adding the long rule again
		// makes the update fail as well.
		set = (RuleSet) dao.getEntityByID("RS9");
		set.getReCategorizationRule().addReCategorizationRuleVariant(tooLong);
		assertFalse(dao.updateEntityData("RS9", "SAVE_RULE_SET", set, null));
	}
}
