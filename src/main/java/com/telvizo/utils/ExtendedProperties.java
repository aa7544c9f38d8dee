package com.telvizo.utils;

import java.util.Properties;

/**
 * Parameter map of an analysis method. The given entries are copied (not kept as defaults), so
 * containsKey, get and keySet see them.
 */
public class ExtendedProperties extends Properties {
	private static final long serialVersionUID = 1L;

	/**
	 * A null argument gives an empty map.
	 */
	public ExtendedProperties(Properties properties) {
		if (properties != null) {
			putAll(properties);
		}
	}
}
