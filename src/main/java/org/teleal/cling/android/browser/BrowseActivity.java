package org.teleal.cling.android.browser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.sina.VDisk.R;
import com.sina.weipan.database.VDiskDB;
import com.ixsalix.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.HistoryRecord;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi transfer screen: lists the other devices offering the transfer service and answers
 * the requests FileTransfer hands it. A request's files (a JSON array of name, uuid and url) are
 * fetched into the received folder and each one is recorded in the transfer history.
 */
public class BrowseActivity extends Activity implements FileTransfer.EventLinstener {

	private static final String TAG = BrowseActivity.class.getSimpleName();

	private static BrowseActivity instance;

	private AndroidUpnpService upnpService;
	private DeviceAdapter deviceAdapter;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			upnpService = (AndroidUpnpService) service;
			refreshDevices();
		}

		public void onServiceDisconnected(ComponentName className) {
			upnpService = null;
		}
	};

	/** The open transfer screen, which answers the transfer service's requests; null if none. */
	public static BrowseActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setTitle(R.string.wifi_state_label);
		deviceAdapter = new DeviceAdapter(this);
		ListView list = new ListView(this);
		list.setAdapter(deviceAdapter);
		setContentView(list);
		getApplicationContext().bindService(new Intent(this, BrowserUpnpService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDevices();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		getApplicationContext().unbindService(serviceConnection);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.wifi_transfer_history);
		return true;
	}

	/** The one menu entry opens the transfer history. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, HistoryActivity.class));
		return true;
	}

	/** Shows the remote devices that offer the transfer service. */
	void refreshDevices() {
		if (upnpService == null) {
			return;
		}
		deviceAdapter.clear();
		ServiceController controller = new ServiceController(upnpService);
		for (RemoteDevice device : upnpService.getRegistry().getRemoteDevices()) {
			if (controller.getRemoteService(device.getIdentity().getUdn()) != null) {
				deviceAdapter.add(new DeviceDisplay(device));
			}
		}
	}

	@Override
	public int onFileShareReq(String uuid, String uin, String token, UnsignedIntegerFourBytes seq,
			String host, UnsignedIntegerTwoBytes port, String files) {
		final List<RemoteFileInfo> remoteFiles = new ArrayList<RemoteFileInfo>();
		try {
			JSONArray array = new JSONArray(files);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				remoteFiles.add(new RemoteFileInfo(o.getString("name"), o.getString("uuid"),
						o.getString("url"), token, uuid));
			}
		} catch (Exception e) {
			Logger.d(TAG, "bad file list: " + files);
			return -1;
		}
		new Thread(new Runnable() {
			public void run() {
				receive(remoteFiles);
			}
		}).start();
		return 0;
	}

	@Override
	public boolean onFileShareAcceptOrDeny(String uuid, String uin, UnsignedIntegerFourBytes seq,
			String files) {
		return true;
	}

	@Override
	public void onFileShareCancelReq(String uuid, String uin, UnsignedIntegerFourBytes seq,
			String files) {
		Logger.d(TAG, "transfer cancelled by " + uuid);
	}

	@Override
	public void onFileShareUpdateProgress(String uuid, String uin, UnsignedIntegerFourBytes seq,
			String updates) {
		Logger.d(TAG, "progress from " + uuid + ": " + updates);
	}

	/** Fetches each file into the received folder and records it in the history. */
	void receive(List<RemoteFileInfo> remoteFiles) {
		File dir = new File(Environment.getExternalStorageDirectory(), "sina/vdisk/wifi");
		dir.mkdirs();
		for (RemoteFileInfo info : remoteFiles) {
			File target = new File(dir, new File(info.name).getName());
			try {
				InputStream in = new URL(info.url).openStream();
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			} catch (Exception e) {
				Logger.d(TAG, "receive failed: " + info.url);
				target.delete();
				continue;
			}
			HistoryRecord record = new HistoryRecord();
			record.filePath = target.getAbsolutePath();
			record.fileSize = String.valueOf(target.length());
			record.operTime = String.valueOf(System.currentTimeMillis());
			record.operType = HistoryRecord.TYPE_RECEIVE;
			VDiskDB.getInstance(getApplicationContext()).updateWiFiHistoryRecord(record);
		}
	}
}
