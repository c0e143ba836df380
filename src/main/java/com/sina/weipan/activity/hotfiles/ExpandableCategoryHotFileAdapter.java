/*
 * Backs an expandable list of hot-file categories in which each top-level category is a group and
 * its childCates list supplies that group's children. mShowChildLoadings runs parallel to mItems,
 * one flag per group. When a group's flag is set, that group reports one extra child, which
 * getChild returns as null and getChildView draws as a progress spinner. setData must fill the
 * lists before showChildLoading or setChildData is called for a position, because both index into
 * them. Group icons are found by building an attribute name from the category id and resolving it
 * by reflection on R.attr.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.HotFileCategory;
import com.sina.weipan.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class ExpandableCategoryHotFileAdapter extends BaseExpandableListAdapter {

    private final static String TAG = ExpandableCategoryHotFileAdapter.class
            .getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * setData refills this list instead of keeping the caller's list, but the HotFileCategory
     * objects are shared, and setChildData edits their childCates in place.
     */
    private ArrayList<HotFileCategory> mItems = new ArrayList<HotFileCategory>();
    /**
     * Holds one flag for each entry in mItems at the same index.
     */
    private ArrayList<Boolean> mShowChildLoadings = new ArrayList<Boolean>();

    public ExpandableCategoryHotFileAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Throws IndexOutOfBoundsException unless groupPosition is below the group count set by
     * setData.
     */
    public void showChildLoading(int groupPosition, boolean show) {
        mShowChildLoadings.set(groupPosition, show);
        notifyDataSetChanged();
    }

    public void setData(ArrayList<HotFileCategory> data) {
        mItems.clear();
        mItems.addAll(data);
        // The flags are rebuilt with one false per group, so both lists keep the same length.
        mShowChildLoadings.clear();

        for (int i = 0; i < mItems.size(); i++) {
            mShowChildLoadings.add(false);
        }
        notifyDataSetChanged();
    }

    public void setChildData(int groupPosition, List<HotFileCategory> data) {
        // Replaces the contents of the category's own childCates list, which must not be null.
        List<HotFileCategory> childCates = mItems.get(groupPosition).childCates;
        childCates.clear();
        childCates.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int size = getGroup(groupPosition).childCates.size();
        // Example: a group with 3 children and its loading flag on reports 4 children; positions 0
        // to 2 map to childCates and position 3 is the spinner row.
        if (mShowChildLoadings.get(groupPosition)) {
            size++;
        }
        return size;
    }

    @Override
    public HotFileCategory getGroup(int groupPosition) {
        return mItems.get(groupPosition);
    }

    @Override
    public HotFileCategory getChild(int groupPosition, int childPosition) {
        // Positions at or past the real children return null, which marks the loading row.
        return childPosition < getGroup(groupPosition).childCates.size() ? getGroup(
                groupPosition).childCates.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds is false, so the list cannot track rows by id across data
        // changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // A holder is created only when a row is inflated; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.category_hotfile_list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.iv_category_hotfile_list_item_icon);
            holder.category = (TextView) convertView
                    .findViewById(R.id.tv_category_hotfile_list_item_name);
            convertView.setTag(holder);
        }

        HotFileCategory category = mItems.get(groupPosition);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Category id "23" gets a fixed label in place of its name.
        holder.category.setText("23".equals(category.id) ? "热门阅读"
                : category.name);
        // Example: id "5" gives icon_category_id_5, which getImageAttr maps to the R.attr field of
        // that name. If no such field exists, it falls back to icon_category_id_36.
        // Utils.getResIdFromAttribute then turns the attribute into the image's resource id.
        String drawableResourceName = "icon_category_id_" + category.id;
        holder.image.setImageResource(Utils.getResIdFromAttribute(mContext, getImageAttr(drawableResourceName)));

        // The indicator is not kept in the holder, so it is looked up on every bind.
        ImageView indicator = (ImageView) convertView
                .findViewById(R.id.iv_category_hotfile_list_item_indicator);

        if (isExpanded) {
            indicator.setImageResource(Utils.getResIdFromAttribute(mContext, R.attr.icon_hotfile_category_expanded));
        } else {
            indicator.setImageResource(Utils.getResIdFromAttribute(mContext, R.attr.icon_hotfile_category_expand));
        }

        // Ids in SKIP_CATE_IDS get no indicator; the image set just above is cleared.
        for (String cateId : HotFileCategory.SKIP_CATE_IDS) {
            if (cateId.equals(category.id)) {
                indicator.setImageBitmap(null);
                break;
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows use no holder, so both views are looked up on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.category_hotfile_list_child_item, parent, false);
        }

        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        ProgressBar pbLoading = (ProgressBar) convertView
                .findViewById(R.id.pb_loading);

        HotFileCategory childCate = getChild(groupPosition, childPosition);
        // A null child is the extra loading row added by getChildrenCount. Both branches set both
        // visibilities because a recycled row may have been the other kind.
        if (childCate == null) {
            pbLoading.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        } else {
            String name;
            // A child whose id equals its group's id stands for the whole group and gets a fixed
            // label instead of its name.
            if (TextUtils.equals(childCate.id, getGroup(groupPosition).id)) {
                name = "全部";
            } else {
                name = childCate.name;
            }

            title.setText(name);
            pbLoading.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Maps a field name to an R.drawable resource id by reflection; a null, blank or unknown name,
     * or any of the caught reflection errors, leaves icon_category_other.
     */
    public static int getImage(String pic) {
        int i = R.drawable.icon_category_other;
        if (pic == null || pic.trim().equals("")) {
            i = R.drawable.icon_category_other;
        } else {
            Class<R.drawable> draw = R.drawable.class;
            try {
                Field field = draw.getDeclaredField(pic);
                // getInt on a static field ignores its argument, so passing pic has no effect on
                // the value read.
                i = field.getInt(pic);
            } catch (SecurityException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }
        }
        return i;
    }

    /**
     * Does the same lookup on R.attr with icon_category_id_36 as the default; every exception is
     * swallowed, so any failed lookup returns that default.
     */
    public static int getImageAttr(String pic) {
        int i = R.attr.icon_category_id_36;
        if (pic == null || pic.trim().equals("")) {
            i = R.attr.icon_category_id_36;
        } else {
            Class<R.attr> draw = R.attr.class;

            try {
                Field field = draw.getDeclaredField(pic);
                i = field.getInt(pic);
            } catch (Exception e) {
            }
        }
        return i;
    }

    /**
     * Caches a group row's icon and name views in the row's tag.
     */
    private final static class ViewHolder {
        public ImageView image;
        public TextView category;
    }
}
