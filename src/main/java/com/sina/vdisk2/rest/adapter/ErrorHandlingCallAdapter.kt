/*
 * Wraps a delegate call adapter, the RxJava2 one when built by ErrorCallAdapterFactory. Any error
 * from the returned reactive stream is replaced with an app exception before subscribers see it.
 * adapt() lets the delegate build the stream, then attaches onErrorResumeNext to whichever of the
 * five Rx types came back. convertError maps HTTP status codes and network exceptions.
 * parseErrorBody decodes a failed response's body with Retrofit's converter into the type named by
 * an ErrorBodyType annotation, or BaseApiError by default.
 */
package com.sina.vdisk2.rest.adapter

import com.google.gson.JsonParseException
import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.ApiJsonException
import com.sina.vdisk2.error.ApiTimeoutException
import com.sina.vdisk2.error.NetworkException
import com.sina.vdisk2.error.NotModifiedError
import com.sina.vdisk2.error.SslException
import com.sina.vdisk2.error.UnauthorizedException
import com.sina.vdisk2.rest.pojo.ApiError
import com.sina.vdisk2.rest.pojo.BaseApiError
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.io.IOException
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import kotlin.reflect.KClass
import okhttp3.ResponseBody
import org.json.JSONException
import org.reactivestreams.Publisher
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Retrofit

internal class ErrorHandlingCallAdapter<R, T> : CallAdapter<R, T> {

    private val retrofit: Retrofit
    /**
     * The service method's annotations, searched on every error for ErrorBodyType.
     */
    private val errorAnnotations: Array<out Annotation>
    private val delegate: CallAdapter<R, T>

    constructor(
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
        responseCallAdapter: CallAdapter<R, T>
    ) {
        this.delegate = responseCallAdapter
        this.errorAnnotations = annotations
        this.retrofit = retrofit
    }

    /**
     * Reports the delegate's body type, so Retrofit picks the same converter it would without the
     * wrapper.
     */
    override fun responseType(): Type {
        return delegate.responseType()
    }

    @Suppress("UNCHECKED_CAST")
    override fun adapt(call: Call<R>): T {
        val result = delegate.adapt(call)
        // Each branch returns a stream of the same kind it received, so the cast back to T holds
        // and only the error path changes. Any other return type is passed through without error
        // mapping.
        return when (result) {
            is Observable<*> -> (result as Observable<Any>).onErrorResumeNext(
                Function<Throwable, ObservableSource<Any>> { error ->
                    Observable.error(
                        convertError(errorAnnotations, retrofit, error)
                    )
                }
            ) as T
            is Maybe<*> -> (result as Maybe<Any>).onErrorResumeNext(
                Function<Throwable, MaybeSource<Any>> { error ->
                    Maybe.error(
                        convertError(errorAnnotations, retrofit, error)
                    )
                }
            ) as T
            is Single<*> -> (result as Single<Any>).onErrorResumeNext(
                Function<Throwable, SingleSource<Any>> { error ->
                    Single.error(
                        convertError(errorAnnotations, retrofit, error)
                    )
                }
            ) as T
            is Flowable<*> -> (result as Flowable<Any>).onErrorResumeNext(
                Function<Throwable, Publisher<Any>> { error ->
                    Flowable.error(
                        convertError(errorAnnotations, retrofit, error)
                    )
                }
            ) as T
            is Completable -> result.onErrorResumeNext(
                Function<Throwable, CompletableSource> { error ->
                    Completable.error(
                        convertError(errorAnnotations, retrofit, error)
                    )
                }
            ) as T
            else -> result
        }
    }

    // Translates errors into the app's own exception types.
    private fun convertError(annotations: Array<out Annotation>, retrofit: Retrofit, t: Throwable): Throwable {
        // Only the first ErrorBodyType found is used. Without one, error bodies decode as
        // BaseApiError.
        val errorBodyTypeAnnotation = annotations.find { it is ErrorBodyType } as? ErrorBodyType
        val errorBodyKClazz = errorBodyTypeAnnotation?.type ?: BaseApiError::class

        return when (t) {
            is HttpException -> {
                // 304 and 401 map directly to their own exceptions without reading the body. For
                // example, a 500 goes to the else branch and its body is parsed.
                when (t.code()) {
                    304 -> NotModifiedError()
                    401 -> UnauthorizedException()
                    else -> {
                        try {
                            // Any failure while reading or converting the body falls back to the
                            // original HttpException, so the status code is not lost.
                            val vdiskApiError = parseErrorBody(retrofit, t, errorBodyKClazz)

                            // Only a parsed value that is an ApiError becomes ApiException. A null
                            // or any other result keeps the HttpException.
                            if (vdiskApiError is ApiError) ApiException(vdiskApiError) else t
                        } catch (ex: Exception) {
                            t
                        }
                    }
                }
            }
            // If we cannot resolve the DNS address return a NetworkException.
            is UnknownHostException -> NetworkException()
            is ConnectException -> NetworkException()
            is SSLHandshakeException -> SslException()
            is JSONException, is JsonParseException -> ApiJsonException()
            is SocketTimeoutException -> ApiTimeoutException()
            else -> t
        }
    }

    @Throws(IOException::class)
    private fun parseErrorBody(
        retrofit: Retrofit,
        throwable: HttpException,
        errorBodyKClazz: KClass<out Any>
    ): Any? {
        // A successful response yields null, which convertError turns back into the original
        // HttpException. A null response makes !! throw, and that is also caught there.
        if (throwable.response()!!.isSuccessful) {
            return null
        }

        val errorBody = throwable.response()!!.errorBody()

        return errorBody?.let {
            // The empty annotation array means the converter is chosen by the error body type
            // alone.
            val converter: Converter<ResponseBody, *> =
                retrofit.responseBodyConverter<Any>(errorBodyKClazz.java, arrayOf())

            converter.convert(errorBody)
        }
    }
}
