// Replacement for what kotlin-android-extensions generated for layout activity_feedback.
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * Each access runs a new findViewById over the activity's window; nothing is cached, so repeated
 * reads search the view tree each time. The declared type is a cast: if no view has the id, or the
 * view there is of another class, the access fails with an exception rather than returning null.
 */
val Activity.layoutTitleBar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.layoutTitleBar)
/**
 * The four title bar ids also have properties in the activity_main package. Those are separate
 * declarations, so importing both packages with * makes these names ambiguous in one file.
 */
val Activity.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarTitle)
val Activity.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarLeft)
val Activity.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.ivTitleBarRightIcon)
val Activity.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarRight)
val Activity.editTextOne: androidx.appcompat.widget.AppCompatEditText get() = findViewById(R.id.editTextOne)
val Activity.editTextTwo: androidx.appcompat.widget.AppCompatEditText get() = findViewById(R.id.editTextTwo)
val Activity.ll_pic: android.widget.LinearLayout get() = findViewById(R.id.ll_pic)
val Activity.rv_pic: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_pic)
val Activity.divider2: android.view.View get() = findViewById(R.id.divider2)

/**
 * The Fragment versions search the fragment's root view. view!! throws a NullPointerException
 * before onCreateView has returned a view and after that view is destroyed.
 */
val Fragment.layoutTitleBar: androidx.constraintlayout.widget.ConstraintLayout get() = view!!.findViewById(R.id.layoutTitleBar)
val Fragment.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarTitle)
val Fragment.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarLeft)
val Fragment.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.ivTitleBarRightIcon)
val Fragment.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarRight)
val Fragment.editTextOne: androidx.appcompat.widget.AppCompatEditText get() = view!!.findViewById(R.id.editTextOne)
val Fragment.editTextTwo: androidx.appcompat.widget.AppCompatEditText get() = view!!.findViewById(R.id.editTextTwo)
val Fragment.ll_pic: android.widget.LinearLayout get() = view!!.findViewById(R.id.ll_pic)
val Fragment.rv_pic: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.rv_pic)
/**
 * Each Fragment property has an Activity property of the same name, and Kotlin picks between them
 * by the receiver's type.
 */
val Fragment.divider2: android.view.View get() = view!!.findViewById(R.id.divider2)
