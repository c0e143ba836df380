/*
 * Connects the mail login layout to a MailLoginActivity through two IndexedClickListeners numbered
 * 1 and 2. Both are answered by onClick, which looks at that number and calls whatever activity
 * mMailLoginActivity holds at the time of the click. The first binding pass attaches the
 * listeners; setting the activity afterwards only records it, since nothing else reads the
 * variable.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.vdisk2.BR;

import com.sina.vdisk2.listener.IndexedClickListener;

/**
 * Binds the mail login screen: the close button finishes the activity and the login button calls login().
 */
public class ActivityMailLoginBindingImpl extends ActivityMailLoginBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1, 3, 4 and 5 are found by id; the close image and the login button fill slots 2
        // and 6 and are the only views given listeners.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.et_sauth_account, 3);
        sViewsWithIds.put(R.id.et_sauth_pwd, 4);
        sViewsWithIds.put(R.id.suffix_list, 5);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback1;
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback2;

    public ActivityMailLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the FrameLayout root in slot 0 plus the six views passed to the parent.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityMailLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.Button) bindings[6]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.returnBtn.setTag(null);
        this.btnSauthSubmit.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        // The numbers are the sourceId values that onClick switches on; returnBtn gets 1 and
        // btnSauthSubmit gets 2 in executeBindings.
        mCallback2 = new IndexedClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the flag that attaches the listeners; overwriting instead of OR-ing
                // discards a pending 0x1, which no step needs.
                mDirtyFlags = 0x2L;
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
        // Returns false for any other id and leaves the binding unchanged.
        if (BR.mailLoginActivity == variableId) {
            setMailLoginActivity((com.sina.vdisk2.ui.auth.MailLoginActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setMailLoginActivity(@Nullable com.sina.vdisk2.ui.auth.MailLoginActivity mailLoginActivity) {
        this.mMailLoginActivity = mailLoginActivity;
        synchronized(this) {
            // Flag updates share one lock with executeBindings, so a flag set while a pass runs is
            // not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.mailLoginActivity);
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
            // Taking the flags and zeroing them together leaves any flag set after this line for
            // the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.auth.MailLoginActivity mailLoginActivity = mMailLoginActivity;

        // Listener set-up follows only a full invalidation: with 0x1 alone, 0x1 & 0x2 is 0 and the
        // listeners stay as they are.
        if ((dirtyFlags & 0x2L) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.returnBtn, mCallback1, null);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.btnSauthSubmit, mCallback2, null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // The field is read once and then null-checked, so the call goes to the same
                // activity that was checked.
                com.sina.vdisk2.ui.auth.MailLoginActivity a = mMailLoginActivity;
                if (a != null) {
                    a.finish();
                }
                break;
            }
            case 2: {
                com.sina.vdisk2.ui.auth.MailLoginActivity a = mMailLoginActivity;
                if (a != null) {
                    a.login();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mailLoginActivity
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
