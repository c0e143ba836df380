// Replacement for what kotlin-android-extensions generated for layout activity_system_permission_setting.
package kotlinx.android.synthetic.main.activity_system_permission_setting

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * This layout's header is read through its own ids, toolbarBinding, backTextView and
 * titleTextView, not the titleBar set the other activity packages use.
 */
val Activity.toolbarBinding: android.widget.RelativeLayout get() = findViewById(R.id.toolbarBinding)
val Activity.backTextView: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.backTextView)
val Activity.titleTextView: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.titleTextView)
/**
 * rv_permission returns the RecyclerView with whatever adapter and layout manager the caller set;
 * the getter adds none.
 */
val Activity.rv_permission: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_permission)

val Fragment.toolbarBinding: android.widget.RelativeLayout get() = view!!.findViewById(R.id.toolbarBinding)
val Fragment.backTextView: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.backTextView)
val Fragment.titleTextView: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.titleTextView)
/**
 * Read through view!!, so it is valid only while the fragment's view exists.
 */
val Fragment.rv_permission: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.rv_permission)
