/*
 * Holds one categorization template: an int id, a name, a category count, the last updater and the
 * list of its Category objects. It is built only through the four-argument constructor, so the
 * other fields start at zero or null.
 */
package com.telvizo.genepanel.entities;

import java.util.Date;
import java.util.List;

/**
 * A categorization template: its name, the number of categories, who updated it last and its
 * categories.
 */
public class CategorizationTemplate extends AbstractGPREntity {

	private static final long serialVersionUID = 1L;

	private int id;

	private String name;

	/**
	 * Stored apart from categoryList. Nothing here keeps this count equal to the list size, so set
	 * both together.
	 */
	private int noOfCategories;

	private String updatedBy;

	private List<Category> categoryList;

	public CategorizationTemplate(Date createTime, Date lastModifiedTime, String ownerID, int entityType) {
		super(createTime, lastModifiedTime, ownerID, entityType);
	}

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

	public int getNoOfCategories() {
		return noOfCategories;
	}

	public void setNoOfCategories(int noOfCategories) {
		this.noOfCategories = noOfCategories;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	/**
	 * Returns the stored list itself, or null if it was never set.
	 */
	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}
}
