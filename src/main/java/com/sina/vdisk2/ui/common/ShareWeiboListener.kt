/*
 * Handles share callbacks for the UMeng social SDK: a result shows the Weibo success toast, while
 * start, cancel and error are ignored.
 */
package com.sina.vdisk2.ui.common

import com.sina.VDisk.R
import com.sina.vdisk2.utils.toast.ToastUtils
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareWeiboListener : UMShareListener {
    override fun onResult(p0: SHARE_MEDIA?) {
        ToastUtils.showToastResApp(R.string.share_weibo_success)
    }
    
    override fun onCancel(p0: SHARE_MEDIA?) {
    
    }
    
    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
    
    }
    
    override fun onStart(p0: SHARE_MEDIA?) {
    
    }
}
