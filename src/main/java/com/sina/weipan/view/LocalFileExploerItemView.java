package com.sina.weipan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.LocalFileDirInfo;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;

/**
 * Row for a local file or directory in the explorer. update() rebinds the same view to new info.
 */
public class LocalFileExploerItemView extends LinearLayout {
	public ImageView image;
	public TextView text;
	public String size;
	private TextView textSize;
	public LocalFileDirInfo info;
	public TextView modifyText;
	public Button btn_enter;
	public CheckBox ch_upload;
	public Context ctx;

	public LocalFileExploerItemView(Context context, LocalFileDirInfo info,
			boolean all) {
		super(context);
		this.ctx = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.file_exploer_list_item, this);

		this.image = (ImageView) findViewById(R.id.file_icon);
		this.text = (TextView) findViewById(R.id.fileDirName);
		this.textSize = (TextView) findViewById(R.id.fileSize);
		this.modifyText = (TextView) findViewById(R.id.lastModifyTime);
		this.btn_enter = (Button) findViewById(R.id.enterBtn);

		update(info, all);

	}

	/**
	 * update the item view as follow: 1. if the file is file, not directory,
	 * the enter button will gone, the upload checkbox will show; 2. if the file
	 * is directory, the enter button will show, the upload checkbox will gone;
	 * 
	 * @param info
	 *            the file's info
	 */
	public void update(LocalFileDirInfo info, boolean all) {
		this.info = info;
		text.setText(info.name);

		// Both controls start GONE so a reused row drops the other type's control before the
		// branch shows its own.
		btn_enter.setVisibility(View.GONE);
		// the upload checkbox is not bound by this view and may be unset
		if (ch_upload != null) {
			ch_upload.setVisibility(View.GONE);
		}
		if (info.isFile) {
			// Files need a non-null info.file. Slot 1 of getMIMEType is an icon resource or null;
			// null gives the unknown-file icon.
			Object[] mimetype = TypeUtils.getMIMEType(ctx, info.file.getName());
			if (mimetype[1] == null) {
				image.setImageResource(Utils.getResIdFromAttribute(ctx, R.attr.unknow_file_icon));
			} else {
				int res = (Integer) mimetype[1];
				image.setImageBitmap(BitmapUtils.getFileIcon(ctx, res));
			}
			this.size = info.filesize;
			if (ch_upload != null) {
				ch_upload.setVisibility(View.VISIBLE);
			}
		} else {
			btn_enter.setVisibility(View.VISIBLE);
			image.setImageResource(Utils.getResIdFromAttribute(ctx, R.attr.directory_icon));
			// A directory shows its entry count, e.g. fileNum 12 gives "(12files)".
			this.size = "(" + info.fileNum + "files)";
		}

		textSize.setText(size);
		// ctime is shown exactly as stored.
		modifyText.setText(info.ctime);
	}

}
