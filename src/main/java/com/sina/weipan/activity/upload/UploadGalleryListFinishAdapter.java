package com.sina.weipan.activity.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sina.VDisk.R;

/**
 * Grid adapter over uploaded FileItems: the gallery grid without its check boxes, since a tap
 * opens the item's menu instead of selecting it.
 */
public class UploadGalleryListFinishAdapter extends UploadGalleryListAdapter {

    public UploadGalleryListFinishAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.mCheckBox).setVisibility(View.GONE);
        return view;
    }
}
