/*
 * Shows the hot-file categories as an expandable list whose top-level groups come first from the
 * local database and then from the server, and whose children load when a group is opened.
 * loadData draws any cached top-level rows and asks VDiskEngine for fresh ones.
 * handleServiceResult receives both top-level and child replies, tells them apart by request code,
 * redraws the adapter and writes the rows back to VDiskDB. Expanding a group shows its cached
 * children at once and then fetches them, carrying the group position in the session Bundle.
 * Tapping a child or a skip-listed group opens the matching category screen.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.HotFileCategory;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotFileCategoryListFragment extends HotFileBaseFragment implements VDFetchDataEventHandler {
    private static final String TAG = HotFileCategoryListFragment.class.getSimpleName();

    /**
     * Request codes passed to getHotFileCategory and switched on in handleServiceResult; replies
     * to the child code also carry the group position in their session.
     */
    private static final int REQUSET_HOT_FILE_CATEGORY = 0;
    private static final int REQUSET_HOT_FILE_CATEGORY_CHILD = 1;

    private ExpandableListView mListView;

    private ExpandableCategoryHotFileAdapter mAdapter;
    private VDiskDB mVDiskDB;
    private View mEmptyView;

    /**
     * Sorts by displayOrder from high to low, e.g. orders 1, 3, 2 become 3, 2, 1; used for both
     * top-level and child lists.
     */
    private static final Comparator<HotFileCategory> sCateComparator = new Comparator<HotFileCategory>() {
        @Override
        public int compare(HotFileCategory lHot, HotFileCategory rHot) {
            return rHot.displayOrder - lHot.displayOrder;
        }
    };

    private ProgressBar mProgressBar;

    public static HotFileCategoryListFragment newInstance() {
        return new HotFileCategoryListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVDiskDB = VDiskDB.getInstance(getActivity());
        mAdapter = new ExpandableCategoryHotFileAdapter(getActivity());
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.category_hotfile_list, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);


        // The error view is added as an extra child of the inflated root, so the layout's root
        // must be a ViewGroup; it stays hidden until a top-level load fails with nothing on
        // screen.
        mEmptyView = getActivity().getLayoutInflater().inflate(R.layout.vdisk_error_info_view, null);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ViewGroup parent = (ViewGroup) view;
        parent.addView(mEmptyView);

        mEmptyView.setVisibility(View.GONE);
        mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "EmptyView onClick");
                // Tapping the error view hides it and retries the whole top-level load.
                mEmptyView.setVisibility(View.GONE);
                loadData();
            }
        });

        ((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
                .setImageResource(Utils.getResIdFromAttribute(getActivity(),
                        R.attr.super_man_no_network));
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1)).setVisibility(View.GONE);
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
                .setText(R.string.tv_vdisk_error_info_title_no_network);


        mListView = (ExpandableListView) view.findViewById(R.id.gv_category_hotfile_list);

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                HotFileCategory cate = mAdapter.getGroup(groupPosition);
                // Groups whose id is in SKIP_CATE_IDS open their category screen directly instead
                // of loading children; returning false still lets the list apply its default group
                // click handling.
                for (String skipId : HotFileCategory.SKIP_CATE_IDS) {
                    if (cate.id.equals(skipId)) {
                        onCateItemClicked(cate);
                        return false;
                    }
                }
                // Work happens only when the group is about to open; collapsing an open group just
                // falls through to the default handling.
                if (!parent.isGroupExpanded(groupPosition)) {

                    // Cached children are stored under the parent's id as a number, so this
                    // group's id must parse as an int.
                    List<HotFileCategory> cates = mVDiskDB.selectHotFileCateByPid(Integer
                            .parseInt(cate.id));
                    Collections.sort(cates, sCateComparator);
                    // The group itself is put first among its children so the whole category can
                    // be opened from the expanded list.
                    cates.add(0, cate);
                    Logger.d(TAG, "list group has cates in db size: " + cates.size());

                    int i;
                    // Finds the first entry whose id is "23", the id fillCategoryList gives its
                    // fixed first group; if the group itself is "23", the copy just prepended at
                    // index 0 is the one removed.
                    for (i = 0; i < cates.size(); i++) {
                        if (cates.get(i).id.equals("23")) {
                            break;
                        }
                    }

                    if (i < cates.size()) {
                        cates.remove(i);
                    }
                    // Cached children show at once; the server reply for this group replaces them
                    // in handleServiceResult, which finds the group again through the
                    // groupPosition stored in the session.
                    mAdapter.setChildData(groupPosition, cates);
                    Bundle session = new Bundle();
                    session.putInt("groupPosition", groupPosition);
                    VDiskEngine.getInstance(getActivity()).getHotFileCategory(
                            HotFileCategoryListFragment.this, REQUSET_HOT_FILE_CATEGORY_CHILD,
                            cate.id, session);
                    mAdapter.showChildLoading(groupPosition, true);
                }
                return false;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                onCateItemClicked(mAdapter.getChild(groupPosition, childPosition));
                return true;
            }
        });

        mListView.setAdapter(mAdapter);

        return view;
    }

    /**
     * Does nothing for a null category and only toasts when offline. The id picks the screen:
     * "apps" and "like" open their own activities, and any other id opens the category list with
     * the category passed as the "cate" extra. The same id, with "apps" reported as "necessary",
     * becomes the value of the usage event.
     */
    private void onCateItemClicked(HotFileCategory ci) {
        if (ci != null) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                String logValue;
                if (ci.id.equals("apps")) {
                    logValue = "necessary";
                    Intent intent = new Intent(getActivity(),
                            HotFileCategoryAppListActivity.class);
                    startActivity(intent);
                } else if (ci.id.equals("like")) {
                    logValue = "like";
                    Intent intent = new Intent(getActivity(),
                            HotFileCategoryGuessActivity.class);
                    startActivity(intent);
                } else {
                    logValue = ci.id;
                    Intent intent = new Intent(getActivity(),
                            HotFileCategoryListActivity.class);
                    intent.putExtra("cate", ci);
                    startActivity(intent);
                }
                Logger.d(getTag(), "logValue: " + logValue);
                /**
                 * 热门分享，按分组查看热门文件的数量
                 */
                UserReport.onEvent(getActivity(), "hot_share_category_category",
                        logValue);
            } else {
                Utils.showToastString(getActivity(), getActivity()
                        .getString(R.string.no_network_connection_toast),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Builds the group list in a fixed shape around the given categories: the "23" entry first,
     * then the categories sorted by displayOrder, then "36" and "apps". For example, two
     * categories with orders 5 and 9 give 23, the order-9 one, the order-5 one, 36, apps, five
     * groups in all. The passed list is sorted in place, so callers see the sorted order
     * afterwards.
     */
    private void fillCategoryList(List<HotFileCategory> cates) {
        ArrayList<HotFileCategory> categoryList = new ArrayList<HotFileCategory>();
        categoryList.add(new HotFileCategory(getResources().getString(R.string.category_hot_novel),
                "23"));

        Collections.sort(cates, sCateComparator);
        categoryList.addAll(cates);
        categoryList.add(new HotFileCategory(getResources().getString(R.string.category_apps),
                "36"));
        categoryList.add(new HotFileCategory(
                getResources().getString(R.string.category_hot_apps), "apps"));
        Logger.d(TAG, "list.size(): " + categoryList.size());
        mAdapter.setData(categoryList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mProgressBar and the list already exist when loadData
        // touches them.
        loadData();
    }

    /**
     * Cached top-level rows (parent id 0) are drawn immediately when the table has been filled
     * before; otherwise the progress bar shows. In both cases a server request follows, and its
     * reply redraws the list.
     */
    public void loadData() {
        boolean hasCatesInDB = mVDiskDB.isHotFileCateTableInited();
        Logger.d(TAG, "hotFileCateTableInited: " + hasCatesInDB);
        if (!hasCatesInDB) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            List<HotFileCategory> cates = mVDiskDB.selectHotFileCateByPid(0);
            fillCategoryList(cates);
            mProgressBar.setVisibility(View.GONE);
        }

        VDiskEngine.getInstance(getActivity()).getHotFileCategory(this,
                REQUSET_HOT_FILE_CATEGORY, null,
                null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object result, Bundle session) {
        // A reply can arrive after the fragment has left its activity; it is then dropped, since
        // the handlers need a Context for toasts and resources.
        if (getActivity() == null) {
            return;
        }
        switch (requestCode) {
            case REQUSET_HOT_FILE_CATEGORY: {
                if (errCode == 0) {
                    ArrayList<VDiskAPI.ShareCategory> list = (ArrayList<VDiskAPI.ShareCategory>) result;
                    ArrayList<HotFileCategory> cates = new ArrayList<HotFileCategory>();

                    for (VDiskAPI.ShareCategory sCategory : list) {
                        cates.add(HotFileCategory.valueOf(sCategory));
                    }
                    fillCategoryList(cates);

                    // 先清除原有的一级分组，然后进行插入
                    mVDiskDB.clearHotFileCates(0);
                    for (HotFileCategory category : cates) {
                        mVDiskDB.insertHotFileCate(category);
                    }
                } else {
                    // On failure the error view appears only if the adapter has nothing; cached
                    // rows drawn by loadData stay on screen.
                    if (mAdapter.isEmpty()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (getActivity() != null) {
                        VDiskException.toastErrMessage(getActivity(), errCode);
                    }
                }
                // The progress bar is hidden on success and failure alike.
                mProgressBar.setVisibility(View.GONE);
                break;
            }
            case REQUSET_HOT_FILE_CATEGORY_CHILD: {
                int groupPosition = session.getInt("groupPosition");
                // The child spinner turned on in onGroupClick is cleared before the outcome is
                // checked, so it also stops on failure, which leaves the cached children in place.
                mAdapter.showChildLoading(groupPosition, false);
                if (errCode == 0) {
                    ArrayList<VDiskAPI.ShareCategory> list = (ArrayList<VDiskAPI.ShareCategory>) result;
                    ArrayList<HotFileCategory> cates = new ArrayList<HotFileCategory>();
                    for (VDiskAPI.ShareCategory sCate : list) {
                        cates.add(HotFileCategory.valueOf(sCate));

                    }
                    // Same shaping as onGroupClick: sorted children, the group prepended, the
                    // first "23" entry removed.
                    Collections.sort(cates, sCateComparator);
                    cates.add(0, mAdapter.getGroup(groupPosition));
                    int i;
                    for (i = 0; i < cates.size(); i++) {
                        if (cates.get(i).id.equals("23")) {
                            break;
                        }
                    }
                    if (i < cates.size()) {
                        cates.remove(i);
                    }
                    mAdapter.setChildData(groupPosition, cates);

                    // Every shaped entry, the prepended group included, is inserted; unlike the
                    // top-level path, no clear call comes before these inserts.
                    for (HotFileCategory hotFileCate : cates) {
                        mVDiskDB.insertHotFileCate(hotFileCate);
                    }
                } else {
                    if (getActivity() != null) {
                        VDiskException.toastErrMessage(getActivity(), errCode);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void setSubSelectionListener() {
        super.setSubSelectionListener();
        // Scrolls the category list back to its first row.
        mListView.setSelection(0);
    }

}
