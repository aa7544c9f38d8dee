package com.telvizo.genepanel.entities;

/**
 * A user-added sample attribute (a column of the review table): id, name and whether it is shown.
 */
public class SampleAttributeEntity extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	private boolean visible;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
