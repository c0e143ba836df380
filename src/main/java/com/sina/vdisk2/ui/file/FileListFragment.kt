/*
 * Shows a FileViewModel's file list in a RecyclerView and routes taps, long presses and title-bar
 * clicks to folder navigation, file opening, an edit mode and per-file actions. Its behaviour is
 * fixed by the arguments newInstance stores: a mode that the code tests for EXPLORE and SEARCH, a
 * filter, and flags for creating folders, opening files and entering sub-folders. Data flows from
 * the view model's LiveData (file list, refreshing flag, shown folder) into the adapter and title
 * bar. Navigation works by posting a path to getFolderPath. Edit mode lasts exactly while
 * bottomMenuPopup is non-null: EditStart creates it, EditEnd clears it with the ticks, and
 * ItemClick and canGoBack consult it. Move targets come back through onActivityResult under
 * request codes 5 and 8.
 */
package com.sina.vdisk2.ui.file

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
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
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.main.TitleViewModel
import com.sina.vdisk2.ui.sync.DownloadHelper
import com.uber.autodispose.autoDispose
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow
import razerdp.popup.BottomMenuPopup
import razerdp.popup.MenuPopup

/**
 * A list of the user's files: browses folders (the "my files" tab and the folder chooser) or shows
 * search results, and runs the per-file actions.
 */
class FileListFragment : BaseFragment<FragmentFileListBinding>() {

    companion object {
        /**
         * excludePaths and initPath may be null. A null initPath, like an empty one, makes
         * onPrepareView start at the root.
         */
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

    /**
     * Built on first access, which onCreate triggers through restoreState. requireArguments throws
     * when the fragment lacks its arguments. ViewModelProviders keeps one instance per fragment
     * across configuration changes, so the factory's arguments are used only when it is first
     * created.
     */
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

    /**
     * Items are typed Any because the list mixes FileModel rows, the FileModel.EMPTY placeholder
     * and ad rows.
     */
    var fileAdapter: BaseDataBindingAdapter2<Any, ViewDataBinding>? = null

    /**
     * Non-null exactly while edit mode's bottom menu shows. This is the edit-mode flag that
     * EditStart, ItemClick and canGoBack test.
     */
    var bottomMenuPopup: BottomMenuPopup? = null

    /**
     * Holds the download subscription started by openFile.
     */
    var openDisposable: Disposable? = null
    var progressDialog: MaterialDialog? = null
    /**
     * progressBar and titleView are cleared each time openFile starts.
     */
    var progressBar: ContentLoadingProgressBar? = null
    var titleView: TextView? = null
    /**
     * Set only in EXPLORE mode. Otherwise postTitle hands the title bar a null click consumer.
     */
    private var titleBarClick: TitleBarClick? = null

    /**
     * The folder being shown: the folder chooser hands its path back.
     */
    val selectedEntity: FileMeta?
        get() = fileViewModel.getShowFolderLive().value?.meta

    override fun getLayoutId() = R.layout.fragment_file_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so the restored state is in place when onPrepareView first
        // reads the view model.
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
            titleBarClick = TitleBarClick(args.getBoolean("canCreateFolder"))
            // The layout binding receives the title-bar click handler.
            binding.fileList = titleBarClick
            // the folder chooser makes folders with a button of its own
            binding.titleBar.editIcon.visibility = if (args.getBoolean("canCreateFolder")) View.VISIBLE else View.GONE
            // the shown folder names the screen's title bar
            fileViewModel.getShowFolderLive().observe(viewLifecycleOwner, Observer { postTitle() })
        } else {
            // Other modes show no title bar of their own.
            binding.titleBar.root.visibility = View.GONE
        }

        val itemClick = ItemClick(args.getBoolean("canSelectSubItem"), args.getBoolean("canOpenSubFolder"))
        // Opens the per-file actions for a row.
        val moreClick = FileActionConsumer(this)
        // a long press on a row of my files starts ticking rows (edit mode)
        val editClick = if (fileViewModel.getMode() == FileListOption.Mode.EXPLORE && args.getBoolean("canCreateFolder"))
            // Outside the writable my-files list, the same listener slot opens the per-file
            // actions instead of edit mode.
            EditStart() else moreClick
        // View type 1 is a file row and 2 an ad. Any other type is the placeholder: a no-results
        // text in SEARCH mode, and the empty-folder layout elsewhere.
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
                    // rows swipe open their menu outside edit mode
                    itemBinding.selected = fileViewModel.getEmptyLive().value != true
                    itemBinding.itemClickListener = itemClick
                    itemBinding.moreListener = editClick
                } else if (itemBinding is ItemEmptyTextBinding) {
                    itemBinding.text = getString(R.string.search_no_result)
                }
                // Binds now rather than on the next frame, so the row is measured with its new
                // item.
                itemBinding.executePendingBindings()
            },
            FileItemDiffCallback()
        )
        // Without the view, the adapter is never attached.
        findCachedView<RecyclerView>(R.id.rvMainFileList)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = fileAdapter
        }

        // An empty folder shows one placeholder row
        fileViewModel.getFileListLive().observe(viewLifecycleOwner, Observer { list ->
            // the ticks of edit mode outlive a refreshed list
            val ticked = checkedMetas().map(FileMeta::path)
            list.forEach { it.isChecked = it.meta.path in ticked }
            fileAdapter?.submitList(if (list.isEmpty()) listOf<Any>(FileModel.EMPTY) else list)
        })
        // A true value shows whole-page progress, and false hides it.
        fileViewModel.getRefreshingLive().observe(viewLifecycleOwner, Observer { refreshing ->
            if (refreshing) showWholePageProgress(false) else hideActivityProgress()
        })

        // Runs only while the view model has no folder path yet. A restored or surviving view
        // model keeps its folder.
        if (fileViewModel.getMode() == FileListOption.Mode.EXPLORE && fileViewModel.getFolderPath().value == null) {
            navigateTo(args.getString("initPath").takeUnless { it.isNullOrEmpty() } ?: "/")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 5: the target folder of a move
        if (requestCode == 5) {
            // An empty string is passed when the chooser was cancelled or returned no path.
            val path = if (resultCode == Activity.RESULT_OK && data != null)
                FolderChooserActivity.getSelectedFolderPath(data) ?: "" else ""
            fileViewModel.moveFile(path)
        }
        // 8: the target folder of the files ticked in edit mode
        if (requestCode == 8) {
            // The files to move were stored with setSelectedKeys before the chooser opened.
            fileViewModel.moveSelectedFiles(if (resultCode == Activity.RESULT_OK && data != null)
                FolderChooserActivity.getSelectedFolderPath(data) ?: "" else "")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isAdded keeps postTitle from reaching requireActivity before the fragment is attached.
        if (isVisibleToUser && isAdded) postTitle()
    }

    /**
     * The activity's title bar names the shown folder and offers the search of my files (the
     * folder chooser puts its Cancel there instead).
     */
    private fun postTitle() {
        // Needs both a shown folder and visibility, so a hidden page does not overwrite the title.
        val folder = fileViewModel.getShowFolderLive().value ?: return
        if (!userVisibleHint) return
        // The TitleViewModel is scoped to the activity, so the activity's title bar observes it.
        // postValue delivers the value on the main thread.
        ViewModelProviders.of(requireActivity()).get(TitleViewModel::class.java).titleBarModel.postValue(
            TitleBarModel(
                if (folder.isRoot) getString(R.string.tab_vdisk) else folder.meta.filename,
                rightIconRes = R.drawable.ic_search,
                isRightIconVisible = true,
                rightIconClickConsumer = titleBarClick
            )
        )
    }

    /**
     * Goes up one folder, or leaves edit mode; false when there is none above.
     */
    fun canGoBack(): Boolean {
        // While edit mode's menu shows, back dismisses it, which runs EditEnd, and counts as
        // handled.
        bottomMenuPopup?.let {
            it.dismiss()
            return true
        }
        // Whether a parent folder existed is left to the view model.
        return fileViewModel.syncPathFromShowFolder()
    }

    /**
     * Reads the adapter's current list, so the placeholder and ad rows are skipped. Returns an
     * empty list before the adapter exists.
     */
    private fun checkedMetas(): List<FileMeta> =
        fileAdapter?.currentList?.filterIsInstance<FileModel>()?.filter(FileModel::isChecked)?.map(FileModel::meta).orEmpty()

    /**
     * Ticks the listed model of this file's path: the adapter's list may hold a newer model than
     * the row was bound to.
     */
    private fun setTicked(file: FileModel, ticked: (FileModel) -> Boolean) {
        val list = fileAdapter?.currentList ?: return
        // A file that is no longer listed is left alone.
        val i = list.indexOfFirst { it is FileModel && it.meta.path == file.meta.path }
        if (i < 0) return
        (list[i] as FileModel).let { it.isChecked = ticked(it) }
        fileAdapter?.notifyItemChanged(i)
    }

    /**
     * Edit mode: the rows show their check boxes and the bottom menu moves or deletes the ticked
     * files; it ends when the menu goes.
     */
    private inner class EditStart : Callback<FileModel> {
        override fun accept(v: FileModel) {
            // A second long press while the menu shows is ignored.
            if (bottomMenuPopup != null) return
            setTicked(v) { true }
            // Rows rebind with selected false. notifyDataSetChanged makes every row rebind, not
            // only the pressed one.
            fileViewModel.getEmptyLive().value = true
            fileAdapter?.notifyDataSetChanged()
            bottomMenuPopup = BottomMenuPopup(requireContext(), listOf(
                MenuPopup.MenuItem2(R.drawable.ic_menu_move, R.string.move_to),
                MenuPopup.MenuItem2(R.drawable.ic_menu_del, R.string.delete)
            )) { item ->
                val metas = checkedMetas()
                // Both actions wait for the stream from getCheckedAccount, and autoDispose ties
                // them to the fragment's scope.
                val account = AccountManager.getCheckedAccount(requireContext()).autoDispose(scopeProvider)
                if (metas.isNotEmpty()) when (item.labelRes) {
                    R.string.delete -> account.subscribe(BatchDeleteConsumer(this@FileListFragment))
                    R.string.move_to -> account.subscribe {
                        fileViewModel.setSelectedKeys(metas)
                        // Request code 8 brings the chosen folder back to onActivityResult along
                        // with the ticked paths.
                        FolderChooserActivity.start(this@FileListFragment, 8, ArrayList(metas.map(FileMeta::path)))
                        // Dismissing ends edit mode through EditEnd.
                        bottomMenuPopup?.dismiss()
                    }
                }
            }.apply {
                // rows stay tickable while the menu shows
                setAllowDismissWhenTouchOutside(false)
                setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                // Leaving edit mode is tied to the menu going away, however it is dismissed.
                setOnDismissListener(EditEnd())
                showPopupWindow(requireView())
            }
        }
    }

    private inner class EditEnd : BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            // Clearing the flag lets a later long press start edit mode again.
            bottomMenuPopup = null
            fileViewModel.getEmptyLive().value = false
            // Unticks the models in place and rebinds every row, so the check boxes disappear.
            fileAdapter?.currentList?.filterIsInstance<FileModel>()?.forEach { it.isChecked = false }
            fileAdapter?.notifyDataSetChanged()
        }
    }

    fun navigateTo(path: String) {
        // postValue applies the path on the main thread later; several posts before then keep only
        // the last.
        fileViewModel.getFolderPath().postValue(path)
    }

    fun search(keyword: String) {
        fileViewModel.search(keyword)
    }

    fun createFolder() {
        // The folder is created only after the account stream emits.
        AccountManager.getCheckedAccount(requireContext())
            .autoDispose(scopeProvider)
            .subscribe(CreateFolderConsumer(this))
    }

    fun rename(file: FileModel) {
        // When RenameMapper's Maybe completes empty, nothing is renamed.
        Maybe.just(file)
            .flatMap(RenameMapper(this))
            .autoDispose(scopeProvider)
            .subscribe { (model, newName) ->
                fileViewModel.setMoveState(model.meta.path, model.meta.filename, model.meta.root)
                // a file's name is asked without its extension (RenameSource): it keeps it
                val ext = model.meta.filename.substringAfterLast(".", "")
                // For example, photo.jpg renamed to trip becomes trip.jpg, and archive.tar.gz
                // keeps only gz. A folder, or a file with no dot, takes the new name unchanged.
                fileViewModel.renameFile(if (model.meta.isFolder || ext.isEmpty()) newName else "$newName.$ext", model.meta.isFolder)
            }
    }

    /**
     * The labels of the per-file menu.
     */
    fun buildFileActions(file: FileModel): List<String> {
        // Download always comes first. Share is added only for files, so a folder gets Download,
        // Move to and Rename.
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

    /**
     * Searches the fragment's view on every call. Returns null before the view is created or after
     * it is destroyed.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(@IdRes id: Int): T? = view?.findViewById(id)

    private fun openFile(file: FileModel) {
        progressBar = null
        titleView = null
        // Tapping outside or back cancels the dialog.
        progressDialog = MaterialDialog(requireContext()).apply {
            customView(R.layout.layout_progress_h)
            cancelable(true)
        }
        // The holder lets OpenFileCallback get the very Observable it is attached to. That
        // Observable exists only once the chain below is built.
        val task = Ref.ObjectRef<Observable<Resource<File>>?>()
        task.element = DownloadHelper.downloadFile(file.meta)
            .observeOn(RxSchedulers.mainScheduler)
            .doOnNext(OpenFileCallback(this, file.meta, task))
        // autoDispose ends the download when the fragment's scope ends, and openDisposable keeps
        // the handle.
        openDisposable = task.element!!.autoDispose(scopeProvider).subscribe()
    }

    private inner class ItemClick(
        private val canSelectSubItem: Boolean,
        private val canOpenSubFolder: Boolean
    ) : Callback<FileModel> {
        override fun accept(v: FileModel) {
            // in edit mode a tap ticks the row
            if (bottomMenuPopup != null) {
                // In edit mode a tap toggles the row's tick.
                setTicked(v) { !it.isChecked }
                return
            }
            when {
                // a folder found by search is shown in the main screen
                v.meta.isFolder && fileViewModel.getMode() == FileListOption.Mode.SEARCH ->
                    MainActivity.start(requireActivity(), v.meta.path)
                // The checks run in order. A folder is entered only when canSelectSubItem is set.
                v.meta.isFolder -> if (canSelectSubItem) navigateTo(v.meta.path)
                // A file opens when canOpenSubFolder is set or in SEARCH mode. Otherwise a file
                // tap does nothing.
                canOpenSubFolder || fileViewModel.getMode() == FileListOption.Mode.SEARCH -> openFile(v)
            }
        }
    }

    private inner class TitleBarClick(private val canCreateFolder: Boolean) : OnViewClickListener {
        override fun accept(v: View) {
            when (v.id) {
                // The result of canGoBack is ignored here.
                R.id.backIcon -> canGoBack()
                R.id.editIcon -> if (canCreateFolder) createFolder()
                // the menu spans the bar it drops from
                R.id.moreIcon -> SortMenuFactory(this@FileListFragment).invoke().showPopupWindow(binding.titleBar.root)
                // The search icon opens the file search screen.
                R.id.ivTitleBarRightIcon -> startActivity(FileSearchActivity.createIntent(requireContext()))
            }
        }
    }
}
