/*
 * Writes triage audit rows for one job and moves them to a new job ID, as reannotation does. It
 * then reads them back two ways: as a timestamped log, and grouped by method.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

public class TriageAuditDaoTest {

	private static ConfigurableApplicationContext context;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void auditRowsFollowReannotationAndReadBackAsLogAndByMethod() {
		IGPREntityDao dao = TestDatabase.factory(context).getGPREntityDao("TriageAuditDao");
		// The values go in as job ID, user ID, method and action text. This action's trailing
		// backslash is kept in the by-method read but is absent from the log line.
		dao.updateEntityData(null, "INSERT_INTO_TRIAGE_AUDIT", new Object[] { "JOB1", "U000001", "M1", "suppressed chr1:100\\" }, null);
		dao.updateEntityData(null, "INSERT_INTO_TRIAGE_AUDIT", new Object[] { "JOB1", "U000001", "M1", "note added" }, null);
		dao.updateEntityData(null, "INSERT_INTO_TRIAGE_AUDIT", new Object[] { "JOB1", "U000001", "M2", "signed off" }, null);
		// The new job ID comes first and the old one second. All three JOB1 rows move to JOB2, so
		// JOB1's log comes back empty.
		dao.updateEntityData(null, "UPDATE_TRIAGE_AUDIT_JOBID_FOR_REANNOTATION", new Object[] { "JOB2", "JOB1" }, null);

		Map<Object, Object> job = new HashMap<>();
		job.put("JOB_ID", "JOB1");
		assertEquals("", dao.getEntityData(null, "SELECT_AUDIT_FOR_JOB", job));
		job.put("JOB_ID", "JOB2");
		// The limit of -1 keeps trailing empty strings, so a length of 3 also shows the log ends
		// without a newline.
		String[] lines = ((String) dao.getEntityData(null, "SELECT_AUDIT_FOR_JOB", job)).split("\n", -1);
		assertEquals(3, lines.length);
		// Each log line is a date and time, a spaced colon, then the action.
		assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d : suppressed chr1:100"));
		assertTrue(lines[2].endsWith(" : signed off"));

		Map<String, List<String>> byMethod = (Map<String, List<String>>) dao.getEntityData(null, "GET_TRIAGE_ACTION_FROM_AUDIT", job);
		assertEquals(Arrays.asList("suppressed chr1:100\\", "note added"), byMethod.get("M1"));
		assertEquals(Collections.singletonList("signed off"), byMethod.get("M2"));
	}
}
