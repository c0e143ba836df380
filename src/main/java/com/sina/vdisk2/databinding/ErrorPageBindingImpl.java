/*
 * Shows or hides the error page and maps taps on its three views to the back and refresh
 * callbacks. Setters mark a dirty bit and request a rebind. executeBindings clears the bits under
 * a lock, applies visibility, and attaches three IndexedClickListener instances on a full refresh
 * only. Callbacks are read when a tap arrives, so the callback setters need no view update.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;

public class ErrorPageBindingImpl extends ErrorPageBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    static {
        includes = null;
        // Both are null because the page has no included layouts and its three bound views fill
        // slots 0 to 2 directly.
        viewsWithIds = null;
    }

    @NonNull
    private final RelativeLayout root;
    @NonNull
    private final AppCompatTextView tvTitle;
    @NonNull
    private final AppCompatTextView tvMessage;

    /**
     * Indices 1, 2 and 3 stand for the root, the title and the message, matching the cases in
     * onClick.
     */
    @Nullable
    private final OnViewClickListener clickListenerFirst;
    @Nullable
    private final OnViewClickListener clickListenerSecond;
    @Nullable
    private final OnViewClickListener clickListenerThird;
    /**
     * Bits: 0x1 back callback, 0x2 refresh callback, 0x4 visible, 0x8 full refresh.
     */
    private long mDirtyFlags = -1L;

    public ErrorPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private ErrorPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.tvTitle = (AppCompatTextView) bindings[1];
        this.tvTitle.setTag(null);
        this.tvMessage = (AppCompatTextView) bindings[2];
        this.tvMessage.setTag(null);
        setRootTag(root);
        clickListenerFirst = new IndexedClickListener(this, 1);
        clickListenerSecond = new IndexedClickListener(this, 2);
        clickListenerThird = new IndexedClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void setOnRefreshClick(@Nullable Callback<Object> OnRefreshClick) {
        this.mOnRefreshClick = OnRefreshClick;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // 12 is the id that setVariable maps to this setter, the same id the web view binding uses
        // for its first handler.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setOnBackClick(@Nullable Callback<Object> OnBackClick) {
        this.mOnBackClick = OnBackClick;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (14 == variableId) {
            setOnBackClick((Callback<Object>) variable);
        } else if (12 == variableId) {
            setOnRefreshClick((Callback<Object>) variable);
        } else if (39 == variableId) {
            setVisible((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVisible(@Nullable Boolean Visible) {
        this.mVisible = Visible;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean visibleGetValue = false;
        Boolean visible = mVisible;

        // 0xc means visible changed or a full refresh is due. Bits 0x1 and 0x2 alone change
        // nothing here, because onClick reads the callbacks directly.
        if ((dirtyFlags & 0xcL) != 0) {

            // safeUnbox turns null into false, so an unset or null visible flag is applied as
            // false.
            visibleGetValue = ViewDataBinding.safeUnbox(visible);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            ViewBindingAdapter.setVisibleOrGone(this.root, visibleGetValue);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The listeners are fixed, so they are attached only on a full refresh.
            ViewBindingAdapter.setOnClick(this.root, this.clickListenerFirst, null);
            ViewBindingAdapter.setOnClick(this.tvTitle, this.clickListenerSecond, null);
            ViewBindingAdapter.setOnClick(this.tvMessage, this.clickListenerThird, null);
        }
    }

    @Override
    public final void onClick(int index, View view) {

        // A root tap calls refresh with false, a title tap calls back with true, and a message tap
        // calls refresh with true. Each case reads the current callback and skips the call when it
        // is null.
        switch (index) {
            case 1: {
                boolean onRefreshClickJavaLangObjectNull = false;
                Callback<Object> onRefreshClick = mOnRefreshClick;
                onRefreshClickJavaLangObjectNull = (onRefreshClick) != (null);

                if (onRefreshClickJavaLangObjectNull) {

                    onRefreshClick.accept(false);
                }
                break;
            }
            case 2: {
                boolean onBackClickJavaLangObjectNull = false;
                Callback<Object> onBackClick = mOnBackClick;
                onBackClickJavaLangObjectNull = (onBackClick) != (null);

                if (onBackClickJavaLangObjectNull) {

                    onBackClick.accept(true);
                }
                break;
            }
            case 3: {
                boolean onRefreshClickJavaLangObjectNull = false;
                Callback<Object> onRefreshClick = mOnRefreshClick;
                onRefreshClickJavaLangObjectNull = (onRefreshClick) != (null);

                if (onRefreshClickJavaLangObjectNull) {

                    onRefreshClick.accept(true);
                }
                break;
            }
        }
    }
}
