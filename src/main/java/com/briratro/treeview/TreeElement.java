/*
 * One row of the province–city tree. The id, title and parent fields are fixed at construction.
 * level, expanded and children are package fields, set by TreeElementParser, TreeView and
 * TreeViewAdapter.
 */
package com.briratro.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的一项：省份（有子项）或城市
 */
public class TreeElement {

	private String id;
	private String title;
	private String parentId;
	private String parentTitle;
	/** 0为第一级 */
	int level;
	/**
	 * True while this element's children are inserted in the adapter's visible list; toggle and
	 * initData keep it in step.
	 */
	boolean expanded;
	final List<TreeElement> children = new ArrayList<TreeElement>();

	public TreeElement(String id, String title, String parentId, String parentTitle, int level) {
		this.id = id;
		this.title = title;
		this.parentId = parentId;
		this.parentTitle = parentTitle;
		this.level = level;
	}

	/**
	 * An element with no children counts as a last-level item, even a province with no cities.
	 */
	public boolean isHasChild() {
		return !children.isEmpty();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getParentId() {
		return parentId;
	}

	public String getParentTitle() {
		return parentTitle;
	}
}
