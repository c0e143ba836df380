/*
 * Inherits NoSearchActivity, so search requests return false; onCreate only calls the superclass.
 */
package com.sina.weipan.gallery;

import android.os.Bundle;

public class SelectImageActivity extends NoSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
