/*
 * Hosts the app's four-page home screen, keeping a ViewPager and a bottom TabLayout in step, and
 * turns incoming share, view and upload intents into an upload flow. An intent first passes a
 * login check in handleIntent; its files are then resolved to local paths, stored in
 * TitleViewModel, and a folder chooser is started with request code 6, whose result in
 * onActivityResult either uploads those paths to the chosen folder or clears them. The same view
 * model drives self-update: checkVersion feeds versionLiveData, which opens a dialog, and a
 * granted storage permission starts the APK download. Progress fills mDialogUpdate, and the
 * finished file goes to the system installer. On start a legacy database migration is offered, and
 * the download badge follows the current account's task count.
 */
package com.sina.vdisk2.ui.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.tabs.TabLayout
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.ext.livedata.observeValue
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.utils.FileUriUtils
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityMainBinding
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.db.migration.LegacyDbMigrator
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.rest.pojo.Version
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.LoginActivity
import com.sina.vdisk2.ui.auth.MoreFragment
import com.sina.vdisk2.ui.common.WeiboShareCallback
import com.sina.vdisk2.ui.file.FileListFragment
import com.sina.vdisk2.ui.file.FileListOption
import com.sina.vdisk2.ui.file.FolderChooserActivity
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.sina.vdisk2.ui.search.SearchResourceFragment
import com.sina.vdisk2.ui.sync.download.DownloadListFragment
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.ui.sync.upload.UploadListActivity
import com.sina.vdisk2.utils.toast.showToastRes
import com.sina.weibo.sdk.share.WbShareCallback
import com.uber.autodispose.autoDispose
import com.umeng.analytics.MobclickAgent
import io.reactivex.Completable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import kotlin.jvm.JvmStatic

class MainActivity : BaseActivity<ActivityMainBinding>() {


    override val layoutId: Int = R.layout.activity_main

    private lateinit var viewModel: TitleViewModel

    /**
     * Shared by showDownloadProgress, which resets and shows it, and by the progress and apkFile
     * observers. Because it is not cancelable, the apkFile observer is the only place that closes
     * it.
     */
    val mDialogUpdate by lazy {
        MaterialDialog(this).apply {
            customView(R.layout.layout_progress_h)
            cancelable(false)
        }
    }

    /**
     * Confirming dismisses this prompt before migrateDatabase shows the progress dialog. Cancel
     * only closes it and nothing is migrated.
     */
    private val migrateDialog by lazy {
        MaterialDialog(this).apply {
            title(R.string.migrate_2012_db)
            message(R.string.migrate_2012_db_tips)
            positiveButton(R.string.confirm) { dialog ->
                dialog.dismiss()
                migrateDatabase()
            }
            negativeButton(R.string.cancel)
        }
    }

    private val migrateProgressDialog by lazy {
        MaterialDialog(this).apply {
            title(R.string.migrate_2012_db)
            message(R.string.migrate_2012_db_progress_tips)
            cancelable(false)
        }
    }

    private val wbShareCallback: WbShareCallback by lazy { WeiboShareCallback() }

    /**
     * Set by the pager in setPrimaryItem, so it tracks the visible page's fragment. It stays null
     * until the pager first sets a primary item; onBackPressed and onNewIntent read it.
     */
    private var currentFragment: Fragment? = null

    override fun initViews() {


        viewModel = ViewModelProviders.of(this).get(TitleViewModel::class.java)

        // Processes the launch intent here; intents that arrive later go through onNewIntent.
        handleIntent(intent)

        viewModel.titleBarModel.observeValue(this) { model: TitleBarModel ->
            binding.mainViewModel = model
            // Applies the new title bar model at once instead of on the next frame.
            binding.executePendingBindings()
        }

        //main pager part
        vpMain.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Pages are 0 file explorer, 1 downloads, 2 resource search, and 3 (or any other
            // index) More. This order must match the tabs, because a tab's position is used
            // directly as the pager index.
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> FileListFragment.newInstance(FileListOption.Mode.EXPLORE, FileListOption.Filter.ALL, true, true, true)
                    1 -> DownloadListFragment()
                    2 -> SearchResourceFragment()
                    else -> MoreFragment.newInstance()
                }
            }

            override fun getCount(): Int = 4

            override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
                super.setPrimaryItem(container, position, obj)
                // The cast holds because getItem only ever returns Fragments.
                currentFragment = obj as Fragment
            }
        }

        // With four pages, a limit of 3 keeps every page's fragment alive from any position, so
        // switching tabs never recreates them.
        vpMain.offscreenPageLimit = 3
        // Swiping the pager selects the matching tab; the listener below does the reverse. When a
        // swipe selects a tab, onTabSelected sets currentItem to the page already shown, which
        // changes nothing.
        vpMain.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tlMainBottom))
        tlMainBottom.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Each selection also plays the tab icon animation and logs one analytics event per
            // tab.
            override fun onTabSelected(pos: TabLayout.Tab) {
                vpMain.currentItem = pos.position
                when (pos.position) {
                    0 -> {
                        animateTab(iv_tab_main)
                        MobclickAgent.onEvent(this@MainActivity, "tab_vdisk")
                    }
                    1 -> {
                        animateTab(iv_tab_download)
                        MobclickAgent.onEvent(this@MainActivity, "tab_offline_preview")
                    }
                    2 -> {
                        animateTab(iv_tab_search)
                        MobclickAgent.onEvent(this@MainActivity, "tab_find_resources")
                    }
                    3 -> {
                        animateTab(iv_tab_more)
                        MobclickAgent.onEvent(this@MainActivity, "tab_more")
                    }
                }
            }
        })

        // 检查旧数据库并提示迁移
        if (LegacyDbMigrator.hasOldDatabase()) {
            migrateDialog.show()
        }

        // The result arrives through versionLiveData, which observeViewModel subscribes to right
        // after.
        viewModel.checkVersion()

        observeViewModel()
    }

    /**
     * Runs the migration on the IO scheduler and closes the progress dialog on the UI thread
     * whether it succeeds or fails; failure also shows a toast. autoDispose drops the callbacks if
     * the activity is destroyed first.
     */
    private fun migrateDatabase() {
        migrateProgressDialog.show()
        Completable.fromAction { LegacyDbMigrator.migrate() }
            .subscribeOn(RxSchedulers.ioScheduler)
            .observeOn(RxSchedulers.ui)
            .autoDispose(autoDisposeOnDestroy)
            .subscribe({
                migrateProgressDialog.dismiss()
            }, {
                migrateProgressDialog.dismiss()
                showToastRes(R.string.migrate_2012_db_fail)
            })
    }

    private fun navigateToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing removes this activity, so pressing back on the login screen does not return
        // here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Code 6 matches the FolderChooserActivity.start calls in handleSendFiles and
            // handleUploadFromView. A null selected path is passed on as an empty string.
            6 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val selectPath = FolderChooserActivity.getSelectedFolderPath(data)
                    uploadToFolder(selectPath ?: "")
                } else {
                    // On cancel or missing data the stored paths are dropped, so a later upload
                    // cannot pick up these files.
                    viewModel.clearLocalPaths()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)

        //sina share
        val sinaApi = VDiskApp.getInstance().wbApi
        // Runs for every request code, including 6, so Weibo share results reach
        // WeiboShareCallback when the API object exists.
        sinaApi?.doResultIntent(data, wbShareCallback)
    }

    override fun onBackPressed() {
        // When the visible page is the file list and canGoBack returns true, that fragment handles
        // back and the activity stays. Otherwise the default behaviour applies.
        if(this.currentFragment is FileListFragment) {
            if ((this.currentFragment  as FileListFragment).canGoBack())
                return
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)

        // The extra is set by the companion start method and is read only here, not on a fresh
        // launch. It is applied only when the visible page is the file list. For example,
        // start(activity, "/photos") while the download tab is showing has no effect.
        val folderPath = intent?.getStringExtra("folderPath")
        if (folderPath.isNullOrEmpty()) return
        val fragment = currentFragment
        if(fragment is FileListFragment){
            //切换到目录
            fragment.navigateTo(folderPath)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id =item.itemId

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) return true

        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * 发送过来的文件
     */
    private fun handleSendFiles(intent: Intent) {
        try {
            // ACTION_SEND carries a single Uri and ACTION_SEND_MULTIPLE a list of them; any other
            // value falls through silently. Missing extras make the !! throw, which the catch
            // below reports as an upload failure toast.
            val o = intent.extras!![Intent.EXTRA_STREAM]

            if (o is Uri) { //一个文件
                showWholePageProgress()
                // When resolution finishes, the callback hides the progress, stores the paths and
                // opens the folder chooser with an empty initial path.
                FileUriUtils.resolvePaths(this, o) { list ->
                    dismissWholePageProgress()
                    viewModel.addLocalPaths(list)
                    FolderChooserActivity.start(this, 6, initPath = "")
                }

            } else if (o is List<*>) {//多个文件
                showWholePageProgress()

                // The cast lets the list be spread into resolvePaths' vararg parameter.
                o as List<Uri>

                FileUriUtils.resolvePaths(this, *o.toTypedArray()) { list ->
                    dismissWholePageProgress()
                    viewModel.addLocalPaths(list)
                    FolderChooserActivity.start(this, 6, initPath = "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToastRes(R.string.upload_fail)
        }

    }

    /**
     *  单个文件上传
     */
    private fun handleUploadFromView(intent: Intent) {
        try {
            // Only the intent's data Uri is used. When it is null nothing happens and no toast is
            // shown.
            val uri = intent.data
            if (uri != null) {
                showWholePageProgress()
                FileUriUtils.resolvePaths(this, uri) { list ->
                    dismissWholePageProgress()
                    viewModel.addLocalPaths(list)
                    FolderChooserActivity.start(this, 6, initPath = "")
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToastRes(R.string.upload_fail)
        }

    }

    private fun uploadToFolder(dstPath: String) {
        // On success it confirms and opens the upload list. A TaskDuplicateException gets its own
        // message, and any other error gets the generic failure text.
        viewModel.uploadLocalPaths(dstPath).autoDispose(autoDisposeOnDestroy)
            .subscribe({
                showToastRes(R.string.append_upload_task_success)
                startActivity(UploadListActivity.newIntent(this))

            }, { throwable: Throwable ->
                if (throwable is TaskDuplicateException) {
                    //文件已存在
                    showToastRes(R.string.upload_task_duplicate)
                } else
                    showToastRes(R.string.append_upload_task_fail)
            })

    }


    private fun observeViewModel() {

        // Each emitted version opens a new update dialog.
        viewModel.versionLiveData.toFlowable()
            .doOnNext { version: Version -> showUpdateDialog(version) }
            .autoDispose(autoDisposeOnDestroy)
            .subscribe()

        //apk文件下载成功
        viewModel.apkFile.toFlowable()
            .doOnNext { file ->
                mDialogUpdate.dismiss()
                // The dialog closes for every emission, but install starts only for an existing,
                // non-empty file.
                if (file.exists() && file.length() > 0) {
                    installApk(file)
                }

            }
            .autoDispose(autoDisposeOnDestroy)
            .subscribe()

        //更新进度
        viewModel.progress.toFlowable()
            .doOnNext { progress ->
                mDialogUpdate.findViewById<ContentLoadingProgressBar>(R.id.progress).setProgress(progress)
                // For example, a progress value of 42 sets the bar to 42 and the label to "42%".
                mDialogUpdate.findViewById<AppCompatTextView>(R.id.tv_progress).text = "$progress%"
            }
            .autoDispose(autoDisposeOnDestroy)
            .subscribe()

        //更新下载管理的徽章
        AccountManager.curAccount
            .subscribeOn(RxSchedulers.ioScheduler)
            .flatMapPublisher { user: User -> DownloadManager.observeTaskCount(user.uid) }
            .observeOn(RxSchedulers.ui)
            .doOnNext(Consumer { count: Long? ->
                if (count == 0L)
                    // A count of 0 hides the badge; any other count shows it, so 5 displays "5".
                    // The count comes from the current account's download tasks, switched to the
                    // UI thread.
                    download_badge.visibility = View.GONE
                else {
                    download_badge.visibility = View.VISIBLE
                    download_badge.text = count.toString()
                }

            })
            .autoDispose(autoDisposeOnDestroy)
            .subscribe()

    }


    /**
     * The message is taken from version.addition. "Update" asks for storage permission first, and
     * a refusal shows the denied dialog instead of downloading. "Next time" only closes the
     * dialog.
     */
    private fun showUpdateDialog(version: Version) {
        MaterialDialog(this).apply {
            title(R.string.update_dialog)
            message(text = version.addition.toString())
            positiveButton(R.string.update) {
                rxPermissions
                    .request(PermissionHelper.createStoragePermissionRequest())
                    .autoDispose(autoDisposeOnDestroy)
                    .subscribe { granted ->
                        if (granted) {
                            showDownloadProgress(version)
                        } else {

                            PermissionHelper.showStoragePermissionDeniedDialog(this@MainActivity)
                        }
                    }

            }
            negativeButton(R.string.next_time)
            show()
        }

    }


    private fun handleIntent(intent: Intent?) {

        //如果没登录状态，直接跳转到登录界面
        if (AuthManager.getAccessToken() == null) {
            // The token check runs on every call, before the intent is looked at, so without a
            // token even a share intent ends at the login screen.
            showToastRes(R.string.un_login)
            navigateToLogin()
            return
        }


        if (intent == null) return

        // An intent with no action, such as the one from the companion start method, stops here.
        val action = intent.action ?: return

        VLogger.instance.d("MainActivity", "handleIntent")

        //clear last upload files
        viewModel.clearLocalPaths()

        // Dispatch waits for the checked account. ACTION_SEND, the custom upload action and
        // ACTION_SEND_MULTIPLE all go to handleSendFiles, ACTION_VIEW goes to
        // handleUploadFromView, and any other action does nothing.
        AccountManager.getCheckedAccount(this, true)
            .autoDispose(autoDisposeOnDestroy)
            .subscribe { userMeta: User? ->
                if (Intent.ACTION_SEND == action || "com.sina.vdisk.action.upload" == action)
                    handleSendFiles(intent)
                else if (Intent.ACTION_SEND_MULTIPLE == action)
                    handleSendFiles(intent)
                else if (Intent.ACTION_VIEW == action)
                    handleUploadFromView(intent)
            }

    }

    private fun showDownloadProgress(version: Version) {
        // The dialog is reused, so the bar and label are reset to 0 before each download.
        mDialogUpdate.title(R.string.downloading)
        mDialogUpdate.show()
        mDialogUpdate.findViewById<ContentLoadingProgressBar>(R.id.progress).setProgress(0)
        mDialogUpdate.findViewById<AppCompatTextView>(R.id.tv_progress).text = "0%"

        //begin download
        viewModel.downloadApk(version)
    }

    private fun installApk(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        val type = "application/vnd.android.package-archive"
        //7.0以上的安装方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val contentUri = FileProvider.getUriForFile(
                this@MainActivity,
                "com.sina.VDisk.fileprovider",
                file
            )
            intent.setDataAndType(contentUri, type)
            // addFlags keeps the read grant set just above.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            VLogger.instance.i("MainActivity-DownApk", "To install")

        } else {
            // On older versions a plain file URI is accepted; setFlags here replaces any earlier
            // flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.fromFile(file), type)
            startActivity(intent)
            VLogger.instance.i("MainActivity-DownApk", "To install")
        }
    }

    private fun animateTab(view: ImageView) {
        // Both axes scale from 0.8 to 1.1 and back to 1 over 500 ms, giving a short bounce.
        val anim = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.1f, 1f);
        val anim1 = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.1f, 1f);

        iv_tab_main.invalidate()
        val animSet = AnimatorSet()
        animSet.playTogether(anim, anim1)
        animSet.duration = 500
        animSet.start()

    }

    companion object {
        /**
         * Passes the path as the "folderPath" extra, which onNewIntent uses to open that folder in
         * the file list.
         */
        @JvmStatic fun start(activity: Activity, path: String?) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("folderPath", path)
            activity.startActivity(intent)
        }
    }
}
