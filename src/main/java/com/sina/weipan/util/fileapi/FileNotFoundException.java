/*
 * Checked exception with an optional message; the private constructor appends a non-null name in
 * parentheses after the reason.
 */
package com.sina.weipan.util.fileapi;

public class FileNotFoundException extends Exception {

	private static final long serialVersionUID = 5591548184885744735L;

	public FileNotFoundException() {
		super();
	}

	public FileNotFoundException(String message) {
		super(message);
	}

	private FileNotFoundException (String reason, String name) {
        super(reason + (name != null ? " (" + name + ")" : ""));
    }


}
