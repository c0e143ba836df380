// Replacement for what kotlin-android-extensions generated for layout activity_share_manage.
package kotlinx.android.synthetic.main.activity_share_manage

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

val Activity.backButton: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.backButton)
val Activity.nameText: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.nameText)
val Activity.sizeText: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.sizeText)
val Activity.visibilitySwitch: android.widget.Switch get() = findViewById(R.id.visibilitySwitch)
val Activity.titleBar: com.sina.vdisk2.databinding.LayoutTitleBarBinding get() = findViewById(R.id.titleBar)
val Activity.fake: android.widget.RelativeLayout get() = findViewById(R.id.fake)

val Fragment.backButton: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.backButton)
val Fragment.nameText: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.nameText)
val Fragment.sizeText: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.sizeText)
val Fragment.visibilitySwitch: android.widget.Switch get() = view!!.findViewById(R.id.visibilitySwitch)
val Fragment.titleBar: com.sina.vdisk2.databinding.LayoutTitleBarBinding get() = view!!.findViewById(R.id.titleBar)
val Fragment.fake: android.widget.RelativeLayout get() = view!!.findViewById(R.id.fake)
