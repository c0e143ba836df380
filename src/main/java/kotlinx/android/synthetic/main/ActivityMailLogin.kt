// Replacement for what kotlin-android-extensions generated for layout activity_mail_login.
package kotlinx.android.synthetic.main.activity_mail_login

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * Each read runs findViewById again, so holding the result in a local avoids repeated searches.
 */
val Activity.container: android.widget.LinearLayout get() = findViewById(R.id.container)
/**
 * The declared type is a cast target, so a view with this id of another class fails on access.
 */
val Activity.et_sauth_account: android.widget.EditText get() = findViewById(R.id.et_sauth_account)
val Activity.et_sauth_pwd: android.widget.EditText get() = findViewById(R.id.et_sauth_pwd)
val Activity.suffix_list: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.suffix_list)
val Activity.btn_sauth_submit: android.widget.Button get() = findViewById(R.id.btn_sauth_submit)
val Activity.return_btn: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.return_btn)

/**
 * The Fragment versions resolve within the fragment's root view, and view!! throws when that view
 * does not exist.
 */
val Fragment.container: android.widget.LinearLayout get() = view!!.findViewById(R.id.container)
val Fragment.et_sauth_account: android.widget.EditText get() = view!!.findViewById(R.id.et_sauth_account)
val Fragment.et_sauth_pwd: android.widget.EditText get() = view!!.findViewById(R.id.et_sauth_pwd)
val Fragment.suffix_list: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.suffix_list)
val Fragment.btn_sauth_submit: android.widget.Button get() = view!!.findViewById(R.id.btn_sauth_submit)
val Fragment.return_btn: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.return_btn)
