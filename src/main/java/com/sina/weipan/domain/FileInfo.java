/*
 * Maps a file record's JSON into FileInfo: ids, name, owner, folder, two timestamps, size, type,
 * hashes, storage URL and byte count. create returns it typed as BaseInfo, and create_2 does the
 * work. Values are read leniently with optString.
 */
package com.sina.weipan.domain;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo extends BaseInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized FileInfo objects be read back while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -1213398223163756222L;
    public String id;
    public String name;
    public String uid;
    public String dirId;
    public Date ctime;
    public Date ltime;
    public String size;
    public String type;
    public String md5;
    public String sha1;
    public String fid;
    public String s3Url;
    public String url;
    public String fileByte;
    public String downPageUrl;

    /**
     * 反序列化
     *
     * @throws org.json.JSONException
     */
    public static BaseInfo create(JSONObject json) throws JSONException {
        return create_2(json);
    }

    /**
     * 反序列化
     *
     * @throws org.json.JSONException
     */
    public static FileInfo create_2(JSONObject jDataObj) throws JSONException {
        // optString gives an empty string for a missing key instead of throwing. For ctime and
        // ltime that empty string is skipped, so the field stays null.
        FileInfo fileInfo = new FileInfo();
        String idTemp = jDataObj.optString("id");
        // optString returns an empty string rather than null for a missing key, so checks like
        // this one always pass and store that empty string.
        if (idTemp != null) {
            fileInfo.id = idTemp;
        }
        String nameTemp = jDataObj.optString("name");
        if (nameTemp != null) {
            fileInfo.name = nameTemp;
        }
        String uidTemp = jDataObj.optString("uid");
        if (uidTemp != null) {
            fileInfo.uid = uidTemp;
        }
        String dirIdTemp = jDataObj.optString("dir_id");
        if (dirIdTemp != null) {
            fileInfo.dirId = dirIdTemp;
        }
        String ctimeTemp = jDataObj.optString("ctime");
        if (ctimeTemp != null && ctimeTemp.length() > 0) {
            // Unlike DirInfo, these timestamps are taken as milliseconds with no scaling. A
            // non-empty, non-numeric value throws NumberFormatException.
            fileInfo.ctime = new Date(Long.parseLong(ctimeTemp));
        }
        String ltimeTemp = jDataObj.optString("ltime");
        if (ltimeTemp != null && ltimeTemp.length() > 0) {
            fileInfo.ltime = new Date(Long.parseLong(ltimeTemp));
        }
        String sizeTemp = jDataObj.optString("size");
        if (sizeTemp != null) {
            fileInfo.size = sizeTemp;
        }
        String typeTemp = jDataObj.optString("type");
        if (typeTemp != null) {
            fileInfo.type = typeTemp;
        }
        String md5Temp = jDataObj.optString("md5");
        if (md5Temp != null) {
            fileInfo.md5 = md5Temp;
        }
        String sha1Temp = jDataObj.optString("sha1");
        if (sha1Temp != null) {
            fileInfo.sha1 = sha1Temp;
        }
        String s3Url = jDataObj.optString("s3_url");
        if (s3Url != null) {
            fileInfo.s3Url = s3Url;
        }
        // The JSON key "byte" goes to fileByte as text. size is likewise kept as a string, not
        // parsed.
        String fileByte = jDataObj.optString("byte");
        if (fileByte != null) {
            fileInfo.fileByte = fileByte;
        }
        return fileInfo;
    }

}
