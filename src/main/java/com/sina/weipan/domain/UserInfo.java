package com.sina.weipan.domain;

import com.ixsalix.net.VDiskAPI;

/**
 * The signed-in user's Weibo profile, as the more tab shows it.
 */
public class UserInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;

    public VDiskAPI.WeiBoUserEntry weiboUserEntry;
    public String screen_name;
    public String profile_image_url;

    public UserInfo(VDiskAPI.WeiBoUserEntry entry) {
        this.weiboUserEntry = entry;
        if (entry != null) {
            this.screen_name = entry.screen_name;
            this.profile_image_url = entry.profile_image_url;
        }
    }
}
