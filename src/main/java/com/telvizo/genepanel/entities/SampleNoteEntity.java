package com.telvizo.genepanel.entities;

import java.sql.Timestamp;

/**
 * A note written on a tab of a sample, with whether it goes into the report. The writer is the owner.
 */
public class SampleNoteEntity extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String sampleNoteId;

	private String sampleId;

	private String sampleTabKey;

	private String note;

	private boolean showInReport;

	public SampleNoteEntity(String sampleNoteId, String sampleId, String sampleTabKey, String note,
			boolean showInReport, String userId, Timestamp createTime) {
		super(createTime, createTime, userId, 0);
		this.sampleNoteId = sampleNoteId;
		this.sampleId = sampleId;
		this.sampleTabKey = sampleTabKey;
		this.note = note;
		this.showInReport = showInReport;
	}

	public String getSampleNoteId() {
		return sampleNoteId;
	}

	public String getSampleId() {
		return sampleId;
	}

	public String getSampleTabKey() {
		return sampleTabKey;
	}

	public String getNote() {
		return note;
	}

	public boolean isShowInReport() {
		return showInReport;
	}

	public String getUserId() {
		return getOwnerID();
	}
}
