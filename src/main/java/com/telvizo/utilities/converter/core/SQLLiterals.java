package com.telvizo.utilities.converter.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SQL literals for the converters' one-line statements, which are run as text (also by psql).
 */
public final class SQLLiterals {

	private SQLLiterals() {
	}

	/**
	 * A quoted string, or NULL. Quotes are doubled; a text with a backslash or line break becomes
	 * an E'' string with those escaped, so the statement stays on one line.
	 */
	public static String text(String value) {
		if (value == null)
			return "NULL";
		String quoted = value.replace("'", "''");
		if (quoted.indexOf('\\') < 0 && quoted.indexOf('\n') < 0 && quoted.indexOf('\r') < 0)
			return "'" + quoted + "'";
		return "E'" + quoted.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r") + "'";
	}

	/**
	 * The day of the date as 'yyyy-MM-dd', or NULL.
	 */
	public static String date(Date value) {
		return value == null ? "NULL" : "'" + new SimpleDateFormat("yyyy-MM-dd").format(value) + "'";
	}
}
