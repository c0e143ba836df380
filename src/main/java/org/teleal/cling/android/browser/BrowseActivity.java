package org.teleal.cling.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sina.VDisk.R;
import com.sina.weipan.activity.upload.UploadFileListActivity;
import com.sina.weipan.activity.upload.UploadGalleryListActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.ixsalix.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.HistoryRecord;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Wi-Fi transfer screen: lists the other devices offering the transfer service and answers
 * the requests FileTransfer hands it. A request's files (a JSON array of name, uuid and url) are
 * fetched into the received folder and each one is recorded in the transfer history. A touch on a
 * device opens a picker in its Wi-Fi mode; the files picked are served over HTTP and offered to
 * that device's FileShareReq in the same form.
 */
public class BrowseActivity extends Activity implements FileTransfer.EventLinstener {

	private static final String TAG = BrowseActivity.class.getSimpleName();

	private static BrowseActivity instance;

	private AndroidUpnpService upnpService;
	private DeviceAdapter deviceAdapter;
	private DeviceDisplay target;
	private ServerSocket server;
	private long seq;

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
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseFiles(deviceAdapter.getItem(position));
			}
		});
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
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			Logger.d(TAG, "close failed: " + e);
		}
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

	/** Asks what to send to the touched device and opens the matching picker in its Wi-Fi mode. */
	void chooseFiles(DeviceDisplay device) {
		target = device;
		String[] choices = { getString(R.string.upload_camera_pic), getString(R.string.upload_camera_video),
				getString(R.string.upload_local_document), getString(R.string.upload_local_music) };
		new AlertDialog.Builder(this).setTitle(device.toString()).setItems(choices,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// pictures and videos: the gallery picker's mType 0 / 1, from the camera's
						// folder; documents and music: the file picker's type 3 / 4
						if (which < 2) {
							VDiskApplication.getInstance().mType = which;
						}
						Intent intent = new Intent(BrowseActivity.this,
								which < 2 ? UploadGalleryListActivity.class : UploadFileListActivity.class);
						intent.putExtra("fromWiFi", true);
						intent.putExtra("type", which + 1);
						intent.putExtra("mDirPath", new File(Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM), "Camera").getPath());
						startActivityForResult(intent, which);
					}
				}).show();
	}

	/** The picker's send intent holds its files in EXTRA_STREAM: one Uri, or a list of them. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || !data.hasExtra(Intent.EXTRA_STREAM)) {
			return;
		}
		ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (uris == null) {
			uris = new ArrayList<Uri>();
			uris.add((Uri) data.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		send(target, uris);
	}

	/**
	 * Offers the files to the device: each one, kept in TokenCache under its uuid, is served over
	 * HTTP on this device's address, and the device's FileShareReq gets their name, uuid and url.
	 */
	void send(DeviceDisplay device, List<Uri> uris) {
		try {
			if (server == null) {
				server = new ServerSocket(0);
				new Thread(new Runnable() {
					public void run() {
						serve(server);
					}
				}).start();
			}
			String host = address();
			JSONArray files = new JSONArray();
			for (Uri uri : uris) {
				LocalFileInfo info = new LocalFileInfo(uri.getPath());
				TokenCache.getInstance().putFileInfo(info);
				String uuid = info.getUuid();
				files.put(new JSONObject().put("name", info.name).put("uuid", uuid)
						.put("url", "http://" + host + ":" + server.getLocalPort() + "/" + uuid));
			}
			ActionInvocation invocation = new ActionInvocation(new ServiceController(upnpService)
					.getRemoteService(device.getDevice().getIdentity().getUdn()).getAction("FileShareReq"));
			invocation.setInput("inUuid", UDN.uniqueSystemIdentifier(Build.MODEL, this).getIdentifierString());
			invocation.setInput("inUin", User.getUid(this));
			invocation.setInput("inToken", UUID.randomUUID().toString());
			invocation.setInput("inSeq", new UnsignedIntegerFourBytes(++seq));
			invocation.setInput("inHost", host);
			invocation.setInput("inPort", new UnsignedIntegerTwoBytes(server.getLocalPort()));
			invocation.setInput("inFiles", files.toString());
			upnpService.get().getControlPoint().execute(new ActionCallback(invocation) {
				public void success(ActionInvocation invocation) {
					Logger.d(TAG, "files offered: " + invocation.getInput("inFiles"));
				}

				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					Logger.d(TAG, "offer failed: " + defaultMsg);
				}
			});
		} catch (Exception e) {
			Logger.d(TAG, "send failed: " + e);
		}
	}

	/** This device's Wi-Fi address; without a Wi-Fi connection, the loopback address. */
	private String address() {
		int ip = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getIpAddress();
		return ip != 0 ? Formatter.formatIpAddress(ip) : InetAddress.getLoopbackAddress().getHostAddress();
	}

	/**
	 * Answers each GET /uuid with the file TokenCache holds under that uuid, one request at a
	 * time, and records each file sent in full; ends when the server is closed.
	 */
	void serve(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					String request = in.readLine();
					// the request line names the uuid; its headers are read and left
					for (String header = request; header != null && header.length() > 0; header = in.readLine()) {
					}
					LocalFileInfo info = TokenCache.getInstance().getFileInfo(request.split(" ")[1].substring(1));
					OutputStream out = socket.getOutputStream();
					if (info == null) {
						out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
						continue;
					}
					out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + info.length + "\r\n\r\n").getBytes());
					copy(new FileInputStream(info.path), out);
					record(new File(info.path), HistoryRecord.TYPE_SEND);
				} finally {
					socket.close();
				}
			} catch (Exception e) {
				Logger.d(TAG, "serving: " + e);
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
				FileOutputStream out;
				try {
					out = new FileOutputStream(target);
				} catch (IOException e) {
					in.close();
					throw e;
				}
				copy(in, out);
			} catch (Exception e) {
				Logger.d(TAG, "receive failed: " + info.url);
				target.delete();
				continue;
			}
			record(target, HistoryRecord.TYPE_RECEIVE);
		}
	}

	/** Copies the stream into out, then closes both. */
	static void copy(InputStream in, OutputStream out) throws IOException {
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
	}

	/** Records the file, received or sent, in the transfer history. */
	void record(File file, int type) {
		HistoryRecord record = new HistoryRecord();
		record.filePath = file.getAbsolutePath();
		record.fileSize = String.valueOf(file.length());
		record.operTime = String.valueOf(System.currentTimeMillis());
		record.operType = type;
		VDiskDB.getInstance(getApplicationContext()).updateWiFiHistoryRecord(record);
	}
}
