/*
 * A settings entry that offers a 5 to 60 number picker in a custom dialog. On OK it only puts the
 * chosen value into the summary of the "pref_polling_interval" preference and writes nothing to
 * shared preferences. As in the app size dialog, the framework's title and buttons are blanked and
 * the layout's cancel and OK buttons close the dialog. No setValue call is made, so the picker
 * opens at its minimum of 5 each time the view is bound.
 */
package com.cynenix.appgallery.settings.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.cynenix.appgallery.R;

/** The polling interval dialog preference. */
public class PollingIntervalDialogPreference extends DialogPreference
{
    private EditText mDefaultPollingInterval = null;
    private Button mCancelDialog = null;
    private Button mOkDialog;

    public PollingIntervalDialogPreference(Context oContext, AttributeSet attrs) 
    {
        super(oContext, attrs);
        // Not persisted, so the framework saves nothing for this key and the chosen interval lives
        // only in the summary text.
        setPersistent(false);
        setDialogLayoutResource(R.layout.dialog_layout_polling_interval);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
    {
        // An empty title and null buttons leave the layout's own cancel and OK buttons as the only
        // controls.
        builder.setTitle("");
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onBindDialogView(View view) 
    {
        final NumberPicker mNumberPpicker = view.findViewById(R.id.number_picker);
        // The range is in minutes, matching the "min" suffix written into the summary on OK.
        mNumberPpicker.setMinValue(5);
        mNumberPpicker.setMaxValue(60);
        mNumberPpicker.setWrapSelectorWheel(true);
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
                int pllingInterval = mNumberPpicker.getValue();
                // A pick of 15 becomes "Polling interval to sync 15 min"; the value is not stored
                // anywhere else.
                findPreferenceInHierarchy("pref_polling_interval").setSummary("Polling interval to sync "+ pllingInterval+ " min");
                getDialog().dismiss();// To close the dailog
            }
        });
        super.onBindDialogView(view);
    }
    
}
