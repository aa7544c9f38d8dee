/*
 * Exercises the AnalysisMethodDao from a started test context against a real database, checking
 * both what it returns and the raw rows it writes to gpr_wf_params. Each test saves methods
 * through the save helper and reads them back by ID, by name, by column, or through named lookup
 * keys passed to getEntityData and getAllEntitiesColumnData. The context and DAO are static and
 * shared by every test method, and nothing is cleared between tests. Each test therefore uses its
 * own method IDs and names.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvizo.genepanel.TestDatabase.map;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.AnalysisMethod;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.job.AnalysisMethodType;
import com.telvizo.utils.ExtendedProperties;

public class AnalysisMethodDaoTest {

	/**
	 * Started once in start and stopped in stop; the DAO below comes from its factory, so start
	 * must run before any test.
	 */
	private static ConfigurableApplicationContext context;
	private static IGPREntityDao dao;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		dao = TestDatabase.factory(context).getGPREntityDao("AnalysisMethodDao");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	/**
	 * Saves one method named "name" plus the ID, with both timestamps set to now, and fails the
	 * calling test unless saveEntity reports success; params are alternating key and value
	 * arguments that TestDatabase.map turns into a map, so "RULE_SET", "r1" gives one entry.
	 */
	private static void save(String id, String owner, String wfType, AnalysisMethodType type, Object... params) {
		AnalysisMethod method = new AnalysisMethod();
		method.setId(id);
		method.setName("name" + id);
		method.setOwnerID(owner);
		method.setWfType(wfType);
		method.setMetohdType(type);
		method.setCreateTime(new Date());
		method.setLastModifiedTime(new Date());
		Properties properties = new Properties();
		properties.putAll(map(params));
		method.setParamMap(new ExtendedProperties(properties));
		assertTrue(dao.saveEntity(method));
	}

	/**
	 * Reads the parameter rows stored for a workflow ID straight from the table, bypassing the
	 * DAO, so a test sees what was actually written rather than what loading fills in; an unknown
	 * ID gives an empty map.
	 */
	private static Map<Object, Object> stored(String id) {
		Map<Object, Object> params = new HashMap<Object, Object>();
		TestDatabase.jdbc(context).query("SELECT param_name, param_value FROM gpr_wf_params WHERE workflow_id = ?",
				rs -> { params.put(rs.getString(1), rs.getString(2)); }, id);
		return params;
	}

	@Test
	public void savedAioMethodGetsDefaultsAndForcedFlagAndLoadsByIdNameAndColumn() {
		save("A1", "U1", "AIO_ANALYSIS_METHOD", AnalysisMethodType.SINGLE_SURE, "ALIGNER_ALGORITHM", "BOWTIE",
				"INDEL_CALLING_REALIGNMENT_FLAG", "false");
		// The expected stored set differs from what was saved: the realignment flag saved as false
		// is kept as true for this AIO workflow, MBC_V2_STRATEGY defaults to STANDARD, and
		// METHOD_TYPE is written as 1 for SINGLE_SURE.
		Map<Object, Object> expected = map("ALIGNER_ALGORITHM", "BOWTIE", "INDEL_CALLING_REALIGNMENT_FLAG", "true",
				"MBC_V2_STRATEGY", "STANDARD", "METHOD_TYPE", "1");
		assertEquals(expected, stored("A1"));
		AnalysisMethod byId = (AnalysisMethod) dao.getEntityByID("A1");
		assertEquals(asList("nameA1", "U1", AnalysisMethodType.SINGLE_SURE), asList(byId.getName(), byId.getOwnerID(), byId.getMetohdType()));
		assertEquals(expected, byId.getParamMap());
		AnalysisMethod byName = (AnalysisMethod) dao.getAllEntitiesColumnData("ANALYSIS_METHOD_OF_NAME", map("ANALYSIS_METHOD_OF_NAME", "nameA1"));
		assertEquals(asList("A1", AnalysisMethodType.SINGLE_SURE, expected), asList(byName.getId(), byName.getMetohdType(), byName.getParamMap()));
		// A name with no match yields an empty string, not null, whereas an unknown ID below
		// yields null.
		assertEquals("", dao.getAllEntitiesColumnData("ANALYSIS_METHOD_OF_NAME", map("ANALYSIS_METHOD_OF_NAME", "none")));
		List<?> byColumn = (List<?>) dao.getEntityByColumn(map("workflow_name", "nameA1"));
		assertEquals("A1", ((AnalysisMethod) byColumn.get(0)).getId());
		assertNull(dao.getEntityByID("none"));
	}

	@Test
	public void otherWorkflowTypesStoreOnlyTheMbcDefaultButLoadWithAllDefaults() {
		save("S1", "U1", "SNV_ANALYSIS_METHOD", AnalysisMethodType.PAIR_SURE);
		// For a non-AIO workflow only the MBC default and METHOD_TYPE (2 for PAIR_SURE) are
		// written; the BWA_MEM aligner default appears only when the method is loaded, whether by
		// ID or by name.
		assertEquals(map("MBC_V2_STRATEGY", "STANDARD", "METHOD_TYPE", "2"), stored("S1"));
		assertEquals("BWA_MEM", ((AnalysisMethod) dao.getEntityByID("S1")).getParamMap().get("ALIGNER_ALGORITHM"));
		assertEquals("BWA_MEM", ((AnalysisMethod) dao.getAllEntitiesColumnData("ANALYSIS_METHOD_OF_NAME",
				map("ANALYSIS_METHOD_OF_NAME", "nameS1"))).getParamMap().get("ALIGNER_ALGORITHM"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listsPutGlobalMethodsFirst() {
		save("B1", "U1", "CNV_ANALYSIS_METHOD", AnalysisMethodType.PAIR_SURE);
		// B2 is the only method owned by GLOBAL in this class, so it must lead every list that
		// puts global methods first, even when other tests' methods are present.
		save("B2", "GLOBAL", "CNV_ANALYSIS_METHOD", AnalysisMethodType.PAIR_SURE);
		Map<Object, Object> cnv = map("ANALYSIS_METHOD_WTYPE", "CNV_ANALYSIS_METHOD");
		assertEquals(asList("nameB2", "nameB1"), dao.getAllEntitiesColumnData("ANALYSIS_METHOD_WTYPE", cnv));
		List<AnalysisMethod> all = (List<AnalysisMethod>) dao.getAllEntities();
		assertEquals(asList("B2", "2"), asList(all.get(0).getId(), all.get(0).getParamMap().get("METHOD_TYPE")));
		// This object lookup by workflow type returns B1 before B2, unlike the name list above, so
		// it does not put global methods first.
		List<AnalysisMethod> ofType = (List<AnalysisMethod>) dao.getAllEntitiesColumnData("ANALYSIS_METHODO_OBJECT_WTYPE", cnv);
		assertEquals(asList("B1", "B2"), asList(ofType.get(0).getId(), ofType.get(1).getId()));
		// With a null map every workflow name in the database is returned, which may include other
		// tests' methods, hence containsAll rather than equality.
		assertTrue(((List<String>) dao.getAllEntitiesColumnData("workflow_name", null)).containsAll(asList("nameB1", "nameB2")));
		assertEquals("B2", dao.getAllEntitiesColumnData("ANALYSIS_METHOD_ID", map("ANALYSIS_METHOD_NAME", "nameB2")));
	}

	@Test
	public void updatesParameterValuesAndDeletesByColumn() {
		save("C1", "U1", "AIO_ANALYSIS_METHOD", AnalysisMethodType.TRIO_SURE, "RULE_SET", "r1");
		Properties values = new Properties();
		values.setProperty("RULE_SET", "r2");
		// The "parameters" key with a Properties value rewrites the stored value of each listed
		// parameter, here RULE_SET from r1 to r2.
		dao.updateEntityData("C1", "parameters", values, null);
		assertEquals("r2", stored("C1").get("RULE_SET"));
		// Deleting by workflow_id removes the method and its parameter rows, as the empty stored
		// map afterwards shows.
		dao.deleteEntityByColumnValue(map("workflow_id", "C1"));
		assertNull(dao.getEntityByID("C1"));
		assertEquals(map(), stored("C1"));
	}

	@Test
	public void lookupsByKey() {
		save("D1", "U1", "AIO_ANALYSIS_METHOD", AnalysisMethodType.TRIO_SURE, "ALIGNER_ALGORITHM", "BOWTIE",
				"CATEGORIZATION_TEMPLATE", "cat1", "RULE_SET", "rs1");
		save("D2", "U1", "SNV_ANALYSIS_METHOD", AnalysisMethodType.TRIO_SURE);
		Map<Object, Object> d1 = map("ANALYSIS_METHOD_NAME", "nameD1");
		assertEquals(asList("BOWTIE"), dao.getEntityData(null, "GET_ALIGNER_ALGORITHM_FROM_WF", d1));
		// METHOD_TYPE comes back as a string, 3 for TRIO_SURE, and an unknown ID gives -1 instead
		// of null.
		assertEquals("3", dao.getEntityData("D1", "SELECT_METHOD_TYPE", null));
		assertEquals("-1", dao.getEntityData("none", "SELECT_METHOD_TYPE", null));
		assertEquals(asList("D1"), dao.getEntityData("cat1", "GET_WORKFLOW_ID_FOR_CATEGORIZATION", null));
		// D2, saved without a CATEGORIZATION_TEMPLATE, is listed here, while D1, which has one, is
		// not.
		List<?> without = (List<?>) dao.getEntityData(null, "GET_WORKFLOW_ID_FOR_WITHOUT_CATEGORIZATION", null);
		assertTrue(without.contains("D2") && !without.contains("D1"));
		assertTrue(((List<?>) dao.getAllEntitiesColumnData("USED_RULE_SETS_IN_ANLYSIS_METHOD", null)).contains("rs1"));
		// This key yields a count, 2 for D1's name, rather than a list of IDs.
		assertEquals(2, dao.getEntityData(null, "SELECT_WORKFLOW_ID_FROM_GPR_WF_PARAMS_WHERE_PARAM_NAME_IN_AND_ANALYSIS_METHOD_NAME_IS", d1));
		// Returns the name and the ID together, name first.
		assertEquals(asList("nameD1", "D1"), dao.getEntityData("D1", "GET_ANALYSIS_METHOD_NAME_FROM_GPR_WORKFLOW", null));
	}
}
