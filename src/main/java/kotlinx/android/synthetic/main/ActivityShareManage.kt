// Replacement for what kotlin-android-extensions generated for layout activity_share_manage.
package kotlinx.android.synthetic.main.activity_share_manage

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * The five title-bar getters use the same ids as the other activity packages. If one of those ids
 * is dropped from this layout, the code still compiles while another layout keeps the id, but
 * reads here then fail at run time on the non-null return.
 */
val Activity.titleBar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.titleBar)
val Activity.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarTitle)
val Activity.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarLeft)
val Activity.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.ivTitleBarRightIcon)
val Activity.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvTitleBarRight)
val Activity.backButton: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.backButton)
val Activity.nameText: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.nameText)
val Activity.sizeText: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.sizeText)
/**
 * visibilitySwitch is the framework android.widget.Switch. The view under this id in the layout
 * must be of that class, or the cast here fails.
 */
val Activity.visibilitySwitch: android.widget.Switch get() = findViewById(R.id.visibilitySwitch)
/**
 * fake, like every getter here, is resolved statically. It compiles for any Activity, even one
 * whose layout lacks the id, and fails only at run time.
 */
val Activity.fake: android.widget.RelativeLayout get() = findViewById(R.id.fake)

val Fragment.titleBar: androidx.constraintlayout.widget.ConstraintLayout get() = view!!.findViewById(R.id.titleBar)
val Fragment.tvTitleBarTitle: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarTitle)
val Fragment.tvTitleBarLeft: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarLeft)
val Fragment.ivTitleBarRightIcon: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.ivTitleBarRightIcon)
val Fragment.tvTitleBarRight: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvTitleBarRight)
val Fragment.backButton: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.backButton)
val Fragment.nameText: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.nameText)
val Fragment.sizeText: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.sizeText)
/**
 * Reading visibilitySwitch after onDestroyView, for example from a late callback, throws at view!!
 * instead of returning null.
 */
val Fragment.visibilitySwitch: android.widget.Switch get() = view!!.findViewById(R.id.visibilitySwitch)
val Fragment.fake: android.widget.RelativeLayout get() = view!!.findViewById(R.id.fake)
