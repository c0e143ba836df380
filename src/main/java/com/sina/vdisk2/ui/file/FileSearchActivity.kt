/*
 * Hosts a search-mode file list fragment under a search bar. Typed text toggles the clear button,
 * releasing Enter hands a non-empty keyword to the fragment's search, and the cancel text leaves
 * the screen. initViews wires the search bar before initBinding attaches the fragment. This order
 * works because the keyword handler reads the fragment field only when Enter fires, which is after
 * the field is set.
 */
package com.sina.vdisk2.ui.file

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.keys
import com.jakewharton.rxbinding3.widget.textChanges
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.binding.setVisibleOrGone
import com.sina.vdisk2.databinding.ActivityFileSearchBinding
import com.sina.vdisk2.utils.toast.toastShort
import com.uber.autodispose.autoDispose
import kotlinx.android.synthetic.main.activity_file_search.*

class FileSearchActivity : BaseActivity<ActivityFileSearchBinding>() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, FileSearchActivity::class.java)
        }
    }

    // Set in initBinding, either to the fragment restored under the "fileSearch" tag or to a newly
    // added one.
    private lateinit var fragment: FileListFragment

    override val layoutId: Int = R.layout.activity_file_search

    override fun initViews() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.bgWindow)

        initSearchBar()
        initBinding()
    }

    private fun initBinding() {
        // Looking up the tag first lets a recreated activity reuse the restored fragment instead
        // of stacking a second one in the container. Only a newly created instance is added by the
        // transaction.
        fragment = supportFragmentManager
                .findFragmentByTag("fileSearch") as? FileListFragment
                ?: FileListFragment.newInstance(FileListOption.Mode.SEARCH,
                        FileListOption.Filter.ALL,
                        canCreateFolder = true,
                        canOpenSubFolder = false,
                        canSelectSubItem = false)
                        .also {
                            supportFragmentManager
                                    .beginTransaction()
                                    .add(R.id.containerFileSearch, it, "fileSearch")
                                    .commit()
                        }
    }

    @SuppressLint("CheckResult")
    private fun initSearchBar() {
        // Shows the clear button only while the field holds text.
        etFileSearch.textChanges()
                .autoDispose(scopeProvider)
                .subscribe { text ->
                    btnFileSearchClean.setVisibleOrGone(text.isNotEmpty())
                }

        // search when the Enter key is released
        etFileSearch.keys { it.keyCode == KeyEvent.KEYCODE_ENTER && it.action == KeyEvent.ACTION_UP }
                .map { etFileSearch.text.toString() }
                .autoDispose(scopeProvider)
                .subscribe { keyword ->
                    if (keyword.isEmpty()) {
                        // An empty keyword only shows a tip and never reaches the fragment.
                        toastShort(R.string.empty_keyword_tips)
                        return@subscribe
                    }
                    fragment.search(keyword)
                }


        tvFileSearchCancel.clicks()
                .autoDispose(scopeProvider)
                .subscribe {
                    // Cancel behaves exactly like the system back button.
                    onBackPressed()
                }

        btnFileSearchClean.clicks()
                .autoDispose(scopeProvider)
                .subscribe {
                    // Emptying the field also hides this button through the textChanges
                    // subscription above.
                    etFileSearch.setText("")
                }

        etFileSearch.requestFocus()
    }

}
