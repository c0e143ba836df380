// Replacement for what kotlin-android-extensions generated for layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * The title bar here uses the id titleBar, while activity_feedback uses layoutTitleBar. The four
 * ids inside it are shared, so those properties exist in both packages and clash if both are
 * imported with *.
 */
val Activity.titleBar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.titleBar)
val Activity.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarTitle)
val Activity.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarLeft)
val Activity.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.ivTitleBarRightIcon)
val Activity.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarRight)
/**
 * Like every property here, this runs findViewById on each access and casts the result to the
 * declared class. A missing id or a mismatched class fails at that access.
 */
val Activity.vpMain: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.vpMain)
val Activity.tlMainBottom: com.google.android.material.tabs.TabLayout get() = findViewById(R.id.tlMainBottom)
val Activity.iv_tab_main: android.widget.ImageView get() = findViewById(R.id.iv_tab_main)
val Activity.iv_tab_download: android.widget.ImageView get() = findViewById(R.id.iv_tab_download)
/**
 * Declared as a plain TextView. Each read looks the view up again, so a value held in a local
 * stays the same view until the layout is replaced.
 */
val Activity.download_badge: android.widget.TextView get() = findViewById(R.id.download_badge)
val Activity.iv_tab_search: android.widget.ImageView get() = findViewById(R.id.iv_tab_search)
val Activity.iv_tab_more: android.widget.ImageView get() = findViewById(R.id.iv_tab_more)

/**
 * The Fragment versions search the fragment's root view, and view!! throws a NullPointerException
 * when the fragment has no view, before onCreateView or after the view is destroyed.
 */
val Fragment.titleBar: androidx.constraintlayout.widget.ConstraintLayout get() = view!!.findViewById(R.id.titleBar)
val Fragment.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarTitle)
val Fragment.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarLeft)
val Fragment.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.ivTitleBarRightIcon)
val Fragment.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarRight)
val Fragment.vpMain: androidx.viewpager.widget.ViewPager get() = view!!.findViewById(R.id.vpMain)
val Fragment.tlMainBottom: com.google.android.material.tabs.TabLayout get() = view!!.findViewById(R.id.tlMainBottom)
val Fragment.iv_tab_main: android.widget.ImageView get() = view!!.findViewById(R.id.iv_tab_main)
val Fragment.iv_tab_download: android.widget.ImageView get() = view!!.findViewById(R.id.iv_tab_download)
val Fragment.download_badge: android.widget.TextView get() = view!!.findViewById(R.id.download_badge)
val Fragment.iv_tab_search: android.widget.ImageView get() = view!!.findViewById(R.id.iv_tab_search)
/**
 * The names match the Activity versions above, and Kotlin chooses between them by whether the
 * receiver is an Activity or a Fragment.
 */
val Fragment.iv_tab_more: android.widget.ImageView get() = view!!.findViewById(R.id.iv_tab_more)
