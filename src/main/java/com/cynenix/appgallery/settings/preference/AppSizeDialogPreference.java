/*
 * A settings entry that opens a custom dialog with a number picker from 0 to 100. When the user
 * taps the layout's own OK button, the chosen number is stored as a string under
 * "pref_max_app_size" in the default shared preferences and shown as "<n> MB" in that preference's
 * summary. onPrepareDialogBuilder blanks the framework's title and buttons, so the cancel and OK
 * buttons wired in onBindDialogView are how the dialog view closes it. The picker reads the same
 * key it writes, so it opens at the last saved size.
 */
package com.cynenix.appgallery.settings.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.cynenix.appgallery.R;

/** The app size dialog preference. */
public class AppSizeDialogPreference extends DialogPreference
{
    // MAX app Size 100 MB
    private Context mContext;
    private EditText mDefaultAppSize = null;
    private Button mCancelDialog = null;
    private Button mOkDialog;

    public AppSizeDialogPreference(Context oContext, AttributeSet attrs) 
    {
        super(oContext, attrs);
        mContext = oContext;
        // The OK handler below writes the value itself through an editor, not through
        // persistString.
        setPersistent(true);
        setDialogLayoutResource(R.layout.dialog_layout_app_size);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
    {
        // An empty title and null button texts keep AlertDialog from showing its own header and
        // buttons, so only the layout's controls remain.
        builder.setTitle("");
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onBindDialogView(View view) 
    {
        // The picker is a final local so that the OK listener created below can read its value
        // when tapped.
        final NumberPicker mNumberPpicker = view.findViewById(R.id.number_picker);
        mNumberPpicker.setMinValue(0);
        mNumberPpicker.setMaxValue(100);
        // With wrapping on, scrolling past 100 continues at 0 and the other way round.
        mNumberPpicker.setWrapSelectorWheel(true);
        // Starts at the size saved earlier, or 0 when none is.
        mNumberPpicker.setValue(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_max_app_size", "0")));
        mNumberPpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
            {
            }
        });

        mCancelDialog = view.findViewById(R.id.click_cancel);
        mCancelDialog.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                getDialog().dismiss();// To close the dailog
            }
        });
        mOkDialog = view.findViewById(R.id.click_ok);
        mOkDialog.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                int appSize = mNumberPpicker.getValue();
                // The summary shows the picked number followed by " MB", so 25 becomes "25 MB".
                findPreferenceInHierarchy("pref_max_app_size").setSummary(appSize + " MB");
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = settings.edit();
                // The value is saved as a string, with 25 saved as "25", because the opening read
                // uses getString plus parseInt. Storing an int under this key would make that
                // getString call throw ClassCastException.
                editor.putString("pref_max_app_size", Integer.toString(appSize));
                // commit writes synchronously, so the new value is on disk before the dialog
                // closes.
                editor.commit();
                //After getting the value
                getDialog().dismiss();
            }
        });
        super.onBindDialogView(view);
    }
    
}
