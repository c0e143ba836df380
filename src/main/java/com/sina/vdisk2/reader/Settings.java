/*
 * Preference activity whose onCreate only defers to PreferenceActivity, adding no preferences
 * itself.
 */
package com.sina.vdisk2.reader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
