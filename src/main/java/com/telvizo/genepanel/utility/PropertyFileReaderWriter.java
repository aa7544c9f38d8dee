package com.telvizo.genepanel.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads the program's settings files, each kept on the classpath as {@code <name>.properties}.
 */
public class PropertyFileReaderWriter {

	private static final Logger logger = Logger.getLogger(PropertyFileReaderWriter.class);

	/**
	 * Never returns null: a missing or unreadable file gives empty properties.
	 */
	public static Properties readFile(String name) {
		Properties properties = new Properties();
		try (InputStream in = PropertyFileReaderWriter.class.getResourceAsStream("/" + name + ".properties")) {
			if (in != null) {
				properties.load(in);
			} else {
				logger.error("No settings file " + name + ".properties on the classpath");
			}
		} catch (IOException e) {
			logger.error("Could not read " + name + ".properties", e);
		}
		return properties;
	}
}
