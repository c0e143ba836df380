/*
 * Lets Retrofit service methods return SyncResponseReader<Foo>, which the caller can run
 * synchronously on demand. Retrofit calls get() once per method. The factory claims only that
 * return type and keeps Foo as the body type for the adapter's responseType() and adapt().
 */
package com.sina.vdisk2.rest.adapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class BlockingCallAdapterFactory private constructor() : CallAdapter.Factory() {
    companion object {
        @JvmStatic
        fun create(): BlockingCallAdapterFactory {
            return BlockingCallAdapterFactory()
        }
    }

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the next registered factory for any other return type.
        if (SyncResponseReader::class.java != getRawType(returnType)) {
            return null
        }

        if (returnType !is ParameterizedType) {
            throw IllegalStateException("CustomCall return type must be parameterized as CustomCall<Foo> or CustomCall<out Foo>")
        }

        // For SyncResponseReader<out Foo> the upper bound Foo is taken, so both spellings give Foo
        // as the body type.
        val responseType = getParameterUpperBound(0, returnType)
        // Any stands in for T here; the real body type travels through the Type argument instead.
        return BlockingCallAdapter<Any>(responseType)
    }


    private class BlockingCallAdapter<T>(private val type: Type) : CallAdapter<T, SyncResponseReader<T>> {
        override fun responseType(): Type {
            return type
        }

        override fun adapt(call: Call<T>): SyncResponseReader<T> {
            return SyncResponseReader(call, type)
        }

    }
}
