// Replacement for what kotlin-android-extensions generated for layout fragment_more.
package kotlinx.android.synthetic.main.fragment_more

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * Although these views belong to a fragment layout, Activity getters are declared as well. They
 * find the views only while the activity's window holds this hierarchy, for instance with the
 * fragment attached inside it.
 */
val Activity.avatarImage: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.avatarImage)
val Activity.descriptionText: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.descriptionText)
val Activity.badgeView: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.badgeView)
val Activity.progressBar: android.widget.ProgressBar get() = findViewById(R.id.progressBar)
/**
 * nameText is also declared in the share manage package, and both read R.id.nameText. Either
 * package's getter finds the view in whichever of those layouts is shown.
 */
val Activity.nameText: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.nameText)
val Activity.iconView: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.iconView)
val Activity.buttonContainer: android.widget.LinearLayout get() = findViewById(R.id.buttonContainer)
val Activity.loadingContainer: android.widget.RelativeLayout get() = findViewById(R.id.loadingContainer)
/**
 * listView is cast to RecyclerView, so a framework ListView under this id would throw
 * ClassCastException on read.
 */
val Activity.listView: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.listView)
val Activity.actionText: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.actionText)
val Activity.ll_name: android.widget.LinearLayout get() = findViewById(R.id.ll_name)
val Activity.iv_adv: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.iv_adv)

/**
 * In a fragment these read its view through view!!, so calls made before the view exists, such as
 * from onCreate, throw a NullPointerException.
 */
val Fragment.avatarImage: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.avatarImage)
val Fragment.descriptionText: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.descriptionText)
val Fragment.badgeView: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.badgeView)
val Fragment.progressBar: android.widget.ProgressBar get() = view!!.findViewById(R.id.progressBar)
val Fragment.nameText: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.nameText)
val Fragment.iconView: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.iconView)
val Fragment.buttonContainer: android.widget.LinearLayout get() = view!!.findViewById(R.id.buttonContainer)
val Fragment.loadingContainer: android.widget.RelativeLayout get() = view!!.findViewById(R.id.loadingContainer)
val Fragment.listView: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.listView)
val Fragment.actionText: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.actionText)
val Fragment.ll_name: android.widget.LinearLayout get() = view!!.findViewById(R.id.ll_name)
/**
 * iv_adv, like every getter, searches anew on each read. Once the view is removed from the
 * hierarchy, reads fail on the non-null return.
 */
val Fragment.iv_adv: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.iv_adv)
