/*
 * Runs the app's Wi-Fi transfer between two BrowserUpnpService instances in one process. Before
 * each test, one service is bound as the one the app's screens get. The main and browse screens
 * are set up, and the setup waits until the other service's registry sees a remote device. The
 * tests check that device's name and transfer service, then that a FileShareReq on the app's own
 * service leads to a receive record. A last test runs a full send to a Peer service added on the
 * other side, which fetches each offered file by its URL. After each test both services shut down.
 */
package org.teleal.cling.android.browser;

import static com.sina.vdisk2.testing.StandInSession.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.sina.weipan.activity.upload.UploadFileListActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.ScannObjectInfo;
import com.sina.weipan.service.ScannService;
import com.sina.weipan.testing.OlderStandInSession;
import com.sina.weipan.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.binding.annotations.UpnpServiceId;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.HistoryRecord;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.transport.SwitchableRouter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiTransferTest {

    private AndroidUpnpService appService;
    private AndroidUpnpService otherService;

    @Before
    public void startTransfer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onBind gives each service's binder as an AndroidUpnpService; the two service objects are
        // separate UPnP stacks that find each other on the process's network.
        appService = (AndroidUpnpService) Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(null);
        otherService = (AndroidUpnpService) Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(null);
        // A bindService for BrowserUpnpService now connects to appService, so screens that bind it
        // share the stack the test holds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BrowserUpnpService.class),
                new ComponentName(app, BrowserUpnpService.class), (android.os.IBinder) appService);
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(BrowseActivity.class).setup();
        // Polls at most 200 times, 20 ms apart (about 4 s), idling the main looper each round so
        // posted callbacks run. It does not fail on time-out: a test that needs the device then
        // fails on an empty registry.
        for (int i = 0; i < 200 && otherService.getRegistry().getRemoteDevices().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Both services leave the process's one network, so no later test sees their devices. */
    @After
    public void stopTransfer() {
        appService.get().shutdown();
        otherService.get().shutdown();
    }

    @Test
    public void theStartedDeviceIsSeenWithItsTransferService() {
        // Takes the first remote device; iterator().next() throws if the setup's wait ended with
        // none.
        RemoteDevice device = otherService.getRegistry().getRemoteDevices().iterator().next();
        assertEquals(Build.MODEL, device.getDetails().getFriendlyName());
        // ServiceController looks up the transfer service by the device's UDN; null would mean the
        // device was seen without it.
        assertNotNull(new ServiceController(otherService).getRemoteService(device.getIdentity().getUdn()));
    }

    @Test
    public void aReceivedFileIsRecordedInTheHistory() throws Exception {
        File sent = File.createTempFile("sent", ".txt");
        try (FileOutputStream out = new FileOutputStream(sent)) {
            out.write("hello".getBytes("UTF-8"));
        }
        LocalService<FileTransfer> service = MainActivity.getLocalService(appService);
        // The offer is a JSON array of name, uuid and url entries; the url is a file: URI of the
        // temp file.
        String files = "[{\"name\":\"hello.txt\",\"uuid\":\"u1\",\"url\":\"" + sent.toURI() + "\"}]";
        // Calls the action straight on the service's implementation, without a UPnP round trip.
        service.getManager().getImplementation().FileShareReq("peer", "1", "t", new UnsignedIntegerFourBytes(1),
                "127.0.0.1", new UnsignedIntegerTwoBytes(8080), files);

        List<HistoryRecord> received = null;
        // The receive finishes in the background, so the record is polled for at most 200 × 20 ms.
        // If it never comes, received is empty and get(0) throws.
        for (int i = 0; i < 200; i++) {
            received = VDiskDB.getInstance(RuntimeEnvironment.getApplication())
                    .getWiFiHistoryRecords(RuntimeEnvironment.getApplication(), HistoryRecord.TYPE_RECEIVE);
            if (!received.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        // The expected name is the offered "hello.txt", not the temp file's name, and "5" is the
        // byte count of "hello".
        assertEquals("hello.txt", received.get(0).fileName());
        assertEquals("5", received.get(0).fileSize);
    }

    /** Another device's transfer service, in this process: it fetches each file it is offered. */
    @UpnpService(serviceId = @UpnpServiceId("wifi-transfer:1"), serviceType = @UpnpServiceType(value = "wifi-transfer", version = 1))
    public static class Peer {
        /**
         * Offered files' bytes keyed by their offered name. The action fills the map on the UPnP
         * stack's thread while the test polls it, hence a concurrent map.
         */
        static final Map<String, byte[]> held = new ConcurrentHashMap<>();

        @UpnpAction
        public void FileShareReq(@UpnpInputArgument(name = "inUuid") String uuid, @UpnpInputArgument(name = "inUin") String uin,
                @UpnpInputArgument(name = "inToken") String token, @UpnpInputArgument(name = "inSeq") UnsignedIntegerFourBytes seq,
                @UpnpInputArgument(name = "inHost") String host, @UpnpInputArgument(name = "inPort") UnsignedIntegerTwoBytes port,
                @UpnpInputArgument(name = "inFiles") String files) throws Exception {
            // Opens each entry's url, copies the stream in full with BrowseActivity.copy and keeps
            // the bytes under the entry's name; an entry lacking either key throws out of the
            // action.
            JSONArray offered = new JSONArray(files);
            for (int i = 0; i < offered.length(); i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                BrowseActivity.copy(new URL(offered.getJSONObject(i).getString("url")).openStream(), bytes);
                held.put(offered.getJSONObject(i).getString("name"), bytes.toByteArray());
            }
        }
    }

    @Test
    @Config(application = BaseApp.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTouchedDeviceGetsThePickedDocumentsAndTheHistoryListsThemSent() throws Exception {
        // The binder reads Peer's annotations into a service description, and the manager creates
        // the Peer instance that runs its actions.
        LocalService<Peer> service = new AnnotationLocalServiceBinder().read(Peer.class);
        service.setManager(new DefaultServiceManager<Peer>(service, Peer.class));
        ((SwitchableRouter) otherService.get().getRouter()).enable();
        // Added to the other stack as a local device, so the app's stack can see it as a remote
        // device in its list.
        otherService.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(new UDN("peer-phone")), new UDADeviceType("vdisk", 1),
                new DeviceDetails("Peer phone", new ManufacturerDetails("sina"), new ModelDetails("Android", "", "")), null, service));
        // two documents of the phone's card, found by the scan the older start runs
        OlderStandInSession.onWifiWithCard(RuntimeEnvironment.getApplication());
        // "day one: lake" is 13 bytes and "%PDF-1.4 guide" is 14, the sizes the history must show.
        byte[] plan = "day one: lake".getBytes("UTF-8"), guide = "%PDF-1.4 guide".getBytes("UTF-8");
        Files.write(new File(Environment.getExternalStorageDirectory(), "plan.txt").toPath(), plan);
        Files.write(new File(Environment.getExternalStorageDirectory(), "guide.pdf").toPath(), guide);
        // Creating ScannService starts the document scan; waitFor holds until the scan's static
        // finish flag is set.
        Robolectric.buildService(ScannService.class).create();
        waitFor(() -> ScannObjectInfo.isLoadDocumentFinish);

        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        // The device list is the content view's first child; idling lets it fill before the
        // screenshot and the touch.
        ListView devices = (ListView) ((ViewGroup) browse.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(browse, "older-wifi-devices");
        // Touching row 0 opens a choice dialog; its third entry starts the document picker for a
        // result.
        Screens.tap(devices.getChildAt(0));
        android.app.AlertDialog choice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Screens.tap(choice.getListView().getChildAt(2));
        ShadowActivity.IntentForResult pick = shadowOf(browse).getNextStartedActivityForResult();
        UploadFileListActivity picker = Robolectric.buildActivity(UploadFileListActivity.class, pick.intent).setup().get();
        ListView documents = (ListView) picker.findViewById(R.id.uploadunfinishlist);
        // Waits until the scan's two documents are listed before touching one.
        waitFor(() -> documents.getChildCount() == 2);
        Screens.tap(documents.getChildAt(0));
        // the action bar's 全选 picks the rest, and the bottom bar says so as a row's touch does
        Screens.tap(Screens.find(picker.getWindow().getDecorView(), v -> v.getId() == R.id.menu_upload_select_all));
        Screens.save(picker, "older-wifi-document-picker");
        assertEquals(picker.getString(R.string.feedback_send_label) + "(2)", ((TextView) picker.findViewById(R.id.create_hotspot)).getText().toString());
        Screens.tap(picker.findViewById(R.id.create_hotspot));
        // The picker's result is handed back to the browse screen by hand; this is what starts the
        // send to the touched device.
        shadowOf(browse).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        VDiskDB db = VDiskDB.getInstance(browse);
        // Both sides are awaited: two send records in the app's database and two files held by the
        // Peer.
        waitFor(() -> db.getWiFiHistoryRecords(browse, HistoryRecord.TYPE_SEND).size() == 2 && Peer.held.size() == 2);
        assertArrayEquals(plan, Peer.held.get("plan.txt"));
        assertArrayEquals(guide, Peer.held.get("guide.pdf"));
        // Menu item 0 opens the history again; the sent entries show their names and sizes as
        // Utils.formateFileSize gives them.
        shadowOf(browse).clickMenuItem(0);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(browse).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(history, "older-wifi-history-sent");
        List<String> texts = Screens.visibleTexts(history.getWindow().getDecorView());
        // The visible texts are the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.contains("plan.txt") && texts.contains("guide.pdf")
                && texts.contains(Utils.formateFileSize(plan.length)) && texts.contains(Utils.formateFileSize(guide.length)));
    }
}
