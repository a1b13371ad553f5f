/*
 * Collects request fields as parallel key and value lists in insertion order, plus pictures to
 * upload. Utility reads these package-private lists to build the query, the form body or the
 * multipart body.
 */
package com.briratro.net;

import com.briratro.entity.MorePicture;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a request, in the order they were added, and the files to upload with it.
 */
public class Parameters {

	/**
	 * mKeys and mValues stay the same length because add appends to both; a duplicate key is kept
	 * and sent twice.
	 */
	List<String> mKeys = new ArrayList<String>();
	List<String> mValues = new ArrayList<String>();
	List<MorePicture> mFiles = new ArrayList<MorePicture>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	/**
	 * Each picture is sent as a file in the form field named by its key.
	 */
	public void addPicture(String key, List<MorePicture> files) {
		mFiles.addAll(files);
	}
}
