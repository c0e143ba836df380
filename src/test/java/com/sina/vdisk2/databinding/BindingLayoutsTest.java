/*
 * Checks every data-binding layout of the app. Reflection walks the int fields of R.layout,
 * DataBinderMapperImpl tells which of them it maps, and each mapped layout is inflated through
 * DataBindingUtil. The count at the end pins how many layouts the mapper covers, so adding or
 * removing one means changing that number.
 */
package com.sina.vdisk2.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.vdisk2.DataBinderMapperImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    /** Every layout of the app's mapper inflates through DataBindingUtil into its own binding. */
    @Test
    public void everyMappedLayoutInflatesIntoItsBinding() throws Exception {
        // AppTheme supplies the theme attributes the layouts resolve at inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        DataBinderMapper mapper = new DataBinderMapperImpl();
        int bound = 0;
        for (Field field : R.layout.class.getFields()) {
            int layoutId = field.getInt(null);
            // The mapper keys a layout by "layout/<name>_0": for a field foo it looks up
            // "layout/foo_0", and any id other than the field's own means foo is not mapped and is
            // skipped.
            if (mapper.getLayoutId("layout/" + field.getName() + "_0") != layoutId) {
                continue;
            }
            // The FrameLayout parent supplies layout params, while false keeps the view
            // unattached.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutId, new FrameLayout(context), false);
            assertNotNull(field.getName(), binding);
            // The root view must carry this same binding object, so getBinding finds it later from
            // the view alone.
            assertSame(field.getName(), binding, DataBindingUtil.getBinding(binding.getRoot()));
            bound++;
        }
        assertEquals(69, bound);
    }
}
