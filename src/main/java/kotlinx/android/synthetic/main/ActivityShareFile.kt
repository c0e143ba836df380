// Replacement for what kotlin-android-extensions generated for layout activity_share_file.
package kotlinx.android.synthetic.main.activity_share_file

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * titleBar reads the same app-wide R.id constant in every package that declares it. The import
 * only picks the name, and the view found is whichever carries that id in the current hierarchy.
 */
val Activity.titleBar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.titleBar)
val Activity.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarTitle)
val Activity.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarLeft)
val Activity.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.ivTitleBarRightIcon)
val Activity.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarRight)
val Activity.errorPage: android.widget.RelativeLayout get() = findViewById(R.id.errorPage)
/**
 * The inferred type makes Kotlin cast the found view to RecyclerView here. A view of another class
 * under rv_share_files therefore throws ClassCastException on read, not where it is later used.
 */
val Activity.rv_share_files: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_share_files)

/**
 * The Fragment getters search only the fragment's own view, never the activity's, and they need
 * that view to exist, so a read from onCreate fails at view!!.
 */
val Fragment.titleBar: androidx.constraintlayout.widget.ConstraintLayout get() = view!!.findViewById(R.id.titleBar)
val Fragment.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarTitle)
val Fragment.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarLeft)
val Fragment.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.ivTitleBarRightIcon)
val Fragment.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarRight)
val Fragment.errorPage: android.widget.RelativeLayout get() = view!!.findViewById(R.id.errorPage)
val Fragment.rv_share_files: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.rv_share_files)
