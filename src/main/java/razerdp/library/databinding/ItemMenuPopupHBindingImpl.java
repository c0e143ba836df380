/*
 * Keeps one item_menu_popup_h row's icon and title in step with its item and selectTint variables
 * and forwards row clicks to clickEvent with the current item. Setters store the value, set a bit
 * in mDirtyFlags under the lock and request a rebind: 0x1 for item, 0x2 for selectTint and 0x4 for
 * clickEvent, with 0x10 for a full refresh. executeBindings takes and clears those bits and
 * touches only the affected views. The click listener with id 1 is built in the constructor and
 * attached to the root layout on the full refresh that invalidateAll sets.
 */
package razerdp.library.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;

import razerdp.library.BR;
import razerdp.library.click.ClickListener;
import razerdp.popup.MenuPopup;

public class ItemMenuPopupHBindingImpl extends ItemMenuPopupHBinding implements ClickListener.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    private final LinearLayout rootLayout;
    @Nullable
    private final OnViewClickListener clickListener;
    // dirtyFlags
    private long mDirtyFlags = -1;

    public ItemMenuPopupHBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three views are mapped: index 0 the root layout, 1 the icon and 2 the title.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ItemMenuPopupHBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatImageView) bindings[1]
                , (AppCompatTextView) bindings[2]
        );
        // Each view is now held in a field, so its layout tag is cleared; setRootTag then links
        // this binding to the root view.
        this.iconView.setTag(null);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickListener(this, 1);
        // invalidateAll runs last so that clickListener is already set when the full refresh
        // attaches it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 appears in every mask below (0x13, 0x11, 0x10), so a full refresh recomputes
            // colors, icon, title and the click listener together.
            mDirtyFlags = 0x10L;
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
        // Wrong value types throw ClassCastException from the casts, and unknown ids return false.
        if (BR.item == variableId) {
            setItem((MenuPopup.MenuItem2) variable);
        }
        else if (BR.selectTint == variableId) {
            setSelectTint((Integer) variable);
        }
        else if (BR.clickEvent == variableId) {
            setClickEvent((Callback<MenuPopup.MenuItem2>) variable);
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
    public void setSelected(@Nullable Boolean Selected) {
    }

    @Override
    public void setClickEvent(@Nullable Callback<MenuPopup.MenuItem2> ClickEvent) {
        this.clickEvent = ClickEvent;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickEvent);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields, so nothing is reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int valueIconTextTintValueSelectedValueSelectTintAndroidRColorWhite = 0;
        boolean itemEnabled = false;
        int itemTintSelectTint = 0;
        java.lang.Integer itemTint = null;
        int itemLabelRes = 0;
        MenuPopup.MenuItem2 valueItem = this.item;
        java.lang.Integer valueSelectTint = this.selectTint;

        // Runs when item, selectTint or a full refresh is pending; enabled is read on every pass,
        // and a null item counts as not enabled. Example: an enabled item gives icon tint and text
        // color android.R.color.white, while a disabled item with selectTint 5 gives 5, and with
        // selectTint null gives 0.
        if ((dirtyFlags & 0x13L) != 0) {


            // Tint and label are read only when the item changed or on a full refresh, because a
            // selectTint change does not affect them.
            if ((dirtyFlags & 0x11L) != 0) {

                    if (valueItem != null) {
                        // read item.getTint()
                        itemTint = valueItem.getTint();
                        // read item.getLabelRes()
                        itemLabelRes = valueItem.getLabelRes();
                    }
                    // read androidx.databinding.ViewDataBinding.safeUnbox(item.getTint())
                    itemTintSelectTint = ViewDataBinding.safeUnbox(itemTint);
            }
                if (valueItem != null) {
                    // read item.getEnabled()
                    itemEnabled = valueItem.getEnabled();
                }
            if ((dirtyFlags & 0x13L) != 0) {
                if(itemEnabled) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }


                // read item.getEnabled() ? @android:color/white : selectTint
                valueIconTextTintValueSelectedValueSelectTintAndroidRColorWhite = itemEnabled ? android.R.color.white : ViewDataBinding.safeUnbox(valueSelectTint);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            ViewBindingAdapter.setImageTint(this.iconView, valueIconTextTintValueSelectedValueSelectTintAndroidRColorWhite);
            ViewBindingAdapter.setTextColor(this.titleText, valueIconTextTintValueSelectedValueSelectTintAndroidRColorWhite);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // The item's tint value is passed to setImageRes as the icon; a null item passes 0 for
            // both the icon and the title label.
            ViewBindingAdapter.setImageRes(this.iconView, itemTintSelectTint);
            this.titleText.setText(itemLabelRes);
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
        Callback<MenuPopup.MenuItem2> clickEvent = this.clickEvent;
        // item
        MenuPopup.MenuItem2 item = this.item;


        clickEventJavaLangObjectNull = (clickEvent) != (null);
        // Only clickEvent is checked; the current item is passed as is, so the callback receives
        // null when no item is set.
        if (clickEventJavaLangObjectNull) {

            clickEvent.accept(item);
        }
    }
}
