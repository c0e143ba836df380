package com.sina.weipan.domain;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * sign info
 * 
 * 
 */
public class SignInfo extends BaseInfo {

	public String id;

	public String time;

	public String app_uid;

	/** 连续签到加星天数 */
	public String star;

	/** 连续签到天数 */
	public String sent_weibo;

	/** 连续签到几日的奖励容量 */
	public String sent_weibo_size;

	/** 累计签到次数 */
	public String date;

	/** 每次签到得的容量 */
	public String size;

	/** 每日总签到容量 */
	public String quota;

	/** default yes is sign and no is not sign */
	public boolean sign_flag;

	/**
	 * Base-typed entry point that only delegates to create_2.
	 */
	public static BaseInfo create(JSONObject object) throws JSONException {

		return create_2(object);
	}

	/**
	 * Only id and app_uid are read. Missing keys leave them null, as are all other fields.
	 * sign_flag is always true, so any parsed object counts as signed.
	 */
	public static SignInfo create_2(JSONObject jDataObj) throws JSONException {
		SignInfo signInfo = new SignInfo();
		String id = jDataObj.optString("id", null);
		if (id != null) {
			signInfo.id = id;
		}
		String app_uid = jDataObj.optString("app_uid", null);
		if (app_uid != null) {
			signInfo.app_uid = app_uid;
		}
		/**
		 * when sign sucess,the sign_flag will turn to true
		 */
		signInfo.sign_flag = true;
		return signInfo;
	}

}
