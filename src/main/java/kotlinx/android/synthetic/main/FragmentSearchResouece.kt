// Replacement for what kotlin-android-extensions generated for layout fragment_search_resouece.
package kotlinx.android.synthetic.main.fragment_search_resouece

import android.app.Activity
import androidx.fragment.app.Fragment
import com.sina.VDisk.R

val Activity.rl_search: android.widget.RelativeLayout get() = findViewById(R.id.rl_search)
/**
 * srlHotFile returns the same SwipeRefreshLayout instance on each read while the hierarchy lives,
 * so its refresh state and listener persist across reads.
 */
val Activity.srlHotFile: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = findViewById(R.id.srlHotFile)
val Activity.rv_hot_files: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rv_hot_files)
val Activity.errorPage: android.widget.RelativeLayout get() = findViewById(R.id.errorPage)

/**
 * Fragment reads go through view!!, so a refresh callback that arrives after onDestroyView throws
 * here.
 */
val Fragment.rl_search: android.widget.RelativeLayout get() = view!!.findViewById(R.id.rl_search)
val Fragment.srlHotFile: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = view!!.findViewById(R.id.srlHotFile)
val Fragment.rv_hot_files: androidx.recyclerview.widget.RecyclerView get() = view!!.findViewById(R.id.rv_hot_files)
/**
 * errorPage shares its id with the share file and webview packages, so the same R.id constant is
 * searched in each.
 */
val Fragment.errorPage: android.widget.RelativeLayout get() = view!!.findViewById(R.id.errorPage)
