package com.sina.vdisk2.rest.adapter

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

// CallAdapter factory similar to RxJava2CallAdapterFactory.
// Returns an ErrorHandlingCallAdapter instance for each CallAdapter that uses
// the same Factory that would've been used had an ErrorHandlingCallAdapter not been
// set up.
class ErrorCallAdapterFactory(
    private val rxFactory: RxJava2CallAdapterFactory
) : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // When the RxJava factory returns null, this factory also returns null, so Retrofit moves
        // on to its next factory. Only return types the RxJava factory supports get wrapped.
        return rxFactory.get(returnType, annotations, retrofit)?.let {
            ErrorHandlingCallAdapter(annotations, retrofit, it)
        }
    }

    companion object {
        fun create(): ErrorCallAdapterFactory {
            return ErrorCallAdapterFactory(RxJava2CallAdapterFactory.create())
        }
    }
}
