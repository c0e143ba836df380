/*
 * Task status and ad link parsed from a server JSON reply.
 */
package com.sina.weipan.domain;

import com.ixsalix.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VDiskTaskInfo extends BaseInfo implements Serializable{

    private static final long serialVersionUID = -6593645556594331960L;
    public String link_url;
    public String img_url;
    public boolean is_task_complete;
    
    public static BaseInfo create(JSONObject object) throws JSONException {
        return create_2(object);
    }

    /**
     * Reads data.is_task_complete (0 when absent) and data.ad's link_url and img_url. A
     * JSONException is printed and swallowed, so a non-null object comes back holding whatever
     * fields were set before the failure. Values other than 0 and 1 leave is_task_complete false.
     */
    public static VDiskTaskInfo create_2(JSONObject jobj) {
        VDiskTaskInfo vDiskTaskInfo = null;
        try {
            vDiskTaskInfo = new VDiskTaskInfo();
            JSONObject jsonObject = jobj.getJSONObject("data");
            int value = jsonObject.optInt("is_task_complete", 0);
            Logger.e("TEST", value+"");
            if (value == 0) {
                vDiskTaskInfo.is_task_complete = false;
            } else if (value == 1) {
                vDiskTaskInfo.is_task_complete = true;
            }
            JSONObject jobj2 = jsonObject.getJSONObject("ad");
            vDiskTaskInfo.link_url = jobj2.getString("link_url");
            vDiskTaskInfo.img_url = jobj2.getString("img_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return vDiskTaskInfo;
    }
    
    
    
}
