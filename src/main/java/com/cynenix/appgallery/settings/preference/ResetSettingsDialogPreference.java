/*
 * A confirmation dialog whose OK button wipes every entry in the default shared preferences and
 * then refills the defaults declared in R.xml.pref_settings. It then reports the reset to the
 * preference's change listener so the settings screen can react.
 */
package com.cynenix.appgallery.settings.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.cynenix.appgallery.R;

/** The reset settings dialog preference. */
public class ResetSettingsDialogPreference extends DialogPreference implements DialogInterface.OnClickListener
{
    private Context mContext;
    
    public ResetSettingsDialogPreference(Context oContext, AttributeSet attrs) {
        super(oContext, attrs);
        setPersistent(true);
        mContext = oContext;
        // Plain OK and CANCEL buttons are supplied here, and DialogPreference routes their clicks
        // to onClick below.
        setPositiveButtonText("OK");
        setNegativeButtonText("CANCEL");
     }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // Any other button, such as CANCEL, does nothing beyond the dialog closing.
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            preferencesEditor.clear();
            preferencesEditor.commit();
            // readAgain set to true makes the defaults apply even if they were loaded earlier, so
            // every key with a declared default gets it back after the clear.
            PreferenceManager.setDefaultValues(mContext, R.xml.pref_settings, true);
            // A change listener must have been set on this preference beforehand, or this call
            // throws NullPointerException. It receives true as the new value.
            getOnPreferenceChangeListener().onPreferenceChange(this, true);
        }

    }
}
