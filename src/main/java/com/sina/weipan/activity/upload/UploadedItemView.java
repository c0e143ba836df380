/*
 * Draws one row of the finished-uploads list. The constructor inflates the row layout into this
 * view and keeps its children, and update fills them from an UploadedEntry. Image files first get
 * a placeholder icon, then the shared ImageWorker is asked to load the local source file into that
 * icon.
 */
package com.sina.weipan.activity.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;
import com.ixsalix.net.RESTUtility;

public class UploadedItemView extends RelativeLayout {

    ImageWorker mImageWorker;

    private Context mContext;

    // 主界面 ---> 已上传 ListView
    private ImageView ivFileIcon;
    private TextView tvFileName;
    private TextView tvFileSize;
    private TextView tvFileModifyTime;
    private CheckBox cbUploadedCheck;

    public UploadedItemView(Context context, ImageWorker mImageWorker) {
        super(context);
        mContext = context;
        this.mImageWorker = mImageWorker;
        // inflater a layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.upload_uploaded_item, this);
        // find view
        ivFileIcon = (ImageView) view.findViewById(R.id.iv_uploaded_file_icon);
        tvFileName = (TextView) view.findViewById(R.id.tv_uploaded_file_name);
        tvFileSize = (TextView) view.findViewById(R.id.tv_uploaded_file_size);
        tvFileModifyTime = (TextView) view.findViewById(R.id.tv_uploaded_file_modify_time);
        // Searching from this gives the same result as searching from view, because inflating with
        // this as root returns this.
        cbUploadedCheck = (CheckBox) findViewById(R.id.cb_upload_check);
    }

    public void update(UploadedEntry uploadTask, boolean editMode) {
        // set file name
        tvFileName.setText(uploadTask.fileName);
        // set file size
        tvFileSize.setText(Utils.formateFileSize(uploadTask.fileSize));

        // modifyTime is a date string that RESTUtility parses and Utils reformats for display.
        tvFileModifyTime.setText(
                Utils.getSMFormateTime(RESTUtility.parseUploadDate(uploadTask.modifyTime)));

        // INVISIBLE keeps the checkbox's space, so rows do not shift when edit mode toggles.
        if (editMode) {
            cbUploadedCheck.setVisibility(View.VISIBLE);
            cbUploadedCheck.setChecked(uploadTask.isChecked);
        } else {
            cbUploadedCheck.setVisibility(View.INVISIBLE);
        }

        // set file icon
        if (TypeUtils.isImageFile(uploadTask.fileName)) {
            ivFileIcon.setImageBitmap(BitmapUtils.getFileIcon(mContext,
                    Utils.getResIdFromAttribute(mContext, R.attr.picture_icon)));
            mImageWorker.loadImage(
                    "file://" + uploadTask.srcPath, ivFileIcon, true);
        } else {
            ivFileIcon.setImageResource(TypeUtils.getFileIconRes(mContext, uploadTask.fileName));
        }
    }
}
