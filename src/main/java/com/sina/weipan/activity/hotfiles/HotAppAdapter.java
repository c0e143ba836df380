/*
 * Fills a flat list of apps in which each row shows a name, a summary and an icon. The icon is
 * fetched from the entry's pic URL by an ImageDownloader or, when pic is empty, taken from a theme
 * attribute. The adapter keeps the list reference it is given, replacing the empty initial list,
 * so changes the caller makes to that list are seen on the next getCount or getView.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.ImageDownloader;
import com.ixsalix.net.VDiskAPI.AppEntry;

import java.util.ArrayList;
import java.util.List;

class HotAppAdapter extends BaseAdapter {

    private final static String TAG = HotAppAdapter.class.getSimpleName();

    private Context ctx;
    private LayoutInflater inflater;
    private List<AppEntry> list = new ArrayList<AppEntry>();
    /**
     * One downloader per adapter instance, shared by all rows.
     */
    private ImageDownloader downloader;

    public HotAppAdapter(Context ctx, List<AppEntry> list) {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.list = list;
        this.downloader = new ImageDownloader();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the inflater applies no layout params from the row's
            // root element.
            convertView = inflater.inflate(R.layout.hot_file_hot_app_item, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_hot_file_app_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.tv_hot_file_app_name);
            holder.summary = (TextView) convertView.findViewById(R.id.tv_hot_file_app_summary);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        AppEntry info = list.get(position);
        holder.appName.setText(info.name);
        holder.summary.setText(info.summary);
        // A null or whitespace-only pic falls back to the APK icon from a theme attribute;
        // otherwise the downloader loads the URL into the row's image view.
        if (info.pic == null || info.pic.trim().equals("")) {
            holder.image.setImageResource(Utils.getResIdFromAttribute(ctx, R.attr.apk_file_icon));
        } else {
            downloader.download(info.pic, holder.image);
        }
        return convertView;
    }

    @Override
    public AppEntry getItem(int position) {
        return list.get(position);
    }

    /**
     * Views found once at inflation and kept in the row's tag, so recycled rows skip findViewById.
     */
    final class ViewHolder {
        public ImageView image;
        public TextView summary;
        public TextView appName;
    }
}
