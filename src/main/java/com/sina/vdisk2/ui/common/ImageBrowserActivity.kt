/*
 * Shows images full screen in a ViewPager, loaded in one of three ways chosen by the "type" extra:
 * local paths of download tasks (0), file metadata loaded by primary keys (1), or any other value,
 * a single shared thumbnail with a copy reference and access code. handleIntent fills the shared
 * `list` that BrowserPagerAdapter is built on, attaches the adapter and sets the "n/total" hint.
 * Each selected page goes through markViewed, which stamps the matching download task's latestUsed
 * time on the io scheduler. For type 1, metaList and list are filled in the same sorted order, so
 * one pager index addresses both. updateSaveButton hides the save button once an entry is a local
 * "file..." string.
 */
package com.sina.vdisk2.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.icu.text.Collator
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.Resource
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.error.NetworkException
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.file.FileListOption
import com.sina.vdisk2.ui.file.FileModel
import com.sina.vdisk2.ui.file.FileManager
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.sina.vdisk2.ui.sync.DownloadHelper
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_image_browser.*
import java.util.Locale

class ImageBrowserActivity : BaseActivity<ViewDataBinding>(), ViewPager.OnPageChangeListener {
    override val layoutId: Int = R.layout.activity_image_browser

    /**
     * 0 is set by start and 1 by startWithPrimaryKeys; any other value takes the shared-image
     * branch in handleIntent, which alone fills copyRef and accessCode.
     */
    var type = 0
        private set
    var copyRef: String? = null
        private set
    var accessCode: String? = null
        private set

    private lateinit var adapter: BrowserPagerAdapter
    /**
     * Holds the openCurrentImage subscription; onPageSelected disposes it, so a download still
     * pending for the page being left can no longer reset the adapter and jump back to that page.
     */
    private var disposable: Disposable? = null
    /**
     * Filled only for type 1, once loadByPrimaryKeys emits; until then the dialog actions and
     * markViewed have no metadata to use.
     */
    private val metaList: MutableList<FileMeta> = mutableListOf()

    // 预览页的数据源
    val list = arrayListOf<Any?>()

    override fun initViews() {
        super.initViews()
        handleIntent(this.intent)
        initListeners()
    }

    private fun initListeners() {
        save.setOnClickListener {
            // The network check comes before any dialog or permission request, so offline taps end
            // with only a toast.
            if (!VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
                ToastUtils.showToastRes(this, R.string.wifi_unavailable)
                return@setOnClickListener
            }
            // The chosen item is told apart by comparing its text with the same string resources
            // used to build the list.
            if (type==1) {
                val dialog = MaterialDialog(this)
                        .lifecycleOwner(this)
                        .title(R.string.please_choose)
                        .listItems(items = arrayListOf(getString(R.string.add_to_download_task),
                                getString(R.string.copy_to_sys_gallery))
                        ) { _, _, t ->
                            when (t) {
                                getString(R.string.add_to_download_task) -> openCurrentImage()
                                getString(R.string.copy_to_sys_gallery) -> downloadCurrentImage()
                            }

                        }
                dialog.show()
            } else {
                // Type 0 hides the button in handleIntent, and updateSaveButton is never called
                // for it, so this branch serves the shared-image type.
                rxPermissions.request(PermissionHelper.createStoragePermissionRequest())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe { granted ->
                            if (granted) {
                                // copyRef!! throws if the intent carried no "key_copy_ref"; the
                                // task is appended for the current account's uid.
                                AccountManager.curAccount.flatMapCompletable { user ->
                                    DownloadManager.appendShareTask(user.uid, copyRef!!, accessCode)
                                }
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .onErrorResumeNext {
                                            // Any error is passed on to the subscriber; only
                                            // a duplicate task gets its own toast.
                                            if (it is TaskDuplicateException)
                                                Toaster.makeText(this@ImageBrowserActivity, getString(R.string.download_task_duplicate), Toast.LENGTH_SHORT).show()
                                            Completable.error(it)
                                        }
                                        .`as`(AutoDispose.autoDisposable<Any>(scopeProvider))
                                        .subscribe({
                                            Toaster.makeText(this@ImageBrowserActivity, getString(R.string.append_download_task_success), Toast.LENGTH_SHORT).show()
                                        }, {
                                            // Duplicate tasks already got their toast in
                                            // onErrorResumeNext, so only other errors are reported
                                            // here.
                                            if (it !is TaskDuplicateException)
                                                DownloadManager.showToastError(it)
                                        })
                            } else {
                                PermissionHelper.showStoragePermissionDeniedDialog(this)
                            }
                        }
            }

        }
        share.setOnClickListener {

        }
        finish_view_activity.setOnClickListener {
            onBackPressed()
        }
    }

    companion object {
        /**
         * The list travels as a Serializable extra; index becomes the first page shown.
         */
        fun start(list: ArrayList<ImageBrowserModel>, context: Context, index: Int) {
            val intent = Intent(context, ImageBrowserActivity::class.java)
            intent.apply {
                putExtra("key_data", list)
                putExtra("key_index", index)
                putExtra("type", 0)
            }
            context.startActivity(intent)
        }

        /**
         * Only image models are kept, and pkey!! throws on a model without a primary key. No
         * "key_index" is passed; the start page is found later by matching fileMeta.pkey after
         * sorting.
         */
        fun startWithPrimaryKeys(list: List<FileModel>?, context: Context, fileMeta: FileMeta) {
            val pkeys = mutableListOf<Long>()
            list?.filter {
                it.isImage
            }?.forEach {
                Log.e("Tag ", it.meta.modifiedTime)
                Log.e("Tag name", it.meta.filename)
                pkeys.add(it.meta.pkey!!)
            }
            val intent = Intent(context, ImageBrowserActivity::class.java)
            intent.apply {
                putExtra("key_PK_LIST", ArrayList(pkeys))
                putExtra("key_pkey", fileMeta.pkey)
                putExtra("type", 1)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Type 0 only; parallel to list, so models[i] is the task behind page i.
     */
    private var models: MutableList<ImageBrowserModel> = mutableListOf<ImageBrowserModel>()
    /**
     * list is cleared first so entries from the previous intent are not kept alongside the new
     * ones.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        list.clear()
        handleIntent(intent!!)
    }

    @SuppressLint("SetTextI18n")
    override fun onPageSelected(position: Int) {
        // Example: selecting position 2 of 5 pages marks entry 2 viewed and shows "3/5".
        markViewed(position)
        disposable?.dispose()
        hint.text = "${position + 1}/${adapter.count}"
        if (type == 1) {
            try {
                val o = list[position]
                updateSaveButton(o)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * 下载到相册
     */
    private fun downloadCurrentImage() {
        if (metaList.isEmpty()) {
            return
        }
        // vp_image.currentItem indexes metaList directly because both follow the same sorted
        // order.
        val meta = metaList[vp_image.currentItem]
        RxPermissions(this).request(PermissionHelper.createStoragePermissionRequest())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { granted ->
                    if (granted) {
                        DownloadManager.appendTaskAndToast(meta, true, true)
                    } else {
                        PermissionHelper.showStoragePermissionDeniedDialog(this@ImageBrowserActivity)
                    }
                }
    }

    /**
     * 下载当前在预览的图片
     */
    private fun openCurrentImage() {
        if (metaList.isEmpty()) return
        val currentItem = vp_image.currentItem
        val meta = metaList[currentItem]

        disposable = DownloadHelper.downloadFile(meta)
                .observeOn(RxSchedulers.ui)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { it ->
                    when (it) {
                        is Resource.Result -> {
                            list[currentItem] = "file://" + it.result.absoluteFile
                            vp_image.adapter = adapter
                            vp_image.currentItem = currentItem
                            // The entry now starts with "file", so the save button is hidden.
                            updateSaveButton(list[currentItem])
                            markViewed(currentItem)
                        }
                        is Resource.Error -> {
                            val error = it.error
                            if (error is NetworkException) {
                                ToastUtils.showToastRes(this, R.string.wifi_unavailable)
                            } else {
                                DownloadManager.showToastError(error)
                            }
                        }
                        else -> {}
                    }
                }

    }

    /**
     * Fire-and-forget: both actions catch their own exceptions. Type 0 looks the task up by id and
     * type 1 by uid and path; other types record nothing.
     */
    private fun markViewed(currentIndex: Int) {
        if (type == 0) {
            val pkey = models[currentIndex].downLoadTaskId
            Completable.fromAction(SaveRecordAction(pkey))
                    .subscribeOn(RxSchedulers.io)
                    .`as`(AutoDispose.autoDisposable<Any>(scopeProvider))
                    .subscribe()
        } else if (type == 1) {
            val meta = metaList[currentIndex]
            Completable.fromAction(UpdateRecordAction(meta))
                    .subscribeOn(RxSchedulers.io)
                    .`as`(AutoDispose.autoDisposable<Any>(scopeProvider))
                    .subscribe()
        }

    }

    @SuppressLint("SetTextI18n")
    private fun handleIntent(intent: Intent) {
        // Only start passes "key_index"; for type 1 the index is replaced after loading.
        var index = intent.getIntExtra("key_index", 0)
        type = intent.getIntExtra("type", 0)
        adapter = BrowserPagerAdapter(list, this)
        when (type) {
            0 -> {
                save.visibility = View.GONE
                val data = intent.getSerializableExtra("key_data")
                if (data == null) {
                    finish()
                }
                // The unchecked cast relies on start having put an ArrayList<ImageBrowserModel>
                // under "key_data".
                val modelList = data as ArrayList<ImageBrowserModel>
                for (item in modelList) {
                    list += (item.localPath)
                }
                models.clear()
                models.addAll(modelList)
                vp_image.adapter = adapter
                markViewed(index)

            }
            1 -> {
                save.visibility = View.VISIBLE
                val pkey = intent.getLongExtra("key_pkey", 0)
                val keys = intent.getSerializableExtra("key_PK_LIST") as ArrayList<Long>
                // The load is asynchronous, so the value returned here is the index passed in; the
                // real start page is set when the data arrives.
                index = loadByPrimaryKeys(keys, pkey, index)
            }
            else -> {
                val thumbnail = intent.getStringExtra("key_thumbnail")
                copyRef = intent.getStringExtra("key_copy_ref")
                accessCode = intent.getStringExtra("key_accessCode")
                // A single page, whose save button is hidden when the thumbnail is already a
                // "file..." string.
                list += thumbnail
                updateSaveButton(thumbnail)
                vp_image.adapter = adapter
            }
        }

        vp_image.addOnPageChangeListener(this)
        vp_image.currentItem = index
        // The hint counts from 1; with 4 entries and item 0 it reads "1/4".
        hint.text = "${vp_image.currentItem + 1}/${adapter.count}"
    }

    /**
     * 按主键列表加载图片文件
     */
    @SuppressLint("SetTextI18n")
    private fun loadByPrimaryKeys(keys: ArrayList<Long>, pkey: Long, currentIndex: Int): Int {
        // i is captured by the doOnNext lambda, which runs on the UI thread after this method has
        // returned.
        var i = currentIndex
        FileManager.loadChildrenByPKeys(keys.toLongArray())
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.ui)
                .map { it.map { it as FileMeta }.sortedWith(comparator) }
                .doOnNext {
                    metaList.addAll(it)
                    // Each entry is appended to metaList and list at the same index. If no pkey
                    // matches, i stays at currentIndex.
                    it.forEachIndexed { index, fileMeta ->
                        if (fileMeta.pkey == pkey) {
                            i = index
                            updateSaveButton(fileMeta)
                        }
                        list.add(FileIconHelper.getEntityIcon(fileMeta))
                    }
                    vp_image.adapter = adapter
                    hint.text = "${i + 1}/${adapter.count}"
                    vp_image.currentItem = i
                    // Runs only after metaList is filled, because markViewed for type 1 reads
                    // metaList[i].
                    markViewed(i)
                }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe()
        return i
    }

    private fun updateSaveButton(o: Any?) {
        if (o != null && o is String && o.startsWith("file")) {
            save.visibility = View.GONE
        } else {
            save.visibility = View.VISIBLE
        }

    }

    /**
     * A null pkey throws inside the try and is only printed; a missing task returns without an
     * update.
     */
    private class SaveRecordAction(private val pkey: Long?) : Action {
        override fun run() {
            try {
                val dao = VDiskDb.INSTANCE.downloadTaskDao
                val task = dao.getById(pkey!!) ?: return
                task.latestUsed = System.currentTimeMillis()
                dao.update(task)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Finds the task by the file's uid and path, so files never downloaded leave no record.
     */
    private class UpdateRecordAction(private val meta: FileMeta?) : Action {
        override fun run() {
            try {
                val downloadTaskDao = VDiskDb.INSTANCE.downloadTaskDao
                val task = downloadTaskDao.getTaskByPath(meta!!.uid, meta.path)
                if (task != null) {
                    task.latestUsed = System.currentTimeMillis()
                    downloadTaskDao.update(task)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Uses a Locale.CHINA collator: android.icu on API 24 and above, java.text below.
     */
    private fun compareNames(fileMeta1: FileMeta, fileMeta2: FileMeta): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            androidNameCompiler.compare(fileMeta1.filename, fileMeta2.filename)
        } else {
            javaNameCompiler.compare(fileMeta1.filename, fileMeta2.filename)
        }
    }

    private fun compareTimes(meta1: FileMeta, meta2: FileMeta): Int {
        // modifiedTime is passed to Log.e as a message, so it is a String, and compareTo orders it
        // lexicographically.
        return meta1.modifiedTime.compareTo(meta2.modifiedTime)
    }

    /**
     * 文件排序方式
     */
    val orderBy = AccountManager.fileSortOrder

    /**
     * The annotated getter is read only from the API-N branch of compareNames.
     */
    @get:RequiresApi(Build.VERSION_CODES.N)
    private val androidNameCompiler by lazy { Collator.getInstance(Locale.CHINA) }
    private val javaNameCompiler by lazy { java.text.Collator.getInstance(Locale.CHINA) }

    /**
     * 文件排序
     */
    private val comparator = Comparator<FileMeta> { meta1, meta2 ->
        var rst: Int = -1
        // rst starts at -1, so a folder before a file returns -1 without any further check and
        // folders sort first. A file before a folder gives 1.
        if (!meta1.isFolder || meta2.isFolder) {
            if (!meta1.isFolder && meta2.isFolder) {
                rst = 1
            } else if (orderBy == FileListOption.OrderBy.TIME) {
                // TIME puts newer items first, because meta2 is compared against meta1, and breaks
                // ties by name. For two files whose modifiedTime values are "20" and "10", the
                // "20" file comes first.
                rst = if (meta1.modifiedTime != meta2.modifiedTime) compareTimes(meta2, meta1) else compareNames(meta1, meta2)
            } else if (orderBy == FileListOption.OrderBy.NAME) {
                // NAME orders by the collator and breaks equal names newest first. Any other
                // orderBy leaves rst at -1.
                rst = if (meta1.filename != meta2.filename) compareNames(meta1, meta2) else compareTimes(meta2, meta1)
            }
        }
        rst
    }
}
