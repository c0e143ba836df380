/*
 * Shows the view model's permission entries in a RecyclerView and marks a row enabled when its
 * permission is currently granted. Tapping a row requests the permission if it is missing, or
 * opens the app's system settings page if it is already held. initViews builds the adapter and
 * subscribes to the view model's list. Each bind recomputes the granted state, so calling
 * notifyDataSetChanged after a granted request and on each resume refreshes the rows. Type codes
 * 2, 3 and 4 mean the same in the granted check and the click handler.
 */
package com.sina.vdisk2.ui.setting

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter2
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.vdisk2.databinding.ActivitySystemPermissionSettingBinding
import com.sina.vdisk2.databinding.ItemDividerBinding
import com.sina.vdisk2.databinding.ItemPermissionSettingBinding
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.uber.autodispose.autoDispose
import kotlinx.android.synthetic.main.activity_system_permission_setting.*

class SystemPermissionSettingActivity : BaseActivity<ActivitySystemPermissionSettingBinding>() {
    val viewModel: SystemPermissionViewModel by lazy {
        ViewModelProviders.of(this).get(SystemPermissionViewModel::class.java)
    }

    override val layoutId: Int = R.layout.activity_system_permission_setting

    // Assigned in initViews; onResume uses it, so initViews must run before the first resume.
    lateinit var adapter: BaseDataBindingAdapter2<PermissionItem, ViewDataBinding>

    // Maps an item type to whether its permissions are granted. Storage needs both write and read,
    // and any other type reads as not granted.
    private fun isPermissionTypeGranted(type: Int): Boolean = when (type) {
        // storage
        2 -> {
            rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // camera
        3 -> rxPermissions.isGranted(Manifest.permission.CAMERA)
        // contacts
        4 -> rxPermissions.isGranted(Manifest.permission.READ_CONTACTS)

        else -> false
    }

    // Types other than 2, 3 and 4 fall through the when and the tap does nothing.
    private fun PermissionItem.handleItemClick() {
        when (type) {

            // storage
            2 -> {

                // already granted: open the app's system settings page
                if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openAppSettings()
                } else
                    rxPermissions.request(PermissionHelper.createStoragePermissionRequest())
                        .autoDispose(this@SystemPermissionSettingActivity.scopeProvider)
                        .subscribe {
                            // A true result redraws every row so this item's enabled flag is
                            // recomputed; false shows the storage denial dialog instead.
                            if (it)
                                adapter.notifyDataSetChanged()
                            else
                                PermissionHelper.showStoragePermissionDeniedDialog(this@SystemPermissionSettingActivity)
                        }
            }

            // camera
            3 -> {
                // Same flow as storage, written with an early return instead of an else branch.
                if (rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                    openAppSettings()
                    return
                }

                // The spread operator passes the array from buildCameraRequest as separate
                // permission arguments.
                rxPermissions.request(*PermissionHelper.buildCameraRequest())
                    .autoDispose(this@SystemPermissionSettingActivity.scopeProvider)
                    .subscribe {
                        if (it)
                            adapter.notifyDataSetChanged()
                        else
                            PermissionHelper.showPermissionCameraDialog(this@SystemPermissionSettingActivity)
                    }
            }

            // contacts
            4 -> {
                if (rxPermissions.isGranted(Manifest.permission.READ_CONTACTS)) {
                    openAppSettings()
                } else
                    rxPermissions.request(*PermissionHelper.buildContractsRequest())
                        .autoDispose(this@SystemPermissionSettingActivity.scopeProvider)
                        .subscribe {
                            if (it)
                                adapter.notifyDataSetChanged()
                            else
                                PermissionHelper.showPermissionContactDialog(
                                    this@SystemPermissionSettingActivity
                                )
                        }
            }
        }
    }

    // Opens the system app-details screen, addressed by a URI of the form package:<package name>,
    // which the app-details settings action expects.
    private fun openAppSettings() {
        Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.parse("package:${BaseApp.getAppContext().packageName}")
            startActivity(this)
        }
    }

    private fun initToolbar() {
        binding.toolbarBinding.titleTextView.setText(R.string.system_permission)
        binding.toolbarBinding.backTextView.setText(R.string.go_back)
        binding.toolbarBinding.backTextView.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initViews() {
        super.initViews()

        // make sure rxPermissions is created
        rxPermissions
        initToolbar()

        rv_permission.layoutManager = LinearLayoutManager(this)

        // View types come from item.id, not item.type. Id 0 inflates the divider and any other id
        // inflates the permission row. onCreateBinding must split on the same value so the binding
        // class matches the inflated layout.
        adapter = BaseDataBindingAdapter2(
            onGetViewType = { _, item -> item.id },
            typedLayoutId = {
                when (it) {
                    0 -> R.layout.item_divider
                    else -> R.layout.item_permission_setting
                }
            },
            onCreateBinding = { view, type ->
                when (type) {
                    0 -> ItemDividerBinding.bind(view)
                    else -> ItemPermissionSettingBinding.bind(view)
                }
            },
            onBind = { binding, item, _ ->

                when (binding) {
                    is ItemPermissionSettingBinding -> {
                        // Divider bindings match no branch and get no data; only permission rows
                        // are filled.
                        binding.permissionItem = item
                        // The handler is set again on each bind, so a recycled row acts on the
                        // item it now shows.
                        binding.setClickHandler { it.handleItemClick() }
                        binding.enabled = isPermissionTypeGranted(item.type)
                        binding.executePendingBindings()
                    }
                }
            }
        )

        rv_permission.adapter = adapter

        // Each list the view model posts becomes a stream tied to this activity's scope and
        // replaces the adapter's contents.
        viewModel.permissionsLiveData.toFlowable()
            .autoDispose(scopeProvider)
            .subscribe { list: ArrayList<PermissionItem> ->
                adapter.submitList(list)
            }
    }

    override fun onResume() {
        super.onResume()
        // Rebinding here picks up permission changes made on the system settings page that
        // openAppSettings opens.
        adapter.notifyDataSetChanged()
    }

}
