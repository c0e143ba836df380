// Replacement for what kotlin-android-extensions generated for layout dialog_pay.
package kotlinx.android.synthetic.main.dialog_pay

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * The Activity getters search the activity's window, not a Dialog's, so they find these buttons
 * only if dialog_pay sits in the activity's own hierarchy. The Fragment getters search the
 * fragment's view instead.
 */
val Activity.btn_alipay: android.widget.TextView get() = findViewById(R.id.btn_alipay)
val Activity.btn_weixin: android.widget.TextView get() = findViewById(R.id.btn_weixin)
val Activity.btn_cancel: android.widget.TextView get() = findViewById(R.id.btn_cancel)

val Fragment.btn_alipay: android.widget.TextView get() = view!!.findViewById(R.id.btn_alipay)
val Fragment.btn_weixin: android.widget.TextView get() = view!!.findViewById(R.id.btn_weixin)
val Fragment.btn_cancel: android.widget.TextView get() = view!!.findViewById(R.id.btn_cancel)
