package com.alvinor.apkextractorx;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen above API 11: an activity that shows PreferencesFragment. Settingold serves
 * older releases.
 */
public class setting extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new PreferencesFragment()).commit();
	}
}
