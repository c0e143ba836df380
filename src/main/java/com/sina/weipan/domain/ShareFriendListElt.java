/*
 * A list row wrapping a shared file entry with its parent entry, a selection flag and local-copy
 * state.
 */
package com.sina.weipan.domain;

import com.ixsalix.net.VDiskAPI;

import java.io.Serializable;

public class ShareFriendListElt implements Cloneable, Serializable {

	private static final long serialVersionUID = 5597188283434331205L;
	public VDiskAPI.ShareFriendFileEntry entry;
	public VDiskAPI.ShareFriendFileEntry parentEntry;
	public boolean isChecked;
	
	public boolean hasSenderScreenName;
	
	public boolean isLocalExits = false;
	
	public boolean isLocalExitsHasCache = false;
	
	public String localPath = "";
	
	public ShareFriendListElt(VDiskAPI.ShareFriendFileEntry entry) {
		this.entry = entry;
	}
	
	/**
	 * Equality defers to entry.equals, ignoring the flags and localPath. entry must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ( o instanceof ShareFriendListElt) {
			ShareFriendListElt fileListElt = (ShareFriendListElt) o;
			result = entry.equals(fileListElt.entry);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// The hash is entry.path's hash, or 0 when path is null.
		return entry.path == null ? 0 : entry.path.hashCode();
	}
	/**
	 * The text comes from the wrapped entry.
	 */
	public String toString() {
		return this.entry.toString();
	}
}
