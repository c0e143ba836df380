/*
 * Renders one upload task as a list row: the constructor inflates the upload item layout into this
 * RelativeLayout, keeps references to its five child views, and hands the task to update().
 * update() turns the task's numeric state string into an icon, shows either a progress bar with a
 * percentage or a status text, and then writes the file name. The row is reused by calling
 * update() again with fresh task data.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.UploadTask;
import com.ixsalix.log.Logger;

public class UploadTaskItemView extends RelativeLayout {
	private Context context;

	/**
	 * Filled once in the constructor and rewritten on every update() call.
	 */
	public ImageView transfer_file_icon;
	public TextView transfer_file_name;
	public ProgressBar transfer_file_progress;
	public TextView transfer_file_state;
	public TextView transfer_file_percent;
	

	public UploadTaskItemView(Context context, UploadTask uploadtask) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this view, so the lookups
		// below search them.
		View view = inflater.inflate(R.layout.transfer_list_upload_item, this);

		transfer_file_icon = (ImageView) view
				.findViewById(R.id.upload_file_icon);
		transfer_file_name = (TextView) view
				.findViewById(R.id.upload_file_name);
		transfer_file_progress = (ProgressBar) view
				.findViewById(R.id.uploadProgress);
		transfer_file_state = (TextView) view
				.findViewById(R.id.upload_file_state);
		transfer_file_percent = (TextView) view
				.findViewById(R.id.upload_file_percent);
		update(uploadtask);
		// Asks for a fresh layout pass for the three text views once update() has changed their
		// text and visibility.
		transfer_file_name.requestLayout();
		transfer_file_state.requestLayout();
		transfer_file_percent.requestLayout();
	}

	public void update(UploadTask uploadtask) {
		// A null state returns before anything is touched, so even the file name keeps its old
		// value.
		if (uploadtask.state == null)
			return;
		// A state string that is not a number makes parseInt throw, for example "1" becomes 1
		// while "x" throws.
		int state = Integer.parseInt(uploadtask.state);
		// show icon, progress and state text according to the task's state code
		switch (state) {
		// Codes 2, 6, 5, 8 and 7 share one look: the waiting icon, the bar and percent hidden, and
		// only the status text differs.
		case 2:
			transfer_file_icon.setBackgroundResource(R.drawable.icon_waiting);
			transfer_file_progress.setVisibility(View.GONE);
			transfer_file_percent.setVisibility(View.GONE);
			transfer_file_state.setVisibility(View.VISIBLE);
			transfer_file_state.setText(R.string.transfer_state_waiting);
			break;
		case 6:
			transfer_file_icon.setBackgroundResource(R.drawable.icon_waiting);
			transfer_file_progress.setVisibility(View.GONE);
			transfer_file_percent.setVisibility(View.GONE);
			transfer_file_state.setVisibility(View.VISIBLE);
			transfer_file_state.setText(R.string.transfer_state_making_sha1);
			break;
		case 5:
			transfer_file_icon.setBackgroundResource(R.drawable.icon_waiting);
			transfer_file_progress.setVisibility(View.GONE);
			transfer_file_percent.setVisibility(View.GONE);
			transfer_file_state.setVisibility(View.VISIBLE);
			transfer_file_state.setText(R.string.transfer_state_getting_host);
			break;
		case 8:
			transfer_file_icon.setBackgroundResource(R.drawable.icon_waiting);
			transfer_file_progress.setVisibility(View.GONE);
			transfer_file_percent.setVisibility(View.GONE);
			transfer_file_state.setVisibility(View.VISIBLE);
			transfer_file_state.setText(R.string.transfer_state_making_md5s);
			break;
		case 7:
			transfer_file_icon.setBackgroundResource(R.drawable.icon_waiting);
			transfer_file_progress.setVisibility(View.GONE);
			transfer_file_percent.setVisibility(View.GONE);
			transfer_file_state.setVisibility(View.VISIBLE);
			transfer_file_state.setText(R.string.transfer_state_batch_sign);
			break;

		// The same progress value drives both the bar and the label, so a value of 42 sets the bar
		// to 42 and shows "42%".
		case 1:
			Logger.d("Test", "update-->" + uploadtask.fileprogress);
			transfer_file_icon.setBackgroundResource(R.drawable.icon_upload);
			transfer_file_state.setVisibility(View.GONE);
			transfer_file_progress.setVisibility(View.VISIBLE);
			transfer_file_percent.setVisibility(View.VISIBLE);
			transfer_file_progress.setProgress(uploadtask.fileprogress);
			transfer_file_percent.setText(uploadtask.fileprogress + "%");
			break;
		// Code 4 hides the bar, the percent and the status text, leaving just the cancel icon and
		// the name.
		case 4:
			transfer_file_icon.setBackgroundResource(R.drawable.icon_cancel);
			transfer_file_progress.setVisibility(View.GONE);
			transfer_file_percent.setVisibility(View.GONE);
			transfer_file_state.setVisibility(View.GONE);
			break;
		}
		// Any code the switch does not handle, such as 3, leaves the earlier icon and visibility
		// in place but still sets the name.
		transfer_file_name.setText(uploadtask.filename);
	}
}
