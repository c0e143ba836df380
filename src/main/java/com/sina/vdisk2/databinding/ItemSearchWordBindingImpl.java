/*
 * Binds a search-history row. The text view shows the SearchWord's word. A click on the text
 * passes the current SearchWord to the click handler, and a click on the delete button passes it
 * to the delete handler. Both listeners are created once in the constructor and report to onClick
 * with source ids 1 and 2, which pick the handler. Setters store the value, set a bit in
 * mDirtyFlags and request a rebind, and executeBindings applies only the parts whose bits are set.
 * Handlers are read at click time, so replacing one takes effect without a rebind.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemSearchWordBindingImpl extends ItemSearchWordBinding implements com.sina.vdisk2.listener.IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView1;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback1;
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback2;

    public ItemSearchWordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemSearchWordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local field slots, because nothing here is observed, which is why onFieldChange
        // returns false. bindings[2] is the delete button and becomes the base class field.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            );
        this.deleteButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.mboundView1.setTag(null);

        setRootTag(root);
        // listeners
        mCallback1 = new com.sina.vdisk2.listener.IndexedClickListener(this, 1);
        mCallback2 = new com.sina.vdisk2.listener.IndexedClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the invalidate-all bit. It alone drives listener attachment, and because
                // it lies inside the 0x14 mask it also refreshes the text.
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
        // Four ids are routed, 38 to setChecked, 19 to setDeleteHandler, 49 to setSearchWord and 7
        // to setClickHandler; any other id returns false.
        if (38 == variableId) {
            setChecked((java.lang.Boolean) variable);
        }
        else if (19 == variableId) {
            setDeleteHandler((com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.db.entity.SearchWord>) variable);
        }
        else if (49 == variableId) {
            setSearchWord((com.sina.vdisk2.db.entity.SearchWord) variable);
        }
        else if (7 == variableId) {
            setClickHandler((com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.db.entity.SearchWord>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickHandler(@Nullable com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.db.entity.SearchWord> ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // No mask in executeBindings includes 0x8, so setting the click handler changes no
            // view; only onClick reads it. The same holds for the delete handler's 0x2.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setDeleteHandler(@Nullable com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.db.entity.SearchWord> DeleteHandler) {
        this.mDeleteHandler = DeleteHandler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    @Override
    public void setSearchWord(@Nullable com.sina.vdisk2.db.entity.SearchWord SearchWord) {
        this.mSearchWord = SearchWord;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Override
    public void setChecked(@Nullable java.lang.Boolean Checked) {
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
        com.sina.vdisk2.db.entity.SearchWord searchWord = mSearchWord;
        java.lang.String searchWordWord = null;

        // 0x14 is searchWord (0x4) plus invalidate-all (0x10). For example, setSearchWord alone
        // leaves flags 0x4, so 0x4 & 0x14 is nonzero and only the text is refreshed while the
        // listeners stay attached. A null SearchWord leaves the word null, and the text is set to
        // null.
        if ((dirtyFlags & 0x14L) != 0) {



                if (searchWord != null) {
                    // read searchWord.word
                    searchWordWord = searchWord.getWord();
                }
        }
        // Only a full invalidation, as in the constructor, attaches the listeners, since they
        // never change afterwards.
        if ((dirtyFlags & 0x10L) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.deleteButton, mCallback2, null);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.mboundView1, mCallback1, null);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, searchWordWord);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // clickHandler
                com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.db.entity.SearchWord> clickHandler = mClickHandler;
                // searchWord
                com.sina.vdisk2.db.entity.SearchWord searchWord = mSearchWord;
                // clickHandler != null
                boolean clickHandlerJavaLangObjectNull = false;



                // A null click handler makes the click do nothing; a null SearchWord is passed
                // through as it is.
                clickHandlerJavaLangObjectNull = (clickHandler) != (null);
                if (clickHandlerJavaLangObjectNull) {
                    clickHandler.accept(searchWord);
                }
                break;
            }
            case 2: {
                // deleteHandler
                com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.db.entity.SearchWord> deleteHandler = mDeleteHandler;
                // searchWord
                com.sina.vdisk2.db.entity.SearchWord searchWord = mSearchWord;
                // deleteHandler != null
                boolean deleteHandlerJavaLangObjectNull = false;



                // Same rule as the text click: no delete handler means no action, and a null
                // SearchWord is passed through unchanged.
                deleteHandlerJavaLangObjectNull = (deleteHandler) != (null);
                if (deleteHandlerJavaLangObjectNull) {
                    deleteHandler.accept(searchWord);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): deleteHandler
        flag 2 (0x4L): searchWord
        flag 3 (0x8L): clickHandler
        flag 4 (0x10L): all (invalidateAll)
    flag mapping end*/
}
