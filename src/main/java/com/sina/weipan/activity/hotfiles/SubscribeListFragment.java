/*
 * Shows the user's followed accounts as a pull-to-refresh list. Each row has a name, an avatar,
 * the newest shared file, a relative time and a marker for shares from the last seven days. Data
 * comes from getFollowings, which is requested when the activity is created, on pull, and when a
 * local subscribe broadcast arrives; every reply lands in handleServiceResult, which fills the
 * adapter. Tapping a row opens that account's public share list, with the user's fields passed as
 * extras. The add buttons in the empty view and the footer open the recommendation screen.
 */
package com.sina.weipan.activity.hotfiles;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.SharePublicListActivity;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubscribeListFragment extends HotFileBaseFragment implements VDFetchDataEventHandler,
        AdapterView.OnItemClickListener, View.OnClickListener {
    
    private static final String TAG = SubscribeListFragment.class.getSimpleName();
    
    /**
     * Request code for getFollowings, also reused as the request code when the recommendation
     * screen is opened.
     */
    private static final int REQUSET_GET_FOLLOWINGS = 1;
    
    private VDiskEngine mFDService;

    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;

    private SubscribeListAdapter mAdapter;
    
    private View mEmptyView;
    
    public static Fragment newInstance() {
        return new SubscribeListFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFDService = VDiskEngine.getInstance(getActivity());
        mAdapter = new SubscribeListAdapter();
        
        isCreated = true;
        // Registered in onCreate rather than with the view, because the receiver only uses
        // mFDService, which is set just above.
        registerBroadcastReceiver();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_subscribe_list, container, false);
        mEmptyView = view.findViewById(R.id.ll_empty);
        // The empty view and the footer both use the btn_add id, so a single case in onClick
        // handles both buttons.
        mEmptyView.findViewById(R.id.btn_add).setOnClickListener(this);
        
        // init RefreshListView
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }

        });

        // The adapter and item listener go on the inner ListView. Its click positions count one
        // ahead of adapter entries, which onItemClick corrects.
        mActualListView = mPullRefreshListView.getRefreshableView();
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(this);
        
        // add footer view
        View footerView = getActivity().getLayoutInflater().
                inflate(R.layout.subscribe_add_view, null);
        footerView.findViewById(R.id.btn_add).setOnClickListener(this);
        // Passing false makes the footer unselectable; only its button reacts.
        mActualListView.addFooterView(footerView, null, false);
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first load runs here, after onCreateView has built the list view that refresh()
        // uses.
        super.onActivityCreated(savedInstanceState);
        
        // network request
        refresh();
    }
    
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.SUBCRIBE_RECOMMONDED_FILE);
        filter.addAction(Constants.SUBCRIBE_UNRECOMMONDED_FILE);
        // A local broadcast registration; onDestroy removes it with the same manager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }
    
    /**
     * Either subscribe action reloads the followings without showing the refresh spinner.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mFDService.getFollowings(SubscribeListFragment.this,
                    REQUSET_GET_FOLLOWINGS, null);
        }
    };
    
    private void refresh() {
        // Shows the spinner before the request. handleServiceResult stops it on both success and
        // error.
        mPullRefreshListView.setRefreshing();
        // network request
        mFDService.getFollowings(SubscribeListFragment.this, REQUSET_GET_FOLLOWINGS, null);
    }
    
    /**
     * Backs the list with the latest followings reply and builds each row's text, avatar and
     * new-share marker.
     */
    class SubscribeListAdapter extends BaseAdapter {
        
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        List<VDiskAPI.FollowingEntry> data = new ArrayList<VDiskAPI.FollowingEntry>();
        /**
         * Parses the server's share_time, which has English day and month abbreviations and a
         * numeric zone offset. Locale.US lets the names parse whatever the device language.
         */
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "E, dd MMM yyyy HH:mm:ss ZZZ", Locale.US);
        
        /**
         * One fetcher is shared by all rows. The constructor gives it a disk cache, the app icon
         * as the loading image, and no fade-in.
         */
        ImageFetcher fetcher = new ImageFetcher(getActivity(), 80);

        public SubscribeListAdapter() {
            ImageCache cache = new ImageCache(getActivity(), "vdisk_thumnail");
            fetcher.setImageCache(cache);
            fetcher.setLoadingImage(R.drawable.icon_vdisk);
            fetcher.setImageFadeIn(false);
        }
        
        @Override
        public int getCount() {
            return data.size();
        }
        
        /**
         * Replaces the whole list and then redraws it.
         */
        public void setAll(ArrayList<VDiskAPI.FollowingEntry> entries) {
            data.clear();
            data.addAll(entries);
            notifyDataSetChanged();
        }

        @Override
        public VDiskAPI.FollowingEntry getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position.
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every field is set on each call, including empty text and an
            // INVISIBLE marker. This clears values left over from the row's previous entry.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.subscribe_item, null);
            }
            VDiskAPI.FollowingEntry following = getItem(position);
            TextView tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            tvUserName.setText(following.weiboUser.screen_name);
            
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            String showTime = "";
            
            //判断是否需要显示小红点
            boolean isNew7Days = false;
            // With no share entry, the time and latest-file text stay empty and the marker stays
            // hidden.
            if (following.shareEntry != null) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    // 最新分享文件的分享时间
                    String time = following.shareEntry.share_time;
                    Date itemDate = dateFormat.parse(time);
                    calendar.setTime(itemDate);
                    int itemYear = calendar.get(Calendar.YEAR);
                    int itemDay = calendar.get(Calendar.DAY_OF_YEAR);
                    
                    Date now = new Date();
                    calendar.setTime(now);
                    int nowYear = calendar.get(Calendar.YEAR);
                    int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
                    
                    // Same year and same day shows the hour and minute, and a one-day gap shows
                    // the fixed yesterday label. Anything else, including a share from a different
                    // year or a future date, shows yy-MM-dd. For example, an item on day 365
                    // viewed on day 1 of the next year gets the date form.
                    if (nowYear == itemYear && nowDay - itemDay == 0) {
                        showTime = new SimpleDateFormat("HH:mm").format(itemDate);
                    } else if (nowYear == itemYear && nowDay - itemDay == 1) {
                        showTime = "昨天";
                    } else {
                        showTime = new SimpleDateFormat("yy-MM-dd").format(itemDate);

                    }
                    
                    // New means 0 to 7 days back within the same year. For example, item day 100
                    // counts as new on days 100 to 107 but not on day 108; a year boundary never
                    // counts as new.
                    if (nowYear == itemYear && nowDay - itemDay <= 7 && nowDay - itemDay >= 0) {
                        isNew7Days = true;
                        Logger.d(TAG, "nowDay:itemDay" + nowDay + "->" + itemDay);
                    }
                } catch (ParseException e) {
                    // An unparsable time leaves showTime empty and the marker hidden.
                    e.printStackTrace();
                }
            }
            
            tvTime.setText(showTime);
            
            TextView tvLatest = (TextView) convertView.findViewById(R.id.tv_latest);
            if (following.shareEntry != null) {
                tvLatest.setText(following.shareEntry.name);
            } else {
                tvLatest.setText("");
            }
            
            ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            fetcher.loadImage(following.weiboUser.avatar_large, ivAvatar, true);
            
            ImageView ivNew = (ImageView) convertView.findViewById(R.id.iv_new);
            // INVISIBLE rather than GONE keeps the marker's space, so row layout does not shift.
            ivNew.setVisibility(isNew7Days ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
        
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // List position 1 maps to entry 0. With 3 entries, position 0 gives -1 and position 4 (the
        // footer) gives 3; both fall outside the range and are ignored.
        final int index = pos - 1;
        if (index >= 0 && index < mAdapter.getCount()) {
            UserReport.onEvent(getActivity(), "hot_share_follow_file");
            VDiskAPI.FollowingEntry entry = mAdapter.getItem(index);
            
            Intent intent = new Intent(getActivity(), SharePublicListActivity.class);
            intent.putExtra("sina_uid", entry.weiboUser.id);
            intent.putExtra("weibo_name", entry.weiboUser.screen_name);
            intent.putExtra("fans_count", entry.weiboUser.followers_count);
            intent.putExtra("weibo_head", entry.weiboUser.avatar_large);
            intent.putExtra("count_public", entry.weiboUser.count_public);
            intent.putExtra("following", entry.weiboUser.following);
            intent.putExtra("isVip", entry.weiboUser.isVip);
            startActivity(intent);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_add:
            Logger.d(TAG, "btn add clicked");
            UserReport.onEvent(getActivity(), "hot_share_follow_hot_people");
            Intent intent = new Intent(getActivity(), SubscribeRecommendActivity.class);
            // The result reaches onActivityResult, which only logs it. The list is reloaded by the
            // subscribe broadcasts or a pull.
            startActivityForResult(intent, REQUSET_GET_FOLLOWINGS);
            break;
        }
    }
    
    @Override
    public void setSubSelectionListener() {
        super.setSubSelectionListener();
        // Scrolls the list back to its top when the tab is reselected.
        mActualListView.setSelection(0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult");
    }
    
    @Override
    public void handleServiceResult(int requestCode, int errCode,
            Object data, Bundle session) {
        switch (requestCode) {
        case REQUSET_GET_FOLLOWINGS:
            if (errCode == 0) {
                ArrayList<VDiskAPI.FollowingEntry> entries = (ArrayList<VDiskAPI.FollowingEntry>) data;
                // On error, the old rows stay and a toast shows the error instead.
                mAdapter.setAll(entries);
            } else {
                VDiskException.toastErrMessage(getActivity(), errCode);
            }
            mPullRefreshListView.onRefreshComplete();
            // The empty view is attached only after the first reply, so it cannot show while the
            // first load is still in progress.
            mPullRefreshListView.setEmptyView(mEmptyView);
            
            break;

        default:
            break;
        }
    }
    
    PopupWindow popupWindow ;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d(TAG, "onHiddenChanged: " + this.getClass().getName());
        // Starts and stops duration tracking under the same key, so each visible stretch is
        // recorded as one paired interval.
        if (!hidden) {
            UserReport.onResume(getActivity(), "hot_share_view_follow_duration");
        } else {
            UserReport.onPause(getActivity(), "hot_share_view_follow_duration");
        }
    }
    
}
