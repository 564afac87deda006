/*
 * Robolectric tests of the sign-in screen: good credentials, field checks, wrong credentials and
 * badge scans. start() gives each test a fresh Host and the activity AppStart.launch opens first,
 * the sign-in screen. The static signIn() fills the email and password, taps the button, settles
 * the host and returns the next launched activity, and SessionTest and SettingsTest use it too.
 * assertLabel checks a field label's text and colour, which is how the screen shows a field error.
 * Success shows as the next activity and the SessionManager status.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.cynenix.appgallery.activity.MarketplaceActivity;
import com.cynenix.appgallery.activity.MyAppsActivity;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class SignInTest {
    private Host mHost;
    private Activity mSignIn;

    @Before
    public void start() {
        mHost = Host.start();
        // The first screen the app opens with no session, kept for every test to act on.
        mSignIn = AppStart.launch(mHost);
    }

    static Activity signIn(Host pHost, Activity pSignIn, String pEmail, String pPassword) {
        ((EditText) pSignIn.findViewById(R.id.sign_in_et_email)).setText(pEmail);
        ((EditText) pSignIn.findViewById(R.id.sign_in_et_password)).setText(pPassword);
        pSignIn.findViewById(R.id.sign_in_button).performClick();
        // The sign-in request runs off the click, so the host settles before the next activity is
        // read.
        pHost.settle();
        return pHost.launchNext();
    }

    /**
     * Compares the label with the string resource and the colour resource, e.g. the error message
     * in the field error colour.
     */
    private void assertLabel(int pLabel, int pText, int pColor) {
        TextView lLabel = (TextView) mSignIn.findViewById(pLabel);
        assertEquals(mSignIn.getString(pText), lLabel.getText().toString());
        assertEquals(ContextCompat.getColor(mSignIn, pColor), lLabel.getCurrentTextColor());
    }

    @Test
    public void goodCredentialsOpenTheMarketplace() {
        Activity lNext = signIn(mHost, mSignIn, "alex.morgan@example.com", "Warehouse#1");

        // alex.morgan's account shows the marketplace, so that screen follows sign-in.
        assertTrue(lNext instanceof MarketplaceActivity);
        assertTrue(SessionManager.getInstance().getSignInStatus());
        assertEquals("Alex", SessionManager.getInstance().getAccountDetails().get("first_name"));
        // The sign-in activity finishes so it does not stay behind the marketplace.
        assertTrue(mSignIn.isFinishing());
    }

    @Test
    public void aUserWithTheMarketplaceHiddenGetsMyApps() {
        // sam.lee's account has the marketplace hidden, so sign-in goes to My Apps instead.
        assertTrue(signIn(mHost, mSignIn, "sam.lee@example.com", "Clinic#2") instanceof MyAppsActivity);
    }

    @Test
    public void fieldChecksRefuseBeforeAnyRequest() {
        EditText lEmail = (EditText) mSignIn.findViewById(R.id.sign_in_et_email);
        EditText lPassword = (EditText) mSignIn.findViewById(R.id.sign_in_et_password);

        // With both fields empty, each label shows its own "required" error.
        mSignIn.findViewById(R.id.sign_in_button).performClick();
        assertLabel(R.id.sign_in_tv_email, R.string.sign_in_email_required_error_message, R.color.sign_in_field_error);
        assertLabel(R.id.sign_in_tv_password, R.string.sign_in_password_required_error_message, R.color.sign_in_field_error);

        // "alex.morgan" has no domain part and fails as an email, while the password passes, so
        // only the email label is in error.
        lEmail.setText("alex.morgan");
        lPassword.setText("Warehouse#1");
        mSignIn.findViewById(R.id.sign_in_button).performClick();
        assertLabel(R.id.sign_in_tv_email, R.string.sign_in_email_invalid_error_message, R.color.sign_in_field_error);
        assertLabel(R.id.sign_in_tv_password, R.string.sign_in_password, R.color.sign_in_field_enabled);

        lEmail.setText("alex.morgan@example.com");
        // An empty password with a valid email puts the error on the password label alone.
        lPassword.setText("");
        mSignIn.findViewById(R.id.sign_in_button).performClick();
        assertLabel(R.id.sign_in_tv_email, R.string.sign_in_email, R.color.sign_in_field_enabled);
        assertLabel(R.id.sign_in_tv_password, R.string.sign_in_password_required_error_message, R.color.sign_in_field_error);

        mHost.settle();
        // Even after all pending work has run, no activity was asked for and nobody is signed in.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(SessionManager.getInstance().getSignInStatus());
    }

    @Test
    public void wrongCredentialsMarkBothFields() {
        ((EditText) mSignIn.findViewById(R.id.sign_in_et_email)).setText("alex.morgan@example.com");
        ((EditText) mSignIn.findViewById(R.id.sign_in_et_password)).setText("wrong");
        mSignIn.findViewById(R.id.sign_in_button).performClick();
        // The failed request is answered asynchronously; its error is set only after settling.
        mHost.settle();

        // The email label carries the shared message, while the password label only turns the
        // error colour.
        assertLabel(R.id.sign_in_tv_email, R.string.sign_in_email_password_invalid_error_message, R.color.sign_in_field_error);
        assertEquals(ContextCompat.getColor(mSignIn, R.color.sign_in_field_error),
                ((TextView) mSignIn.findViewById(R.id.sign_in_tv_password)).getCurrentTextColor());
        assertFalse(SessionManager.getInstance().getSignInStatus());
    }

    private void scan(String pBadge) {
        // Sends the scan broadcast the sign-in screen listens for, with the badge in the data
        // string extra.
        mSignIn.sendBroadcast(new Intent("com.zebra.ag.SignInActivity").putExtra("com.symbol.datawedge.data_string", pBadge));
        mHost.settle();
    }

    @Test
    public void aScannedBadgeSignsIn() {
        scan("BADGE-1001");

        assertTrue(mHost.launchNext() instanceof MarketplaceActivity);
        // BADGE-1001 belongs to alex.morgan's account.
        assertEquals("alex.morgan@example.com", SessionManager.getInstance().getAccountDetails().get("email_id"));
    }

    @Test
    public void anUnknownBadgeIsRefused() {
        scan("BADGE-9999");

        // An unknown badge gets the same error as wrong credentials.
        assertLabel(R.id.sign_in_tv_email, R.string.sign_in_email_password_invalid_error_message, R.color.sign_in_field_error);
        assertFalse(SessionManager.getInstance().getSignInStatus());
    }
}
