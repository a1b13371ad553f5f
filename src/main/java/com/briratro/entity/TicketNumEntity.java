/*
 * Ticket lookup result parsed from a JSON object. An optional "state" object becomes an AppState,
 * and an optional "data" object supplies the ticket details. The top-level id, tno and iStatus
 * keys are read last.
 */
package com.briratro.entity;

import com.briratro.org.json.JSONException;
import com.briratro.org.json.JSONObject;

/**
 * 汇票查询
 */
public class TicketNumEntity{

	public String id;         //在活动中，是id号，在汇票查询中，是票号
	public String iStatus;
	public String tno;
	public String name;
	public String fayuan;
	public String banmian;
	public String sname;
	public String gdate;
	public String qdate;
	public String date;       
	public String content;    
	public String url;
	public AppState mState;

	public TicketNumEntity(JSONObject info) {
		try {
			if (!info.isNull("state"))
				mState = new AppState(info.getJSONObject("state"));

			if (!info.isNull("data")) {
				JSONObject jsonObject = info.getJSONObject("data");

				// The data object's "no" sets tno, but a top-level "tno" read later overwrites it.
				if(!jsonObject.isNull("no"))
					tno = jsonObject.getString("no");

				// The data object's "gdate" fills both date here and gdate further down.
				if(!jsonObject.isNull("gdate"))
					date = jsonObject.getString("gdate");

				if(!jsonObject.isNull("url"))
					url = jsonObject.getString("url");
				
				if(!jsonObject.isNull("content"))
					content = jsonObject.getString("content");

				if(!jsonObject.isNull("sname"))
					sname = jsonObject.getString("sname");

				if(!jsonObject.isNull("fayuan"))
					fayuan = jsonObject.getString("fayuan");

				if(!jsonObject.isNull("banmian"))
					banmian = jsonObject.getString("banmian");

				if(!jsonObject.isNull("qdate"))
					qdate = jsonObject.getString("qdate");

				if(!jsonObject.isNull("gdate"))
					gdate = jsonObject.getString("gdate");
			}

			// These top-level keys are read after the data block, so an exception inside that
			// block leaves id, tno and iStatus unset.
			if (!info.isNull("id"))
				id = info.getString("id");

			if (!info.isNull("tno"))
				tno = info.getString("tno");
			
			if (!info.isNull("iStatus"))
				iStatus = info.getString("iStatus");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
