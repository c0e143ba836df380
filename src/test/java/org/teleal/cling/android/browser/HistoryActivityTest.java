/*
 * Checks the Wi-Fi history screen against the database. A receive record for a five-byte temp file
 * is stored. The Wi-Fi browse screen is opened, and its first menu item starts HistoryActivity,
 * where the file's name shows in the row under the receive header. Deleting it through the row's
 * popup and the confirm dialog removes both the record and the file, and the row turns into the
 * no-data row. Screenshots are saved at the browse and history steps. The child indexes read
 * depend on the list's flat order of headers, records and no-data rows.
 */
package org.teleal.cling.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.base.BaseApp;
import com.sina.vdisk2.testing.Screens;
import com.sina.weipan.database.VDiskDB;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.model.HistoryRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class HistoryActivityTest {

    /** The action bar's overflow button, behind which the screen's menu waits. */
    private static View overflow(View view) {
        // Matches by simple class name alone, so the first view of any class with that name
        // counts.
        return Screens.find(view, v -> v.getClass().getSimpleName().equals("OverflowMenuButton"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReceivedFileIsListedThenDeletedWithItsRecord() throws Exception {
        File received = File.createTempFile("photo", ".txt");
        try (FileOutputStream out = new FileOutputStream(received)) {
            out.write("hello".getBytes("UTF-8"));
        }
        HistoryRecord record = new HistoryRecord();
        record.filePath = received.getAbsolutePath();
        // The size is kept as a string; 5 is the byte count of "hello" written above.
        record.fileSize = "5";
        record.operTime = String.valueOf(System.currentTimeMillis());
        record.operType = HistoryRecord.TYPE_RECEIVE;
        VDiskDB db = VDiskDB.getInstance(RuntimeEnvironment.getApplication());
        // Stored before any screen opens, so the history list's first load already includes it.
        db.updateWiFiHistoryRecord(record);

        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        // the Wi-Fi screen's title and, behind the overflow button, its menu with the history
        assertTrue(Screens.visibleTexts(browse.getWindow().getDecorView()).contains(browse.getString(R.string.wifi_state_label)));
        assertNotNull(Screens.seen(overflow(browse.getWindow().getDecorView())));
        Screens.save(browse, "older-wifi-transfer");
        // Item 0 opens the history; the shadow only records the started intent, so the test builds
        // the activity from it.
        shadowOf(browse).clickMenuItem(0);
        Intent open = shadowOf(browse).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        ExpandableListView list = activity.getExpandableListView();
        // Idling runs the work posted to the main looper, so the list is filled before its rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Flat rows: the receive header, its one record, the send header, the send list's no-data row.
        View row = list.getChildAt(1);
        assertEquals(received.getName(), Screens.seen((TextView) row.findViewById(R.id.fileName)).getText().toString());
        Screens.save(activity, "older-wifi-history");

        // The triangle opens the receive popup; its delete asks for confirmation in an
        // AlertDialog, and only that dialog's OK button deletes.
        Screens.seen(row.findViewById(R.id.iv_item_triangle)).performClick();
        activity.mPopupReceive.getContentView().findViewById(R.id.ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_ok).performClick();
        // Idles again so the list is redrawn after the deletion, before the same index is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(db.getWiFiHistoryRecords(activity, HistoryRecord.TYPE_RECEIVE).isEmpty());
        assertFalse(received.exists());
        // the record's row now tells there is none, and shows nothing of the deleted file
        row = list.getChildAt(1);
        Screens.seen(row.findViewById(R.id.tv_child_nodata));
        assertFalse(row.findViewById(R.id.fileName).isShown());
    }
}
