/*
 * Plain mutable holder of a stored note text with its id and description. Each getter returns what
 * the matching setter last stored, or null before that, with no checks.
 */
package com.telvizo.genepanel.entities;

/**
 * A reusable note text with its description.
 */
public class StandardNotes extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private String notesID;

	private String notes;

	private String description;

	public String getNotesID() {
		return notesID;
	}

	public void setNotesID(String notesID) {
		this.notesID = notesID;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
