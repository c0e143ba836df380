package com.sina.vdisk2.rest.pojo

/**
 * @description: 申请注销账号
 **/
data class ShutdownAccountPojo(
    val appkey: String?,
    val result: String?,
    val uid: String?
)
