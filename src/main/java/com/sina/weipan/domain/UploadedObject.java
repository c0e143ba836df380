/*
 * A record of an uploaded file's name, local path and directory id.
 */
package com.sina.weipan.domain;

public class UploadedObject {
	public String file_name;
	public String file_path;
	public String dir_id;
}
