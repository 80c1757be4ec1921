/*
 * Preference screen built from R.xml.preferences. On creation it looks up three checkboxes. The
 * "suggest" box is set from the check_app2sd flag in the separate "notify" preferences file, and
 * when it is clicked its new state is written back there, keeping the two stores in step. The
 * "auto" key is the one the package receiver reads to decide whether to back up a newly installed
 * app.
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
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

@SuppressLint("NewApi")
public class Settingold extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

    private EditTextPreference editTextPref;
    private ListPreference listPref;
    private CheckBoxPreference checkboxPref;
    private CheckBoxPreference autoBackupPref;
    private CheckBoxPreference suggestPref;
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.setTitle(R.string.main_title_head);
        addPreferencesFromResource(R.xml.preferences); //deprecated
        Log.d("PrefExample", "Loading prefs");
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        checkboxPref = (CheckBoxPreference) preferenceScreen.findPreference("checkbox_preference");
        boolean checked = checkboxPref.isChecked();
        checkboxPref.setChecked(checked);
        autoBackupPref = (CheckBoxPreference) preferenceScreen.findPreference("auto");
        boolean autoChecked = autoBackupPref.isChecked();
        autoBackupPref.setChecked(autoChecked);
        // The flag defaults to true, so the suggest box starts checked until the user clears it.
        boolean suggest = getSharedPreferences("notify", Context.MODE_PRIVATE).getBoolean("check_app2sd", true);
        suggestPref = (CheckBoxPreference) preferenceScreen.findPreference("suggest");
        suggestPref.setChecked(suggest);
    }
    /**
     * Returning true lets a change be saved and false rejects it. A value whose text is "unknown"
     * is always accepted; otherwise only changes to editTextPref or listPref are.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = false;
        if(newValue.toString().equals("unknown"))
        {
            Log.d("PrefExample", "method recieved jinx **DO SOMETHING SPECIAL**");
            result = true;
        }
        else if(preference == editTextPref || preference == listPref)
        {
            result = true;
        }
        return result;
    }
    @SuppressWarnings("deprecation")
	@Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference)
    {
    	 // By the time this runs the checkbox has already toggled, so isChecked gives the state
    	 // the user just chose.
    	 if (preference == suggestPref) {
             boolean result = false;
             
             // result simply copies the checked state: a checked box stores true, a cleared one
             // false.
             if(suggestPref.isChecked()){
            	 result = true;
             }else{
            	 result = false;
             }
             SharedPreferences prefs = this.getSharedPreferences("notify", Context.MODE_PRIVATE);
  			SharedPreferences.Editor editor = prefs.edit();
  			editor.putBoolean("check_app2sd", result);
  			
  			// commit writes synchronously, so the flag is in the "notify" file as soon as this
  			// method returns.
  			editor.commit();
  		
         }
     // Returning false for every preference leaves the click to the default handling, such as
     // opening a nested screen.
     return false;
    }
    
}
