/*
 * Fills the status box and the link when the screen is created, from the extras or from a default
 * label. If no link came in, it asks the service for one once the service is bound. The send
 * button stays disabled until a link is known. A tap joins the trimmed text and the link, checks
 * the Weibo length limit and posts the status. Both requests return through handleServiceResult,
 * where errors re-enable the button and a successful post ends the screen with a result.
 */
package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.Utils;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;

/**
 * Posts a share link to Weibo with an editable status ("status" and "link" extras). Own files
 * ("fileInfo", or "file_info_list" with "is_batch_share") are made public first for their link;
 * the caller then gets "shared" back.
 */
public class ShareFileActivity extends BaseActivity implements VDFetchDataEventHandler, View.OnClickListener {

    /**
     * Both requests answer through the same handleServiceResult, which tells them apart by these
     * codes.
     */
    private static final int REQUEST_GET_SHARE_URL = 0;
    private static final int REQUEST_SEND_WEIBO = 1;

    private EditText mEtStatus;
    private TextView mTvLink;
    private Button mBtnSend;
    /**
     * Null until a link is known; setLink keeps the send button's enabled state in step with it.
     */
    private String mLink;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.share_weibo);
        setContentView(R.layout.share_file_activity);
        mEtStatus = (EditText) findViewById(R.id.et_share_status);
        mTvLink = (TextView) findViewById(R.id.tv_share_link);
        mBtnSend = (Button) findViewById(R.id.btn_share_send);
        mBtnSend.setOnClickListener(this);

        String status = getIntent().getStringExtra("status");
        FileListElt file = getFile();
        // With no "status" extra, the text defaults to the dir or file label, picked by
        // entry.isDir and formatted with the file's name.
        if (status == null && file != null) {
            status = String.format(getString(file.entry.isDir ? R.string.share_dir_content_front_label
                    : R.string.share_file_content_front_label), file.name);
        }
        mEtStatus.setText(status);
        setLink(getIntent().getStringExtra("link"));
        return super._onCreate(savedInstanceState);
    }

    @Override
    protected void afterServiceConnected() {
        super.afterServiceConnected();
        // A link passed in the intent makes the share-URL request unnecessary.
        if (mLink != null) {
            return;
        }
        if (getIntent().getBooleanExtra("is_batch_share", false)) {
            mFDService.getBatchShareUrl(this, REQUEST_GET_SHARE_URL, getFileList(), null);
        } else if (getFile() != null) {
            mFDService.getShareUrl(this, REQUEST_GET_SHARE_URL, getFile().entry.path, null);
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<FileListElt> getFileList() {
        return (ArrayList<FileListElt>) getIntent().getSerializableExtra("file_info_list");
    }

    /**
     * In batch mode the first file of the list stands for the whole batch, both for the default
     * text and in any non-batch lookup.
     */
    private FileListElt getFile() {
        if (getIntent().getBooleanExtra("is_batch_share", false)) {
            return getFileList().get(0);
        }
        return (FileListElt) getIntent().getSerializableExtra("fileInfo");
    }

    private void setLink(String link) {
        mLink = link;
        mTvLink.setText(link);
        mBtnSend.setEnabled(link != null);
    }

    @Override
    public void onClick(View v) {
        // Example: a box holding "  look here " becomes "look here", then a space, then the link,
        // so the length check below counts the link too.
        String status = mEtStatus.getText().toString().trim() + " " + mLink;
        // Over 140 as Utils.getWeiboTextLength counts it, the box shows an error and nothing is
        // sent.
        if (Utils.getWeiboTextLength(status) > 140L) {
            mEtStatus.setError(getString(R.string.share_content_out_of_length));
            return;
        }
        // Disabled while the post is in flight so a second tap cannot send it twice; a failure
        // turns it back on in handleServiceResult.
        mBtnSend.setEnabled(false);
        mFDService.sendWeiboStatus(this, REQUEST_SEND_WEIBO, status, null, null);
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        // A share-URL answer with no URL takes this failure path as well.
        if (errCode != 0 || (requestCode == REQUEST_GET_SHARE_URL && data == null)) {
            VDiskException.toastErrMessage(this, errCode);
            mBtnSend.setEnabled(mLink != null);
            return;
        }
        switch (requestCode) {
            case REQUEST_GET_SHARE_URL:
                setLink((String) data);
                break;
            case REQUEST_SEND_WEIBO:
                Utils.showToast(this, R.string.weibo_has_send, Toast.LENGTH_SHORT);
                Intent result = new Intent();
                result.putExtra("shared", true);
                setResult(RESULT_OK, result);
                finish();
                break;
        }
    }
}
