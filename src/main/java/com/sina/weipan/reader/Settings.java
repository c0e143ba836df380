/*
 * Preference screen activity whose onCreate only runs PreferenceActivity's own setup.
 */
package com.sina.weipan.reader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
