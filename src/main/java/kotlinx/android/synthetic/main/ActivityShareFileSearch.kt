// Replacement for what kotlin-android-extensions generated for layout activity_share_file_search.
package kotlinx.android.synthetic.main.activity_share_file_search

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

/**
 * fileSearchEtBg is typed as plain View, so callers get only View methods unless they cast.
 */
val Activity.fileSearchEtBg: android.view.View get() = findViewById(R.id.fileSearchEtBg)
val Activity.fileSearchIc: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.fileSearchIc)
/**
 * Each read looks etFileSearch up again, but it gets the same EditText object while the hierarchy
 * lives. Listeners set through one read therefore stay attached for later reads.
 */
val Activity.etFileSearch: androidx.appcompat.widget.AppCompatEditText get() = findViewById(R.id.etFileSearch)
val Activity.btnFileSearchClean: androidx.appcompat.widget.AppCompatImageView get() = findViewById(R.id.btnFileSearchClean)
val Activity.tvFileSearchCancel: androidx.appcompat.widget.AppCompatTextView get() = findViewById(R.id.tvFileSearchCancel)
val Activity.rv_search_result: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_search_result)

/**
 * These Fragment variants match the Activity ones above line for line but read through view!!.
 * They work only between onCreateView and onDestroyView.
 */
val Fragment.fileSearchEtBg: android.view.View get() = view!!.findViewById(R.id.fileSearchEtBg)
val Fragment.fileSearchIc: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.fileSearchIc)
val Fragment.etFileSearch: androidx.appcompat.widget.AppCompatEditText get() = view!!.findViewById(R.id.etFileSearch)
val Fragment.btnFileSearchClean: androidx.appcompat.widget.AppCompatImageView get() = view!!.findViewById(R.id.btnFileSearchClean)
val Fragment.tvFileSearchCancel: androidx.appcompat.widget.AppCompatTextView get() = view!!.findViewById(R.id.tvFileSearchCancel)
val Fragment.rv_search_result: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.rv_search_result)
