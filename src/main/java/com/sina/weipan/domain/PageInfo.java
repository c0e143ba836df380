/*
 * Paging values parsed from a JSON object, each kept as a string.
 */
package com.sina.weipan.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {
	
	public String page = "";
	
	public String pageSize = "";
	
	public String rstotal = "";
	
	public String pageTotal = "";
	
	public static PageInfo create(JSONObject jobj) throws JSONException{
		PageInfo pageInfo = new PageInfo();
		// optString returns an empty string for an absent key, so missing fields end up empty
		// rather than null. Numbers come back in their string form.
		String tempPage = jobj.optString("page");
		if(tempPage != null){
			pageInfo.page = tempPage;
		}
		String tempPageSize = jobj.optString("pageSize");
		if(tempPageSize != null){
			pageInfo.pageSize = tempPageSize;
		}
		String pageTotal = jobj.optString("pageTotal");
		if(pageTotal != null){
			pageInfo.pageTotal = pageTotal;
		}
		String rstotal = jobj.optString("rstotal");
		if(rstotal != null){
			pageInfo.rstotal = rstotal;
		}
		return pageInfo;
	}

}
