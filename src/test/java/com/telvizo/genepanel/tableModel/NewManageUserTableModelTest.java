/*
 * Checks that NewManageUserTableModel lists users from the test database with role and status
 * shown as text, that only the action column can be edited, and that building the model returns
 * its connection to the pool. The class setup starts the database and adds a second user before
 * the test reads two rows.
 */
package com.telvizo.genepanel.tableModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.telvizo.framework.component.IDataSource;
import com.telvizo.genepanel.TestDatabase;

public class NewManageUserTableModelTest {

	private static ConfigurableApplicationContext context;

	@BeforeClass
	public static void start() {
		context = TestDatabase.start();
		// The status 'false' is expected back as "Inactive" in row 1, and role AR0002 as "User".
		TestDatabase.jdbc(context).update("INSERT INTO gpr_users VALUES ('U000002', 'LOCAL', 'jdoe', 'false')");
		TestDatabase.jdbc(context).update("INSERT INTO gpr_user_role_map VALUES ('U000002', 'AR0002')");
	}

	@AfterClass
	public static void stop() {
		TestDatabase.stop(context);
	}

	@Test(timeout = 60000)
	public void listsUsersWithRoleAndStatusTextAndOnlyTheActionIsEditableWithoutKeepingPooledConnections() throws Exception {
		NewManageUserTableModel model = null;
		// Builds maxActive + 1 models, one more than the pool allows at once. If each kept its
		// connection, later builds would wait, the 60-second timeout would fail the test, and
		// checkConnection could not get a connection.
		for (int i = 0; i <= context.getBean(BasicDataSource.class).getMaxActive(); i++) {
			model = new NewManageUserTableModel(context.getBean(IDataSource.class));
		}
		assertTrue(TestDatabase.factory(context).getGPREntityDao("JobDao").checkConnection());
		assertEquals(2, model.getRowCount());
		assertEquals("User Name", model.getColumnName(NewManageUserTableModel.USERNAME));
		assertEquals("jdoe", model.getValueAt(1, NewManageUserTableModel.USERNAME));
		assertEquals("Administrator", model.getValueAt(0, NewManageUserTableModel.ROLE));
		assertEquals("User", model.getValueAt(1, NewManageUserTableModel.ROLE));
		assertEquals("Active", model.getValueAt(0, NewManageUserTableModel.STATUS));
		assertEquals("Inactive", model.getValueAt(1, NewManageUserTableModel.STATUS));
		assertTrue(model.isCellEditable(1, NewManageUserTableModel.ACTION));
		assertFalse(model.isCellEditable(1, NewManageUserTableModel.STATUS));

		// Setting "null" makes the action cell read back the user id "U000002", while any other
		// value, such as "edit", is stored as given.
		model.setValueAt("null", 1, NewManageUserTableModel.ACTION);
		assertEquals("U000002", model.getValueAt(1, NewManageUserTableModel.ACTION));
		model.setValueAt("edit", 1, NewManageUserTableModel.ACTION);
		assertEquals("edit", model.getValueAt(1, NewManageUserTableModel.ACTION));
	}
}
