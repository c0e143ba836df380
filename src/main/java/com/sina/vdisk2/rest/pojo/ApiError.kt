/*
 * Derives a numeric error code and a raw message from a subclass's error fields. The code comes
 * from errorDetailCode when that is all digits. Otherwise it comes from the text before the first
 * colon in error. The message is the text after that colon. Values from the error text are kept in
 * transient fields, so Gson does not read or write them.
 */
package com.sina.vdisk2.rest.pojo

import android.text.TextUtils

/**
 * 错误码取自 errorDetailCode,否则取自 "错误码:错误信息" 形式的 error
 */

abstract class ApiError {
    @Transient
    private var _errorCode: Int? = null
    @Transient
    private var _rowErrorMsg: String? = null

    protected abstract val errorDetailCode: String?
    protected abstract val error: String?

    fun getErrorCode(): Int {
        var result: Int? = _errorCode
        if (result == null) {
            var code: String? = errorDetailCode
            // For example, "40102" gives 40102, while an empty or non-digit value falls through to
            // parsing error.
            if (code != null && code.isNotEmpty() && TextUtils.isDigitsOnly(code)) {
                result = code.toInt()
            }
        }
        if (result == null) {
            val error = error
            var code = -1
            if (error != null) {
                val errorCode = error.split(":")
                if (errorCode.isNotEmpty()) {
                    // For example, "10 3: bad token" gives "103" and so 103, and text with no
                    // digits before the colon gives -1.
                    val codeText = errorCode[0].replace(" ", "")
                    code = if (codeText.isNotEmpty() && TextUtils.isDigitsOnly(codeText)) {
                        codeText.toInt()
                    } else {
                        -1
                    }
                }
            }
            result = code
            _errorCode = result
        }
        return result
    }

    fun getRowErrorMsg(): String {
        if (_rowErrorMsg == null) {
            val error = error
            var rawErrorMsg = ""
            if (error != null) {
                val errorMsg = error.split(":")
                rawErrorMsg = if (errorMsg.size > 1) {
                    // Only the second segment is kept, with its spaces removed, so "1:a b:c" gives
                    // "ab".
                    errorMsg[1].replace(" ", "")
                } else {
                    ""
                }
            }
            _rowErrorMsg = rawErrorMsg
        }
        return _rowErrorMsg!!
    }
}
