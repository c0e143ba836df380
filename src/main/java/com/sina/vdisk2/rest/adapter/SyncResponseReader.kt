/*
 * Runs a Retrofit call on the calling thread and returns its body. An error response's body is
 * decoded as the expected type before giving up with an HttpException.
 */
package com.sina.vdisk2.rest.adapter

import com.sina.vdisk2.error.ApiJsonException
import com.sina.vdisk2.rest.ApiManager
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.HttpException

class SyncResponseReader<R>(call: Call<R>, private val responseType: Type) {
    val call: Call<R> = call

    fun execute(): R {
        val response = call.execute()

        if (response.isSuccessful) {
            // A successful response with no body is reported as malformed JSON.
            return response.body() ?: throw ApiJsonException()
        }

        // Any failure reading or decoding the error body is rethrown as HttpException, which keeps
        // the status code.
        try {
            val gson = ApiManager.vdiskApiGson

            val errorBody = response.errorBody()?.string()

            return gson.fromJson<R>(errorBody, responseType)
        } catch (ex: Exception) {
            // Retrieve http status code
            throw HttpException(response)
        }
    }
}
