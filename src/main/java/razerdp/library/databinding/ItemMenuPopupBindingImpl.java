/*
 * Keeps the views of one item_menu_popup row in step with its item, selected and selectTint
 * variables and routes row clicks to clickEvent. Each setter stores its value, sets one bit in
 * mDirtyFlags under the object lock and requests a rebind. executeBindings later takes and clears
 * those bits in one step and updates only the views whose inputs changed. Bit 0x1 is item, 0x2
 * selectTint, 0x4 clickEvent, 0x8 selected, and 0x10 marks the full refresh set by invalidateAll.
 */
package razerdp.library.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;

import razerdp.library.BR;
import razerdp.library.click.ClickListener;
import razerdp.popup.MenuPopup;

public class ItemMenuPopupBindingImpl extends ItemMenuPopupBinding implements ClickListener.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    private final RelativeLayout rootLayout;
    @Nullable
    private final OnViewClickListener clickListener;
    // dirtyFlags
    private long mDirtyFlags = -1;

    public ItemMenuPopupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects 4 views for this layout into an array: index 0 the root layout, 1
        // the title, 2 the badge and 3 the count, in the order the private constructor reads them.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemMenuPopupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[3]
                , (AppCompatImageView) bindings[2]
                , (AppCompatTextView) bindings[1]
        );
        // The views are now held in fields, so their layout tags are cleared; setRootTag then
        // links this binding to the root view.
        this.countText.setTag(null);
        this.countBadge.setTag(null);
        this.rootLayout = (RelativeLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickListener(this, 1);
        // invalidateAll must come after clickListener is assigned, because the full refresh it
        // schedules is what attaches that listener to the root layout.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 is included in every mask executeBindings tests (0x1a, 0x11, 0x10), so one
            // pending full refresh recomputes every view and reattaches the click listener.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings clears the flags, and again
            // after any setter call.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Each branch casts variable to the target type, so a value of the wrong type throws
        // ClassCastException; an unknown id returns false so the caller can tell the variable was
        // not taken.
        if (BR.item == variableId) {
            setItem((MenuPopup.MenuItem2) variable);
        }
        else if (BR.selectTint == variableId) {
            setSelectTint((Integer) variable);
        }
        else if (BR.clickEvent == variableId) {
            setClickEvent((Callback<Integer>) variable);
        }
        else if (BR.selected == variableId) {
            setSelected((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable MenuPopup.MenuItem2 Item) {
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged informs this binding's property listeners; requestRebind then
        // schedules executeBindings rather than updating views at once.
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public void setSelectTint(@Nullable Integer SelectTint) {
        this.selectTint = SelectTint;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.selectTint);
        super.requestRebind();
    }

    @Override
    public void setClickEvent(@Nullable Callback<Integer> ClickEvent) {
        this.clickEvent = ClickEvent;
        synchronized(this) {
            // No mask in executeBindings tests 0x4, so no view is rebound; onViewClick reads the
            // current field on every click.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickEvent);
        super.requestRebind();
    }

    @Override
    public void setSelected(@Nullable Boolean Selected) {
        this.selected = Selected;
        synchronized(this) {
            // 0x8 falls under mask 0x1a, so a selection change recolors the badge and title but
            // leaves the count and title text alone.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.selected);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields, so there is never a field change to
        // report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock means a setter racing with this method either
            // lands in this pass or leaves its bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean valueVisible = false;
        int valueCountIconRes = 0;
        int valueTitleTextStringId = 0;
        java.lang.String countTextTextItemId = null;
        java.lang.Integer itemTint = null;
        long itemId = 0;
        java.lang.String countTextTextItemIdStringItemId = null;
        int valueSelectedValueSelectTintAndroidRColorWhite = 0;
        java.lang.Integer valueSelectedValueSelectTint = null;
        boolean valueItemIdGt99 = false;
        MenuPopup.MenuItem2 valueItem = this.item;
        java.lang.Integer valueSelectTint = this.selectTint;
        java.lang.Boolean valueSelected = this.selected;
        boolean androidXDatabindingViewDataBindingSafeUnboxValueSelected = false;

        // Runs when selectTint, selected or a full refresh is pending; safeUnbox turns a null
        // selected into false. Example: selected true with selectTint 5 gives text color 5 and
        // badge tint 5, while selected null gives text color android.R.color.white and badge tint
        // null.
        if ((dirtyFlags & 0x1aL) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(selected)
                androidXDatabindingViewDataBindingSafeUnboxValueSelected = ViewDataBinding.safeUnbox(valueSelected);
            if ((dirtyFlags & 0x1aL) != 0) {
                if (androidXDatabindingViewDataBindingSafeUnboxValueSelected) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
            }

                // read selected ? selectTint : @android:color/white
                valueSelectedValueSelectTintAndroidRColorWhite = androidXDatabindingViewDataBindingSafeUnboxValueSelected ? ViewDataBinding.safeUnbox(valueSelectTint) : android.R.color.white;
                // read selected ? selectTint : null
                valueSelectedValueSelectTint = androidXDatabindingViewDataBindingSafeUnboxValueSelected ? valueSelectTint : null;
        }
        // Runs when item changed or a full refresh is pending. A null item leaves id 0, label 0
        // and tint null, which safeUnbox turns into 0. Example: id 150 gives "99+" with the count
        // shown, id 7 gives "7", and id 0 gives "0" with the count hidden.
        if ((dirtyFlags & 0x11L) != 0) {

                if (valueItem != null) {
                    // read item.getTint()
                    itemTint = valueItem.getTint();
                    // read item.getLabelRes()
                    valueTitleTextStringId = valueItem.getLabelRes();
                    // read item.getId()
                    itemId = valueItem.getId();
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(item.getTint())
                valueCountIconRes = ViewDataBinding.safeUnbox(itemTint);
                // read item.getId() > 99
                valueItemIdGt99 = (itemId) > (99L);
            if((dirtyFlags & 0x11L) != 0) {
                if(valueItemIdGt99) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

                // read (item.getId()) > (0)
                valueVisible = (itemId) > (0L);
                // read java.lang.String.valueOf(item.getId())
                countTextTextItemIdStringItemId = java.lang.String.valueOf(itemId);
                // read (item.getId() > 99) ? "99+" : (java.lang.String.valueOf(item.getId()))
                countTextTextItemId = (valueItemIdGt99) ? "99+" : (countTextTextItemIdStringItemId);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // The item's tint value is what setImageRes receives for the badge, and the label
            // resource goes straight to the title.
            ViewBindingAdapter.setVisibleOrGone(this.countText, valueVisible);
            TextViewBindingAdapter.setText(this.countText, countTextTextItemId);
            ViewBindingAdapter.setImageRes(this.countBadge, valueCountIconRes);
            this.titleText.setText(valueTitleTextStringId);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            ViewBindingAdapter.setImageTint(this.countBadge, valueSelectedValueSelectTint);
            ViewBindingAdapter.setTextColor(this.titleText, valueSelectedValueSelectTintAndroidRColorWhite);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Done only on a full refresh, since the listener object stays the same after
            // construction.
            ViewBindingAdapter.setOnClick(this.rootLayout, (OnViewClickListener)clickListener, null);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onViewClick(int sourceId , android.view.View callbackArg_0) {
        // clickEvent != null
        boolean clickEventJavaLangObjectNull = false;
        // clickEvent
        Callback<java.lang.Integer> clickEvent = this.clickEvent;
        // item != null
        boolean itemJavaLangObjectNull = false;
        // item
        MenuPopup.MenuItem2 item = this.item;


        clickEventJavaLangObjectNull = (clickEvent) != (null);
        itemJavaLangObjectNull = (item) != (null);
        // The click is dropped unless both clickEvent and item are set; the callback receives the
        // item's label resource rather than the item, and sourceId is not consulted.
        if (clickEventJavaLangObjectNull && itemJavaLangObjectNull) {

            clickEvent.accept(item.getLabelRes());
        }
    }
}
