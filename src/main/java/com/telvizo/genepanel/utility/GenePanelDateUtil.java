package com.telvizo.genepanel.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats shown in the program.
 */
public class GenePanelDateUtil {

	public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	/**
	 * A new format each call, since SimpleDateFormat is not thread-safe.
	 */
	public static DateFormat getDefaultDateFormat() {
		return new SimpleDateFormat(DEFAULT_DATE_FORMAT);
	}
}
