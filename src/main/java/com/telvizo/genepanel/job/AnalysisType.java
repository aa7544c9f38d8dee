package com.telvizo.genepanel.job;

/**
 * Kind of analysis a job ran. The job properties carry it under ANALYSIS_TYPE as the constant's
 * name; the review table shows the label.
 */
public enum AnalysisType {
	SINGLE_SAMPLE("Single Sample"),
	AIO("All In One"),
	CYTOSEQ("CytoSeq"),
	TUMOR("Tumor Normal Pair"),
	TRIO("Trio");

	private final String analysisTypeForSampleReview;

	private AnalysisType(String analysisTypeForSampleReview) {
		this.analysisTypeForSampleReview = analysisTypeForSampleReview;
	}

	/**
	 * The type whose name or label equals the given text, ignoring case; null when none does.
	 */
	public static AnalysisType getAnalysisType(String analysisType) {
		for (AnalysisType type : values()) {
			if (type.name().equalsIgnoreCase(analysisType) || type.analysisTypeForSampleReview.equalsIgnoreCase(analysisType))
				return type;
		}
		return null;
	}

	public String getAnalysisTypeForSampleReview() {
		return analysisTypeForSampleReview;
	}
}
