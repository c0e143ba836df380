package com.sina.vdisk2.rest.api

import com.sina.vdisk2.rest.pojo.CheckInInfo
import com.sina.vdisk2.rest.pojo.FriendshipPojo
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Daily check-in and the Weibo bonus calls.
 */
interface WBApi {

    /**
     * Checks in for today; data: [bonus size in MB, days checked in].
     */
    @POST("weibo/checkin")
    fun getCheckInStatus(): Single<CheckInInfo>

    /**
     * Today's check-in: data false when not checked in, else its record.
     */
    @GET("weibo/checkin")
    fun getCheckInInfo(): Single<CheckInInfo>

    /**
     * Posts data["msg"] to Weibo for today's extra bonus; data: the extra size in MB.
     */
    @FormUrlEncoded
    @POST("weibo/checkin_post")
    fun checkIn(@FieldMap data: Map<String, String>): Single<CheckInInfo>

    /**
     * Follows the app's Weibo account.
     */
    @POST("weibo/friendship")
    fun createFriendship(): Observable<FriendshipPojo>
}
