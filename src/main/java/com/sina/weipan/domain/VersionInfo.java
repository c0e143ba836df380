/*
 * Update-version details built from a string-keyed map.
 */
package com.sina.weipan.domain;

import android.text.TextUtils;

import com.ixsalix.net.VDiskAPI;

import java.util.Map;

public class VersionInfo {
    public String verCode;
    public String verName;
    public String downloadUrl;
    public String md5;
    public String addition;
    public String size;
    
    public static VersionInfo create(Map<String, Object> map) {
        VersionInfo versionInfo = new VersionInfo();
        // Each field is read through VDiskAPI.getFromMapAsString. The map key downloadURL differs
        // in case from the field name.
        versionInfo.verCode = VDiskAPI.getFromMapAsString(map, "verCode");
        versionInfo.verName = VDiskAPI.getFromMapAsString(map, "verName");
        versionInfo.downloadUrl = VDiskAPI.getFromMapAsString(map, "downloadURL");
        versionInfo.md5 = VDiskAPI.getFromMapAsString(map, "md5");
        versionInfo.addition = VDiskAPI.getFromMapAsString(map, "addition");
        versionInfo.size = VDiskAPI.getFromMapAsString(map, "size");
        // An empty or null size becomes "0", so size never stays empty.
        if(TextUtils.isEmpty(versionInfo.size)) versionInfo.size = "0";
        return versionInfo;
    }
    
}
