/*
 * Backs up the device's contacts to cloud storage as one vCard file and restores them from it. On
 * creation the activity reads the account type and asks ContactAPI for the cloud revision. The
 * handler receives that result and enables restore only when the cloud count is positive. A
 * confirmed tap starts a Task subclass: doExport writes the matching raw contacts to a vCard file
 * on external storage and uploads it, while doImport downloads that file, deletes the matching
 * local raw contacts and rebuilds them in batches. Each background run returns an outcome code and
 * a message, which onPostExecute turns into label updates, a failure dialog or a toast.
 */
package com.sina.weipan.contact;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.vdisk2.ui.backup.ContactVcard;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.ixsalix.net.VdiskAsyncTask;

/**
 * 备份通讯录
 */
public class ContactBackupActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ContactBackupActivity.class.getSimpleName();

    /**
     * Message code posted from the background task when external storage is not mounted, so that
     * the toast is shown by the handler on the UI thread rather than from the worker.
     */
    private static final int NO_SDCARD_DETECTED = 8;

    /**
     * Operation id passed to showAlertDialog; it selects both the confirmation text and which Task
     * runs.
     */
    private static final int OPERATION_BACK_UP = 6;

    private static final int OPERATION_RECOVER = 7;
    /**
     * Raised at the start of doImport and cleared by onPostExecute when it handles restore result
     * 2 or 3; it is static and public so it can be read outside this screen.
     */
    public static boolean isRecovering = false;
    /**
     * Filled in onCreate and used as the single selection argument in both the export query and
     * the restore delete. String.valueOf turns a null value into the text "null", so in that case
     * only the "is null" branch of the where clause can match real rows.
     */
    public static String DEFAULT_ACCOUNT_TYPE;
    /**
     * Cloud contact count from the last revision result. doImport uses it as the progress
     * denominator, and when it is zero the progress falls back to bytes read.
     */
    private int mTotalContactNum;
    RelativeLayout rlRestore;

    LinearLayout llLastOperationBar;
    TextView tvLocalNum;
    TextView tvNetNum;
    TextView tvLastOperationTime;
    SharedPreferences sp;

    /**
     * Gate checked when restore is tapped; only a revision result with a positive count sets it.
     */
    boolean canRestore = false;

    /**
     * Created on the main thread, so its messages are handled on the UI thread even when sent from
     * the background task.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ContactAPI.GET_REVISIONS_SUCCEED://得到云端最新的版本信息成功
                    int revison = msg.arg1;
                    String modifyTime = (String) msg.obj;
                    tvNetNum.setText(revison + getResources().getString(R.string.contact_unit));
                    // Stored so that a later restore can report its progress as contacts imported
                    // out of this total.
                    mTotalContactNum = revison;
                    llLastOperationBar.setVisibility(View.VISIBLE);
                    // The raw time text from the message is parsed and reformatted by dateFormat.
                    tvLastOperationTime.setText(dateFormat(modifyTime));
                    // A count of zero leaves restore disabled as set in onCreate, so a tap shows
                    // the "nothing on cloud" toast.
                    if (revison > 0) {
                        enableRestoreButton();
                    }
                    break;

                case ContactAPI.GET_REVISIONS_FAILED://得到云端最新的版本信息失败
                    Toast.makeText(ContactBackupActivity.this,
                            getResources().getString(R.string.contact_net_error), Toast.LENGTH_SHORT).show();
                    break;

                case NO_SDCARD_DETECTED:
                    Utils.showToast(ContactBackupActivity.this, R.string.please_insert_sdcard,
                            Toast.LENGTH_SHORT);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_backup);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.contact_backup));
        sp = getSharedPreferences("vdisk_contact", MODE_PRIVATE);
        VDiskApplication.getInstance().addActivity(this);

        findViewById(R.id.backup).setOnClickListener(this);
        rlRestore = (RelativeLayout) findViewById(R.id.restore);
        rlRestore.setOnClickListener(this);

        // Restore starts disabled so that taps made before the revision answer arrives are
        // refused.
        disableRestoreButton();
        // Read before any task can run, because both the export query and the restore delete
        // filter on it.
        DEFAULT_ACCOUNT_TYPE = ContactAPI.getAccountType(this);
        Logger.d(TAG,"account_type:" +DEFAULT_ACCOUNT_TYPE);
        tvLocalNum = (TextView) findViewById(R.id.tv_contact_local_num);
        tvNetNum = (TextView) findViewById(R.id.tv_contact_net_num);
        tvLastOperationTime = (TextView) findViewById(R.id.tv_contact_last_operation_time);
        llLastOperationBar = (LinearLayout) findViewById(R.id.ll_contact_last_operation_bar);
        // Hidden until a successful revision result makes it visible with the last backup time.
        llLastOperationBar.setVisibility(View.GONE);
        // The answer arrives later through the handler as GET_REVISIONS_SUCCEED or
        // GET_REVISIONS_FAILED.
        ContactAPI.initContactRevision(handler, this);
    }

    /**
     * The home arrow closes the screen. True is returned for every item, so no item is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Only the flag changes; the restore view keeps its look and click listener.
     */
    private void disableRestoreButton() {
        canRestore = false;
    }

    private void enableRestoreButton() {
        canRestore = true;
    }

    @Override
    protected void onResume() {
        UserReport.onResume(this, "more_contacts_backup_view_duration");
        Logger.d(TAG, "onResume");
        // The local count is refreshed on each resume, and onClick's zero check reads this label.
        tvLocalNum.setText(ContactAPI.getLocalNum(this)
                + getResources().getString(R.string.contact_unit));
        super.onResume();
    }

    @Override
    protected void onPause() {
        UserReport.onPause(this, "more_contacts_backup_view_duration");
        super.onPause();
    }

    private void separate_merged_contacts() {
        Cursor cur1 = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID}, null, null, null);

        ArrayList<String> raw_contact_id = new ArrayList<String>();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        raw_contact_id.clear();
        ops.clear();
        while (cur1.moveToNext()) {
            for (int i = 0; i < cur1.getColumnCount(); i++) {
                Cursor cur_raw = getContentResolver().query(RawContacts.CONTENT_URI,
                        new String[]{RawContacts._ID}, "contact_id=?",
                        new String[]{cur1.getString(cur1.getColumnIndex(ContactsContract.Contacts._ID))}, null);

                while (cur_raw.moveToNext()) {
                    for (int j = 0; j < cur_raw.getColumnCount(); j++)
                        raw_contact_id.add(cur_raw.getString(cur_raw.getColumnIndexOrThrow(RawContacts._ID)));
                }
            }

        }
        for (int i = 0; i < raw_contact_id.size(); i++) {
            Logger.d(TAG, "raw_contact_id: " + raw_contact_id.get(i));
            for (int j = 0; j < raw_contact_id.size(); j++) {
                ops.add(ContentProviderOperation
                        .newUpdate(AggregationExceptions.CONTENT_URI)
                        .withValue(AggregationExceptions.TYPE,
                                AggregationExceptions.TYPE_AUTOMATIC)
                        .withValue(AggregationExceptions.RAW_CONTACT_ID1,
                                Integer.parseInt(raw_contact_id.get(i)))
                        .withValue(AggregationExceptions.RAW_CONTACT_ID2,
                                Integer.parseInt(raw_contact_id.get(j))).build());
            }
            try {
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Implemented by Task and handed to ContactAPI.upload, so upload progress in bytes reaches the
     * progress dialog.
     */
    public interface TaskCallBack {
        public void publishProgressToTask(long uploaded, long total);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup:
                UserReport.onEvent(ContactBackupActivity.this, "more_contact_backup");
                // Backup requires a network first. With no network, the contact count is not
                // checked at all.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    // The check compares displayed text: with the count at 0 the label reads "0"
                    // plus the unit string, so it relies on onResume having filled the label.
                    if (tvLocalNum != null && tvLocalNum.getText().toString().equals(
                            "0" + getResources().getString(R.string.contact_unit))) {
                        Toast.makeText(this, R.string.contact_no_contact_find,
                                Toast.LENGTH_SHORT).show();
                    } else
                        showAlertDialog(OPERATION_BACK_UP);
                } else {
                    Toast.makeText(this, R.string.no_network_connection_toast,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.restore:
                UserReport.onEvent(ContactBackupActivity.this, "more_contact_restore");
                // Restore is refused when the cloud is empty, even if a network is available.
                if (canRestore) {//恢复
                    if (NetworkUtil.isNetworkAvailable(this))
                        showAlertDialog(OPERATION_RECOVER);
                    else
                        Toast.makeText(ContactBackupActivity.this,
                                R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ContactBackupActivity.this, R.string.no_contact_exist_on_cloud,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Hides the last-operation bar and queries the cloud again, so the bar reappears with the new
     * backup's time and count.
     */
    private void updateContactBackupTime() {
        llLastOperationBar.setVisibility(View.GONE);
        ContactAPI.initContactRevision(handler, this);
    }

    /**
     * Shows a confirmation dialog. Only its positive button starts work, and the final id is
     * captured so the listener knows which Task to build.
     */
    private void showAlertDialog(final int id) {
        String msg = "";
        switch (id) {
            case OPERATION_BACK_UP:
                msg = getString(R.string.contact_backup_alert);
                break;

            case OPERATION_RECOVER:
                msg = getString(R.string.contact_recover_alert);
                break;
        }
        DialogUtils.showNormalDialog(this, R.string.network_notify_title, msg,
                getString(R.string.continue_label), null, new DialogUtils.OnPositiveClickListenerInterface() {
                    @Override
                    public void onClick() {
                        switch (id) {
                            case OPERATION_BACK_UP:
                                // A new anonymous Task is built on each confirmation, because an
                                // async task instance can only be executed once.
                                Task updateTask = new Task() {
                                    @Override
                                    protected Object[] doInBackground(Void... params) {
                                        return doExport();
                                    }
                                };
                                updateTask.execute();
                                break;

                            case OPERATION_RECOVER:
                                Task deleteTask = new Task() {
                                    @Override
                                    protected Object[] doInBackground(Void... params) {
                                        return doImport(true, false);
                                    }
                                };
                                deleteTask.execute();
                                break;

                            default:
                                break;
                        }
                    }
                });
    }
    
    /**
     * Base for both operations. Subclasses supply only doInBackground. It shows a progress dialog
     * before running, updates it from publishProgress, and reacts to the two-element result
     * afterwards.
     */
    abstract class Task extends VdiskAsyncTask<Void, String, Object[]> implements TaskCallBack {
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Night mode builds the dialog with a custom style and shows it by hand; the other
            // branch uses the ProgressDialog.show shortcut.
            if (Prefs.getThemeModePrefs(ContactBackupActivity.this) == Prefs.THEME_MODE_NIGHT) {
                mDialog = new ProgressDialog(ContactBackupActivity.this, R.style.dialog);

                mDialog.setMessage(getResources().getString(R.string.contact_waiting));
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            } else {
                mDialog = ProgressDialog.show(ContactBackupActivity.this, "",
                        ContactBackupActivity.this.getResources().getString(R.string.contact_waiting));
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(false);
            }

        }

        @Override
        protected void onPostExecute(Object[] result) {
            // Any exception from dismissing the dialog is ignored so that the result is still
            // handled.
            try {
                mDialog.dismiss();
            } catch (Exception e) {

            }
            // A null result comes only from the no-SD-card path, which has already posted its
            // toast through the handler.
            if (result != null) {
                super.onPostExecute(result);
                // Result codes: 0 backup succeeded, 1 backup failed, 2 restore succeeded, 3
                // restore failed. Index 1 holds the message text.
                Integer id = (Integer) result[0];
                String msg = (String) result[1];
                int netType = NetworkUtil.checkNetworkType(ContactBackupActivity.this);
                switch (id) {
                    case 0:// backup succeed
                        UserReport.onEvent(ContactBackupActivity.this,
                                "more_contact_backup_success");
                        updateContactBackupTime();
                        // The cloud label shows the local count right away. A later revision
                        // result received by the handler overwrites it.
                        tvNetNum.setText(ContactAPI.getLocalNum(ContactBackupActivity.this)
                                + getResources().getString(R.string.contact_unit));
                        tvLocalNum.setText(ContactAPI.getLocalNum(ContactBackupActivity.this)
                                + getResources().getString(R.string.contact_unit));

                        break;

                    case 1:// backup failed
                        // For network types 5 and 7 the APN settings dialog replaces the failure
                        // dialog.
                        if (netType == 5 || netType == 7) {
                            showNetTypeAlertDialog();
                        } else {
                            showFailAlertDialog(R.string.contact_backup_failed, msg);
                        }
                        break;

                    case 2:
                        UserReport.onEvent(ContactBackupActivity.this,
                                "more_contact_restore_success");
                        tvLocalNum.setText(ContactAPI.getLocalNum(ContactBackupActivity.this)
                                + getResources().getString(R.string.contact_unit));
                        ContactBackupActivity.isRecovering = false;
                        break;

                    case 3:
                        ContactBackupActivity.isRecovering = false;
                        if (netType == 5 || netType == 7) {
                            showNetTypeAlertDialog();
                        } else {
                            showFailAlertDialog(R.string.contact_recover_failed, msg);
                        }
                        break;

                    default:
                        break;
                }

                // Only non-failure codes show the message as a toast, because codes 1 and 3 have
                // already shown a dialog.
                if (id != 3 && id != 1)
                    Toast.makeText(ContactBackupActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The latest progress text replaces the dialog message.
            mDialog.setMessage(values[0]);
        }

        @Override
        public void publishProgressToTask(long uploaded, long total) {
            publishProgress(getResources().getString(R.string.contact_backuping_upload)
                    + uploaded * 100 / total + "%");
        }

        /**
         * isOverwrite is passed through to importVcard. slowInsert true skips the download and
         * applies operations after every contact; it is used only by the retry below.
         */
        public Object[] doImport(boolean isOverwrite, boolean slowInsert) {
            if (!Utils.isMountSdCard(ContactBackupActivity.this)) {
                handler.sendEmptyMessage(NO_SDCARD_DETECTED);
                return null;
            }
            // Same folder and file name that doExport writes, so the downloaded backup is expected
            // at that path.
            String folder = Environment.getExternalStorageDirectory().toString() + "/sina/vdisk";
            try {
                // Set before the download, so the flag is up for the whole restore, including its
                // network part.
                ContactBackupActivity.isRecovering = true;
                if (!slowInsert) {
                    // The slow retry reuses the file already downloaded by the first attempt.
                    ContactAPI.download(ContactBackupActivity.this);
                }
                File vcfSDFile = new File(folder + "/" + "vdisk.contact.backup.vcf");
                Logger.d("file", "file is exits:" + vcfSDFile.exists());
                BufferedReader vcfBuffer = new BufferedReader(new FileReader(
                        vcfSDFile.getAbsolutePath()));
                // File size in bytes, used as the progress denominator when the cloud count is
                // unknown.
                long maxlen = vcfSDFile.length();
                publishProgress(getResources().getString(R.string.contact_recovering) + "0%");
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ContentResolver cResolver = ContactBackupActivity.this.getContentResolver();
                // Existing local contacts of the default account type, or with no account type,
                // are removed before any vCard is read, so the restore replaces them rather than
                // merging.
                String where = "(" + RawContacts.ACCOUNT_TYPE + " = ? or "
                        + RawContacts.ACCOUNT_TYPE + " is null) AND " + RawContacts.DELETED + " = 0";
                String[] whereArgs = new String[]{String.valueOf(DEFAULT_ACCOUNT_TYPE)};
                cResolver.delete(RawContacts.CONTENT_URI, where, whereArgs);
                long ret;
                long importStatus = 0;
                ContactVcard parseContact = new ContactVcard();
                int count = 0;
                ret = 0;
                int temp = 0;
                try {
                    do {
                        try {
                            // readVcard's return drives the loop: any value of 0 or more imports
                            // the parsed entry, and only a positive value reads another one.
                            ret = parseContact.readVcard(vcfBuffer);
                        } catch (Exception e) {
                            // hand the error to the outer handler so the restore reports failure
                            throw e;
                        }

                        if (ret >= 0) {
                            parseContact.importVcard(getApplicationContext(), 0,
                                    isOverwrite, ops);
                            importStatus += parseContact.getImportStatus();
                            count++;
                            Logger.d(TAG, "ret: " + ret + ", importStatus: " + importStatus
                                    + ", maxlen: " + maxlen + ", count: " + count);
                            Logger.d(TAG, "mTotalContactNum:" + mTotalContactNum);
                            // Example: with 200 contacts on the cloud and count 50, progress is
                            // 100*50/200 = 25. Without a count it is 100 * importStatus / maxlen
                            // instead.
                            int progress = mTotalContactNum > 0 ? (100 * count / mTotalContactNum) : (int) (100 * importStatus / maxlen);
                            Logger.d(TAG, "progress: " + progress);
                            // temp holds the highest value published, so the dialog only moves
                            // forward.
                            if (progress > temp) {
                                temp = progress;
                                publishProgress(getResources()
                                        .getString(R.string.contact_recovering)
                                        + progress + "%");
                            }
                        }

                        // In normal mode operations are applied once more than 50 have gathered,
                        // for example at 51. In slow mode any pending operation is applied right
                        // away.
                        if (ops.size() > (slowInsert ? 0 : 50)) {
                            Logger.d(TAG, "cResolver.applyBatch");
                            try {
                                cResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed batch in normal mode closes the reader and restarts the
                                // whole import in slow mode, which deletes again and re-reads the
                                // file. In slow mode the failure is only logged and the operations
                                // are cleared, so that contact is dropped.
                                if (!slowInsert) {
                                    // retry the whole import, applying every contact on its own
                                    if (vcfBuffer != null) {
                                        try {
                                            vcfBuffer.close();
                                        } catch (IOException e1) {

                                        }
                                    }
                                    return doImport(isOverwrite, true);
                                }
                            }
                            ops.clear();
                        }
                    } while (ret > 0);
                    // Applies what is left after the last entry. A failure here reports code 3.
                    if (ops.size() > 0) {
                        Logger.d(TAG, "cResolver.applyBatch2-->" + ops.size());
                        try {
                            cResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new Object[]{3, getResources().getString(R.string.contact_recover_failed)};
                        }
                        ops.clear();
                    }
                    // The local file is deleted only after a fully applied restore.
                    vcfSDFile.delete();
                    return new Object[]{2, getResources().getString(R.string.contact_recover_succeed)};
                } catch (Exception e) {
                    Logger.e(TAG, TAG + ":" + "Exception");
                    e.printStackTrace();
                    return new Object[]{3, getResources().getString(R.string.contact_recover_failed)};
                } finally {
                    if (null != vcfBuffer) {
                        try {
                            vcfBuffer.close();
                        } catch (IOException e1) {

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new Object[]{3, getResources().getString(R.string.contact_recover_net_failed)};
            }
        }

        /**
         * Writes every selected raw contact to the vCard file, closes it and uploads it. The local
         * file is deleted only if the upload returns without an exception.
         */
        public Object[] doExport() {
            Logger.d(TAG, "doExport");
            if (!Utils.isMountSdCard(ContactBackupActivity.this)) {
                handler.sendEmptyMessage(NO_SDCARD_DETECTED);
                return null;
            } else {
                try {
                    Logger.d(TAG, "doExport------");
                    String folder = Environment.getExternalStorageDirectory().toString()
                            + "/sina/vdisk";
                    File sdcardFile = new File(folder);
                    // Creates the folder on first use. FileWriter then replaces any earlier backup
                    // file.
                    if (!sdcardFile.exists()) {
                        sdcardFile.mkdirs();
                    }
                    final File vcfSDFile = new File(sdcardFile.getAbsolutePath()
                            + "/vdisk.contact.backup.vcf");
                    BufferedWriter vcfBuffer = new BufferedWriter(new FileWriter(
                            vcfSDFile.getAbsolutePath()));
                    publishProgress(getResources().getString(R.string.contact_backuping) + "0%");
                    Cursor allContacts = null;
                    ContentResolver cResolver = ContactBackupActivity.this.getContentResolver();
                    // Same selection as the restore delete, so backup and restore touch the same
                    // set of raw contacts.
                    String where = "(" + RawContacts.ACCOUNT_TYPE + " = ? or "
                            + RawContacts.ACCOUNT_TYPE + " is null) AND " + RawContacts.DELETED + " = 0";
                    String[] whereArgs = new String[]{String.valueOf(DEFAULT_ACCOUNT_TYPE)};
                    allContacts = ContactBackupActivity.this
                            .getContentResolver()
                            .query(RawContacts.CONTENT_URI,
                                    new String[]{RawContacts._ID},
                                    where, whereArgs,
                                    null);
                    // A null cursor and an empty one both return code 1 with the no-contact
                    // message, so onPostExecute shows it in the failure dialog.
                    if (allContacts == null) {
                        Logger.d(TAG, "allContacts is null");
                        if (vcfBuffer != null) {
                            vcfBuffer.close();
                        }
                        return new Object[]{1, getResources().getString(R.string.contact_no_contact_find)};
                    } else if ((allContacts != null) && !allContacts.moveToFirst()) {
                        // query is valid but the table is empty
                        allContacts.close();
                        Logger.d(TAG, "allContacts is not null");
                        if (vcfBuffer != null) {
                            vcfBuffer.close();
                        }
                        return new Object[]{1, getResources().getString(R.string.contact_no_contact_find)};
                    }
                    // Number of raw contacts, used as the progress denominator.
                    long maxlen = allContacts.getCount();
                    Log.d(TAG, "maxlen: " + maxlen);

                    long exportStatus = 0;

                    ContactVcard parseContact = new ContactVcard();

                    int temp = 0;
                    try {
                        do {
                            // A do-while is used because moveToFirst above has already positioned
                            // the cursor on the first row.
                            parseContact.readContact(allContacts, cResolver);
                            parseContact.writeVcard(vcfBuffer);
                            exportStatus += 1;

                            // Example: 3 of 8 contacts gives 300/8 = 37%. The cap keeps the value
                            // at 100 at most.
                            int progress = (int) (100 * exportStatus / maxlen);
                            if (progress > 100) {
                                progress = 100;
                            }
                            if (progress > temp) {
                                temp = progress;

                                // publish progress
                                publishProgress(getResources()
                                        .getString(R.string.contact_backuping) + progress + "%");
                            }
                        } while (allContacts.moveToNext());
                    } catch (Exception e) {
                        // A write failure returns code 1. The finally block closes the writer and
                        // the cursor on both paths before any upload.
                        e.printStackTrace();
                        return new Object[]{1, getResources().getString(R.string.contact_backup_failed)};
                    } finally {

                        if (null != vcfBuffer) {
                            vcfBuffer.close();
                        }
                        if (null != allContacts) {
                            allContacts.close();
                        }
                    }

                    // Upload starts only after the writer is closed. This task is passed as the
                    // TaskCallBack so byte progress updates the dialog.
                    publishProgress(getResources().getString(R.string.contact_backuping_upload));
                    ContactAPI.upload(ContactBackupActivity.this, vcfSDFile, this);
                    vcfSDFile.delete();
                    return new Object[]{0, getResources().getString(R.string.contact_backup_succeed)};
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception from the upload lands here with the net-failed text, and the
                    // local file is not deleted.
                    return new Object[]{1, getResources().getString(R.string.contact_backup_net_failed)};
                }
            }
        }
    }

    /**
     * Parses the server time text with the Date(String) constructor, which throws
     * IllegalArgumentException on unparsable text, and formats it as yyyy-MM-dd HH:mm:ss in the
     * device's default time zone.
     */
    private String dateFormat(String mGMTString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(mGMTString);
        return dateFormat.format(date);
    }

    /**
     * The positive button opens the system APN settings screen.
     */
    private void showNetTypeAlertDialog() {
        DialogUtils.showNormalDialog(ContactBackupActivity.this, R.string.network_notify_title,
                getString(R.string.contact_network_type_error), new DialogUtils.OnPositiveClickListenerInterface() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
                        startActivity(intent);
                    }
                });
    }

    /**
     * A non-null message from the task is shown in place of the resource text. No positive action
     * is attached.
     */
    private void showFailAlertDialog(int msgId, String msg) {
        DialogUtils.showNormalDialog(ContactBackupActivity.this, R.string.network_notify_title,
                msg == null ? getString(msgId) : msg, null);
    }
}
