/*
 * Checks that CategorizationTemplateDao saves a template together with its categories and each
 * category's attribute IDs, and that it loads, finds and deletes them again. Templates are read
 * back through getAllEntities, single-column and two-column getEntityByColumn searches, and named
 * lookups, then deleted by column. Both tests share one started context, and each test deletes the
 * template it saved.
 */
package com.telvizo.genepanel.entities.jdbcDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.genepanel.TestDatabase;
import com.telvizo.genepanel.entities.CategorizationTemplate;
import com.telvizo.genepanel.entities.Category;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.utility.Messages;

public class CategorizationTemplateDaoTest {

	private static ConfigurableApplicationContext context;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	/**
	 * Builds an unsaved category whose description is its name plus " calls"; the attribute IDs
	 * keep the order given, and passing none gives an empty list.
	 */
	private static Category category(String name, Integer... attributeIds) {
		Category category = new Category();
		category.setCategoryName(name);
		category.setCatergoryDesc(name + " calls");
		category.setAttributesList(List.of(attributeIds));
		return category;
	}

	@Test
	public void templateIsSavedWithItsCategoriesLoadedAndDeleted() {
		IGPREntityDao dao = TestDatabase.factory(context).getGPREntityDao("CategorizationTemplateDao");
		// The third constructor argument is read back as the owner ID.
		CategorizationTemplate template = new CategorizationTemplate(new Date(), new Date(), "U000001", 5);
		template.setName("Germline");
		template.setNoOfCategories(2);
		template.setUpdatedBy("admin");
		template.setCategoryList(List.of(category("Pathogenic", 3, 1), category("Benign")));
		assertTrue(dao.saveEntity(template));

		// Taking the first template assumes the other test has deleted its own template or has not
		// yet run.
		CategorizationTemplate loaded = ((List<CategorizationTemplate>) dao.getAllEntities()).get(0);
		assertEquals("Germline", loaded.getName());
		assertEquals(2, loaded.getNoOfCategories());
		assertEquals("U000001", loaded.getOwnerID());
		assertEquals("admin", loaded.getUpdatedBy());
		assertEquals("Pathogenic calls", loaded.getCategoryList().get(0).getCatergoryDesc());
		// Attribute IDs saved as 3, 1 load as 1, 3, so loading returns them in ascending order
		// rather than the saved one.
		assertEquals(List.of(1, 3), loaded.getCategoryList().get(0).getAttributesList());
		assertEquals(List.of(), loaded.getCategoryList().get(1).getAttributesList());
		assertEquals(List.of("Germline"), dao.getAllEntitiesColumnData("QRY_SELECT_ALL_TEMPLNAME", null));
		// A single-column search here returns one template, not a list.
		loaded = (CategorizationTemplate) dao.getEntityByColumn(Map.<Object, Object>of("templ_name", "Germline"));
		assertEquals("Benign", loaded.getCategoryList().get(1).getCategoryName());
		// The lookup key is taken from Messages rather than spelled out; given a template name, it
		// returns the category names in their saved order.
		assertEquals(List.of("Pathogenic", "Benign"), dao.getEntityData("Germline", Messages.getMessage(150205), null));

		dao.deleteEntityByColumnValue(Map.<Object, Object>of("templ_name", "Germline"));
		assertNull(dao.getEntityByColumn(Map.<Object, Object>of("templ_name", "Germline")));
		// Deleting the template by name also leaves no attribute rows in gpr_cat_attri_details.
		assertEquals(Integer.valueOf(0), TestDatabase.jdbc(context).queryForObject("SELECT count(*) FROM gpr_cat_attri_details", Integer.class));
	}

	@Test
	public void twoColumnLookupAndDelete() {
		IGPREntityDao dao = TestDatabase.factory(context).getGPREntityDao("CategorizationTemplateDao");
		CategorizationTemplate template = new CategorizationTemplate(new Date(), new Date(), "U000002", 5);
		template.setName("Somatic");
		template.setCategoryList(List.of(category("Tier 1", 2)));
		assertTrue(dao.saveEntity(template));

		// Both columns, name and owner, must match for the search and for the delete.
		Map<Object, Object> columns = TestDatabase.map("templ_name", "Somatic", "owner_id", "U000002");
		assertEquals("Tier 1", ((CategorizationTemplate) dao.getEntityByColumn(columns)).getCategoryList().get(0).getCategoryName());
		dao.deleteEntityByColumnValue(columns);
		assertNull(dao.getEntityByColumn(Map.<Object, Object>of("templ_name", "Somatic")));
	}
}
