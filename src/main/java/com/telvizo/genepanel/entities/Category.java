package com.telvizo.genepanel.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One category of a categorization template, with the ids of the attributes it groups.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id of the category row (unique across templates). */
	private int id;

	private String categoryName;

	private String catergoryDesc;

	private List<Integer> attributesList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCatergoryDesc() {
		return catergoryDesc;
	}

	public void setCatergoryDesc(String catergoryDesc) {
		this.catergoryDesc = catergoryDesc;
	}

	public List<Integer> getAttributesList() {
		return attributesList;
	}

	public void setAttributesList(List<Integer> attributesList) {
		this.attributesList = attributesList;
	}
}
