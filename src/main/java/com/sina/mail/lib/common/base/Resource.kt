/*
 * Sealed set of states for a loaded value: loading, empty, a result, progress as a (current,
 * total) pair, or an error. The factories return Resource<T>, so the Nothing-typed states fit any
 * T without casts.
 */
package com.sina.mail.lib.common.base

sealed class Resource<out T> {

    object Loading : Resource<Nothing>()
    object Empty : Resource<Nothing>()

    data class Result<out T>(val result: T) : Resource<T>()

    data class Progress(val progress: Pair<Long, Long>) : Resource<Nothing>()

    data class Error(val error: Throwable) : Resource<Nothing>()

    companion object {

        fun <T> success(data: T): Resource<T> = Result(data)

        fun <T> empty(): Resource<T> = Empty

        fun <T> loading(): Resource<T> = Loading

        fun <T> progress(current: Long, total: Long): Resource<T> = Progress(Pair(current, total))

        fun <T> error(e: Throwable): Resource<T> = Error(e)

    }

}
