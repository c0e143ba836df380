/*
 * Draws one row of the in-progress upload list and rebinds it from an UploadTask on each update
 * call. The constructor inflates the row layout into this view and keeps references to its
 * children. update then switches between edit mode, which shows the checkbox, and normal mode,
 * which shows the cancel button. It maps the task's numeric state string onto either a progress
 * bar with a percentage or a status text, and sets the file name and a type icon.
 */
package com.sina.weipan.activity.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;

public class UploadTaskItemView extends RelativeLayout {

    private Context context;
    // 主界面 ---> 正在上传 ListView
    public ImageView ivFileIcon;
    public TextView tvFileName;
    public ProgressBar pbFileUploadProgress;
    public TextView tvFileUploadState;
    public ImageButton btUploadCancel;
    public CheckBox cbUploadCheck;

    RelativeLayout rlProgress;
    TextView tvUploadPercent;

    ImageWorker mImageWorker;

    public UploadTaskItemView(Context context, ImageWorker mImageWorker) {
        super(context);
        this.context = context;
        this.mImageWorker = mImageWorker;
        // inflater a layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout to this view, so view is this and the
        // lookups below search the row's own children.
        View view = inflater.inflate(R.layout.upload_uploading_item, this);
        // The cancel button takes no focus, so a touch on the row reaches the list's item click.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // find view
        ivFileIcon = (ImageView) view.findViewById(R.id.iv_uploading_file_icon);
        tvFileName = (TextView) view.findViewById(R.id.tv_uploading_file_name);
        pbFileUploadProgress = (ProgressBar) view.findViewById(R.id.pb_uploading_progress);
        tvFileUploadState = (TextView) view.findViewById(R.id.tv_uploading_state);
        btUploadCancel = (ImageButton) view.findViewById(R.id.bt_uploading_cancel);
        cbUploadCheck = (CheckBox) view.findViewById(R.id.cb_upload_check);

        rlProgress = (RelativeLayout) view.findViewById(R.id.rl_uploading_progress);
        tvUploadPercent = (TextView) view.findViewById(R.id.tv_upload_percent);

        tvFileName.requestLayout();
        tvFileUploadState.requestLayout();
    }


    /**
     * Visibility is toggled with INVISIBLE rather than GONE, so the button and the checkbox keep
     * their space and the row does not shift when edit mode changes.
     */
    public void update(UploadTask uploadTask, boolean editMode) {
        if (editMode) {
            btUploadCancel.setVisibility(View.INVISIBLE);
            cbUploadCheck.setVisibility(View.VISIBLE);
            cbUploadCheck.setChecked(uploadTask.isChecked);
        } else {
            btUploadCancel.setVisibility(View.VISIBLE);
            cbUploadCheck.setVisibility(View.INVISIBLE);
        }

        // With a null state nothing below runs, so a recycled row keeps the previous task's name,
        // icon and status.
        if (uploadTask.state != null) {
            // state is held as a string; a value that is not a decimal integer makes parseInt
            // throw NumberFormatException out of update.
            int mState = Integer.parseInt(uploadTask.state);
            switch (mState) {
                // Uploading: the bar and the label both take fileprogress directly, so a value of
                // 42 sets the bar to 42 and the text to "42%".
                case 1: // 进度条
                    tvFileUploadState.setVisibility(View.INVISIBLE);
                    rlProgress.setVisibility(View.VISIBLE);
                    pbFileUploadProgress.setVisibility(View.VISIBLE);
                    pbFileUploadProgress.setProgress(uploadTask.fileprogress);
                    tvUploadPercent.setText(uploadTask.fileprogress + "%");
                    break;

                case 2: // 等待
                    // States 2, 4, 5, 6, 7 and 8 all hide the whole progress block and show only a
                    // status string.
                    rlProgress.setVisibility(View.INVISIBLE);
                    tvFileUploadState.setVisibility(View.VISIBLE);
                    tvFileUploadState.setText(R.string.transfer_state_waiting);
                    break;

                case 4: // 失败
                    rlProgress.setVisibility(View.INVISIBLE);
                    tvFileUploadState.setVisibility(View.VISIBLE);
                    tvFileUploadState.setText(R.string.transfer_state_failed);
                    break;

                case 5: // 连接服务器
                    rlProgress.setVisibility(View.INVISIBLE);
                    tvFileUploadState.setVisibility(View.VISIBLE);
                    tvFileUploadState.setText(R.string.transfer_state_getting_host);
                    break;

                case 6: // 生成摘要
                    rlProgress.setVisibility(View.INVISIBLE);
                    tvFileUploadState.setVisibility(View.VISIBLE);
                    tvFileUploadState.setText(R.string.transfer_state_making_sha1);
                    break;

                case 7: // 生成签名
                    rlProgress.setVisibility(View.INVISIBLE);
                    tvFileUploadState.setVisibility(View.VISIBLE);
                    tvFileUploadState.setText(R.string.transfer_state_batch_sign);
                    break;

                case 8: // 文件碎片求md5
                    rlProgress.setVisibility(View.INVISIBLE);
                    tvFileUploadState.setVisibility(View.VISIBLE);
                    tvFileUploadState.setText(R.string.transfer_state_making_md5s);
                    break;

                // Paused keeps the progress block visible for its percentage text but hides the
                // bar itself, and shows the paused label.
                case 9: // 暂停
                    rlProgress.setVisibility(View.VISIBLE);
                    pbFileUploadProgress.setVisibility(View.INVISIBLE);
                    tvUploadPercent.setText(uploadTask.fileprogress + "%");
                    tvFileUploadState.setVisibility(View.VISIBLE);
                    tvFileUploadState.setText(R.string.transfer_state_paused);
                    break;

                // Any other number, such as 3, changes no status view, so the row keeps what it
                // showed before.
                default:
                    break;
            }

            // set file name
            tvFileName.setText(uploadTask.filename);
            // set file icon
            if (TypeUtils.isImageFile(uploadTask.filename)) {
                ivFileIcon.setImageBitmap(BitmapUtils.getFileIcon(context,
                        Utils.getResIdFromAttribute(context, R.attr.picture_icon)));
            } else {
                ivFileIcon.setImageResource(TypeUtils.getFileIconRes(context, uploadTask.filename));
            }
        }
    }


}
