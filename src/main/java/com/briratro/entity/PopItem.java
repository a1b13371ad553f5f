/*
 * Popup-window menu entry with an id, an option label, a visibility flag and an optional drawable
 * resource id.
 */
package com.briratro.entity;

import com.briratro.global.FeatureFunction;

import java.io.Serializable;

/**
 * popwindow 菜单数据
 */
public class PopItem implements Serializable{
	private static final long serialVersionUID = 1L;

	public int  id;
	public String option;
	public boolean isVisible;
	public int resource_id;

	public PopItem(int id, String option, String source_name){
		this.id = id;
		this.option = option;
		// The resource id is looked up by name only for a non-null, non-empty name; otherwise it
		// stays 0.
		if(source_name != null && !source_name.equals("")){
			resource_id = FeatureFunction.getSourceIdByName(source_name);
		}
	}

	public PopItem(int id, String option){
		this.id = id;
		this.option = option;
	}

	public PopItem(){
	}

	public PopItem(int id){
		this.id = id;
	}
}
