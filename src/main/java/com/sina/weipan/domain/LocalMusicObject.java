/*
 * Holds one local music track's fields.
 */
package com.sina.weipan.domain;

public class LocalMusicObject extends BaseInfo{
	
	public String music_id;
	
	/** singer name  */
	public String singer_name;
	
	public String album_name;
	
	public String music_title;
	
	public String music_path;
	
	public String music_duration;
	
	public String music_size;
	
	public boolean isSelected;

	/**
	 * Text after the last slash. A path with no slash is returned whole, and a null path gives an
	 * empty string.
	 */
	public String fileName(){
		return music_path != null ? music_path.substring(music_path.lastIndexOf("/") +1,  music_path.length()) : "";
	}
	
}
