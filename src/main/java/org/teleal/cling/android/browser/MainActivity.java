/*
 * Starts the UPnP service and immediately hands off to the browse screen, forwarding this
 * activity's extras to it. Once the service binds, a background task builds the device identifier,
 * clears the registry's local devices and registers a local device that exposes the FileTransfer
 * service. A toast reports a failed registration. The static udn is shared by createDevice and
 * getLocalService, so both need the connection callback to have set it first.
 */
package org.teleal.cling.android.browser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.util.Umeng;
import com.ixsalix.net.VdiskAsyncTask;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.android.util.FixedAndroidHandler;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.binding.LocalServiceBindingException;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.transport.SwitchableRouter;
import org.teleal.common.logging.LoggingUtil;

public class MainActivity extends Activity {

	final private static Logger log = Logger.getLogger(MainActivity.class.getName());

	private static final String TAG = MainActivity.class.getSimpleName();

	private static final String MODEL_NAME = "Android";
	/**
	 * Set in the background task before any registration; stays null until the service connects.
	 */
	private static UDN udn = null;
	
	private AndroidUpnpService upnpService;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			upnpService = (AndroidUpnpService) service;

			VdiskAsyncTask<Void, Void, Boolean> regTask = new VdiskAsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					// This must run before regDevice, because createDevice builds the device
					// identity from this value.
					udn = UDN.uniqueSystemIdentifier(Build.MODEL,
							MainActivity.this);
					// Removes the local devices already in the registry before registering again;
					// only the result of the last registration reaches onPostExecute.
					unregDevice(upnpService);
					regDevice(upnpService);
					return regDevice(upnpService);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (!result) {
						Toast.makeText(MainActivity.this,
								R.string.create_demo_failed, Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
			regTask.execute();
		}

		public void onServiceDisconnected(ComponentName className) {
			com.ixsalix.log.Logger.d(TAG, "onServiceDisconnected");
			upnpService = null;
		}
	};

	public static boolean regDevice(AndroidUpnpService mService) {
		// The router is enabled before the device is added so that the registered device has a
		// network transport.
		SwitchableRouter router = (SwitchableRouter) mService.get().getRouter();
		router.enable();
		getLocalService(mService);
		try {
			LocalDevice demoDevice = createDevice();
			mService.getRegistry().addDevice(demoDevice);
			return true;
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Creating demo device failed", ex);
			com.ixsalix.log.Logger.d(TAG, "Creating demo device failed");
			return false;
		}
	}

	public static boolean unregDevice(AndroidUpnpService mService) {
		try {
			// Always returns true; a binding exception during removal is only printed.
			mService.getRegistry().removeAllLocalDevices();
		} catch (LocalServiceBindingException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On versions above Honeycomb, disk reads and writes on the main thread are logged rather
		// than failing.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().penaltyLog().build());
		}

		super.onCreate(savedInstanceState);
		
		// Sends java.util.logging output through the Android handler, and logs everything from the
		// org.teleal.cling package at FINEST.
		LoggingUtil.resetRootHandler(new FixedAndroidHandler());
		Logger.getLogger("org.teleal.cling").setLevel(Level.FINEST);

		// Binding uses the application context, so the connection is not tied to this activity,
		// which finishes a few lines later.
		getApplicationContext().bindService(
				new Intent(this, BrowserUpnpService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);

		Intent i=new Intent(this,BrowseActivity.class);
		i.putExtras(getIntent());
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is unbound from the same application context it was bound with.
		getApplicationContext().unbindService(serviceConnection);
	}

	public static LocalDevice createDevice() throws ValidationException,
			LocalServiceBindingException {

		DeviceType type = new UDADeviceType("vdisk", 1);

		DeviceDetails details = new DeviceDetails(Build.MODEL,
				new ManufacturerDetails("sina"), new ModelDetails(MODEL_NAME,
						"Sina VDisk Wifi Device", "2:4:2"));

		// The service description comes from FileTransfer's annotations, and the
		// DefaultServiceManager connects incoming actions to a FileTransfer instance.
		LocalService<FileTransfer> service = new AnnotationLocalServiceBinder()
				.read(FileTransfer.class);

		service.setManager(new DefaultServiceManager<FileTransfer>(service,
				FileTransfer.class));

		// The device identity is the static udn, so the serviceConnection task must have set it
		// before this call.
		return new LocalDevice(new DeviceIdentity(udn), type, details,
				createDefaultDeviceIcon(), service);

	}

	// Helpers

	protected static Icon createDefaultDeviceIcon() {
		// A 48x48, 8-bit PNG icon, given by a relative URI.
		return new Icon("image/png", 48, 48, 8, URI.create("icon.png"));
	}

	/**
	 * Returns null when the service is not bound, when no local device is registered under udn, or
	 * when that device has no wifi-transfer version 1 service.
	 */
	protected static LocalService<FileTransfer> getLocalService(
			AndroidUpnpService mService) {
		LocalService<FileTransfer> ret = null;
		if (mService != null) {
			LocalDevice localDevice = mService.getRegistry().getLocalDevice(
					udn, true);
			if (localDevice != null) {
				ret = (LocalService<FileTransfer>) localDevice
						.findService(new UDAServiceType(
								ServiceController.SERVICE_WIFI_TRANSFER, 1));
			}
		}
		return ret;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume are reported to the Umeng helper on every resume, and matched by
		// the end and pause calls in onPause.
		Umeng.onPageStart(
				MainActivity.class.getName());
		Umeng.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPageEnd(
				MainActivity.class.getName());
		Umeng.onPause(this);
	}
}
