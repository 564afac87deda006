/*
 * Loads the settings screen from XML and listens for changes on eight preference keys. The version
 * preference's summary shows the installed version name. List choices show their label as a
 * summary, and the app size shows its value in MB. Every change is accepted and stored.
 */
package com.cynenix.appgallery.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.settings.preference.AppSizeDialogPreference;
import com.cynenix.appgallery.settings.preference.ResetSettingsDialogPreference;

public class SettingsPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener{
	/**
	 * Static, so the static getAppVersion can reach the activity.
	 */
	public static Context mContext = null; 
	
	/** (non-Javadoc)
	 * @see android.preference.PreferenceFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_settings);
		// Must be set before getAppVersion runs below, since that method reads this field.
		mContext = getActivity();
		setHasOptionsMenu(true);
		// Each key must exist in pref_settings, or findPreference returns null and this call
		// throws.
		findPreference("pref_cellular_data").setOnPreferenceChangeListener(this);
		findPreference("pref_audio_feedback").setOnPreferenceChangeListener(this);
		findPreference("pref_haptic_feedback").setOnPreferenceChangeListener(this);
		findPreference("pref_android_notifications").setOnPreferenceChangeListener(this);
		findPreference("pref_app_sortings").setOnPreferenceChangeListener(this);
		findPreference("pref_polling_interval").setOnPreferenceChangeListener(this);
		findPreference("pref_max_app_size").setOnPreferenceChangeListener(this);
		findPreference("reset_settings").setOnPreferenceChangeListener(this);

		Preference mPreference = findPreference("pref_app_version");
		// If the version lookup fails, the summary is set to null and shows nothing.
		mPreference.setSummary(getAppVersion()); 
		
	}
	
	private static String getAppVersion()
	{
		PackageManager manager = mContext.getPackageManager();
		String version = null;
		try
		{
		// On NameNotFoundException the trace is printed and null is returned.
		version = manager.getPackageInfo(mContext.getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String stringValue = value.toString();

		if (preference instanceof SwitchPreference) {
			SwitchPreference mSwitchPreference = (SwitchPreference) preference;
			String mKey = mSwitchPreference.getKey(); 
			boolean mSwitchBoolean = mSwitchPreference.isChecked();
		} else if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// The new value is not yet stored when this runs, so the index comes from the incoming
			// value; a match at the third entry gives index 2 and that label, while no match gives
			// -1 and clears the summary.
			int index = listPreference.findIndexOfValue(stringValue);
			CharSequence mEntry = listPreference.getEntry();
			String mListKey = listPreference.getValue();
			
			listPreference
					.setSummary(index >= 0 ? listPreference.getEntries()[index]
							: null); 
		} else if (preference instanceof ResetSettingsDialogPreference) {
			ResetSettingsDialogPreference mAgDialogPreference = (ResetSettingsDialogPreference) preference;
			String mKey = mAgDialogPreference.getKey();
		}else if (preference instanceof AppSizeDialogPreference) {
			AppSizeDialogPreference mAgDialogPreference = (AppSizeDialogPreference) preference;
			String mKey = mAgDialogPreference.getKey();
			// A new value of 50 shows "50 MB".
			mAgDialogPreference.setSummary(stringValue+" MB");
		}
		// Returning true lets the preference keep the new value; false would reject it.
		return true;
	} 
}
