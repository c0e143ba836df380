/*
 * Feeds a sticky-header list of shared entries, turning each entry into a row with a file-type
 * icon, an optional thumbnail, the name, the size, the download count and an optional time. Rows
 * for advertising entries show the ad image and title instead. When options are enabled, each
 * row's arrow button opens one of two lazily built popup menus, one for folders and one for files.
 * The position of the chosen row is kept in mSelectPosition, so the popup's item clicks act on
 * that row. Those clicks are passed to the owning SharePublicListFragment, which then does the
 * download, share or save.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.sina.VDisk.R;
import com.sina.weipan.fragment.SharePublicListFragment;
import com.sina.weipan.util.PopupWindowUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotFileAdapter extends BaseAdapter implements StickyListHeadersAdapter, View.OnClickListener {

    /**
     * Multiplier on the row height for the upward popup offset; with a 100px row the popup is
     * shown at y = -205, above the row.
     */
    private static final double POPUP_UP_INDEX = 2.05;
    private static final String TAG = HotFileAdapter.class.getSimpleName();

    public static final HashMap<String, String> sCopyRefUrlMap = new HashMap<String, String>();
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_CATEGERY = 2;
    /**
     * Holds the caller's list reference, not a copy, so changes the caller makes show up here once
     * notifyDataSetChanged is called.
     */
    protected List<VDiskAPI.ShareEntry> list;
    private int type;

    private ImageFetcher fetcher;
    private boolean hasLogin;// 是否登录
    private boolean needShowTime;// 是否显示时间
    private Context ctx;
    private SharePublicListFragment mContext;
    private boolean needShowOption;
    private PopupWindow mPopupPublicDir;
    private PopupWindow mPopupPublicFile;
    private boolean isPopupUp = false;
    private LayoutInflater inflater;

    /**
     * Plain-context constructor: the fetcher gets no disk cache and no loading image, and mContext
     * stays null. The option menu and onClick read mContext, so rows with options need the
     * fragment constructor.
     */
    public HotFileAdapter(Context ctx, List<VDiskAPI.ShareEntry> list, int type, boolean hasLogin, boolean isShowTime,
            boolean isShowOption) {
        this.list = new ArrayList<VDiskAPI.ShareEntry>();
        this.ctx = ctx;
        inflater = LayoutInflater.from(ctx);
        this.list = list;
        this.type = type;
        fetcher = new ImageFetcher(ctx, 60);
        fetcher.setImageFadeIn(false);
        this.hasLogin = hasLogin;
        this.needShowTime = isShowTime;
        this.needShowOption = isShowOption;
    }
    
    /**
     * Fragment constructor: it takes the context from the fragment's activity, gives the fetcher a
     * thumbnail disk cache and a themed placeholder, and keeps the fragment for the menu actions.
     */
    public HotFileAdapter(SharePublicListFragment ctx, List<VDiskAPI.ShareEntry> list, int type, boolean hasLogin,
            boolean isShowTime, boolean isShowOption) {
        this.list = new ArrayList<VDiskAPI.ShareEntry>();
        this.ctx = ctx.getActivity();
        inflater = LayoutInflater.from(ctx.getActivity());
        this.list = list;
        this.type = type;
        fetcher = new ImageFetcher(ctx.getActivity(), 80);
        fetcher.setImageCache(new ImageCache(ctx.getActivity(), "vdisk_thumnail"));
        fetcher.setLoadingImage(Utils.getResIdFromAttribute(this.ctx, R.attr.picture_icon));
        fetcher.setImageFadeIn(false);
        this.hasLogin = hasLogin;
        this.needShowTime = isShowTime;
        this.needShowOption = isShowOption;
        mContext = ctx;
    }

    /**
     * Defaults to logged in, with no time and no option button.
     */
    public HotFileAdapter(Context ctx, List<VDiskAPI.ShareEntry> list, int type) {
        this(ctx, list, type, true, false, false);
    }

    public int getCount() {
        return list.size();
    }

    public VDiskAPI.ShareEntry getItem(int position) {
        // A position equal to the count gives null instead of an IndexOutOfBoundsException.
        return position == getCount() ? null : list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Divides by 1024 with integer division while the value is above 1024, and stops at the last
     * unit. For example, 1536 gives "1 KB" and 1024 gives "1024 B". A value of 1024^4 stays at
     * "1024 G", because counter is capped at index 3.
     */
    public static String byteSizeFormat(long size) {
        final String unit[] = {
                "B", "KB", "MB", "G"
        };
        int counter = 0;
        long tempSize = size;
        while (tempSize > 1024) {
            tempSize = tempSize / 1024;
            counter++;
            if (counter == unit.length - 1)
                break;
        }

        return String.format("%d %s", tempSize, unit[counter]);
    }

    public int getViewId() {
        // The option layout holds the enterBtn arrow that getView wires up.
        return needShowOption ? R.layout.hot_file_recommend_item_public : R.layout.hot_file_recommend_item;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A position equal to the count binds nothing, and convertView is returned as it was
        // passed in.
        if (position != getCount()) {
            if (convertView == null) {
                convertView = inflater.inflate(getViewId(), parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_hot_file_recommend_item_icon);
                holder.fileName = (TextView) convertView.findViewById(R.id.tv_hot_file_recommend_item_name);
                holder.fileSize = (TextView) convertView.findViewById(R.id.tv_hot_file_recommend_item_size);
                holder.modifiedTime = (TextView) convertView
                        .findViewById(R.id.tv_hot_file_recommend_item_modified_time);
                holder.downloadTimes = (TextView) convertView
                        .findViewById(R.id.tv_hot_file_recommend_item_download_times);
                holder.hotTriangle = (ImageView) convertView.findViewById(R.id.iv_hot_triangle);
                holder.llItem = (ViewGroup) convertView.findViewById(R.id.ll_hot_file_recommend_item);
                holder.ivOnlineIcon = (ImageView) convertView.findViewById(R.id.iv_online_icon);
                holder.adTag = (ImageView)convertView.findViewById(R.id.iv_ad_tag);
                // Only the option layout is looked up for the arrow button; adTag, in contrast,
                // may be missing, and null checks guard it below.
                if (needShowOption) {
                    holder.mPopMenuView = (ImageButton) convertView.findViewById(R.id.enterBtn);
                }

                convertView.setTag(holder);
            }
            VDiskAPI.ShareEntry info = list.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Recycled rows keep the old visibility, so both badges are reset before they are
            // chosen for this entry.
            holder.hotTriangle.setVisibility(View.GONE);
            holder.ivOnlineIcon.setVisibility(View.GONE);
            if (!hasLogin && info.existsPreviewURL()) {
                holder.hotTriangle.setVisibility(View.VISIBLE);
                holder.hotTriangle.setImageResource(R.drawable.icon_preview);
            }
            // The first row of a recommend list gets the hot badge and background. This replaces
            // the preview badge set just above.
            if (position == 0 && type == TYPE_RECOMMEND) {
                holder.hotTriangle.setVisibility(View.VISIBLE);
                holder.hotTriangle.setImageResource(Utils.getResIdFromAttribute(ctx, R.attr.hot_triangle));
                holder.llItem.setBackgroundResource(Utils.getResIdFromAttribute(ctx, R.attr.hot_hot_color));
            } else {
                holder.llItem.setBackgroundResource(Utils.getResIdFromAttribute(ctx, R.attr.list_item_selector));
            }

            if (info.isDir) {
                holder.image.setImageResource(Utils.getResIdFromAttribute(ctx, R.attr.directory_icon));
                holder.fileSize.setVisibility(View.GONE);
                holder.downloadTimes.setVisibility(View.INVISIBLE);
            } else {
                // The type icon is set first. It stays visible if no thumbnail exists, and it is
                // also the fallback passed to loadImage.
                holder.image.setImageResource(getFileIconRes(info.name));
                holder.fileSize.setVisibility(View.VISIBLE);
                holder.downloadTimes.setVisibility(View.VISIBLE);
            }
            if(info.adEntry == null){
                String thumbnailUrl = "";
                if (info.existsVideoThumbnail()) {
                    thumbnailUrl = info.video_thumbnail;
                } else if (!TextUtils.isEmpty(info.thumbnail)) {
                    thumbnailUrl = "copy_ref://" + info.copy_ref;
                    sCopyRefUrlMap.put(thumbnailUrl, info.thumbnail);
                }
                if (!TextUtils.isEmpty(thumbnailUrl)) {
                    fetcher.loadImage(thumbnailUrl, holder.image, getFileIconRes(info.name), true);
                }
                holder.fileName.setText(info.name);
                String showSize;
                try {
                    showSize = byteSizeFormat(info.bytes);
                } catch (NumberFormatException e) {
                    showSize = info.size;
                }
                holder.fileSize.setText(showSize);
                // The download count is formatted into the localized string resource.
                holder.downloadTimes.setText(ctx.getString(R.string.hot_file_download_times, info.count_download));
                if(holder.adTag != null){
                    holder.adTag.setVisibility(View.GONE);
                }
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else{
                // Ad rows load the ad image with the unknown-file icon as the fallback, and hide
                // the size and the count.
                fetcher.loadImage(info.adEntry.img.u, holder.image, Utils.getResIdFromAttribute(ctx, R.attr.unknow_file_icon), true);
                holder.fileName.setText(info.adEntry.title);
                holder.fileSize.setVisibility(View.INVISIBLE);
                holder.downloadTimes.setVisibility(View.INVISIBLE);
                if(holder.adTag != null){
                    holder.adTag.setVisibility(View.VISIBLE);
                }
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            }
            holder.modifiedTime.setVisibility(View.GONE);
            if (needShowTime) {
                holder.modifiedTime.setVisibility(View.VISIBLE);
                holder.modifiedTime.setText(Utils.getBriefFormateTime(info.date));
            }
            if (needShowOption) {
                holder.mPopMenuView.setImageResource(R.drawable.popup_arrow_inactive);
                // The row position is stored as the button's tag, and mOptionListener reads it
                // back to find the entry.
                holder.mPopMenuView.setTag(position);
                holder.mPopMenuView.setOnClickListener(mOptionListener);
            }

        }
        return convertView;
    }

    /**
     * Set by each option click and read by onClick; it stays -1 until a row's arrow button has
     * been pressed.
     */
    private int mSelectPosition = -1;
    View.OnClickListener mOptionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UserReport.onEvent(mContext.getActivity(), "hot_share_sharer_edit");
            // This position must be stored before the popup is shown, because onClick looks up the
            // entry again through it.
            mSelectPosition = (Integer) v.getTag();
            VDiskAPI.ShareEntry entry = list.get(mSelectPosition);
            // Decides whether the popup opens above or below the button. The arrow image and the
            // popup background then follow the same direction.
            isPopupUp = PopupWindowUtils.checkUpOrDown(mContext.getActivity(), v, false, true);
            if (isPopupUp) {
                ((ImageButton) v).setImageResource(R.drawable.popup_arrow_active_up);
            } else {
                ((ImageButton) v).setImageResource(R.drawable.popup_arrow_active_down);
            }
            if (entry.isDir) {
                showShareFriendDirOption(v);
            } else {
                showShareFriendFileOption(v);
            }
        }
    };

    private void showShareFriendDirOption(View mOption) {
        // The third ancestor of the arrow button is taken as the row; its height sizes and
        // positions the popup.
        View listItemView = (View) mOption.getParent().getParent().getParent();// 获取当前文件行  
        // Built once and reused, so the height passed to initPopupWindow is that of the row
        // present at the first click.
        if (mPopupPublicDir == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mLayoutView = mLayoutInflater.inflate(R.layout.share_public_file_item_popup, null, true); // 弹出菜单视图
            mLayoutView.findViewById(R.id.ll_save_to_vdisk).setOnClickListener(this);
            mLayoutView.findViewById(R.id.ll_share).setOnClickListener(this);
            // Folders get no download action, so that item is hidden in this shared popup layout.
            mLayoutView.findViewById(R.id.ll_download).setVisibility(View.GONE);
            mLayoutView.setFocusableInTouchMode(true);
            mPopupPublicDir = PopupWindowUtils.initPopupWindow(ctx, listItemView.getHeight(), mLayoutView, this);
        }
        
        if (isPopupUp) {
            mPopupPublicDir.getContentView().setBackgroundResource(R.drawable.popup_option_bg_up);
            // A negative y offset of height times POPUP_UP_INDEX lifts the popup above the row.
            mPopupPublicDir.showAsDropDown(listItemView, 0, (int) (-listItemView.getHeight() * POPUP_UP_INDEX));
        } else {
            mPopupPublicDir.getContentView().setBackgroundResource(R.drawable.popup_option_bg_down);
            mPopupPublicDir.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(),
                    -12.0F));
        }
    }

    private void showShareFriendFileOption(View mOption) {
        View listItemView = (View) mOption.getParent().getParent().getParent();// 获取当前文件行的根节点

        if (mPopupPublicFile == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mLayoutView = mLayoutInflater.inflate(R.layout.share_public_file_item_popup, null, true); // 弹出菜单视图
            mLayoutView.findViewById(R.id.ll_save_to_vdisk).setOnClickListener(this);
            mLayoutView.findViewById(R.id.ll_download).setOnClickListener(this);
            mLayoutView.findViewById(R.id.ll_share).setOnClickListener(this);
            mLayoutView.setFocusableInTouchMode(true);
            mPopupPublicFile = PopupWindowUtils.initPopupWindow(ctx, listItemView.getHeight(), mLayoutView, this);
        }
        
        if (isPopupUp) {
            mPopupPublicFile.getContentView().setBackgroundResource(R.drawable.popup_option_bg_up);
            mPopupPublicFile.showAsDropDown(listItemView, 0, (int) (-listItemView.getHeight() * POPUP_UP_INDEX));
        } else {
            mPopupPublicFile.getContentView().setBackgroundResource(R.drawable.popup_option_bg_down);
            mPopupPublicFile.showAsDropDown(listItemView, 0, Utils.dip2px(mContext.getActivity(),
                    -12.0F));
        }
    }

    /**
     * Closes whichever of the two popups is currently showing; it is called after every menu
     * action.
     */
    public void dismissPopupWindow() {
        if (mPopupPublicFile != null && mPopupPublicFile.isShowing()) {
            mPopupPublicFile.dismiss();
        }
        if (mPopupPublicDir != null && mPopupPublicDir.isShowing()) {
            mPopupPublicDir.dismiss();
        }
    }
    
    /**
     * getMIMEType returns an array whose element 1 is used as a drawable id. When that element is
     * null, or the name is null, the themed unknown-file icon is used.
     */
    private int getFileIconRes(String fileName) {
        int resId = 0;
        if (null != fileName) {
            Object[] obj = TypeUtils.getMIMEType(this.ctx, fileName);
            resId = null == obj[1] ? Utils.getResIdFromAttribute(this.ctx, R.attr.unknow_file_icon)
                    : (Integer) obj[1];
        } else {
            resId = Utils.getResIdFromAttribute(this.ctx, R.attr.unknow_file_icon);
        }
        return resId;
    }

    /**
     * Caches a row's child views on the row through setTag, so findViewById runs only when a new
     * row is inflated.
     */
    final class ViewHolder {
        public ImageView image;
        public TextView fileName;
        public TextView fileSize;
        public TextView modifiedTime;
        public TextView downloadTimes;
        public ImageView hotTriangle;
        public ViewGroup llItem;
        public ImageView ivOnlineIcon;
        public ImageButton mPopMenuView;
        public ImageView adTag;
    }

    class HeaderViewHolder {
        TextView tvHeaderName;
    }

    /**
     * Inflates or reuses the header row. tvHeaderName is looked up but never given text here.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.hot_file_info_header_item, parent, false);
            holder.tvHeaderName = (TextView) convertView.findViewById(R.id.tv_header_name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row returns the same id, so the whole list sits under a single sticky header.
        return 0;
    }

    @Override
    public void onClick(View v) {
        
        // Handles clicks on items in either popup. It acts on the row recorded by mOptionListener,
        // and that row becomes the fragment's current file before the action runs.
        VDiskAPI.ShareEntry ele = list.get(mSelectPosition);
        mContext.setCurrentFileInfo(ele);
        switch (v.getId()) {
            case R.id.ll_download:
                UserReport.onEvent(mContext.getActivity(), "hot_share_sharer_edit_download");
                mContext.shareFileDownload();
                break;
            case R.id.ll_share:
                UserReport.onEvent(mContext.getActivity(), "hot_share_sharer_edit_share");
                mContext.share2Weibo();
                break;
            case R.id.ll_save_to_vdisk:
                UserReport.onEvent(mContext.getActivity(), "hot_share_sharer_edit_save");
                mContext.shareFileSave();
                break;
            default:
                break;
        }
        dismissPopupWindow();

    }
}
