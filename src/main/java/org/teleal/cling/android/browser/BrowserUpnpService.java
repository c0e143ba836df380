/*
 * Keeps one UpnpService alive for as long as this Android service lives. onCreate builds it,
 * onBind gives each client the same binder, and onDestroy shuts it down. The binder's get and
 * getRegistry both read the upnpService field.
 */
package org.teleal.cling.android.browser;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.registry.Registry;

/**
 * Runs the UPnP stack for the Wi-Fi transfer screens; a bound client gets it as an
 * AndroidUpnpService.
 */
public class BrowserUpnpService extends Service {

	private UpnpService upnpService;

	private final IBinder binder = new UpnpBinder();

	private class UpnpBinder extends Binder implements AndroidUpnpService {
		public UpnpService get() {
			return upnpService;
		}

		/**
		 * This dereferences upnpService, so it relies on onCreate having run, and the platform
		 * runs onCreate before onBind.
		 */
		public Registry getRegistry() {
			return upnpService.getRegistry();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		upnpService = new UpnpServiceImpl();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
		super.onDestroy();
	}
}
