// Replacement for what kotlin-android-extensions generated for layout dialog_share.
package kotlinx.android.synthetic.main.dialog_share

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * The Activity getters search only the activity's window, so a dialog shown in its own window is
 * not searched. The Fragment getters search the fragment's view, which suits a fragment whose view
 * is this layout.
 */
val Activity.ivIcon: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.ivIcon)
val Activity.tvName: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvName)
val Activity.tvTitle: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitle)
val Activity.divider: android.view.View get() = findViewById(R.id.divider)
val Activity.rv_share: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_share)
val Activity.ll_setting: android.widget.LinearLayout get() = findViewById(R.id.ll_setting)
/**
 * rg_share_type, rb_public and rb_private are three separate lookups, and the getters do not link
 * the buttons to the group.
 */
val Activity.rg_share_type: android.widget.RadioGroup get() = findViewById(R.id.rg_share_type)
val Activity.rb_public: androidx.appcompat.widget.AppCompatRadioButton get() = findViewById(R.id.rb_public)
val Activity.rb_private: androidx.appcompat.widget.AppCompatRadioButton get() = findViewById(R.id.rb_private)
val Activity.divider2: android.view.View get() = findViewById(R.id.divider2)

/**
 * Each Fragment getter here throws at view!! whenever the fragment has no view.
 */
val Fragment.ivIcon: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.ivIcon)
val Fragment.tvName: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvName)
val Fragment.tvTitle: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitle)
val Fragment.divider: android.view.View get() = view!!.findViewById(R.id.divider)
val Fragment.rv_share: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.rv_share)
val Fragment.ll_setting: android.widget.LinearLayout get() = view!!.findViewById(R.id.ll_setting)
val Fragment.rg_share_type: android.widget.RadioGroup get() = view!!.findViewById(R.id.rg_share_type)
val Fragment.rb_public: androidx.appcompat.widget.AppCompatRadioButton get() = view!!.findViewById(R.id.rb_public)
val Fragment.rb_private: androidx.appcompat.widget.AppCompatRadioButton get() = view!!.findViewById(R.id.rb_private)
/**
 * divider2, like divider, is typed plain View, so its read can fail on a missing view but never on
 * the cast.
 */
val Fragment.divider2: android.view.View get() = view!!.findViewById(R.id.divider2)
