/*
 * Checks BookmarkDao and BookmarkGroupDao from the factory of a started test context. The tests
 * cover saving with detail attributes, loading by ID, finding by column, the named getEntityData
 * lookups, renames through named update keys and deletion by column. A user is logged in once
 * before all tests, and saved bookmarks read back with that user as owner. The context is shared
 * and nothing is truncated between tests, so checks that list everything rely on the other tests
 * having deleted what they saved.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.telvizo.genepanel.TestDatabase.map;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.Bookmark;
import com.telvizo.genepanel.entities.BookmarkGroup;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;

/** Bookmarks and bookmark groups through the factory of the real context. */
public class BookmarkDaoTest {

	private static ConfigurableApplicationContext context;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		// Saved bookmarks read back with owner U000001, the user logged in here.
		TestDatabase.logIn("U000001");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	private static IGPREntityDao dao(String name) {
		return TestDatabase.factory(context).getGPREntityDao(name);
	}

	/**
	 * Builds an unsaved bookmark on chr7 from 100 to 200 in the given group; its BOOKMARK_ID
	 * detail holds "ext-" plus the ID, an external key that the BOOKMARK_ID lookup maps back to
	 * the bookmark ID.
	 */
	private static Bookmark bookmark(String id, String name, String group) {
		Bookmark b = new Bookmark(new Timestamp(1000), null, null, 3);
		b.setId(id);
		b.setDisplayName(name);
		b.setChrName("chr7");
		b.setStart(100);
		b.setStop(200);
		b.setGroupID(group);
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("BOOKMARK_ID", "ext-" + id);
		b.setBookmarkAttributes(details);
		return b;
	}

	@Test
	public void bookmarkIsSavedWithDetailsAndLoadedFoundListedAndRenamed() {
		IGPREntityDao bookmarks = dao("BookmarkDao");
		assertTrue(bookmarks.saveEntity(bookmark("B1", "egfr", "G1")));
		Bookmark b = (Bookmark) bookmarks.getEntityByID("B1");
		assertEquals("egfr", b.getDisplayName());
		assertEquals("chr7", b.getChrName());
		assertEquals(200, b.getStop());
		assertEquals("G1", b.getGroupID());
		assertEquals("U000001", b.getOwnerID());
		assertNull(bookmarks.getEntityByID("nope"));

		// A lookup that finds nothing returns " - " rather than null or an empty string.
		assertEquals("B1", bookmarks.getEntityData("ext-B1", "BOOKMARK_ID", null));
		assertEquals(" - ", bookmarks.getEntityData("nope", "BOOKMARK_ID", null));
		// OWNER_NAME maps a user ID to its user name, admin for U000001 in the test database.
		assertEquals("admin", bookmarks.getEntityData("U000001", "OWNER_NAME", null));
		assertEquals("B1", ((Bookmark) ((List<?>) bookmarks.getEntityByColumn(map("bookmark_name", "egfr"))).get(0)).getId());
		// A column search without matches returns null, not an empty list; several columns in one
		// map must all match, as the G1 and G9 group checks show.
		assertNull(bookmarks.getEntityByColumn(map("bookmark_name", "nope")));
		assertEquals(1, ((List<?>) bookmarks.getEntityByColumn(map("bookmark_name", "egfr", "group_id", "G1"))).size());
		assertNull(bookmarks.getEntityByColumn(map("bookmark_name", "egfr", "group_id", "G9")));

		// Rename parameters go new value first, then the bookmark ID; for RENAME_BOOKMARK_GROUP
		// they are the new group ID, then the old one.
		bookmarks.updateEntityData(null, "UPDATE_BOOKMARK_MASTER_SET_VALUE_WHERE_BOOKMARK_ID_IS", new Object[] { "kras", "B1" }, null);
		bookmarks.updateEntityData(null, "RENAME_BOOKMARK_GROUP", new Object[] { "G2", "G1" }, null);
		// Taking the first listed bookmark and expecting an exact one-name list both assume the
		// other bookmark test deleted its own bookmarks.
		Bookmark listed = (Bookmark) ((List<?>) bookmarks.getAllEntities()).get(0);
		assertEquals("kras", listed.getDisplayName());
		assertEquals("chr7", listed.getChrName());
		assertEquals("G2", listed.getGroupID());
		assertEquals(Arrays.asList("kras"), bookmarks.getAllEntitiesColumnData("bookmark_name", null));
	}

	@Test
	public void bookmarksAreDeletedByColumnWithTheirDetails() {
		IGPREntityDao bookmarks = dao("BookmarkDao");
		bookmarks.saveEntity(bookmark("B2", "one", "G9"));
		bookmarks.saveEntity(bookmark("B3", "two", "G9"));
		// Deleting by group_id removes both bookmarks of G9 and their details, so B2's external
		// key no longer resolves.
		bookmarks.deleteEntityByColumnValue(map("group_id", "G9"));
		assertNull(bookmarks.getEntityByColumn(map("group_id", "G9")));
		assertEquals(" - ", bookmarks.getEntityData("ext-B2", "BOOKMARK_ID", null));
	}

	@Test
	public void bookmarkGroupIsSavedLoadedListedRenamedAndDeleted() {
		IGPREntityDao groups = dao("BookmarkGroupDao");
		// The fourth constructor argument is read back as the entity type, 4 here.
		BookmarkGroup g = new BookmarkGroup(new Timestamp(1000), null, null, 4);
		g.setGroupID("G5");
		g.setGroupName("panel");
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("BOOKMARK_ID", "ext-G5");
		g.setBookmarkGroupAttributes(details);
		assertTrue(groups.saveEntity(g));

		BookmarkGroup read = (BookmarkGroup) groups.getEntityByID("G5");
		assertEquals("panel", read.getGroupName());
		assertEquals(4, read.getEntityType());
		assertEquals("G5", groups.getEntityData("ext-G5", "BOOKMARK_ID", null));
		assertEquals("admin", groups.getEntityData("U000001", "OWNER_NAME", null));
		assertEquals("G5", ((BookmarkGroup) ((List<?>) groups.getEntityByColumn(map("bookmark_group_name", "panel"))).get(0)).getGroupID());

		// Groups are renamed through the same update key as bookmarks, with the new name first and
		// then the group ID.
		groups.updateEntityData(null, "UPDATE_BOOKMARK_MASTER_SET_VALUE_WHERE_BOOKMARK_ID_IS", new Object[] { "renamed", "G5" }, null);
		assertEquals("renamed", ((BookmarkGroup) ((List<?>) groups.getAllEntities()).get(0)).getGroupName());
		assertEquals(Arrays.asList("renamed"), groups.getAllEntitiesColumnData("bookmark_group_name", null));

		// Deleting the group also removes its details, so its external key resolves to " - "
		// afterwards.
		groups.deleteEntityByColumnValue(map("group_id", "G5"));
		assertNull(groups.getEntityByID("G5"));
		assertEquals(" - ", groups.getEntityData("ext-G5", "BOOKMARK_ID", null));
	}
}
