// Replacement for what kotlin-android-extensions generated for layout activity_personal_privacy.
package kotlinx.android.synthetic.main.activity_personal_privacy

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * Each access searches the window again and casts to RecyclerView, failing if the view with this
 * id is missing or of another class.
 */
val Activity.privacyProtocolRV: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.privacyProtocolRV)
val Activity.privacyProtocolTips: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.privacyProtocolTips)
val Activity.privacyProtocolContent: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.privacyProtocolContent)
/**
 * The two choices are separate views told apart only by their ids.
 */
val Activity.personalPrivacyNotAgree: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.personalPrivacyNotAgree)
val Activity.personalPrivacyAgree: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.personalPrivacyAgree)

/**
 * The Fragment versions search only the fragment's root view. view!! throws when the fragment has
 * no view, before onCreateView or after the view is destroyed.
 */
val Fragment.privacyProtocolRV: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.privacyProtocolRV)
val Fragment.privacyProtocolTips: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.privacyProtocolTips)
val Fragment.privacyProtocolContent: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.privacyProtocolContent)
val Fragment.personalPrivacyNotAgree: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.personalPrivacyNotAgree)
val Fragment.personalPrivacyAgree: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.personalPrivacyAgree)
