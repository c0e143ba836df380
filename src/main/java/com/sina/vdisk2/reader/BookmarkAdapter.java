/*
 * Supplies the rows of a bookmark list for one file. setBookmarks copies a list in, and getView
 * draws each row with its excerpt, percent progress and date. The remove button on a row asks for
 * confirmation before it deletes anything. A confirmed delete goes to ReaderDao by file path and
 * bookmark position, then drops the row from the in-memory list, which keeps the two in step.
 * Night mode is read once, from default shared preferences, in the constructor, so a later change
 * to that preference takes a new adapter to show.
 */
package com.sina.vdisk2.reader;

import com.sina.VDisk.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class BookmarkAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = BookmarkAdapter.class.getSimpleName();

    /**
     * Shared formatter for the date column of each row; it uses the default locale and time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    LayoutInflater inflater;

    /**
     * Denominator for each row's percentage; getView shows 0% when it is 0.
     */
    int fileLength;

    String filePath;

    ReaderDao dao;

    Context context;

    boolean nightMode;

    /**
     * This is the adapter's own list: setBookmarks replaces its contents, so the list passed in is
     * not kept.
     */
    List<Bookmark> bookmarks = new ArrayList<>();

    public BookmarkAdapter(Context context, int fileLength, String filePath) {
        inflater = LayoutInflater.from(context);
        this.fileLength = fileLength;
        this.filePath = filePath;
        dao = new ReaderDao(context);
        this.context = context;
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        this.nightMode = pres.getBoolean("mode_night_preference", false);
    }

    /**
     * Changes only the in-memory list; onClick deletes the database row before calling this.
     */
    public void removeItem(int position) {
        bookmarks.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Bookmark getItem(int position) {
        return bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Night-mode colors for the container and divider are applied only when a row is first
        // inflated. A recycled view keeps them, because nightMode never changes for the adapter's
        // life.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bookmark, null);
            if (nightMode) {
                LinearLayout container = convertView.findViewById(R.id.bookmark_container);
                container.setBackgroundColor(context.getResources().getColor(R.color.item_bookmark_night_background));
                View divider = convertView.findViewById(R.id.divider_line);
                divider.setBackgroundColor(context.getResources().getColor(R.color.black));
            }
        }
        Bookmark bookmark = getItem(position);
        TextView tvContent = convertView.findViewById(R.id.tv_content);
        tvContent.setText(bookmark.content);

        TextView tvProgress = convertView.findViewById(R.id.tv_progress);
        ProgressBar progressBar = convertView.findViewById(R.id.progress_bar);
        // A fileLength of 0 would divide by zero. Integer math truncates, so position 45 of 300
        // gives 15%.
        if (fileLength == 0) {
            String progress = 0 + "%";
            tvProgress.setText(progress);
            progressBar.setProgress(0);
        } else {
            // The cast to long comes before the multiply, so positions above about 21 million
            // (Integer.MAX_VALUE / 100) do not overflow int.
            String progress = ((long) bookmark.position * 100) / fileLength + "%";
            tvProgress.setText(progress);
            progressBar.setProgress((int) (((long) bookmark.position * 100) / fileLength));
        }
        TextView tvDate = convertView.findViewById(R.id.tv_date);
        tvDate.setText(dateFormat.format(new Date(bookmark.addTime)));

        if (nightMode) {
            tvContent.setTextColor(context.getResources().getColor(R.color.bookmark_night_text_color));
            tvDate.setTextColor(context.getResources().getColor(R.color.bookmark_night_sub_text_color));
            tvProgress.setTextColor(context.getResources().getColor(R.color.bookmark_night_sub_text_color));
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.night_progress_bar));
        }

        ImageButton btnRemove = convertView.findViewById(R.id.btn_remove);
        // The tag stores the row index, so the single shared onClick can tell which row was
        // pressed. It is set again on every bind because row views are recycled.
        btnRemove.setTag(position);
        btnRemove.setOnClickListener(this);
        return convertView;
    }

    /**
     * Only the positive button deletes anything. The row index is read from the tag at the moment
     * that button is pressed.
     */
    @Override
    public void onClick(final View view) {
        MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.cancelable(true);
        dialog.cancelOnTouchOutside(true);
        dialog.message(null, "确定删除标签吗", null);
        dialog.positiveButton(null, "确定", new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                int pos = (int) view.getTag();
                Bookmark bookmark = getItem(pos);
                // The delete matches on file path and stored position, so every database bookmark
                // at that position in this file is removed. Then the row is dropped from the list.
                dao.removeBookmark(filePath, bookmark.position);
                removeItem(pos);
                return Unit.INSTANCE;
            }
        });
        dialog.negativeButton(null, "取消", null);
        dialog.show();
    }

    /**
     * Replaces the whole list and refreshes the view; passing an empty list clears it.
     */
    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks.clear();
        this.bookmarks.addAll(bookmarks);
        notifyDataSetChanged();
        Log.d(TAG, "setData bookMarks size: " + bookmarks.size());
    }
}
