/*
 * Holds one group's id, name and categories exactly as the constructor received them. The getter
 * hands back that same list object, so changes made through it show in the group.
 */
package hu.jalmetra.EContentViewer.Bean;

import java.util.ArrayList;

import hu.jalmetra.EContentViewer.db.Bean.ContentCategory;

/**
 * A named group of content categories (content_category.category_group).
 */
public class CategoryGroup {

	private int id;
	private String name;
	private ArrayList<ContentCategory> categories;

	public CategoryGroup(int id, String name, ArrayList<ContentCategory> categories) {
		this.id = id;
		this.name = name;
		this.categories = categories;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<ContentCategory> getCategories() {
		return categories;
	}
}
