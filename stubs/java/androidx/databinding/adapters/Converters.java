package androidx.databinding.adapters;

import android.content.res.ColorStateList;

/** The part of the real Converters that generated bindings call. */
public class Converters {
    public static ColorStateList convertColorToColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
