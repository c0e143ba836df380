package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sina.VDisk.R;
import com.sina.weipan.util.prefs.Prefs;

/**
 * Eye care: picks the theme mode (default, green, night) that every screen applies in onCreate.
 * A new pick is stored and the screen restarts in the new theme.
 */
public class EyeCareActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.eye_care_title));

		ListView listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.eye_care_theme_modes)));
		// The list order is the THEME_MODE_* order.
		listView.setItemChecked(Prefs.getThemeModePrefs(this), true);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		return super._onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != Prefs.getThemeModePrefs(this)) {
			Prefs.setThemeModePrefs(this, position);
			finish();
			startActivity(new Intent(this, EyeCareActivity.class));
		}
	}
}
