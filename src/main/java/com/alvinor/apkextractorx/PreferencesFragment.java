/*
 * Shows the app's settings screen from the preferences XML and keeps the "suggest" checkbox in
 * step with the "check_app2sd" flag in the private "notify" preferences file. onCreate loads that
 * flag, defaulting to true, into the checkbox, and onPreferenceTreeClick writes the checkbox state
 * back whenever it is tapped. onPreferenceChange accepts a change only for the value "unknown" or
 * for the edit-text and list preference fields.
 */
package com.alvinor.apkextractorx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

@SuppressLint("NewApi")
public final class PreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
	
	/*CheckBoxPreference for the "checkbox_preference" key in xml*/
	private CheckBoxPreference checkboxPreference;
	
	/*CheckBoxPreference for the "auto" key in xml*/
	private CheckBoxPreference autoPreference;
	
	/*CheckBoxPreference for the "suggest" key in xml, mirrored in the "notify" preferences*/
	private CheckBoxPreference suggestPreference;
	
	private EditTextPreference editTextPreference;
	
	private ListPreference listPreference;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActivity().setTitle(R.string.main_title_head);
		/*Load the preferences from an xml resource*/
		addPreferencesFromResource(R.xml.preferences);
		
		Log.d("PrefExample","Loading prefs");
		
		
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		
		checkboxPreference = (CheckBoxPreference) preferenceScreen.findPreference("checkbox_preference");
		
		boolean isOn = checkboxPreference.isChecked();
		
		checkboxPreference.setChecked(isOn);
		
		autoPreference = (CheckBoxPreference) preferenceScreen.findPreference("auto");
		
		boolean isEnable= autoPreference.isChecked();
		
		autoPreference.setChecked(isEnable);
		
		// The flag is read from the separate "notify" file, not the screen's own preferences, so
		// the checkbox's stored value is overridden here on every creation.
		SharedPreferences prefs = getActivity().getSharedPreferences("notify", Context.MODE_PRIVATE);
		  boolean result = prefs.getBoolean("check_app2sd", true);
	    suggestPreference =  (CheckBoxPreference) preferenceScreen.findPreference("suggest");
	    
	       
          suggestPreference.setChecked(result);		

				}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		
		boolean isSet = false;
		
		// A null newValue throws NullPointerException at toString. Returning false tells the
		// framework to reject the new value and keep the old one.
		if(newValue.toString().equals("unknown")){
			
			Log.d("PrefExample","method recieved jinx " +"**DO SOMETHING SPECIAL**");
			isSet = true;
		}else if(preference == editTextPreference || preference == listPreference){
			isSet = true;
		}
		
		return isSet;
	}

	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		if (preference == suggestPreference ) {
 	        boolean checkbox = suggestPreference.isChecked();
 	           SharedPreferences prefs = getActivity().getSharedPreferences(
			         "notify", Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = prefs.edit();
  		     // The checkbox state is copied under the same key onCreate reads, so the next
  		     // creation shows the saved state.
  		     editor.putBoolean("check_app2sd", checkbox);
  		     // commit writes synchronously and returns only after the write completes.
  		     editor.commit();
		}

		// Returning false lets the default click handling continue.
		return false;
	}

}
