/*
 * Abstract binding base for a layout with a list and four text views that exposes no variables.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityPersonalPrivacyBinding extends ViewDataBinding  {

    /**
     * Accepts the five mapped views but stores none of them. Only the component, root and
     * observer-slot count reach ViewDataBinding.
     */
    protected ActivityPersonalPrivacyBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                            @NonNull AppCompatTextView personalPrivacyAgree,
                            @NonNull AppCompatTextView personalPrivacyNotAgree,
                            @NonNull AppCompatTextView privacyProtocolContent,
                            @NonNull RecyclerView privacyProtocolRV,
                            @NonNull AppCompatTextView privacyProtocolTips
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
