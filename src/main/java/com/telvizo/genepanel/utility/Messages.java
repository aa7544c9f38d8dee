package com.telvizo.genepanel.utility;

import java.util.Properties;

/**
 * The program's texts by id, read once from Messages.properties.
 */
public class Messages {

	private static final Properties messages = PropertyFileReaderWriter.readFile("Messages");

	public static String getMessage(int id) {
		return getMessage(String.valueOf(id));
	}

	public static String getMessage(String key) {
		return messages.getProperty(key);
	}
}
