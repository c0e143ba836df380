// Replacement for what kotlin-android-extensions generated for layout activity_robot_check.
package kotlinx.android.synthetic.main.activity_robot_check

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * Each Activity getter runs findViewById on every read and caches nothing, so code that reads a
 * view often may keep it in a local. The search covers whatever content view the activity has set.
 */
val Activity.titleBar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.titleBar)
val Activity.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarLeft)
val Activity.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarTitle)
val Activity.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarRight)
val Activity.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.ivTitleBarRightIcon)
/**
 * Before setContentView, or under a layout without this id, the lookup finds nothing. Because the
 * platform-typed result is returned as a non-null WebView, that read throws a NullPointerException
 * here.
 */
val Activity.webview: android.webkit.WebView get() = findViewById(R.id.webview)

/**
 * view!! throws while the fragment has no view, that is, before onCreateView returns or after
 * onDestroyView.
 */
val Fragment.titleBar: androidx.constraintlayout.widget.ConstraintLayout get() = view!!.findViewById(R.id.titleBar)
val Fragment.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarLeft)
val Fragment.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarTitle)
val Fragment.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarRight)
val Fragment.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.ivTitleBarRightIcon)
val Fragment.webview: android.webkit.WebView get() = view!!.findViewById(R.id.webview)
