package com.telvizo.genepanel.job;

/**
 * Sample arrangement an analysis method runs on. The method stores it as parameter METHOD_TYPE
 * (the value text), and its configured default parameters are the settings file
 * {@code <name>_PROPERTIES.properties}.
 */
public enum AnalysisMethodType {
	SINGLE_SURE("1"),
	PAIR_SURE("2"),
	TRIO_SURE("3");

	private final String value;

	private AnalysisMethodType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The type whose value is the given number; null when none is (e.g. 0 for no stored type).
	 */
	public static AnalysisMethodType getAnalysisMethodType(int value) {
		for (AnalysisMethodType type : values()) {
			if (type.value.equals(String.valueOf(value)))
				return type;
		}
		return null;
	}
}
