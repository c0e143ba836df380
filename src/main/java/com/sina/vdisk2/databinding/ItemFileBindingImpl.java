/*
 * Keeps one file-list row in step with its bound values: each setter stores its value, sets its
 * own dirty bit, announces the change under its variable id and asks for a rebind. executeBindings
 * later copies and clears the dirty bits and updates only the view groups whose masks match. The
 * view model's emptyLive LiveData is observed in local slot 0, so a new value in it marks bit 0x1
 * and triggers the same pass. Taps reach onClick with a fixed index, and onClick calls the
 * listener and item held at that moment, so a listener change needs no view update.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;

/**
 * Binds one file row. Click sources 1–5 come back through onClick.
 * executeBindings refreshes only the view groups whose dirty bits are set.
 */
public class ItemFileBindingImpl extends ItemFileBinding implements IndexedClickListener.IndexedClickCallback {

    /**
     * No included layouts, so mapBindings has no nested bindings to build.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes =
            null;
    /**
     * Views that have an id but no binding tag are placed by id at the slot given here.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The two swipe buttons go to slots 9 and 10 of the array filled by mapBindings, where the
        // private constructor reads them back.
        sViewsWithIds.put(R.id.btnItemFileSwipeMore, 9);
        sViewsWithIds.put(R.id.btnItemFileSwipeDel, 10);
    }
    // listeners
    @Nullable
    private final OnViewClickListener mClickListener5;
    /**
     * Each listener is made once in the constructor and attached only when every group is
     * refreshed (bit 0x100), because the objects never change afterwards.
     */
    @Nullable
    private final OnViewClickListener mClickListener3;
    @Nullable
    private final OnViewClickListener mClickListener1;
    @Nullable
    private final OnViewClickListener mClickListener4;
    @Nullable
    private final OnViewClickListener mClickListener2;

    /**
     * The layout has 11 mapped views, slots 0 to 10, and the filled array is handed to the private
     * constructor.
     */
    public ItemFileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ItemFileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observable slot that emptyLive uses through
        // updateLiveDataRegistration(0, ...). Slot 0 is the root SwipeMenuLayout, slots 1 to 8 are
        // tagged views and slots 9 and 10 are the swipe buttons.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[9]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (com.mcxtzhang.swipemenulib.SwipeMenuLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // The tags that let mapBindings find these views are cleared once the views are held in
        // fields.
        this.checkBox.setTag(null);
        this.container.setTag(null);
        this.thumbnail.setTag(null);
        this.moreIcon.setTag(null);
        this.selectIcon.setTag(null);
        this.swipeMenu.setTag(null);
        this.nameText.setTag(null);
        this.sizeText.setTag(null);
        this.timeText.setTag(null);
        // Links the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // listeners
        mClickListener5 = new IndexedClickListener(this, 5);
        mClickListener3 = new IndexedClickListener(this, 3);
        mClickListener1 = new IndexedClickListener(this, 1);
        mClickListener4 = new IndexedClickListener(this, 4);
        mClickListener2 = new IndexedClickListener(this, 2);
        // The first pass runs with only bit 0x100 set, and that bit alone refreshes every view
        // group.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (42 == variableId) {
            setSelected((Boolean) variable);
        }
        else if (30 == variableId) {
            setMoreListener((Callback<com.sina.vdisk2.ui.file.FileModel>) variable);
        }
        else if (19 == variableId) {
            setShareListener((Callback<com.sina.vdisk2.ui.file.FileModel>) variable);
        }
        else if (7 == variableId) {
            setItemClickListener((Callback<com.sina.vdisk2.ui.file.FileModel>) variable);
        }
        else if (23 == variableId) {
            setViewModel((com.sina.vdisk2.ui.file.FileViewModel) variable);
        }
        else if (34 == variableId) {
            setDeleteListener((Callback<com.sina.vdisk2.ui.file.FileModel>) variable);
        }
        else if (22 == variableId) {
            setItem((com.sina.vdisk2.ui.file.FileModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelected(@Nullable Boolean Selected) {
        this.selected = Selected;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    @Override
    public void setMoreListener(@Nullable Callback<com.sina.vdisk2.ui.file.FileModel> MoreListener) {
        this.moreListener = MoreListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }
    @Override
    public void setShareListener(@Nullable Callback<com.sina.vdisk2.ui.file.FileModel> ShareListener) {
        this.shareListener = ShareListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setItemClickListener(@Nullable Callback<com.sina.vdisk2.ui.file.FileModel> ItemClickListener) {
        this.itemClickListener = ItemClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.sina.vdisk2.ui.file.FileViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setDeleteListener(@Nullable Callback<com.sina.vdisk2.ui.file.FileModel> DeleteListener) {
        this.deleteListener = DeleteListener;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    @Override
    public void setItem(@Nullable com.sina.vdisk2.ui.file.FileModel Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * For field id 0, bit 0x1 is set and true is returned, which makes the base class request a
     * rebind. Other field ids return false and leave the flags as they are.
     */
    private boolean onLiveDataChanged(androidx.lifecycle.MutableLiveData<Boolean> ViewModelGetEmptyLive, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each bound field is read once into a local, so the whole pass works from one consistent
        // snapshot.
        java.lang.Boolean selected = this.selected;
        com.sina.vdisk2.ui.file.FileViewModel viewModel = this.viewModel;
        com.sina.vdisk2.ui.file.FileModel item = this.item;

        boolean selectedDataBindingRootInflatedSelectedBoolean = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelEmptyLive = null;
        boolean emptyLiveArgSafeUnboxValue1 = false;
        java.lang.String itemMetaModifiedTime = null;
        boolean itemChecked = false;
        java.lang.String itemSizeTips = null;
        java.lang.Object itemThumbnail = null;
        com.sina.vdisk2.db.entity.FileMeta itemMeta = null;
        boolean itemLocalFileExist = false;
        int itemStatusIconRes = 0;
        boolean itemMetaIsFolder = false;
        boolean itemMetaIsFolderNot = false;
        java.lang.String itemMetaFilename = null;
        java.lang.Boolean emptyLiveValueAsBoolean = null;

        if ((dirtyFlags & 0x102L) != 0) {
            if ((dirtyFlags & 0x102L) != 0) {
                // safeUnbox turns a null Boolean into false, so swiping is disabled until selected
                // is set to true.
                selectedDataBindingRootInflatedSelectedBoolean = androidx.databinding.ViewDataBinding.safeUnbox(selected);
            }
        }
        // This runs when the view model changes, when emptyLive emits (bit 0x1) or on a full
        // refresh. A null view model gives a null LiveData, a null value and finally false.
        if ((dirtyFlags & 0x121L) != 0) {

                if (viewModel != null) {
                    // read viewModel.emptyLive
                    viewModelEmptyLive = viewModel.getEmptyLive();
                }
                // Moves the slot-0 observation to the current LiveData. With null, the slot
                // observes nothing, so a later view model must be set to resume updates.
                updateLiveDataRegistration(0, viewModelEmptyLive);

                if (viewModelEmptyLive != null) {
                    // read viewModel.emptyLive.value
                    emptyLiveValueAsBoolean = viewModelEmptyLive.getValue();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.emptyLive.value)
                emptyLiveArgSafeUnboxValue1 = androidx.databinding.ViewDataBinding.safeUnbox(emptyLiveValueAsBoolean);
        }
        // With a null item, every value keeps its default: checked false, thumbnail null, texts
        // null, status icon 0 and isFolder false. The same holds for the meta fields when item is
        // non-null but getMeta returns null.
        if ((dirtyFlags & 0x180L) != 0) {

                if (item != null) {
                    // read item.checked
                    itemChecked = item.isChecked();
                    // read item.thumbnail
                    itemThumbnail = item.getThumbnail();
                    // read item.localFileExist
                    itemLocalFileExist = item.isLocalFileExist();
                    // read item.statusIconRes
                    itemStatusIconRes = item.getStatusIconRes();
                    // read item.sizeTips
                    itemSizeTips = item.getSizeTips();
                    // read item.meta
                    itemMeta = item.getMeta();
                }

                if (itemMeta != null) {
                    // read item.meta.filename
                    itemMetaFilename = itemMeta.getFilename();
                    // read item.meta.modifiedTime
                    itemMetaModifiedTime = itemMeta.getModifiedTime();
                    // read item.meta.isFolder
                    itemMetaIsFolder = itemMeta.isFolder();
                }
            // read !item.meta.isFolder
            itemMetaIsFolderNot = !itemMetaIsFolder;
        }
        // The container carries two sources: a tap is index 1 and a long press is index 2. The
        // checkbox is 3, btnItemFileSwipeMore is 4 and btnItemFileSwipeDel is 5.
        if ((dirtyFlags & 0x100L) != 0) {
            ViewBindingAdapter.setOnClick(this.btnItemFileSwipeDel, mClickListener5, null);
            ViewBindingAdapter.setOnClick(this.btnItemFileSwipeMore, mClickListener4, null);
            ViewBindingAdapter.setOnClick(this.checkBox, mClickListener3, null);
            ViewBindingAdapter.setOnLongClick(this.container, mClickListener2);
            ViewBindingAdapter.setOnClick(this.container, mClickListener1, null);
        }
        if ((dirtyFlags & 0x102L) != 0) {
            // The swipe menu can be opened only while selected unboxes to true.
            this.swipeMenu.setSwipeEnable(selectedDataBindingRootInflatedSelectedBoolean);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            // Every view fed by item or meta is rewritten together, even if only one property
            // changed.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, itemChecked);
            com.sina.vdisk2.utils.binding.ImageBindingAdapter.loadImage(this.thumbnail, itemThumbnail);
            ViewBindingAdapter.setVisibleOrGone(this.moreIcon, itemLocalFileExist);
            ViewBindingAdapter.setImageRes(this.selectIcon, itemStatusIconRes);
            ViewBindingAdapter.setVisibleOrGone(this.selectIcon, itemMetaIsFolderNot);
            // nameText receives the meta's modifiedTime and timeText receives its filename.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, itemMetaModifiedTime);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, itemSizeTips);
            ViewBindingAdapter.setVisibleOrGone(this.sizeText, itemMetaIsFolderNot);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, itemMetaFilename);
        }
        if ((dirtyFlags & 0x121L) != 0) {
                // The checkbox is shown or gone by the unboxed emptyLive value, so a null value
                // hides it.
                ViewBindingAdapter.setVisibleOrGone(this.checkBox, emptyLiveArgSafeUnboxValue1);
        }
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId)
        {
            // Source 1, a tap on the container, goes to itemClickListener.
            case 1:
            {
                // item
                com.sina.vdisk2.ui.file.FileModel item = this.item;
                // itemClickListener
                Callback<com.sina.vdisk2.ui.file.FileModel> itemClickListener = this.itemClickListener;
                // itemClickListener != null
                boolean itemClickListenerJavaLangObjectNull = false;

                itemClickListenerJavaLangObjectNull = (itemClickListener) != (null);
                if (itemClickListenerJavaLangObjectNull) {

                    itemClickListener.accept(item);
                }
                break;
            }
            // Source 5, btnItemFileSwipeDel, goes to shareListener.
            case 5:
            {
                // item
                com.sina.vdisk2.ui.file.FileModel item = this.item;
                // shareListener
                Callback<com.sina.vdisk2.ui.file.FileModel> shareListener = this.shareListener;
                // shareListener != null
                boolean shareListenerJavaLangObjectNull = false;

                shareListenerJavaLangObjectNull = (shareListener) != (null);
                if (shareListenerJavaLangObjectNull) {

                    shareListener.accept(item);
                }
                break;
            }
            // Source 3, the checkbox, goes to the same itemClickListener as a container tap.
            case 3:
            {
                // item
                com.sina.vdisk2.ui.file.FileModel item = this.item;
                // itemClickListener
                Callback<com.sina.vdisk2.ui.file.FileModel> itemClickListener = this.itemClickListener;
                // itemClickListener != null
                boolean itemClickListenerJavaLangObjectNull = false;

                itemClickListenerJavaLangObjectNull = (itemClickListener) != (null);
                if (itemClickListenerJavaLangObjectNull) {

                    itemClickListener.accept(item);
                }
                break;
            }
            // Source 4, btnItemFileSwipeMore, goes to deleteListener.
            case 4:
            {
                // item
                com.sina.vdisk2.ui.file.FileModel item = this.item;
                // deleteListener
                Callback<com.sina.vdisk2.ui.file.FileModel> deleteListener = this.deleteListener;
                // deleteListener != null
                boolean deleteListenerJavaLangObjectNull = false;

                deleteListenerJavaLangObjectNull = (deleteListener) != (null);
                if (deleteListenerJavaLangObjectNull) {

                    deleteListener.accept(item);
                }
                break;
            }
            // Source 2, a long press on the container, goes to moreListener.
            case 2:
            {
                // item
                com.sina.vdisk2.ui.file.FileModel item = this.item;
                // moreListener
                Callback<com.sina.vdisk2.ui.file.FileModel> moreListener = this.moreListener;
                // moreListener != null
                boolean moreListenerJavaLangObjectNull = false;

                moreListenerJavaLangObjectNull = (moreListener) != (null);
                if (moreListenerJavaLangObjectNull) {

                    moreListener.accept(item);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.emptyLive
        flag 1 (0x2L): selected
        flag 2 (0x4L): moreListener
        flag 3 (0x8L): shareListener
        flag 4 (0x10L): itemClickListener
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): deleteListener
        flag 7 (0x80L): item
        flag 8 (0x100L): null
    flag mapping end*/
}
