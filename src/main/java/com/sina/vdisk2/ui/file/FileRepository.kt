/*
 * Holds lazily compiled regular expressions for checking file and folder names.
 */
package com.sina.vdisk2.ui.file

import java.util.regex.Pattern

/**
 * Needs at least two characters, where the first and last may not be whitespace, slash or
 * backslash and the middle may be anything.
 */
private val FILE_NAME_PATTERN: Pattern by lazy { Pattern.compile("[^\\s/\\\\]+.*[^\\s/\\\\]+") }

/**
 * Every character must be something other than whitespace, slash or backslash.
 */
private val FOLDER_NAME_PATTERN: Pattern by lazy { Pattern.compile("[^\\s/\\\\]+") }
