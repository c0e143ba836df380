/*
 * Both the search button and a "search" extra go through startSearch, which drops empty queries
 * and sends a single request to mFDService, scoped by mSinaUid. handleServiceResult replaces the
 * shown results with the answer, or keeps them and toasts on an error. A tapped row passes its
 * ShareEntry on to HotFileActivity.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.Utils;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the public shares, all of them or one sharer's ("sina_uid", "weibo_name"); a "search"
 * extra starts with that query. A result opens the share detail.
 */
public class HotFileSearchActivity extends BaseActivity implements VDFetchDataEventHandler,
        AdapterView.OnItemClickListener {

    private static final int REQUEST_SEARCH_SHARE_FILE = 0;
    private static final int PAGE_SIZE = 20;

    private EditText mEtSearch;
    private HotFileAdapter mAdapter;
    /**
     * This instance is handed to HotFileAdapter at creation and is only ever cleared and refilled,
     * never reassigned, before the adapter is notified.
     */
    private List<VDiskAPI.ShareEntry> mListItems = new ArrayList<VDiskAPI.ShareEntry>();
    /**
     * Null when the intent has no "sina_uid"; it is passed unchanged with each search request.
     */
    private String mSinaUid;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.hot_file_search_activity);
        mSinaUid = getIntent().getStringExtra("sina_uid");
        String weiboName = getIntent().getStringExtra("weibo_name");
        if (!TextUtils.isEmpty(weiboName)) {
            getSupportActionBar().setTitle(weiboName);
        }
        mEtSearch = (EditText) findViewById(R.id.et_search);
        findViewById(R.id.btn_search_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(mEtSearch.getText().toString().trim());
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new HotFileAdapter(this, mListItems, HotFileAdapter.TYPE_RECOMMEND);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // A preset query is put in the box and searched at once, without waiting for a tap.
        String query = getIntent().getStringExtra("search");
        if (!TextUtils.isEmpty(query)) {
            mEtSearch.setText(query);
            startSearch(query);
        }
        return super._onCreate(savedInstanceState);
    }

    private void startSearch(String query) {
        // The button trims the text first, so a blank box sends nothing.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Only one request is made per query; no further results are fetched from this screen.
        mFDService.searchShareFile(this, REQUEST_SEARCH_SHARE_FILE, query, 0, null, mSinaUid, 1,
                PAGE_SIZE, false, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        // On error the previous results stay on screen.
        if (errCode != 0) {
            VDiskException.toastErrMessage(this, errCode);
            return;
        }
        mListItems.clear();
        // Null data leaves the list empty, which then triggers the empty-result toast below.
        if (data != null) {
            mListItems.addAll((List<VDiskAPI.ShareEntry>) data);
        }
        mAdapter.notifyDataSetChanged();
        if (mListItems.isEmpty()) {
            Utils.showToast(this, R.string.hot_file_search_empty, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, HotFileActivity.class);
        // The tapped entry travels as a Serializable under "HotFileInfo", with this class's name
        // under "class-name".
        intent.putExtra("HotFileInfo", (Serializable) mListItems.get(position));
        intent.putExtra("class-name", HotFileSearchActivity.class.getName());
        startActivity(intent);
    }
}
