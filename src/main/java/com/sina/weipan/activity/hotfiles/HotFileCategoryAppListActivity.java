/*
 * Shows a pull-to-refresh list of recommended apps that is fetched through the shared data
 * service. Once the service connects, refreshList requests the first page of 20, and
 * handleServiceResult either replaces the list contents or shows an error view. Tapping the error
 * view retries. Tapping an app opens a details dialog, and the dialog's download button opens the
 * app's file URI with an ACTION_VIEW intent.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.ImageDownloader;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;
import java.util.List;

public class HotFileCategoryAppListActivity extends BaseActivity implements VDFetchDataEventHandler, View.OnClickListener {

    private static final String TAG = HotFileCategoryAppListActivity.class.getSimpleName();

    private HotAppAdapter mAdapter;
    /**
     * The adapter's backing list; it is cleared and refilled in place, so the adapter keeps the
     * same reference.
     */
    private List<VDiskAPI.AppEntry> mAppItems;

    private ListView mActualListView;
    private View mEmptyView;

    private Button mBack;
    private Button mRefresh;
    private TextView mTitle;
    private ProgressBar mProgressBar;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * The request code that identifies the recommended-apps fetch in handleServiceResult.
     */
    private static final int REQUEST_GET_RECOMMEND_APP = 1;

    private ImageDownloader mDownloader;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.category_file_extended_list);

        VDiskApplication.getInstance().addActivity(this);

        mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mRefresh = (Button) findViewById(R.id.refresh);
        mRefresh.setOnClickListener(this);
        // The refresh button is hidden, because refreshing is done by pulling down the list.
        mRefresh.setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_category_file_extended);

        mDownloader = new ImageDownloader();

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.category_hot_apps);

        /**
         * Get PullToRefreshListView from content view.
         */
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        /**
         * Set a listener to be invoked when the list should be refreshed.
         */
        mPullRefreshListView.setOnRefreshListener(listRefreshListener);

        mAppItems = new ArrayList<VDiskAPI.AppEntry>();
        mAdapter = new HotAppAdapter(this, mAppItems);

        mActualListView = mPullRefreshListView.getRefreshableView();
        mActualListView.setFastScrollEnabled(false);
        mActualListView.setAdapter(mAdapter);

        // Built here but attached to the list only after a failed load. It shows a no-network
        // message and retries when tapped.
        mEmptyView = getLayoutInflater().inflate(R.layout.vdisk_error_info_view, null);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "EmptyView onClick");
                mPullRefreshListView.setRefreshing();
                refreshList();
            }
        });

        ((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon)).setImageResource(Utils
                .getResIdFromAttribute(this, R.attr.super_man_no_network));
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1)).setVisibility(View.GONE);
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
                .setText(R.string.tv_vdisk_error_info_title_no_network);

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                try {
                    // The pull-to-refresh list adds a header at position 0, so a tap at position n
                    // maps to item n - 1. A tap on the header gives index -1, and the exception it
                    // throws is caught and ignored.
                    VDiskAPI.AppEntry info = mAppItems.get(position - 1);// 第一行为HeaderView
                    UserReport.onEvent(HotFileCategoryAppListActivity.this, "more_recommend_app_click", info.name);
                    showDialog(info);
                } catch (Exception e) {
                }
            }
        });
        return super._onCreate(savedInstanceState);
    }

    private void showDialog(final VDiskAPI.AppEntry info) {
        LayoutInflater  mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView=mInflater.inflate(R.layout.category_extended_dialog, null);
        
        TextView tvName = (TextView) dialogView.findViewById(R.id.tv_cate_extended_dialog_name);
        TextView tvDev = (TextView) dialogView.findViewById(R.id.tv_cate_extended_dialog_dev);
        TextView tvDes = (TextView) dialogView.findViewById(R.id.tv_cate_extended_dialog_des);
        ImageView ivIcon = (ImageView) dialogView.findViewById(R.id.iv_cate_extended_dialog_icon);
        
        // The icon loads while the dialog is shown; the text fields are filled right away.
        mDownloader.download(info.pic, ivIcon);
        tvName.setText(info.name);
        tvDev.setText(info.author);
        tvDes.setText(info.description);
        DialogUtils.showCustomDialog(
                this,
                R.string.category_hot_apps_info_label,
                getString(R.string.file_download),
                getString(R.string.cancel),
                dialogView,
                new DialogUtils.OnPositiveClickListenerInterface() {
                    @Override
                    public void onClick() {
                        UserReport.onEvent(HotFileCategoryAppListActivity.this, "more_recommend_app_download", info.name);
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_VIEW);    
                        // The new-task flag lets the viewer start in its own task. If no app
                        // handles the URI, the ActivityNotFoundException is only printed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri contentUrl=Uri.parse(info.file); 
                        Logger.d(TAG, "contentUrl: " + contentUrl.toString());
                        intent.setData(contentUrl);   
                        try{    
                            HotFileCategoryAppListActivity.this.startActivity(intent);    
                        }catch(ActivityNotFoundException e){    
                            e.printStackTrace();
                        }    
                    }
                }, null);
    }

    /**
     * Shows the refreshing indicator and asks the service for page 1 with 20 items. The result
     * comes back through handleServiceResult.
     */
    private void refreshList() {
        mPullRefreshListView.setRefreshing();

        mFDService.getRecommendApps(this, REQUEST_GET_RECOMMEND_APP, 1, 20, null);
    }

    /**
     * Listen to callback from PullToRefreshListView when the list should be
     * refreshed.
     */
    PullToRefreshBase.OnRefreshListener listRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshList();
        }
    };

    @Override
    protected void afterServiceConnected() {
        refreshList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.refresh:
            refreshList();
            break;
        default:
            break;
        }

    }

    @Override
    public void handleServiceResult(int requestCode, int result, Object data, Bundle session) {
        switch (requestCode) {
        case REQUEST_GET_RECOMMEND_APP:
            // A result of 0 means success: the list contents are replaced, not appended. Any other
            // value shows the error toast and the empty view.
            if (result == 0) {
                VDiskAPI.Pager<VDiskAPI.AppEntry> apps = (VDiskAPI.Pager<VDiskAPI.AppEntry>) data;
                mAppItems.clear();
                mAppItems.addAll(apps.data);
                mAdapter.notifyDataSetChanged();
            } else {
                VDiskException.toastErrMessage(this, result);
                mEmptyView.setVisibility(View.VISIBLE);
                mPullRefreshListView.setEmptyView(mEmptyView);
                mProgressBar.setVisibility(View.GONE);
            }
            // Runs on both success and failure, so the pull indicator and the progress bar always
            // stop.
            mPullRefreshListView.onRefreshComplete();
            mProgressBar.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        // The same event key is passed in onResume and onPause, so the time the screen is visible
        // is reported as a duration.
        UserReport.onResume(this, "more_recommend_app_view_duration");
        super.onResume();
    }

    @Override
    protected void onPause() {
        UserReport.onPause(this, "more_recommend_app_view_duration");
        super.onPause();
    }

}
