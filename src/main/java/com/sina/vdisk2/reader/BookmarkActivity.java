/*
 * Shows the saved bookmarks of one file, taken from ReaderDao by the "file_path" extra, in a list.
 * Tapping a row returns that bookmark's position as the "position" extra with RESULT_OK and closes
 * the screen. A long press offers reading it or deleting it from both the store and the list. The
 * back button closes without setting a result.
 */
package com.sina.vdisk2.reader;

import com.sina.VDisk.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BookmarkActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private static final String TAG = BookmarkActivity.class.getSimpleName();
    ListView listView;
    TextView emptyView;
    ReaderDao bookmarkStore;
    BookmarkAdapter adapter;

    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookmark);

        findViewById(R.id.btn_back).setOnClickListener(this);

        filePath = getIntent().getStringExtra("file_path");
        // Finishing and returning here skips building the store and list, so a missing or empty
        // path never reaches ReaderDao.
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }

        // Defaults to -1 when the caller omits "fileLength", and the adapter receives it
        // unchanged.
        int fileLength = getIntent().getIntExtra("fileLength", -1);

        Log.d(TAG, "BookmarkActivity filePath: " + filePath + ", fileLength: " + fileLength);

        bookmarkStore = new ReaderDao(this);
        adapter = new BookmarkAdapter(this, fileLength, filePath);
        // Bookmarks are loaded once in onCreate, so later store changes appear only through the
        // adapter's own removals.
        adapter.setBookmarks(bookmarkStore.getBookmarks(filePath));

        listView = (ListView) findViewById(R.id.list);
        // Only the list background changes in night mode; otherwise the layout's own background
        // stays.
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mode_night_preference", false);
        if (nightMode) {
            listView.setBackgroundColor(getResources().getColor(R.color.bookmark_night_background));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        emptyView = (TextView) findViewById(R.id.empty);
        // ListView shows this view whenever the adapter is empty, for example after the last
        // bookmark is deleted.
        listView.setEmptyView(emptyView);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bookmark bookmark = adapter.getItem(position);
        Log.d(TAG, "onItemClick bookmark: " + bookmark.position);
        Intent data = new Intent();
        data.putExtra("position", bookmark.position);
        // The caller reads "position" in its activity result; leaving by the back button gives it
        // RESULT_CANCELED instead.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Bookmark bookmark = adapter.getItem(position);
        Log.d(TAG, "onItemLongClick bookmark: " + bookmark.position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Options: "read" opens the bookmark, "delete bookmark" removes it
        builder.setItems(new String[]{"阅读","删除标签"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cases follow the item array order: 0 is read, 1 is delete.
                switch (which) {
                    case 0:
                        // Reuses the tap path, so reading from the menu returns the same result
                        // and finishes.
                        onItemClick(parent, view, position, id);
                        break;
                    case 1:
                        // The store entry is keyed by file path and bookmark position, while the
                        // adapter row is removed by list position.
                        bookmarkStore.removeBookmark(filePath, bookmark.position);
                        adapter.removeItem(position);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();

        // Returning true consumes the long press so no item click also fires.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click here closes the
        // screen.
        finish();
    }
}
