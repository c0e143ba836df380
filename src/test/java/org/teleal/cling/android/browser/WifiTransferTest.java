package org.teleal.cling.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.sina.weipan.database.VDiskDB;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.HistoryRecord;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiTransferTest {

    private AndroidUpnpService appService;
    private AndroidUpnpService otherService;

    @Before
    public void startTransfer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        appService = (AndroidUpnpService) Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(null);
        otherService = (AndroidUpnpService) Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BrowserUpnpService.class),
                new ComponentName(app, BrowserUpnpService.class), (android.os.IBinder) appService);
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(BrowseActivity.class).setup();
        for (int i = 0; i < 200 && otherService.getRegistry().getRemoteDevices().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theStartedDeviceIsSeenWithItsTransferService() {
        RemoteDevice device = otherService.getRegistry().getRemoteDevices().iterator().next();
        assertEquals(Build.MODEL, device.getDetails().getFriendlyName());
        assertNotNull(new ServiceController(otherService).getRemoteService(device.getIdentity().getUdn()));
    }

    @Test
    public void aReceivedFileIsRecordedInTheHistory() throws Exception {
        File sent = File.createTempFile("sent", ".txt");
        try (FileOutputStream out = new FileOutputStream(sent)) {
            out.write("hello".getBytes("UTF-8"));
        }
        LocalService<FileTransfer> service = MainActivity.getLocalService(appService);
        String files = "[{\"name\":\"hello.txt\",\"uuid\":\"u1\",\"url\":\"" + sent.toURI() + "\"}]";
        service.getManager().getImplementation().FileShareReq("peer", "1", "t", new UnsignedIntegerFourBytes(1),
                "127.0.0.1", new UnsignedIntegerTwoBytes(8080), files);

        List<HistoryRecord> received = null;
        for (int i = 0; i < 200; i++) {
            received = VDiskDB.getInstance(RuntimeEnvironment.getApplication())
                    .getWiFiHistoryRecords(RuntimeEnvironment.getApplication(), HistoryRecord.TYPE_RECEIVE);
            if (!received.isEmpty()) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals("hello.txt", received.get(0).fileName());
        assertEquals("5", received.get(0).fileSize);
    }
}
