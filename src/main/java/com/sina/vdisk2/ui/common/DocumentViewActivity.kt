/*
 * Shows a local file in a FileViewLayout, taking its path from the path extra, and sets up a title
 * bar through DocumentViewModel. The title bar's back text leaves the screen, and its share icon
 * hands the file to another app with an ACTION_VIEW intent. shareFile offers a separate route
 * through FileOpener. The reader is stopped in onDestroy.
 */
package com.sina.vdisk2.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.widget.FileViewLayout
import com.sina.VDisk.R
import com.sina.vdisk2.databinding.ActivityDocumnetViewBinding
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.utils.FileOpener
import com.sina.vdisk2.utils.FileTypeUtils
import java.io.File

class DocumentViewActivity : BaseActivity<ActivityDocumnetViewBinding>(), FileViewLayout.FileViewCallback {
    override fun onSingleTap() {

    }

    override fun onScrolled() {

    }

    /**
     * Created lazily, on first use in setupTitleBar, after the activity is attached.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(DocumentViewModel::class.java) }


    private fun setupTitleBar(){
        // the remaining title bar options keep their defaults
        viewModel.fileData.postValue(TitleBarModel(
                getString(com.sina.VDisk.R.string.file_preview),
                getString(com.sina.VDisk.R.string.go_back),
                rightIconRes = com.sina.VDisk.R.drawable.btn_share,
                isLeftVisible = true,
                isRightIconVisible = true,
                leftClickConsumer = OnViewClickListener {
                    if (it.id == com.sina.VDisk.R.id.tvTitleBarLeft) {
                        onBackPressed()
                    }
                },
                rightIconClickConsumer = OnViewClickListener {
                    // The share icon opens the file for viewing elsewhere rather than calling
                    // shareFile.
                    openWithExternalApp(File(filePath), this@DocumentViewActivity)
                }
        ))
    }

    override val layoutId: Int get() {
        return com.sina.VDisk.R.layout.activity_documnet_view
    }

    var filePath: String? = null
        private set
    var fileName: String? = null
        private set

    override fun initViews() {
        super.initViews()
        binding.activity = this
        filePath = intent.getStringExtra("path")
        // The path extra is required: File throws NullPointerException on a null path, and this
        // line is outside the try.
        fileName = File(filePath).name
        try {
            // If the viewer can't open the file it is hidden, and the title bar is still set up
            // below.
            findViewById<FileViewLayout>(R.id.viewer).openFile(this, File(filePath))
        } catch (e: Exception) {
            val layout: RelativeLayout = findViewById<RelativeLayout>(R.id.viewer)
            layout.setVisibility(View.GONE)
            e.printStackTrace()
        }

        setupTitleBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips stopping when the viewer isn't found.
        findViewById<FileViewLayout>(R.id.viewer)?.stopReader()
    }

    fun shareFile() {
        FileOpener.openWithIntent(File(filePath), this)
    }

    private fun openWithExternalApp(file: File, context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory("android.intent.category.DEFAULT")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra("fromVdisk", true)
            intent.setDataAndType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(context, "com.sina.VDisk.fileprovider", file) else Uri.fromFile(file), FileTypeUtils.getMimeType(file.getName()))
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any failure, such as no app handling the type, is only logged.
            Log.e("FileOpenUtil", e.message, e)
        }

    }

    companion object {
        fun start(context: Context, path: String?) {
            val intent = Intent(context, DocumentViewActivity::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }
}
