/*
 * Shows a dialog built from the custom_alert_appsize layout and fills four text views: title,
 * subtitle, default size and app size. Both of its buttons simply dismiss it. The dialog that
 * appears is a separate one created by an AlertDialog.Builder in showPopup, not this AlertDialog
 * instance itself, and onClick closes that separate dialog.
 */
package com.cynenix.appgallery.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynenix.appgallery.R;

public class CustomAlertAppSize extends AlertDialog implements View.OnClickListener 
{
	private Context mContext;
	private TextView titleText;
	private TextView subTitle;
	private TextView defaultAppSize;
	private TextView appSize;
	private EditText appSizeEdit;
	private Button okBtn;
	private Button cancelBtn;
	/**
	 * The dialog created and shown by showPopup; it stays null until showPopup has run.
	 */
	private AlertDialog alertDialog;
	private String work;
	
	public CustomAlertAppSize(Context context) 
	{
		super(context);
		mContext = context;
	}

	/**
	 * setDefaultAppSize goes into the message_defaultSize view and pAppSize into the appSizeMB
	 * view, both as plain text.
	 */
	public void showPopup(String title, String subText, String setDefaultAppSize, String pAppSize) 
	{
		LayoutInflater li = LayoutInflater.from(mContext);
		// Inflated with a null root because the builder's dialog supplies the parent view.
		View promptsView = li.inflate(R.layout.custom_alert_appsize, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setView(promptsView);

		titleText = promptsView.findViewById(R.id.title_text);
        subTitle = promptsView.findViewById(R.id.subTitle);
		defaultAppSize = promptsView.findViewById(R.id.message_defaultSize);
		appSize = promptsView.findViewById(R.id.appSizeMB);
		appSizeEdit = promptsView.findViewById(R.id.editAppSize);
		okBtn = promptsView.findViewById(R.id.btn_ok);
		cancelBtn = promptsView.findViewById(R.id.btn_cancel);

		titleText.setText(title);
        subTitle.setText(subText);
		defaultAppSize.setText(setDefaultAppSize);
		appSize.setText(pAppSize);

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// The listeners are attached right after show, which is fine because no click can be
		// handled until this method returns on the UI thread.
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		System.out.println();
		// Both OK and cancel arrive here, and the check covers a click before showPopup has set
		// the dialog.
		if (alertDialog!=null) 
		{
			alertDialog.dismiss();
		}
	}
}
