/*
 * Serializable news item parsed from a JSON object whose keys match the field names. The creation
 * time is read as a long and the favorite flag as an int.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

import java.io.Serializable;

/**
 * 资讯
 */
public class NewsEntity implements Serializable{
	private static final long serialVersionUID = -6465237897027410019L;
	
	public String id;
	
	public String category; //资讯类别
	
	public String title;
	
	public String summary;
	
	public String content;
	
	public String picture;
	
	public String favoriteCount; //收藏次数

	public String commentCount; //评论次数
	
	public String from;
	
	public String author;
	
	public long createtime;
	
	public int isfavorite;
	
	public String picturelarge; 
	
	public String newsUrl;  //资讯链接
	
	public NewsEntity() {}

	public NewsEntity(JSONObject info) {
		// Every key is required: getString, getLong and getInt throw on a missing or null key, and
		// the catch skips all later keys. For example, a missing "summary" leaves summary through
		// newsUrl unset while id, category and title are filled.
		try {
			id = info.getString("id");

			category = info.getString("category");

			title = info.getString("title");

			summary = info.getString("summary");

			content = info.getString("content");

			picture = info.getString("picture");
			
			favoriteCount = info.getString("favoriteCount");

			commentCount = info.getString("commentCount");
			
			from = info.getString("from");
			
			author = info.getString("author");
			
			createtime = info.getLong("createtime");
			
			isfavorite = info.getInt("isfavorite");
			
			picturelarge = info.getString("picturelarge");
			
			newsUrl = info.getString("newsUrl");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
