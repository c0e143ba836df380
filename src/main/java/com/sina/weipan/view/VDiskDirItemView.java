/*
 * Shows a single directory row. The constructor inflates the directory item layout into this view
 * and stores the element. update looks up the child views and sets the name and the themed folder
 * icon.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.util.Utils;

public class VDiskDirItemView extends RelativeLayout {
	
	private Context ctx;
	private View view ;
    private ImageView image;
    private TextView text;
    public TextView textSize;
    private TextView modifyText;
    private ImageView iv_enter;
    private FileListElt ele;
    private String size;
    private int dirId;
	/**
	 * The constructor binds no data, so update must run before the row shows a name.
	 */
	public VDiskDirItemView(Context context, FileListElt e ) {
        super(context);
        ctx = context;
        ele = e;
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.vdisk_dir_list_item, this);
	}

	/**
	 * The child views are looked up again on every call. Only the name and icon are set; the size,
	 * time and enter views keep whatever the layout defines.
	 */
	public void update(FileListElt e) {
        image = (ImageView)view.findViewById(R.id.file_icon);
        text = (TextView)view.findViewById(R.id.fileDirName);
        textSize = (TextView)view.findViewById(R.id.fileSize);
        modifyText = (TextView)view.findViewById(R.id.lastModifyTime);
        iv_enter = (ImageView)view.findViewById(R.id.enterBtn);
        ele = e;
        text.setText(e.name);
        image.setImageResource(Utils.getResIdFromAttribute(ctx,
        					R.attr.directory_icon));
	}

}
