package com.telvizo.framework.component;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A source of database connections for the GUI; showErrors asks it to report a failure to the user.
 */
public interface IDataSource {

	/**
	 * Returns a connection; throws the SQLException when none could be had.
	 */
	Connection getConnection(boolean showErrors) throws SQLException;
}
