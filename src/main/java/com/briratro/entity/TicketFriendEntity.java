/*
 * One article, either parsed from JSON or stored by ORMLite in the ticket_friend table. The
 * no-argument constructor lets ORMLite build rows. The JSON constructor reads only id, title and
 * content, so isRead stays null and the article counts as unread until it is set.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 票友文章；保存在本地数据库中，main_id是本地主键，isRead为"1"表示已读
 */
@DatabaseTable(tableName = "ticket_friend")
public class TicketFriendEntity {
	@DatabaseField(generatedId = true)
	public int main_id;
	@DatabaseField
	public String id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String content;
	@DatabaseField
	public String isRead;

	public TicketFriendEntity() {}

	public TicketFriendEntity(JSONObject info) {
		try {
			if (!info.isNull("id"))
				id = info.getString("id");
			if (!info.isNull("title"))
				title = info.getString("title");
			if (!info.isNull("content"))
				content = info.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
