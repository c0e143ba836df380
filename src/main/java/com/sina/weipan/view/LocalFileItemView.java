package com.sina.weipan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageWorker;

import java.util.Date;

public class LocalFileItemView extends LinearLayout {
	private static final String TAG = LocalFileItemView.class.getSimpleName();

	private Context ctx;
	private ImageView image;
	private TextView text;
	private TextView textSize;
	private TextView modifyText;

	public LocalFileItemView(Context context, LocalFileInfo info) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.local_file_list_item, this);
		this.ctx = context;

		this.image = (ImageView) findViewById(R.id.file_icon);
		this.text = (TextView) findViewById(R.id.fileDirName);
		this.textSize = (TextView) findViewById(R.id.fileSize);
		this.modifyText = (TextView) findViewById(R.id.lastModifyTime);
	}

	public void update(LocalFileInfo info, ImageWorker mImageWorker) {
		text.setText(info.filename);
		Object[] mimetype = TypeUtils.getMIMEType(ctx, info.filename);
		// A null icon resource gives the unknown-file icon even for image names; only names with a
		// known type that also count as images are loaded from disk.
		if (mimetype[1] == null) {
			image.setImageResource(Utils.getResIdFromAttribute(ctx, R.attr.unknow_file_icon));
		} else {
			if (TypeUtils.isImage(info.filename)) {
				mImageWorker.loadImage("file://" + info.path, image, true);
			} else {
				int res = (Integer) mimetype[1];
				image.setImageBitmap(BitmapUtils.getFileIcon(ctx, res));
			}
		}
		// bytes must be convertible by Long.valueOf. When modified is present it is read as
		// milliseconds since the epoch; null clears the text, so a reused row drops its old time.
		textSize.setText(Utils.formatSize(Long.valueOf(info.bytes)));
		if (info.modified != null) {
			modifyText.setText(com.sina.weipan.util.Utils.getFormateTime(new Date(Long.valueOf(info.modified))));
		} else {
			modifyText.setText("");
		}
	}
}
