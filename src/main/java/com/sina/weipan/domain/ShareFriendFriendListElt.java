/*
 * A list row wrapping a shared-friend entry, with check, edit and local-path state.
 */
package com.sina.weipan.domain;

import com.ixsalix.net.VDiskAPI;

import java.io.Serializable;

public class ShareFriendFriendListElt implements Cloneable, Serializable {

	private static final long serialVersionUID = 5597188283434331205L;
	public VDiskAPI.ShareFriendFriendEntry entry;
	public boolean isChecked;
	public boolean isEdit;
	public String localPath = "";
	
	public ShareFriendFriendListElt(VDiskAPI.ShareFriendFriendEntry entry) {
		this.entry = entry;
	}
	
	/**
	 * Two rows are equal when their entries' own equals says so; the flags and localPath are
	 * ignored. entry must be non-null here and in hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ( o instanceof ShareFriendFriendListElt) {
			ShareFriendFriendListElt fileListElt = (ShareFriendFriendListElt) o;
			result = entry.equals(fileListElt.entry);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// The hash is entry.id's hash, or 0 when id is null.
		return entry.id == null ? 0 : entry.id.hashCode();
	}
}
