/*
 * Carries an error message and error_code; property names match JSON keys directly.
 */
package com.sina.vdisk2.rest.pojo

data class ReportResultPojo(val error: String?, val error_code: Int) {
}
