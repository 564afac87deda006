/*
 * Shows the sign-up screen and turns two phrases of its agreement sentence into clickable spans on
 * one text view, while keeping the options menu hidden.
 */
package com.cynenix.appgallery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cynenix.appgallery.R;

public class SignUpActivity extends Activity {

	TextView signuptext;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		signuptext = findViewById(R.id.signuptext);
		// Without LinkMovementMethod, taps on the clickable spans would not reach their onClick
		// handlers.
		signuptext.setMovementMethod(LinkMovementMethod.getInstance());
 
		Spannable mySpannable = new SpannableString(
				"By clicking Join Now, You agree to Nimbo's Term of Service and Privacy Policy");
 
		ClickableSpan lTermsOfServiceSpan = new ClickableSpan() {
			 
			@Override
			public void onClick(View widget) {
 
			}
		};
		// Offsets are end-exclusive, so characters 43 to 57 are "Term of Service", 15 characters
		// long.
		mySpannable.setSpan(lTermsOfServiceSpan, 43, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		signuptext.setText(mySpannable);
		
		ClickableSpan lPrivacyPolicySpan = new ClickableSpan() {
			 
			@Override
			public void onClick(View widget) {
 
			}
		};
		// Characters 63 to 76 are "Privacy Policy", and the end value 77 is the string's full
		// length.
		mySpannable.setSpan(lPrivacyPolicySpan, 63, 77, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		signuptext.setText(mySpannable);
}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true marks the settings item as handled here.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
