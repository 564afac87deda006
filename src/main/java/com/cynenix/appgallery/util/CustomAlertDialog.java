/*
 * A one-button message dialog built from the custom_alert layout by a separate
 * AlertDialog.Builder, which is the dialog actually shown. The button cancels that dialog only
 * when showPopup was given "ok" as its data argument. With any other value the dialog stays open
 * after the tap.
 */
package com.cynenix.appgallery.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynenix.appgallery.R;

public class CustomAlertDialog extends AlertDialog implements View.OnClickListener 
{
	private Context mContext;
	private TextView mTitle;
	private TextView mMessage;
	private Button mBtnOk;
        private AlertDialog mAlertDialog;
	/**
	 * Set from showPopup's data argument and compared with "ok" when the button is tapped.
	 */
	private String mAction;

        private SharedPreferences prefs;
        private SharedPreferences.Editor editor;

	public CustomAlertDialog(Context pContext) 
	{
                super(pContext);
		mContext = pContext;
	}

	public void showPopup(String title, String msg, String data) 
	{
		LayoutInflater li = LayoutInflater.from(mContext);
		View promptsView = li.inflate(R.layout.custom_alert, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setView(promptsView);

		mTitle = promptsView.findViewById(R.id.title_text);
		mMessage = promptsView.findViewById(R.id.message);
		mBtnOk = promptsView.findViewById(R.id.btn);
		mTitle.setText(title);
		mMessage.setText(msg);

		mAlertDialog = alertDialogBuilder.create();
		mAlertDialog.show();
		// data must not be null, because onClick calls equals on it and would throw
		// NullPointerException.
		mAction = data;
		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		System.out.println();
		// cancel also fires any cancel listener on the dialog; none is set here.
		if (mAlertDialog!=null && mAction.equals("ok")) 
		{
			mAlertDialog.cancel();
		}
	}
}
