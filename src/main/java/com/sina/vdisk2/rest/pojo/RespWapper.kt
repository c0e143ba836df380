/*
 * Generic envelope exposing a single data property of caller-chosen type T.
 */
package com.sina.vdisk2.rest.pojo

data class RespWapper<T>(val data: T)
