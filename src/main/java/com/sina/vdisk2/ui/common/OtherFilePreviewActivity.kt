/*
 * Shows the icon, name and size of one local file passed by path, and lets the user close the
 * screen, open the file in another app or save a copy. Saving first asks for storage permission.
 * Gallery types are then saved at once through GalleryUtils, while other types open the system
 * create-document picker and are copied in onActivityResult. Between picker launch and result, the
 * file waits in pendingExports under a millisecond key that pendingRequestKey names. The copy runs
 * on the io scheduler and reports by toast on the main thread, and is disposed with the activity
 * scope.
 */
package com.sina.vdisk2.ui.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.utils.GalleryUtils
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.databinding.ActivityOtherFilePerviewBinding
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.sina.vdisk2.utils.FileOpener
import com.sina.vdisk2.utils.FileSizeFormatter
import com.sina.vdisk2.utils.FileTypeHelper
import com.sina.vdisk2.utils.getIconResId
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream

import okio.Okio

class OtherFilePreviewActivity : BaseActivity<ActivityOtherFilePerviewBinding>(), View.OnClickListener {

    companion object Launcher {
        /**
         * The path travels under "k_file_path", the key bindFileInfo reads.
         */
        fun startPreview(context: Context, filePath: String) {
            val intent = Intent(context, OtherFilePreviewActivity::class.java)
            intent.putExtra("k_file_path", filePath)
            context.startActivity(intent)
        }
    }

    override val layoutId: Int = R.layout.activity_other_file_perview

    /**
     * Stays null when the path is missing or not a regular file.
     */
    private var selectedFile: File? = null
    /**
     * Files waiting for a picker result, keyed by the launch time in milliseconds.
     */
    private val pendingExports = mutableMapOf<Long, File>()

    /**
     * Zero means no export has been launched yet.
     */
    private var pendingRequestKey = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindFileInfo()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                finish()
            }
            R.id.rlSaveToGallery -> {
                // The gallery test matches the one bindFileInfo uses for the button label, so the
                // action fits the text shown.
                val file = selectedFile ?: return
                if (FileTypeHelper.isGalleryType(FileTypeHelper.getMimeType(file))) {
                    saveToStorage(file, true)
                } else {
                    saveToStorage(file, false)
                }
            }
            R.id.tvOpenByOther -> {
                val file = selectedFile ?: return
                FileOpener.openWithIntent(file, this)
            }
        }
    }

    private fun bindFileInfo() {
        val file = intent.getStringExtra("k_file_path")?.let { File(it) }
        // A missing extra, a nonexistent path or a directory leaves the views empty and attaches
        // no click listeners, so the buttons do nothing.
        if (file == null || !file.exists() || !file.isFile) {
            return
        }
        selectedFile = file
        binding.ivFileIcon.background = ContextCompat.getDrawable(this,
                getIconResId(FileTypeHelper.getMimeType(file)))
        binding.tvFileName.text = file.name
        if (FileTypeHelper.isGalleryType(FileTypeHelper.getMimeType(file))) {
            binding.tvSaveToGallery.text = "保存至相册"
        } else {
            binding.tvSaveToGallery.text = "保存至本地指定位置"
        }
        binding.tvFileSize.text = FileSizeFormatter.format(file.length())
        binding.ivClose.setOnClickListener(this)
        binding.rlSaveToGallery.setOnClickListener(this)
        binding.tvOpenByOther.setOnClickListener(this)
    }

    private fun launchCreateDocument(file: File) {
        val timeKey = System.currentTimeMillis()
        val mimeType = FileTypeHelper.getMimeType(file)

        val exportIntent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        exportIntent.addCategory(Intent.CATEGORY_OPENABLE)
        exportIntent.type = mimeType
        exportIntent.putExtra(Intent.EXTRA_TITLE, file.name)
        // Request code 1000 is matched in onActivityResult; the result arrives later on the main
        // thread, after the map entry below is stored.
        startActivityForResult(exportIntent, 1000)
        pendingExports[timeKey] = file
        pendingRequestKey = timeKey
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns no data, so handling stops here and the map entry is kept.
        val uri = data?.data ?: return
        if (requestCode == 1000) {
            if (resultCode != Activity.RESULT_OK) {
                return
            }

            if (pendingRequestKey == 0L) {
                return
            }

            // Removing the entry means a repeated result for the same key copies nothing.
            val file = pendingExports.remove(pendingRequestKey)
            if (file != null) {
                Completable
                        .fromRunnable {
                            //导出文件
                            try {
                                // A null stream ends the runnable normally, so the subscriber
                                // receives completion, not an error.
                                val iStream = contentResolver.openOutputStream(uri, "w") ?: return@fromRunnable
                                iStream.use {
                                    val sink = Okio.buffer(Okio.sink(it))
                                    // writeAll copies until the source is exhausted; use closes
                                    // the input, and the outer use closes the output stream.
                                    Okio.source(FileInputStream(file)).use { source -> sink.writeAll(source) }
                                    // Pushes the buffered bytes out before the outer use closes
                                    // the stream.
                                    sink.flush()
                                }
                            } catch (e: Exception) {
                                VLogger.getInstance().e("copyFileStream", e, true)
                                // The exception is logged and then rethrown so the Completable
                                // fails and the failure toast appears.
                                throw e
                            }
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable<Any>(scopeProvider))
                        .subscribe({
                            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()

                        }, {
                            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                        })
            }
        }
    }

    private fun saveToStorage(file: File, toGallery: Boolean) {
        // The permission request emits one Boolean, true only when every requested permission is
        // granted.
        RxPermissions(this)
                .request(PermissionHelper.createStoragePermissionRequest())
                .`as`(AutoDispose.autoDisposable<Boolean>(scopeProvider))
                .subscribe { grant ->
                    if (grant) {
                        if (toGallery) {
                            // The Boolean returned by GalleryUtils picks the toast.
                            if (GalleryUtils.saveToGallery(this, file, FileTypeHelper.getMimeType(file))) {
                                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            launchCreateDocument(file)
                        }
                    } else {
                        // When permission is refused, a dialog is shown and nothing is saved.
                        PermissionHelper.showStoragePermissionDeniedDialog(this)
                    }
                }
    }
}
