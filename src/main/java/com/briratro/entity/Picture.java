/*
 * Picture reference with small and original URLs plus a key, converted to and from JSON text with
 * fastjson. The one-argument constructor uses the same URL for both sizes.
 */
package com.briratro.entity;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String smallUrl;        //小图
	public String originUrl;      //大图 
	public String key;

	public Picture(String small, String origin){
		smallUrl = small;
		originUrl = origin;
	}
	
	public Picture(String url) {
		smallUrl = url;
		originUrl = url;
	} 
	
    public Picture() {}
	
	public static Picture getInfo(String response) {
		Picture item;
		try {
			// Any parse failure is caught and reported to the caller as a null return.
			item = JSON.parseObject(response, Picture.class);
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}
	
	public static String getInfo(Picture imageInfo) {
		String json;
		try{
			// A serialization failure gives a null result; whatever the result, it is logged at
			// error level before being returned.
			json = JSONObject.toJSONString(imageInfo);
		}catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		Log.e("picture", json);
		return json;
	}
	

	@Override
	public String toString() {
		// The key field is not included in this text.
		return "Picture [smallUrl=" + smallUrl + ", originUrl=" + originUrl
				+ "]";
	}	
}
