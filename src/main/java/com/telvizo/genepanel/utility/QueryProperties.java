package com.telvizo.genepanel.utility;

import java.text.MessageFormat;
import java.util.Properties;

/**
 * The named SQL texts of the DAOs, read once from Queries.properties.
 */
public class QueryProperties {

	private static final Properties queries = PropertyFileReaderWriter.readFile("Queries");

	public static String getQuery(String key) {
		return queries.getProperty(key);
	}

	/**
	 * Fills {0}..{n} of the named text with the arguments, as java.text.MessageFormat does.
	 */
	public static String applyPattern(String key, Object... args) {
		return MessageFormat.format(getQuery(key), args);
	}
}
