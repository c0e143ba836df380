package com.sina.weipan.domain;

import com.ixsalix.net.VDiskAPI;

/**
 * A Weibo follower that files can be shared with, or, when groupTag is set, the header of a group
 * of them in the fans list.
 */
public class FansInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;

    public String id;
    public String screen_name;
    public String profile_image_url;
    public String groupTag;
    public boolean isChecked;

    public FansInfo() {
    }

    /** A group header. */
    public FansInfo(String groupTag) {
        this.groupTag = groupTag;
    }

    public FansInfo(VDiskAPI.WeiBoUserEntry entry) {
        this.id = entry.id;
        this.screen_name = entry.screen_name;
        this.profile_image_url = entry.profile_image_url;
    }

    /** The same Weibo user (the fans picker and the share screen look fans up by a probe with only an id). */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof FansInfo && id != null && id.equals(((FansInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
