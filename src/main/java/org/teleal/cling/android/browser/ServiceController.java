/*
 * Looks up the wifi-transfer version 1 service on remote or local devices held in the UPnP
 * registry of the service passed to the constructor. Every lookup returns null when that service
 * is null, the device is unknown, or the device lacks that service type.
 */
package org.teleal.cling.android.browser;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;

public class ServiceController {
	public static final String SERVICE_WIFI_TRANSFER = "wifi-transfer";
	private AndroidUpnpService upnpService;

	public ServiceController(AndroidUpnpService upnpService) {
		this.upnpService = upnpService;
	}

	public RemoteService getRemoteService(String control) {
		// The string must be in a form that UDN.valueOf accepts.
		return getRemoteService(UDN.valueOf(control));
	}

	public RemoteService getRemoteService(UDN device) {
		RemoteService ret = null;
		if (upnpService != null) {
			// With true, the registry looks only at root devices, so a service on an embedded
			// device is not found this way.
			RemoteDevice remoteDevice = upnpService.getRegistry()
					.getRemoteDevice(device, true);
			if (remoteDevice != null) {
				ret = remoteDevice.findService(new UDAServiceType(
						SERVICE_WIFI_TRANSFER, 1));
			}
		}
		return ret;
	}

	public LocalService<FileTransfer> getLocalService(UDN device) {
		LocalService<FileTransfer> ret = null;
		if (upnpService != null) {
			LocalDevice localDevice = upnpService.getRegistry()
					.getLocalDevice(device, true);
			if (localDevice != null) {
				// This cast is unchecked, so a service of another type under the same service type
				// would only fail when it is used.
				ret = (LocalService<FileTransfer>) localDevice
						.findService(new UDAServiceType(SERVICE_WIFI_TRANSFER, 1));
			}
		}
		return ret;
	}
}
