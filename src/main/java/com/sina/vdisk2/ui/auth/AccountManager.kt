/*
 * Resolves the logged-in user through an in-memory cache in front of the database, keeps a few
 * settings in shared preferences, and gates member-only features behind dialogs. `curAccount`
 * wraps `requireAccount` in a `Maybe` on the io scheduler. `getCheckedAccount` and
 * `subscribeRenewal` build on that stream. `getCheckedAccount` passes the user through
 * `checkVipStatus` on the main thread, which either lets the user through or shows a dialog and
 * drops it. Writing `allowMeteredTransmission` stores the flag and also pushes it to the download
 * manager.
 */
package com.sina.vdisk2.ui.auth

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.VDisk.R
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.db.entity.VipStatus
import com.sina.vdisk2.error.NotLoginException
import com.sina.vdisk2.ui.common.WebViewActivity
import com.sina.vdisk2.ui.file.FileListOption
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.abs

object AccountManager {

    val authCode: String
        get() = SpUtils.getSpValue("channel_auth_code", "key_auth_code", "")

    /**
     * Set by the first successful `requireAccount`. `resetCachedAccount` and `clearAccountCache`
     * both just null it, so the next lookup goes back to the database.
     */
    private var cachedAccount: User? = null

    val curAccount: Maybe<User>
        get() {
            // Each subscription re-runs `requireAccount`. With no user it signals
            // `NotLoginException` as an error rather than completing empty, since `requireAccount`
            // never returns null.
            return Maybe.fromCallable { requireAccount() }
                .subscribeOn(RxSchedulers.io)
        }

    /**
     * Checks the cache, then the database, else throws. A found user is cached, so later database
     * changes are not seen until the cache is reset.
     */
    fun requireAccount(): User {
        val user = cachedAccount
            ?: VDiskDb.INSTANCE.userDao.getUser()
            ?: throw NotLoginException()
        cachedAccount = user
        return user
    }

    var fileSortOrder: FileListOption.OrderBy
        get() {
            val name = SpUtils.getSpValue(
                "channel_setting",
                "k_file_sort",
                FileListOption.OrderBy.TIME.name
            )

            // Any stored value other than NAME, including an unknown or stale name, falls back to
            // TIME.
            return if (name == FileListOption.OrderBy.NAME.name)
                FileListOption.OrderBy.NAME
            else
                FileListOption.OrderBy.TIME
        }
        set(orderBy) {
            SpUtils.putSpValue(
                "channel_setting",
                "k_file_sort",
                orderBy.name
            )
        }

    var allowMeteredTransmission: Boolean
        get() {
            return SpUtils.getSpValue(
                "channel_setting",
                "key_allow_metered",
                false
            )
        }
        set(isAllow) {
            SpUtils.putSpValue(
                "channel_setting",
                "key_allow_metered",
                isAllow
            )
            // Runs after the preference write, so the download manager and the stored setting end
            // up with the same value.
            VDiskApp.getInstance().downloadManager.setAllowMeteredDownload(isAllow)
        }

    /**
     * Depends only on the access token, not on whether a cached or stored user exists.
     */
    fun isLoggedIn() = AuthManager.getAccessToken() != null

    fun saveAuthCode(code: String) {
        SpUtils.putSpValue("channel_auth_code", "key_auth_code", code)
    }

    fun resetCachedAccount() {
        cachedAccount = null
    }

    fun clearAccountCache() {
        if (cachedAccount !== null) cachedAccount = null
    }

    fun getVipStatus(account: User): VipStatus {
        return when {
            // Branch order matters: an active vdisk or union membership wins even if renewal or
            // expired flags are also set.
            account.allMemberStatus.isVdiskMember
                    || account.allMemberStatus.isUnionMember -> VipStatus.VISIBLE
            account.allMemberStatus.isVdiskMemberInRenewalPeriod -> VipStatus.RENEWAL
            account.allMemberStatus.isVdiskMemberExpired -> VipStatus.EXPIRED
            else -> VipStatus.INVISIBLE
        }
    }

    fun getCheckedAccount(context: Context, isCheckRenewal: Boolean = false): Maybe<User> {
        return curAccount
            .observeOn(RxSchedulers.mainScheduler)
            .filter {
                // When `checkVipStatus` shows a dialog it returns false, so the user is dropped
                // and the `Maybe` completes empty.
                checkVipStatus(context, it, isCheckRenewal)
            }
    }

    fun checkVipStatus(context: Context, account: User, isCheckRenewal: Boolean): Boolean {
        val vipStatus = getVipStatus(account)

        return when {
            vipStatus === VipStatus.INVISIBLE -> {
                MaterialDialog(context).show {
                    title(R.string.sorry_not_vip)
                    message(R.string.not_vip_desc)
                    positiveButton(R.string.vip_confirm) {
                        WebViewActivity.start(
                            context,
                            "https://vip.example/wap/vip/index",
                            VDiskApp.getInstance().getString(R.string.vip_title),
                            true
                        )
                    }
                    negativeButton(R.string.cancel)
                }
                false
            }
            // `&&` binds tighter than `||`, so RENEWAL only blocks when `isCheckRenewal` is true;
            // otherwise it falls through to `true`.
            vipStatus === VipStatus.EXPIRED
                    || isCheckRenewal && vipStatus === VipStatus.RENEWAL -> {
                MaterialDialog(context).show {
                    title(R.string.tips)
                    message(if (isRecentlyExpired(account)) R.string.vip_expired_dialog_message_inner_30 else R.string.vip_expired_dialog_message_over_30)
                    positiveButton(R.string.vip_renewal) {
                        WebViewActivity.start(
                            context,
                            "https://vip.example/wap/vip/index",
                            VDiskApp.getInstance().getString(R.string.vip_title),
                            true
                        )
                    }
                    negativeButton(R.string.cancel)
                }
                false
            }
            else -> true
        }
    }

    // membership ended within the last 30 days
    private fun isRecentlyExpired(account: User): Boolean {
        // `memberEndTime` is treated as seconds and converted to milliseconds. A null end time
        // returns false, which selects the over-30 message.
        val expiredTime = account.memberEndTime
            ?.let { expiredTimeInSeconds ->
                expiredTimeInSeconds.toLong() * 1000 - System.currentTimeMillis()
            }
            ?: return false
        // Example: an end time 10 days ago gives -864,000,000 ms; that is negative and below
        // 2,592,000,000 ms (30 days), so the result is true.
        return expiredTime < 0 && abs(expiredTime) < 30L * 24 * 3600 * 1000
    }

    fun subscribeRenewal(callback: (Boolean) -> Unit): Maybe<User> {
        return curAccount
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // The callback receives true only for `level` 8; it is called for every emitted
                // user but never when there is no account.
                callback(it.level == 8)
            }
    }
}
