/*
 * Screen where a user writes feedback, attaches up to three pictures and sends it. The text,
 * contact, picture paths and visibility flags live in FeedBackViewModel, and the activity wires
 * the title bar, a horizontal picture list and the file picker to them. Adding a picture first
 * requests camera and storage permission, then asks the picker only for the free slots. Picked
 * paths return through onFilesPicked, and a row's callback removes a picture by position. Submit
 * rejects empty content, hides the keyboard and subscribes to FeedBackViewModel.submit, with a
 * full-page progress shown until a result or error arrives.
 */
package com.sina.vdisk2.ui.auth

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.utils.FilePicker
import com.sina.vdisk2.databinding.ActivityFeedbackBinding
import com.sina.vdisk2.databinding.ItemAddPicBinding
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.tbruyelle.rxpermissions2.PermissionRequest
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedBackActivity : BaseActivity<ActivityFeedbackBinding>(), FilePicker.FilePickListener {

    // Upper bound on attached pictures. onImageClick asks only for the remaining slots, and
    // FeedBackViewModel.attachTwoVisible treats 1..2 as "room for more".
    private val maxPics = 3
    // Obtained lazily through ViewModelProviders, so the same instance outlives configuration
    // changes and holds the picture list across them.
    val viewModel: FeedBackViewModel by lazy {
        ViewModelProviders.of(this)[FeedBackViewModel::class.java]
    }
    // Assigned in initViews; earlier calls through the safe-call operator do nothing.
    var picAdapter: BaseDataBindingAdapter<String, ItemAddPicBinding>? = null

    // Attached with this activity as its FilePickListener, so picked files arrive in
    // onFilesPicked. Because it is lazy, the release in onDestroy creates it if nothing used it
    // before.
    private val filePicker: FilePicker by lazy {
        FilePicker(this, "com.sina.VDisk.fileprovider").apply {
            attach(this@FeedBackActivity)
        }
    }

    override val layoutId: Int = R.layout.activity_feedback

    private fun setupToolbar() {
        val title = getString(R.string.feed_back)
        val leftText = getString(R.string.go_back)
        val rightText = getString(R.string.submit)

        // Both listeners switch on the clicked view's id, so each acts only for its own title-bar
        // view.
        val leftClick = OnViewClickListener {
            when (it.id) {
                R.id.tvTitleBarLeft -> onBackPressed()
            }
        }

        val rightClick = OnViewClickListener {
            when (it.id) {
                R.id.tvTitleBarRight -> submitFeedback()
            }
        }

        // postValue queues the title-bar model to the main thread instead of setting it
        // synchronously.
        viewModel.titleBar.postValue(
            TitleBarModel(title, leftText, rightText,
                isLeftVisible = true, isRightTextVisible = true,
                leftClickConsumer = leftClick, rightTextClickConsumer = rightClick)
        )
    }

    private fun submitFeedback() {
        val content = viewModel.content.value
        // Null and "" are both rejected, while whitespace-only text passes.
        if (content.isNullOrEmpty()) {
            ToastUtils.showToastRes(this, R.string.can_not_empty)
        } else {
            val inputMgr: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The right title-bar view's window token is used to close the soft keyboard before
            // the progress overlay appears.
            inputMgr.hideSoftInputFromWindow(findViewById<AppCompatTextView>(R.id.tvTitleBarRight).windowToken, 0)
            // Network work runs on the IO scheduler and callbacks run on the main thread. The
            // overlay shows on subscribe and is dismissed on both the success path and the error
            // path.
            viewModel.submit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .doOnSubscribe { showWholePageProgress() }
                .doOnSuccess {
                    dismissWholePageProgress()
                    // errCode 0 closes the screen. Any other code keeps it open with the entered
                    // text and pictures intact.
                    if(it.errCode == 0) {
                        ToastUtils.showToastRes(this, R.string.feedback_success)
                        finish()
                    } else {
                        ToastUtils.showToastRes(this, R.string.feedback_failed)
                    }
                }
                .onErrorResumeNext {
                    it.printStackTrace()
                    dismissWholePageProgress()
                    ToastUtils.showToast(this, it.message.toString())
                    // After logging and showing the error message, Single.never() ends the chain
                    // silently, so no error reaches the bare subscribe() below. AutoDispose then
                    // disposes it with the scope.
                    return@onErrorResumeNext Single.never()
                }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe()
        }
    }

    // Builds a mailto: URI from the clicked TextView's text and ignores any other kind of view.
    fun customerServerEmailClicked(v: View) {
        if (v is TextView) {
            val mailUri = Uri.parse("mailto:" + (v.text ?: ""))
            startActivity(Intent(Intent.ACTION_VIEW, mailUri))
        }
    }

    override fun initViews() {
        super.initViews()
        // accessed only to initialize it
        rxPermissions
        setupToolbar()

        // Exposes this activity to the layout's data-binding expressions.
        binding.activity = this

        picAdapter = BaseDataBindingAdapter(R.layout.item_add_pic,
            onCreateBinding = { view ->
                ItemAddPicBinding.bind(view).apply {
                    clickCallback = object : Callback<Any> {
                        override fun accept(p: Any) {
                            // The position arrives as Any, so it is cast to Number and converted
                            // to Int.
                            removeItem((p as Number).toInt())
                        }
                        fun removeItem(position: Int) {
                            // The list inside the LiveData is mutated in place, so observers of
                            // pics are not notified. refreshPicFlags must follow to keep the
                            // add-button flags in step with the new count.
                            viewModel.pics.value!!.removeAt(position)
                            viewModel.refreshPicFlags()
                            picAdapter?.submitList(viewModel.pics.value)
                            // The same list object is resubmitted, and a full rebind refreshes the
                            // positions stored by onBind. Without it, a later removal could use a
                            // stale index.
                            picAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }, onBind = { binding1: ItemAddPicBinding, item: String, pos: Int ->
                binding1.imageUrl = "file://$item"
                binding1.position = pos
            })
        rv_pic.adapter = picAdapter
        rv_pic.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Shows any paths already held by the view model, for example after a rotation.
        picAdapter!!.submitList(viewModel.pics.value)
    }

    fun onImageClick() {
        rxPermissions
            .request(PermissionRequest(
                arrayOf(
                    android.Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                0,
                getString(R.string.permission_pick_img_feedback_title),
                getString(R.string.permission_pick_img_feedback_content)
            ))
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                if(it) {
                    // Requests only the free slots. With one picture attached, maxPics 3 minus 1
                    // lets the picker return at most 2.
                    filePicker.pickFiles(maxPics - viewModel.pics.value!!.size, true)
                } else {
                    PermissionHelper.showPermissionDeniedDialog(this,
                        R.string.permission_pick_img_feedback_denied)
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        filePicker.handleResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The picker is released before the base class tears down the activity.
        filePicker.release()
        super.onDestroy()
    }

    override fun onFilesPicked(files: MutableList<String>, cancelled: Boolean) {
        // Appends the picked paths to the shared list; an empty list adds nothing, but the adapter
        // and flags are still refreshed.
        viewModel.pics.value!!.addAll(files)
        picAdapter?.submitList(viewModel.pics.value)
        picAdapter?.notifyDataSetChanged()
        viewModel.refreshPicFlags()
    }
}
