package com.sina.vdisk2.ui.file

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.core.widget.ContentLoadingProgressBar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.Resource
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter2
import com.sina.mail.lib.common.base.fragment.BaseFragment
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.databinding.FragmentFileListBinding
import com.sina.vdisk2.databinding.ItemEmptyTextBinding
import com.sina.vdisk2.databinding.ItemFileBinding
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.ui.sync.DownloadHelper
import com.uber.autodispose.autoDispose
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import kotlin.jvm.internal.Ref
import razerdp.popup.BottomMenuPopup

/**
 * A list of the user's files: browses folders (the "my files" tab and the folder chooser) or shows
 * search results, and runs the per-file actions.
 */
class FileListFragment : BaseFragment<FragmentFileListBinding>() {

    companion object {
        fun newInstance(
            mode: FileListOption.Mode,
            filter: FileListOption.Filter,
            canCreateFolder: Boolean,
            canOpenSubFolder: Boolean,
            canSelectSubItem: Boolean,
            excludePaths: ArrayList<String>? = null,
            initPath: String? = null
        ): FileListFragment {
            return FileListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("mode", mode)
                    putSerializable("filter", filter)
                    putBoolean("canCreateFolder", canCreateFolder)
                    putBoolean("canOpenSubFolder", canOpenSubFolder)
                    putBoolean("canSelectSubItem", canSelectSubItem)
                    putStringArrayList("excludePaths", excludePaths)
                    putString("initPath", initPath)
                }
            }
        }
    }

    val fileViewModel: FileViewModel by lazy {
        val args = requireArguments()
        ViewModelProviders.of(
            this, FileViewModel.Factory(
                args.getSerializable("mode") as FileListOption.Mode,
                args.getSerializable("filter") as FileListOption.Filter,
                args.getStringArrayList("excludePaths") ?: arrayListOf()
            )
        ).get(FileViewModel::class.java)
    }

    var fileAdapter: BaseDataBindingAdapter2<Any, ViewDataBinding>? = null

    var bottomMenuPopup: BottomMenuPopup? = null

    var openDisposable: Disposable? = null
    var progressDialog: MaterialDialog? = null
    var progressBar: ContentLoadingProgressBar? = null
    var titleView: TextView? = null

    /**
     * The folder being shown: the folder chooser hands its path back.
     */
    val selectedEntity: FileMeta?
        get() = fileViewModel.getShowFolderLive().value?.meta

    override fun getLayoutId() = R.layout.fragment_file_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileViewModel.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        fileViewModel.saveState(outState)
    }

    override fun onPrepareView(savedInstanceState: Bundle?) {
        val args = requireArguments()
        binding.viewModel = fileViewModel
        if (fileViewModel.getMode() == FileListOption.Mode.EXPLORE) {
            binding.fileList = TitleBarClick(args.getBoolean("canCreateFolder"))
        }

        val itemClick = ItemClick(args.getBoolean("canSelectSubItem"), args.getBoolean("canOpenSubFolder"))
        val moreClick = FileActionConsumer(this)
        fileAdapter = BaseDataBindingAdapter2<Any, ViewDataBinding>(
            ViewTypeResolver,
            { type ->
                when (type) {
                    1 -> R.layout.item_file
                    2 -> R.layout.item_ad
                    else -> if (fileViewModel.getMode() == FileListOption.Mode.SEARCH)
                        R.layout.item_empty_text else R.layout.layout_empty_folder
                }
            },
            ItemBindingFactory(this),
            { itemBinding, item, _ ->
                if (itemBinding is ItemFileBinding && item is FileModel) {
                    itemBinding.item = item
                    itemBinding.viewModel = fileViewModel
                    itemBinding.selected = item.isChecked
                    itemBinding.itemClickListener = itemClick
                    itemBinding.moreListener = moreClick
                } else if (itemBinding is ItemEmptyTextBinding) {
                    itemBinding.text = getString(R.string.search_no_result)
                }
                itemBinding.executePendingBindings()
            },
            FileItemDiffCallback()
        )
        findCachedView<RecyclerView>(R.id.rvMainFileList)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = fileAdapter
        }

        // An empty folder shows one placeholder row
        fileViewModel.getFileListLive().observe(viewLifecycleOwner, Observer { list ->
            fileAdapter?.submitList(if (list.isEmpty()) listOf<Any>(FileModel.EMPTY) else list)
        })
        fileViewModel.getRefreshingLive().observe(viewLifecycleOwner, Observer { refreshing ->
            if (refreshing) showWholePageProgress(false) else hideActivityProgress()
        })

        if (fileViewModel.getMode() == FileListOption.Mode.EXPLORE && fileViewModel.getFolderPath().value == null) {
            navigateTo(args.getString("initPath").takeUnless { it.isNullOrEmpty() } ?: "/")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 5: the target folder of a move
        if (requestCode == 5) {
            val path = if (resultCode == Activity.RESULT_OK && data != null)
                FolderChooserActivity.getSelectedFolderPath(data) ?: "" else ""
            fileViewModel.moveFile(path)
        }
    }

    /**
     * Goes up one folder; false when there is none above.
     */
    fun canGoBack(): Boolean = fileViewModel.syncPathFromShowFolder()

    fun navigateTo(path: String) {
        fileViewModel.getFolderPath().postValue(path)
    }

    fun search(keyword: String) {
        fileViewModel.search(keyword)
    }

    fun createFolder() {
        AccountManager.getCheckedAccount(requireContext())
            .autoDispose(scopeProvider)
            .subscribe(CreateFolderConsumer(this))
    }

    fun rename(file: FileModel) {
        Maybe.just(file)
            .flatMap(RenameMapper(this))
            .autoDispose(scopeProvider)
            .subscribe { (model, newName) ->
                fileViewModel.setMoveState(model.meta.path, model.meta.filename, model.meta.root)
                // a file's name is asked without its extension (RenameSource): it keeps it
                val ext = model.meta.filename.substringAfterLast(".", "")
                fileViewModel.renameFile(if (model.meta.isFolder || ext.isEmpty()) newName else "$newName.$ext", model.meta.isFolder)
            }
    }

    /**
     * The labels of the per-file menu.
     */
    fun buildFileActions(file: FileModel): List<String> {
        val actions = arrayListOf(getString(R.string.download))
        if (file.isImage) {
            actions.add(getString(if (file.isLocalFileExist) R.string.copy_to_sys_gallery
            else R.string.download_and_copy_to_sys_gallery))
        }
        actions.add(getString(R.string.move_to))
        actions.add(getString(R.string.rename))
        if (!file.meta.isFolder) {
            actions.add(getString(R.string.share))
        }
        return actions
    }

    /**
     * Downloads are refused while the membership awaits renewal.
     */
    fun isActionLabel(label: String): Boolean =
        label == getString(R.string.download) || label == getString(R.string.download_and_copy_to_sys_gallery)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(@IdRes id: Int): T? = view?.findViewById(id)

    private fun openFile(file: FileModel) {
        progressBar = null
        titleView = null
        progressDialog = MaterialDialog(requireContext()).apply {
            customView(R.layout.layout_progress_h)
            cancelable(true)
        }
        val task = Ref.ObjectRef<Observable<Resource<File>>?>()
        task.element = DownloadHelper.downloadFile(file.meta)
            .observeOn(RxSchedulers.mainScheduler)
            .doOnNext(OpenFileCallback(this, file.meta, task))
        openDisposable = task.element!!.autoDispose(scopeProvider).subscribe()
    }

    private inner class ItemClick(
        private val canSelectSubItem: Boolean,
        private val canOpenSubFolder: Boolean
    ) : Callback<FileModel> {
        override fun accept(v: FileModel) {
            when {
                // a folder found by search is shown in the main screen
                v.meta.isFolder && fileViewModel.getMode() == FileListOption.Mode.SEARCH ->
                    MainActivity.start(requireActivity(), v.meta.path)
                v.meta.isFolder -> if (canSelectSubItem) navigateTo(v.meta.path)
                canOpenSubFolder || fileViewModel.getMode() == FileListOption.Mode.SEARCH -> openFile(v)
            }
        }
    }

    private inner class TitleBarClick(private val canCreateFolder: Boolean) : OnViewClickListener {
        override fun accept(v: View) {
            when (v.id) {
                R.id.backIcon -> canGoBack()
                R.id.editIcon -> if (canCreateFolder) createFolder()
                R.id.moreIcon -> SortMenuFactory(this@FileListFragment).invoke().showPopupWindow(v)
            }
        }
    }
}
