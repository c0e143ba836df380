/*
 * Plain holder for a file offered by another device: its name, UUID and download URL, plus an
 * optional token and owning-device UUID.
 */
package org.teleal.cling.android.browser;

public class RemoteFileInfo {
	public String name;
	public String url;
	public String token;
	public String uuid;
	public String inDeviceUuid;

	public RemoteFileInfo(String fileName, String fileUuid, String downloadUrl,
			String inToken, String inUuid) {
		this(fileName, fileUuid, downloadUrl);
		token = inToken;
		inDeviceUuid = inUuid;
	}

	public RemoteFileInfo(String fileName, String fileUuid, String downloadUrl) {
		this.name = fileName;
		this.uuid = fileUuid;
		this.url = downloadUrl;
	}
}
