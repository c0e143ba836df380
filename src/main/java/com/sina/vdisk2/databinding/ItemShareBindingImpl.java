/*
 * Binds a share-option row. The icon view gets the image resource given by count, and the text
 * view shows text. A click anywhere on the root layout passes the current text to the click
 * handler. Setters store their value, set one bit in mDirtyFlags and request a rebind.
 * executeBindings reads and clears those bits under the lock and refreshes only the views whose
 * masks match. The click listener is created once and attached only on the full invalidation from
 * the constructor.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemShareBindingImpl extends ItemShareBinding implements com.sina.vdisk2.listener.IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView1;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback3;

    public ItemShareBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemShareBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed fields, so onFieldChange always returns false. bindings[2] is the text view
        // handed to the base class, and index 1 is the icon.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.textView.setTag(null);

        setRootTag(root);
        // listeners
        mCallback3 = new com.sina.vdisk2.listener.IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
        if (7 == variableId) {
            setClickHandler((com.sina.mail.lib.common.callback.Callback<java.lang.String>) variable);
        }
        else if (25 == variableId) {
            setCount((java.lang.Integer) variable);
        }
        else if (43 == variableId) {
            setText((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.String> ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // No mask in executeBindings contains 0x1; the handler is read only when a click
            // arrives.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setCount(@Nullable java.lang.Integer Count) {
        this.mCount = Count;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setText(@Nullable java.lang.String Text) {
        this.mText = Text;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer count = mCount;
        java.lang.String text = mText;

        int androidxDatabindingViewDataBindingSafeUnboxCount = 0;

        // 0xa is count (0x2) plus invalidate-all (0x8). For example, setCount(null) leaves flags
        // 0x2, so 0x2 & 0xa is nonzero, safeUnbox turns null into 0 and setImageRes receives 0.
        if ((dirtyFlags & 0xaL) != 0) {



                // read androidx.databinding.ViewDataBinding.safeUnbox(count)
                androidxDatabindingViewDataBindingSafeUnboxCount = androidx.databinding.ViewDataBinding.safeUnbox(count);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.mboundView0, mCallback3, null);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setImageRes(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxCount);
        }
        // 0xc is text (0x4) plus invalidate-all (0x8), so a new count alone does not touch the
        // text.
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, text);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // clickHandler
        com.sina.mail.lib.common.callback.Callback<java.lang.String> clickHandler = mClickHandler;
        // text
        java.lang.String text = mText;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;



        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {
            // A null handler makes the click do nothing; a null text is passed through unchanged.
            clickHandler.accept(text);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): count
        flag 2 (0x4L): text
        flag 3 (0x8L): all (invalidateAll)
    flag mapping end*/
}
