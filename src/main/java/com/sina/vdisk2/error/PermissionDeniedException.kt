/*
 * Carries the permission names. It passes no message, so VException reports its unknown-exception
 * fallback.
 */
package com.sina.vdisk2.error

class PermissionDeniedException(vararg val permissions: String) : VException()
