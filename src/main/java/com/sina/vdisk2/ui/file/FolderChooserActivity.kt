/*
 * Lets the user pick a folder by browsing an explore-mode file list, and returns its path as the
 * activity result. Callers start it for a result, optionally passing excluded paths and a start
 * path, then read the choice with getSelectedFolderPath. Back presses are first offered to the
 * fragment for moving up a level. Only after the confirm button or the title-bar cancel text sets
 * isSelectionConfirmed does back close the activity directly.
 */
package com.sina.vdisk2.ui.file

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.ext.livedata.observeValue
import com.sina.vdisk2.databinding.ActivityFolderChooserBinding
import com.sina.vdisk2.ui.main.TitleViewModel

class FolderChooserActivity : BaseActivity<ActivityFolderChooserBinding>() {

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int
                  , excludePaths: ArrayList<String>? = null
                  , initPath: String = "/") {
            val intent = Intent(activity, FolderChooserActivity::class.java)
            // An empty list is treated like null, so no extra is sent and the fragment gets null
            // for its excluded paths.
            if (excludePaths != null && excludePaths.isNotEmpty()) {
                intent.putStringArrayListExtra("excludePaths", excludePaths)
            }
            // Always sent, and defaults to the root path "/".
            intent.putExtra("initPath", initPath)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun start(fragment: Fragment, requestCode: Int
                  , excludePaths: ArrayList<String>? = null
                  , initPath: String = "/"
        ) {
            val intent = Intent(fragment.requireContext(), FolderChooserActivity::class.java)
            if (excludePaths != null && excludePaths.isNotEmpty()) {
                intent.putStringArrayListExtra("excludePaths", excludePaths)
            }
            intent.putExtra("initPath", initPath)
            fragment.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun getSelectedFolderPath(intent: Intent): String? {
            // Null when the confirmed result carried no selected entity path.
            return intent.getStringExtra("selectedFolderPath")
        }
    }

    /**
     * Once set, onBackPressed closes the activity instead of letting the fragment consume the
     * press.
     */
    private var isSelectionConfirmed = false
    private val titleClickConsumer by lazy {
        object : OnViewClickListener {
            override fun accept(v: View) {
                when (v.id) {
                    // This right-hand text reads Cancel. It closes without calling setResult, so
                    // the caller receives the default cancelled result.
                    R.id.tvTitleBarRight -> {
                        isSelectionConfirmed = true
                        onBackPressed()
                    }
                }
            }
        }
    }

    override val layoutId: Int = R.layout.activity_folder_chooser

    private lateinit var viewModel: TitleViewModel
    private lateinit var fragment: FileListFragment
    override fun initViews() {
        viewModel = ViewModelProviders.of(this).get(TitleViewModel::class.java)
        // Each emitted title model is switched from a right icon to the cancel text before it is
        // bound. executePendingBindings applies the change immediately instead of on the next
        // frame.
        viewModel.titleBarModel.observeValue(this) {
            it.isRightIconVisible = false
            it.isRightTextVisible = true
            it.rightText = getString(R.string.cancel)
            it.rightTextClickConsumer = titleClickConsumer
            binding.folderInfo = it
            binding.executePendingBindings()
        }

        initFragment()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.clickHandler = object : OnViewClickListener {
            override fun accept(v: View) {
                when (v.id) {
                    R.id.btnAFCCreateFolder -> {
                        fragment.createFolder()
                    }
                    R.id.btnAFCConfirm -> {
                        // If the fragment has no selected entity, a null path is put into the
                        // result.
                        setResult(Activity.RESULT_OK, Intent("selectedFolderPath").apply {
                            putExtra("selectedFolderPath", fragment.selectedEntity?.path)
                        })
                        // The flag must be set before onBackPressed, or the fragment could swallow
                        // the press and leave the chooser open.
                        isSelectionConfirmed = true
                        onBackPressed()
                    }
                }
            }
        }
    }

    private fun initFragment() {
        // Reuses the fragment restored under the "chooseFolder" tag. A new instance can select
        // items but cannot open sub-folders or create folders, and it takes its excluded paths and
        // start path from the launching intent.
        fragment = supportFragmentManager.findFragmentByTag("chooseFolder") as? FileListFragment
                ?: FileListFragment.newInstance(FileListOption.Mode.EXPLORE, FileListOption.Filter.ALL
                        , canCreateFolder = false, canOpenSubFolder = false
                        , canSelectSubItem = true
                        , excludePaths = intent.getStringArrayListExtra("excludePaths")
                        , initPath = intent.getStringExtra("initPath")
                )
                        .also {
                            supportFragmentManager
                                    .beginTransaction()
                                    .add(R.id.containerFolderChooser, it, "chooseFolder")
                                    .commit()
                        }
    }

    override fun onBackPressed() {
        // While nothing is confirmed, back is swallowed whenever the fragment's canGoBack reports
        // true. Otherwise the activity finishes normally.
        if (!isSelectionConfirmed && fragment.canGoBack()) {
            return
        }

        super.onBackPressed()
    }
}
