/*
 * Decides whether to show a membership-renewal reminder and builds its styled wording.
 * checkRenewal loads the current account off the main thread. Back on the main thread,
 * postRemindState uses shouldRemind as a gate and buildRemindText for the text, then publishes a
 * (show, text) pair to remindLiveData. Each call of postRemindState sets the value exactly once,
 * so observers get false with null whenever no wording applies. The subscription is bound to this
 * view model through AutoDispose.
 */
package com.sina.vdisk2.ui.renewal

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.ui.auth.AccountManager
import com.uber.autodispose.AutoDispose
import kotlin.math.abs

class RenewalRemindViewModel : BaseViewModel() {

    /**
     * 第一个值为是否应该展示相关的展示信息，第二个值为展示信息的内容。
     * */
    val remindLiveData: MutableLiveData<Pair<Boolean, SpannableStringBuilder?>> = MutableLiveData()

    /**
     * 续缴相关的提醒
     * */
    fun checkRenewal() {
        // Only a successful emission posts state; observeOn the main scheduler is needed because
        // postRemindState assigns LiveData.value, which must run on the main thread.
        AccountManager.curAccount
            .subscribeOn(RxSchedulers.ioScheduler)
            .observeOn(RxSchedulers.mainScheduler)
            .doOnSuccess { postRemindState(it) }
            .`as`(AutoDispose.autoDisposable<User>(this))
            .subscribe()
    }

    /**
     * 是否需要提醒续缴会员,如果为true则应该作出提醒
     * */
    private fun shouldRemind(user: User): Boolean {

        // A true result also guarantees memberEndTime is non-null, which the !! in buildRemindText
        // relies on since it is only called after this check.
        val isMember = user.allMemberStatus.isVdiskMember
        val isInGrace = user.allMemberStatus.isVdiskMemberInRenewalPeriod

        //既不是会员也不在宽限期，就认为是不该提醒的
        return if (!isMember && !isInGrace) {
            false
        } else user.memberEndTime != null
    }


    /**
     * Works on distance = end time minus now; windows are half-open, so a boundary value falls
     * into the later window, and any gap between windows returns null.
     */
    private fun buildRemindText(user: User): SpannableStringBuilder? {
        val buffer = SpannableStringBuilder()
        //会员到期具体时间的时间戳，单位为毫秒
        val memberEndDate = user.memberEndTime!!.toLong() * 1000L
        //距离到期时间的时间差,当这个值为负的时候，表示到期了，否则表示未到期
        val distance = memberEndDate - System.currentTimeMillis()

        // Union membership is treated as auto-renewal here.
        val isAutoRenew = user.allMemberStatus.isUnionMember
        // Already expired: only unrenewed users overdue by 7 to under 30 days, or 30 to under 31
        // days, get a message.
        if (distance < 0) {
            if (isAutoRenew) {
                return null
            }

            val abs = abs(distance)
            //距离到期超过7天但未超过30天的提醒文案
            if (abs >= 7 * 24 * 3600 * 1000L && abs < 30 * 24 * 3600 * 1000L) {
                // The shown clean-up date is end time plus 31 days; e.g. if membership ended 10
                // days ago, the date shown is 21 days from now.
                val expiredDate =
                    memberEndDate + (30 * 24 * 3600 * 1000L) + (24 * 3600 * 1000L)//表示清理的开始时间，总比到期时间推迟31天
                val formatDate = DateFormatUtils.formatDate(expiredDate)

                buffer.append("您的微盘会员已过期，您网盘内的文件将于")
                buffer.append(formatDate)
                // Computed after appending, so the red span covers exactly the date characters.
                val startIndex = buffer.length - formatDate.length

                buffer.setSpan(
                    ForegroundColorSpan(Color.RED),
                    startIndex,
                    buffer.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                buffer.append("进入清理流程，请您及时续费，或备份重要文件。")
                return buffer
            }

            //只对已过期30-31天的用户进行提醒
            if (abs(distance) >= 30 * 24 * 3600 * 1000L && abs(distance) < 31 * 24 * 3600 * 1000L) {
                buffer.append("您的微盘会员续费期于今天结束，")
                buffer.append("次日起您微盘中的文件会进入清理流程")
                // The 17 characters are exactly the text appended on the previous line, so only
                // that clause turns red.
                buffer.setSpan(
                    ForegroundColorSpan(Color.RED),
                    buffer.length - 17,
                    buffer.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                buffer.append("（文件被删除后将无法恢复），请及时续费，或备份重要文件")

                return buffer
            }

            // Overdue by under 7 days, or by 31 days or more, shows nothing.
            return null
        }

        // Reached only when 0 ≤ distance: "today" means within the next 24 hours from now, not the
        // calendar day, so an end 23 hours away still counts.
        if (distance < 24 * 3600 * 1000L) {
            //只对当天到期的用户进行提醒
            //未开通自动续缴的用户需要额外提醒30天续费期
            if (isAutoRenew) { //会员已开通自动续缴
                // The last 4 characters are the "today expires" phrase, which gets red and bold.
                buffer.append("您的微盘会员").append("今天到期")
                buffer.setSpan(
                    ForegroundColorSpan(Color.RED), buffer.length - 4, buffer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                buffer.setSpan(StyleSpan(Typeface.BOLD), buffer.length - 4, buffer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                buffer.append("，为了不影响您的体验，请您及时续费，或备份重要文件。")
            } else { //会员未开通自动续缴
                buffer.append("您的微盘会员").append("今天到期")
                buffer.setSpan(
                    ForegroundColorSpan(Color.RED), buffer.length - 4, buffer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                buffer.setSpan(StyleSpan(Typeface.BOLD), buffer.length - 4, buffer.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                buffer.append("，为了不影响您的正常使用，您将有30天的续费期，请您及时续费，或备份重要文件。")
            }
            return buffer
        }

        //距离到期超过1天但低于7天的提醒文案
        if (distance < 7 * 24 * 3600 * 1000L) {
            buffer.append("您的微盘会员即将到期，为了不影响您的正常使用，请您及时续费，或备份重要文件。")
            return buffer
        }

        // Seven or more days remaining needs no reminder.
        return null
    }

    private fun postRemindState(user: User) {
        val shouldRemind = shouldRemind(user)
        if (shouldRemind) {
            val text = buildRemindText(user)
            if (text != null) {
                remindLiveData.value = true to text
            } else {
                //不应该提醒的场景，手动修正为false
                remindLiveData.value = false to null
            }
        } else {
            //不应该提醒的场景，手动修正为false
            remindLiveData.value = false to null
        }
    }
}
