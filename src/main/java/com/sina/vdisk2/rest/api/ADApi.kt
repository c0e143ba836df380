package com.sina.vdisk2.rest.api

import com.sina.vdisk2.rest.pojo.ADShowPojo
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Whether an ad spot is switched on.
 */
interface ADApi {

    @GET("ad/show")
    fun isShow(@Query("advert_id") advertId: String): Single<ADShowPojo>
}
