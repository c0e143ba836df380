package org.teleal.cling.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.sina.weipan.database.VDiskDB;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.model.HistoryRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class HistoryActivityTest {

    @Test
    public void aReceivedFileIsListedThenDeletedWithItsRecord() throws Exception {
        File received = File.createTempFile("photo", ".txt");
        try (FileOutputStream out = new FileOutputStream(received)) {
            out.write("hello".getBytes("UTF-8"));
        }
        HistoryRecord record = new HistoryRecord();
        record.filePath = received.getAbsolutePath();
        record.fileSize = "5";
        record.operTime = String.valueOf(System.currentTimeMillis());
        record.operType = HistoryRecord.TYPE_RECEIVE;
        VDiskDB db = VDiskDB.getInstance(RuntimeEnvironment.getApplication());
        db.updateWiFiHistoryRecord(record);

        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        shadowOf(browse).clickMenuItem(0);
        Intent open = shadowOf(browse).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        ExpandableListView list = activity.getExpandableListView();
        list.layout(0, 0, 480, 1600);
        // Flat rows: the receive header, its one record, the send header, the send list's no-data row.
        View row = list.getChildAt(1);
        assertEquals(received.getName(), ((TextView) row.findViewById(R.id.fileName)).getText().toString());

        row.findViewById(R.id.iv_item_triangle).performClick();
        activity.mPopupReceive.getContentView().findViewById(R.id.ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(db.getWiFiHistoryRecords(activity, HistoryRecord.TYPE_RECEIVE).isEmpty());
        assertFalse(received.exists());
        list.layout(0, 0, 480, 1600);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_child_nodata).getVisibility());
    }
}
