package androidx.databinding.adapters;

import android.widget.CompoundButton;

/** The part of the real CompoundButtonBindingAdapter that generated bindings call. */
public class CompoundButtonBindingAdapter {
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
