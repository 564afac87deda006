/*
 * Read-only screen that shows the signed-in user's first and last name, email and organisation.
 * The values come from SessionManager's account map under the keys first_name, last_name, email_id
 * and organization_name. They are read once in onCreate, so session changes show only when the
 * activity is recreated.
 */
package com.cynenix.appgallery.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.managers.SessionManager;

import java.util.HashMap;

/**
 * Activity to display user account details.
 */
public class AccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        setActivityLabel(true, getString(R.string.account_title), false);

        //Get session manager
        SessionManager mSessionManager = SessionManager.getInstance();

        //Get account details
        HashMap<String, String> lAccountDetails = mSessionManager.getAccountDetails();

        //Find all views
        TextView lFirstName = findViewById(R.id.tv_account_first_name);
        TextView lLastName = findViewById(R.id.tv_account_last_name);
        TextView lEmail = findViewById(R.id.tv_account_email);
        TextView lOrganisation = findViewById(R.id.tv_account_organisation);

        //Set text into view
        lFirstName.setText(lAccountDetails.get("first_name"));
        // A key missing from the map yields null, which TextView displays as empty text.
        lLastName.setText(lAccountDetails.get("last_name"));
        lEmail.setText(lAccountDetails.get("email_id"));
        lOrganisation.setText(lAccountDetails.get("organization_name"));
    }
}
