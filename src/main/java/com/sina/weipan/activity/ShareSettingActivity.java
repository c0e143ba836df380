/*
 * Shows one file's or folder's share state and lets the user revoke each of three shares: the
 * public share (share_status equal to "public"), the common link (linkcommon) and the friend share
 * (sharefriend). _onCreate wires the views and the loading dialog, then init copies the file and
 * the three share values from the launching intent into mEntryForShareStatus, which the other
 * methods read and change. Each cancel button asks for confirmation, shows mPdLoading and sends a
 * request through VDiskEngine. handleServiceResult then clears the matching field on success,
 * dismisses the dialog and calls updateStateLabel. finish hands the current three values back to
 * the caller.
 */
package com.sina.weipan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

/**
 * Serves as the click listener for the three cancel buttons and as the VDFetchDataEventHandler
 * that receives the results of the cancel requests.
 */
public class ShareSettingActivity extends BaseActivity implements View.OnClickListener, VDFetchDataEventHandler {

    private static final String TAG = ShareSettingActivity.class.getSimpleName();

    /**
     * Passed to VDiskEngine with each cancel request and received back as requestType in
     * handleServiceResult, which tells the three operations apart only by these values, so they
     * must stay distinct.
     */
    private static final int REQUEST_SHARE_CANCEL_PUBLIC = 11;
    private static final int REQUEST_SHARE_CANCEL_LINKCOMMON = 12;
    private static final int REQUEST_SHARE_CANCEL_FRIENDSHARE = 13;

    private VDiskEngine mFDService;
    private FileListElt mFileInfo;
    private Button mBtnCancelPublic; // 取消微博分享
    private Button mBtnCancelOther; // 取消其他分享
    private Button mBtnCancelFriend;// 取消好友分享

    private ViewGroup mLLOther;
    private ViewGroup mLLFriend;
    private ViewGroup mLLPublic;

    private ImageView ivFileIcon;
    private TextView tvFileTitle;
    private TextView tvFileSize;
    private TextView mTvOtherHint;
    private TextView mTvCancelPublicIntro;
    private TextView mTvCancelOtherIntro;
    private TextView mTvShared; // 已分享/未分享
    private ImageFetcher mImageWorker;
    private ProgressDialog mPdLoading;
    /**
     * Working copy of the three share states for this screen: filled from intent extras in init,
     * cleared field by field on successful cancels, and copied into the result intent in finish.
     * linkcommon and sharefriend count as shared when non-empty; share_status counts as shared
     * only when it equals "public".
     */
    private VDiskAPI.VDiskEntry mEntryForShareStatus;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_share_setting);
        getSupportActionBar().setTitle("分享设置");
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // view
        ivFileIcon = (ImageView) findViewById(R.id.iv_file_info_icon);

        tvFileTitle = (TextView) findViewById(R.id.tv_file_info_name);

        tvFileSize = (TextView) findViewById(R.id.tv_file_info_size);

        mTvShared = (TextView) findViewById(R.id.tv_file_info_shared);

        // thumbnail
        mImageWorker = new ImageFetcher(this, 80);
        // The placeholder shown while a thumbnail loads is resolved from a theme attribute, so it
        // follows the current theme.
        mImageWorker.setImageCache(new ImageCache(this, "vdisk_thumnail"));
        mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(this, R.attr.picture_icon));
        // no fade in effect.
        mImageWorker.setImageFadeIn(false);

        mBtnCancelPublic = (Button) findViewById(R.id.btn_cancel_public);
        mBtnCancelPublic.setOnClickListener(this);

        mBtnCancelOther = (Button) findViewById(R.id.btn_cancel_share);
        mBtnCancelOther.setOnClickListener(this);

        mBtnCancelFriend = (Button) findViewById(R.id.btn_cancel_friend);
        mBtnCancelFriend.setOnClickListener(this);

        mTvOtherHint = (TextView) findViewById(R.id.tv_other_hint);

        mTvCancelPublicIntro = (TextView) findViewById(R.id.tv_cancel_public_intro);
        mTvCancelOtherIntro = (TextView) findViewById(R.id.tv_cancel_other_intro);

        // loading dialog
        if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
            // In night theme mode the dialog takes the app's own dialog style; otherwise the
            // platform default theme is used.
            mPdLoading = new ProgressDialog(this, R.style.dialog);
        } else {
            mPdLoading = new ProgressDialog(this);
        }
        // Back can close the dialog but a tap outside cannot; it shows an indeterminate spinner
        // because only the end of a request is reported, through handleServiceResult.
        mPdLoading.setCanceledOnTouchOutside(false);
        mPdLoading.setCancelable(true);
        mPdLoading.setIndeterminate(true);

        mLLPublic = (ViewGroup) findViewById(R.id.ll_public);
        mLLOther = (ViewGroup) findViewById(R.id.ll_other);
        mLLFriend = (ViewGroup) findViewById(R.id.ll_friend_share);

        mFDService = VDiskEngine.getInstance(this);
        // Must come after every findViewById above, since init fills these views and calls
        // updateStateLabel, which changes the three buttons.
        init();

        return super._onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow just finishes, which also sends the share state back through the
        // finish override; other items go to the superclass.
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The entry's three share fields are overwritten with separate string extras, so those extras
     * take precedence over whatever the serialized entry carried; a missing extra makes the field
     * null, which counts as not shared.
     */
    private void init() {
        // get data
        Intent intent = getIntent();
        mFileInfo = (FileListElt) intent.getSerializableExtra("fileInfo");
        Logger.d(TAG, "init mFileInfo: " + mFileInfo);
        mEntryForShareStatus = (VDiskAPI.VDiskEntry) intent.getSerializableExtra("entryForShareStatus");
        mEntryForShareStatus.share_status = intent.getStringExtra("share_status");
        mEntryForShareStatus.linkcommon = intent.getStringExtra("linkcommon");
        mEntryForShareStatus.sharefriend = intent.getStringExtra("sharefriend");
        VDiskAPI.VDiskEntry entry = mEntryForShareStatus;

        // setup data
        tvFileTitle.setText(mFileInfo.name);
        tvFileSize.setText(mFileInfo.size);

        // Folders get the directory icon and lose the size and the public and common-link
        // sections, leaving only the friend-share section visible.
        if (mFileInfo.entry.isDir) {
            ivFileIcon.setImageResource(Utils.getResIdFromAttribute(this, R.attr.directory_icon));
            tvFileSize.setVisibility(View.GONE);
            mLLPublic.setVisibility(View.GONE);
            mLLOther.setVisibility(View.GONE);
        } else {
            // For files, the second element of the MIME lookup is used as the icon resource id; if
            // the entry has a thumbnail, it is then loaded into the same ImageView over that icon.
            Object[] obj = TypeUtils.getMIMEType(this, mFileInfo.name);

            int icon = (Integer) obj[1];

            ivFileIcon.setImageResource(icon);
            // load icon
            if (mFileInfo.entry.thumbExists) {
                mImageWorker.loadImage(mFileInfo.entry.path, ivFileIcon, true);
            }
        }

        Logger.d(TAG, "share_status: " + entry.share_status + ", linkcommon: " + entry.linkcommon + ", sharefriend: "
                + entry.sharefriend);

        // 刷新分享标签显示
        updateStateLabel();
        // The label only becomes visible once updateStateLabel has given it text.
        mTvShared.setVisibility(View.VISIBLE);
    }

    /**
     * Each case acts only while its share exists, then asks for confirmation. The same check is
     * repeated inside the positive callback, so no request is sent if the field was cleared before
     * the user confirmed.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel_friend:
                if (!TextUtils.isEmpty(mEntryForShareStatus.sharefriend)) {
                    DialogUtils.showNormalDialog(this, R.string.network_notify_title,
                            getString(R.string.cancel_share_for_friend),
                            new DialogUtils.OnPositiveClickListenerInterface() {

                                @Override
                                public void onClick() {
                                    // loading
                                    mPdLoading.setMessage(getString(R.string.closing_share_link));
                                    mPdLoading.show();

                                    if (!TextUtils.isEmpty(mEntryForShareStatus.sharefriend)) {
                                        // The friend share is cancelled by passing its sharefriend
                                        // value, with an empty second string, to
                                        // friendShareSaveReceiver; the answer arrives as
                                        // REQUEST_SHARE_CANCEL_FRIENDSHARE.
                                        mFDService.friendShareSaveReceiver(ShareSettingActivity.this,
                                                REQUEST_SHARE_CANCEL_FRIENDSHARE, mEntryForShareStatus.sharefriend,
                                                "", null);
                                    }

                                }
                            });
                }

                break;
            case R.id.btn_cancel_public:
                if ("public".equals(mEntryForShareStatus.share_status)) {
                    DialogUtils.showNormalDialog(this, R.string.network_notify_title,
                            getString(R.string.cancel_share_for_public_weibo),
                            new DialogUtils.OnPositiveClickListenerInterface() {

                                @Override
                                public void onClick() {
                                    // loading
                                    mPdLoading.setMessage(getString(R.string.closing_share_link));
                                    mPdLoading.show();

                                    if ("public".equals(mEntryForShareStatus.share_status)) {
                                        // The public share is cancelled by the file's path, not by
                                        // a share value.
                                        mFDService.cancelPublicShare(ShareSettingActivity.this,
                                                REQUEST_SHARE_CANCEL_PUBLIC, mFileInfo.entry.path, null);
                                    }

                                }
                            });

                }
                break;
            case R.id.btn_cancel_share:
                if (!TextUtils.isEmpty(mEntryForShareStatus.linkcommon)) {
                    DialogUtils.showNormalDialog(this, R.string.network_notify_title,
                            getString(R.string.cancel_share_for_other),
                            new DialogUtils.OnPositiveClickListenerInterface() {

                                @Override
                                public void onClick() {
                                    // loading
                                    mPdLoading.setMessage(getString(R.string.closing_share_link));
                                    mPdLoading.show();

                                    if (!TextUtils.isEmpty(mEntryForShareStatus.linkcommon)) {
                                        // The common link is cancelled by its own linkcommon
                                        // value.
                                        mFDService.linkCommonDelete(ShareSettingActivity.this,
                                                REQUEST_SHARE_CANCEL_LINKCOMMON, mEntryForShareStatus.linkcommon, null);
                                    }
                                }
                            });

                }
                break;

            default:
                break;
        }
    }

    /**
     * On errCode 0 the matching field is set to null locally instead of being refetched, so the
     * label, the buttons and the result built in finish reflect the cancel at once. Any other code
     * shows an error toast and leaves the state unchanged. Every case wraps dismiss in try/catch,
     * so an exception there is printed and the label refresh still runs.
     */
    @Override
    public void handleServiceResult(int requestType, int errCode, Object result, Bundle args) {
        switch (requestType) {
            case REQUEST_SHARE_CANCEL_PUBLIC: {
                // 取消微博分享
                if (errCode == 0) {
                    // 模拟取消
                    mEntryForShareStatus.share_status = null;
                } else {
                    VDiskException.toastErrMessage(this, errCode);
                }

                // 关闭分享连接的动画
                try {
                    mPdLoading.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 刷新分享标签显示
                updateStateLabel();
            }
                break;
            case REQUEST_SHARE_CANCEL_LINKCOMMON: {
                // 取消其他分享
                if (errCode == 0) {
                    // 模拟取消
                    mEntryForShareStatus.linkcommon = null;
                } else {
                    VDiskException.toastErrMessage(this, errCode);
                }

                // 关闭分享连接的动画
                try {
                    mPdLoading.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 刷新分享标签显示
                updateStateLabel();
            }
                break;
            case REQUEST_SHARE_CANCEL_FRIENDSHARE: {
                // 取消所有为好友分享
                if (errCode == 0) {
                    // 模拟取消
                    mEntryForShareStatus.sharefriend = null;
                } else {
                    VDiskException.toastErrMessage(this, errCode);
                }

                // 关闭分享连接的动画
                try {
                    mPdLoading.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 刷新分享标签显示
                updateStateLabel();
            }
            default:
                break;
        }

    }

    /**
     * Whenever finish is called, including from the up arrow, it returns RESULT_OK with the three
     * share fields as they now stand (null for a cancelled share) plus unlocked set to true.
     */
    @Override
    public void finish() {
        // Send back result
        Intent data = new Intent();
        data.putExtra("share_status", mEntryForShareStatus.share_status);
        data.putExtra("linkcommon", mEntryForShareStatus.linkcommon);
        data.putExtra("sharefriend", mEntryForShareStatus.sharefriend);
        data.putExtra("unlocked", true);
        setResult(RESULT_OK, data);

        super.finish();
    }

    /**
     * 刷新分享标签显示
     */
    private void updateStateLabel() {
        // The file counts as not shared only when all three are absent: share_status is not
        // "public" and both link fields are null or empty. Example: share_status "public",
        // linkcommon null, sharefriend "" gives the shared label.
        if (!"public".equals(mEntryForShareStatus.share_status) && TextUtils.isEmpty(mEntryForShareStatus.linkcommon)
                && TextUtils.isEmpty(mEntryForShareStatus.sharefriend)) {
            mTvShared.setText("(未分享)");
        } else {
            mTvShared.setText("(已分享)");
        }

        // Each absent share disables its button and replaces its text. Buttons are only ever
        // disabled here, never re-enabled, which matches this screen, where a share can only go
        // from present to absent.
        if (!"public".equals(mEntryForShareStatus.share_status)) {
            mBtnCancelPublic.setText("文件未进行微博分享");
            mBtnCancelPublic.setBackgroundResource(R.drawable.btn_hotfile_disabled);
            mBtnCancelPublic.setEnabled(false);
        }

        if (TextUtils.isEmpty(mEntryForShareStatus.linkcommon)) {
            mBtnCancelOther.setText("文件未进行其它分享");
            mBtnCancelOther.setBackgroundResource(R.drawable.btn_hotfile_disabled);
            mBtnCancelOther.setEnabled(false);
        }

        if (TextUtils.isEmpty(mEntryForShareStatus.sharefriend)) {
            mBtnCancelFriend.setText("文件未进行好友分享");
            mBtnCancelFriend.setBackgroundResource(R.drawable.btn_hotfile_disabled);
            mBtnCancelFriend.setEnabled(false);
        }

    }
}
