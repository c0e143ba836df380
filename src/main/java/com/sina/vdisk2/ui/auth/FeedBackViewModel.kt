/*
 * Holds the feedback form's state and builds its upload. pics is mutated in place by the screen,
 * so refreshPicFlags must run after each change. submit packs the text, the pictures and, when a
 * log directory exists, a zipped log into multipart parts. It returns the upload Single without
 * subscribing.
 */
package com.sina.vdisk2.ui.auth

import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.utils.RSAUtil
import com.sina.mail.lib.common.utils.FileDirProvider
import com.sina.mail.lib.common.utils.StrUtils
import com.sina.mail.lib.common.utils.ZipUtils
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.FeedBackPojo
import com.sina.vdisk2.rest.pojo.ReportResultPojo
import com.sina.vdisk2.ui.main.TitleBarModel
import io.reactivex.Single
import java.io.File
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FeedBackViewModel: BaseViewModel() {
    val titleBar = MutableLiveData<TitleBarModel>()

    val content = MutableLiveData<String>()
    val contact = MutableLiveData<String>()
    /**
     * Set once in init and never replaced, so callers use !! on it safely in this code.
     */
    val pics = MutableLiveData<ArrayList<String>>()

    val attachOneVisible = MutableLiveData<Boolean>()
    //假如还可以再选择的话
    val attachTwoVisible = MutableLiveData<Boolean>()


    /**
     * pics must be set before refreshPicFlags, which dereferences it with !!.
     */
    init {
        pics.value = ArrayList()
        refreshPicFlags()
    }

    fun sendReport(uid: String, cid: String): Single<ReportResultPojo> {
        return ApiManager.uploadApi.reportFeedback(uid, cid)
    }

    fun refreshPicFlags() {
        attachOneVisible.value = (pics.value!!.size == 0)
        // A size of 0 sets only the first flag, 2 sets only the second, and 3 clears both.
        attachTwoVisible.value = (pics.value!!.size in 1..2)
    }

    fun submit(): Single<FeedBackPojo> {
        // A null contact or content appears as the text "null".
        var feedInfo: String = "手机型号：" + Build.BRAND + ":" + Build.MODEL + "  系统：Android " + Build.VERSION.RELEASE + " APP版本：" + "3.6.9" + "  联系方式：" + contact.value + "  反馈内容：" + content.value
        val bodyBuilder = MultipartBody.Builder()
        bodyBuilder.setType(MultipartBody.FORM)
        bodyBuilder.addFormDataPart("action", "feedback")
        // Parts are named pic0, pic1 and so on, in list order.
        pics.value!!.forEachIndexed { index: Int, s: String ->
            val f = File(s)
            val body = RequestBody.create(MediaType.parse("multipart/form-data"), f)
            bodyBuilder.addFormDataPart("pic" + index, f.name, body)
        }
        val logDir = FileDirProvider().logDir
        if (StrUtils.isNotEmpty(logDir)) {
            val zipFile = "$logDir/log.zip"
            val unique = UUID.randomUUID().toString()
            val zipF = File(zipFile)
            // Removes a log.zip left by an earlier submit.
            if (zipF.exists()) {
                zipF.delete()
            }
            // The same random UUID goes to ZipUtils.zipFiles and, RSA-encrypted, into the text.
            feedInfo += "\n<br>文件ID：" + RSAUtil.encrypt(RSAUtil.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDopHR7VEbRwTw5ikgrGiJtTdeeYn6SljnUQgkWchgrQuI6kGvl7Upj493SiErhBrx0JvS+PJNdRyAGXi043SlP8QJ4b+PfdtCW+elMB9M9AQJD9vY42UmD/fbr9gLvvOM+3LGGH2Yp+ixx1U8M70rE1twvWzIK4qbTnjmI87740wIDAQAB"), unique)
            val zipResult = ZipUtils.zipFiles(logDir, zipFile, unique, false)

            // If zipping fails, no log part is added, but the encrypted ID line stays in the text.
            if (zipResult) {
                val zipBody = RequestBody.create(MediaType.parse("multipart/form-data"), zipF)
                bodyBuilder.addFormDataPart("log", zipF.name, zipBody)
            }
        }
        bodyBuilder.addFormDataPart("text", feedInfo)
        return ApiManager.uploadApi.postMultipart(bodyBuilder.build().parts())
    }
}
