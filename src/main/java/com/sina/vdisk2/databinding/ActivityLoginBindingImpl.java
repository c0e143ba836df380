/*
 * Routes the login layout's clicks to a LoginActivity: three IndexedClickListeners carry the
 * numbers 1 to 3 and all report to onClick, which switches on that number. The listeners are
 * attached in the binding pass after invalidateAll, and setLoginActivity only stores the activity,
 * since onClick reads mLoginActivity again on every press. Until an activity is set, clicks are
 * ignored.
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
 * Binds the login screen: the two sign-in buttons and the logo (which shows the login note) call back into the activity.
 */
public class ActivityLoginBindingImpl extends ActivityLoginBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the checkbox and the privacy text are found by id, in slots 4 and 5; the logo and
        // the two buttons take slots 1 to 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loginCheckBox, 4);
        sViewsWithIds.put(R.id.privacyProtocolContent, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView1;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback1;
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback2;
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback3;

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root LinearLayout, the logo, both buttons and the two views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.CheckBox) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.btnWeiboLogin.setTag(null);
        this.btnMailLogin.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        mCallback2 = new IndexedClickListener(this, 2);
        mCallback3 = new IndexedClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops a pending 0x1, which loses nothing because no
                // step waits on that flag alone.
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
        // Unknown ids return false and change nothing.
        if (BR.loginActivity == variableId) {
            setLoginActivity((com.sina.vdisk2.ui.auth.LoginActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLoginActivity(@Nullable com.sina.vdisk2.ui.auth.LoginActivity loginActivity) {
        this.mLoginActivity = loginActivity;
        synchronized(this) {
            // Set under the same lock that executeBindings uses to read and clear the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.loginActivity);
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
            // Read and cleared in one locked step, so a flag set during the pass stays set for the
            // next one rather than being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.auth.LoginActivity loginActivity = mLoginActivity;

        // Only the 0x2 flag from invalidateAll attaches the listeners. Example: right after
        // construction the flags are 0x2, or 0x3 once an activity is set, and both pass this test;
        // a later setLoginActivity leaves 0x1, and 0x1 & 0x2 is 0, so the block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.btnWeiboLogin, mCallback1, null);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.btnMailLogin, mCallback2, null);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.mboundView1, mCallback3, null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // Copied to a local once, so the null check and the call see the same activity
                // even if the field changes in between.
                com.sina.vdisk2.ui.auth.LoginActivity a = mLoginActivity;
                if (a != null) {
                    a.loginWithWeibo();
                }
                break;
            }
            case 2: {
                com.sina.vdisk2.ui.auth.LoginActivity a = mLoginActivity;
                if (a != null) {
                    a.loginWithMail();
                }
                break;
            }
            case 3: {
                com.sina.vdisk2.ui.auth.LoginActivity a = mLoginActivity;
                if (a != null) {
                    a.showLoginNoteDialog();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loginActivity
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
