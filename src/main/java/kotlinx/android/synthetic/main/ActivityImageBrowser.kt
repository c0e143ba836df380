// Replacement for what kotlin-android-extensions generated for layout activity_image_browser.
package kotlinx.android.synthetic.main.activity_image_browser

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * Each access repeats the findViewById, and the result is cast to the declared type.
 */
val Activity.finish_view_activity: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.finish_view_activity)
val Activity.hint: android.widget.TextView get() = findViewById(R.id.hint)
val Activity.share: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.share)
val Activity.save: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.save)
/**
 * The declared type comes from another library package, so the access casts to that class and
 * fails if the view with this id is anything else.
 */
val Activity.vp_image: com.sina.mail.lib.common.widget.imagezoom.PreviewViewPager get() = findViewById(R.id.vp_image)

/**
 * view!! makes these Fragment properties throw whenever the fragment has no view. They search only
 * within the fragment's root view.
 */
val Fragment.finish_view_activity: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.finish_view_activity)
val Fragment.hint: android.widget.TextView get() = view!!.findViewById(R.id.hint)
val Fragment.share: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.share)
val Fragment.save: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.save)
val Fragment.vp_image: com.sina.mail.lib.common.widget.imagezoom.PreviewViewPager get() = view!!.findViewById(R.id.vp_image)
