/*
 * Shows a privacy screen listing three permissions that the user can check or uncheck, with two
 * clickable protocol links above them. The companion's shown flag stops a second launch from
 * starting until onDestroy clears it. The items list is filled in initViews before the delayed
 * adapter setup reads it. Tapping agree writes a preference flag and requests the checked
 * permissions: a grant finishes with RESULT_OK, and a denial opens a dialog that offers a retry or
 * the system settings page.
 */
package com.sina.vdisk2.ui.privacy

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.dialog.BaseAlertDialog
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.ui.privacy.PrivacyDialogHelper.UserServiceClickableSpan
import com.uber.autodispose.AutoDispose

import kotlinx.android.synthetic.main.activity_personal_privacy.*

import kotlin.jvm.JvmStatic

class PrivacyProtocolActivity : BaseActivity<ViewDataBinding>() {

    companion object Launcher {

        /**
         * Lives in the companion, so it is shared by every instance; it stays true from the first
         * start until the activity's onDestroy.
         */
        private var shown: Boolean = false

        @JvmStatic
        fun start(context: Activity) {
            if (!shown) {//防止多次触发
                val intent = Intent(context, PrivacyProtocolActivity::class.java)
                // Request code 1001; the caller gets RESULT_OK from complete or RESULT_CANCELED
                // from onBackPressed.
                context.startActivityForResult(intent, 1001)
                shown = true
            }
        }
    }

    /**
     * Filled by loadPermissionItems; the click handler and requestPermissions both read it, and
     * the isChecked flags are changed in place.
     */
    private val items = mutableListOf<PrivacyPermissionItem>()

    private fun complete() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    @SuppressLint("InflateParams")
    private fun initAdapter() {
        val adapter = object : BaseQuickAdapter<PrivacyPermissionItem, BaseViewHolder>(R.layout.item_privacy_permission_layout) {

            // Binds one row; the check mark image follows item.isChecked at bind time.
            override fun convert(holder: BaseViewHolder, item: PrivacyPermissionItem) {
                holder.setImageResource(R.id.itemPrivacyImage, item.icon)
                holder.setImageResource(R.id.itemPrivacyRight, if (item.isChecked) R.drawable.ic_privacy_right_checked else R.drawable.ic_privacy_right_un_check)
                holder.setText(R.id.itemPrivacyTitle, item.title)
                holder.setText(R.id.itemPrivacyDes, item.des)
            }

        }
        privacyProtocolRV.adapter = adapter
        privacyProtocolRV.layoutManager = LinearLayoutManager(this)
        adapter.setList(items)

        // Header and footer are inflated with a null parent, which is why InflateParams is
        // suppressed.
        val headView = LayoutInflater.from(this).inflate(R.layout.item_privacy_permission_header, null)
        val footView = LayoutInflater.from(this).inflate(R.layout.item_privacy_permission_foot, null)
        adapter.addHeaderView(headView)
        adapter.addFooterView(footView)

        // Only taps on itemPrivacyLayout reach the child click listener below.
        adapter.addChildClickViewIds(R.id.itemPrivacyLayout)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = items.getOrNull(position)
            // getOrNull turns an out-of-range position into null, and that tap is then ignored.
            if (item != null) {
                item.isChecked = !item.isChecked
                // Only the tapped row's check mark is updated here; the row is not rebound.
                val rightImage = view.findViewById<AppCompatImageView>(R.id.itemPrivacyRight)
                if (item.isChecked) {
                    rightImage.setImageResource(R.drawable.ic_privacy_right_checked)
                } else {
                    rightImage.setImageResource(R.drawable.ic_privacy_right_un_check)
                }
            }
        }
    }

    private fun loadPermissionItems() {
        // Clearing first means a repeated call rebuilds the three items rather than adding
        // duplicates.
        items.clear()
        items.add(PrivacyPermissionItem(
                "存储",
                "开启权限便于备份本地存储到云端。",
                R.drawable.ic_privacy_file_checked,
                R.drawable.ic_privacy_file_un_check,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )
        items.add(PrivacyPermissionItem(
                "位置",
                "开启权限便于优化您的广告展示。",
                R.drawable.ic_privacy_location_checked,
                R.drawable.ic_privacy_location_un_check,
                Manifest.permission.ACCESS_COARSE_LOCATION)
        )
        items.add(PrivacyPermissionItem(
                "设备信息",
                "开启权限便于错误日志收集，及优化广告展示。",
                R.drawable.ic_privacy_device_checked,
                R.drawable.ic_privacy_device_un_check,
                Manifest.permission.READ_PHONE_STATE)
        )
    }

    private fun setupProtocolText() {
        val string = SpannableStringBuilder()
        val userServiceProtocol = getString(R.string.privacy_protocol_user_service_title)
        val policyProtocol = getString(R.string.privacy_protocol_policy_title)
        // The two titles are joined into one string. If they had 6 and 4 characters, the
        // user-service span would cover 0..6 and the policy span 6..10.
        string.append(userServiceProtocol).append(policyProtocol)

        string.setSpan(UserServiceClickableSpan(this, userServiceProtocol)
                , 0
                , userServiceProtocol.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        string.setSpan(PrivacyDialogHelper.PrivacyPolicyClickableSpan(this, policyProtocol)
                , userServiceProtocol.length
                , string.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        privacyProtocolContent.text = string
        // LinkMovementMethod lets the clickable spans receive taps.
        privacyProtocolContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun bindClickListeners() {
        // Declining does not close the screen; it only shows an explanatory dialog.
        personalPrivacyNotAgree.setOnClickListener {
            showProtocolDialog()
        }
        personalPrivacyAgree.setOnClickListener {
            requestPermissions()
        }
    }

    private fun showProtocolDialog() {
        val builder = BaseAlertDialog.Builder("this")
        builder.setTitleRes(R.string.tips)
        builder.setMessageRes(R.string.privacy_protocol_des_agree_msg)
        builder.setPositiveRes(R.string.next_step)
        builder.setLayoutId(R.layout.privacy_protocol_alert_dialog)
        // The dialog sets no positive callback here, so confirming it changes no state.
        dialogHelper.getOrCreateHelper(BaseAlertDialog.ShowHelper::class.java).show(this, builder)
    }

    private fun requestPermissions() {
        // The flag is written before the request, whatever the outcome.
        SpUtils.putSpValue("channel_privacy_protocol", "privacyProtocolShow2", true)
        val permissionsToRequest = mutableListOf<String>()
        // Only checked items contribute their permission to the request.
        items.forEach { item ->
            if (item.isChecked) {
                permissionsToRequest.add(item.permission)
            }
        }
        rxPermissions.request(*permissionsToRequest.toTypedArray())
                .doOnNext { granted ->
                    if (!granted) {
                        showUnCheckedPermissionDialog()
                        return@doOnNext
                    }
                    complete()
                }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe()
    }

    private fun showUnCheckedPermissionDialog() {
        val alertBuilder = BaseAlertDialog.Builder("this")
        alertBuilder.setTitleRes(R.string.tips)
        alertBuilder.setMessageRes(R.string.privacy_protocol_un_check_all_permission)
        alertBuilder.setNegativeRes(R.string.agree_permission)
        alertBuilder.setNegativeColor(R.color.privacy_dialog_primary_color)
        alertBuilder.setPositiveRes(R.string.go_to_settings)
        alertBuilder.setLayoutId(R.layout.privacy_protocol_alert_dialog)
        // The "agree" button runs requestPermissions again with the current check states and
        // rewrites the preference.
        alertBuilder.setNegativeCallback {
            requestPermissions()
        }
        alertBuilder.setPositiveCallback {
            // Opens the system details page for this package; this activity stays open underneath.
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
        dialogHelper.getOrCreateHelper(BaseAlertDialog.ShowHelper::class.java).show(this, alertBuilder)
    }

    override val layoutId: Int get() {
        return R.layout.activity_personal_privacy
    }

    override fun initViews() {
        // Items must exist before initAdapter hands them to the adapter; the list setup is posted
        // 50 ms later on the RecyclerView.
        loadPermissionItems()
        setupProtocolText()
        // 延迟初始化列表
        privacyProtocolRV.postDelayed({ initAdapter() }, 50)
    }

    override fun onBackPressed() {
        // Marks the result as cancelled before the default back handling finishes the activity.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Click handlers are attached once super.onCreate has run.
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag lets a later start call launch the screen again.
        shown = false
    }

}
