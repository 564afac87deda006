/*
 * Robolectric tests, run under HostRunner, of what happens once a session exists: a relaunch skips
 * the sign-in screen, the menu reaches help, the account screen and sign-out, the account screen
 * shows the signed-in user, the auto-login service signs in only when nobody is signed in, and
 * push registration reports the device data. Every test gets its own Host from start(), and most
 * then sign in through SignInTest.signIn, which fills the form, settles the host and returns the
 * next launched activity. The session is read back through the SessionManager singleton after each
 * action.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.cynenix.appgallery.activity.AccountActivity;
import com.cynenix.appgallery.activity.MarketplaceActivity;
import com.cynenix.appgallery.activity.SignInActivity;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;
import com.velmelia.installationmanager.IInstallationmanagerService;
import com.velmelia.installationmanager.InstallationmanagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import me.pushy.sdk.Pushy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
public class SessionTest {
    private Host mHost;

    @Before
    public void start() {
        // Runs before every test, so each test drives its own Host.
        mHost = Host.start();
    }

    /**
     * Signs in from the first screen the app opens with; for these credentials SignInTest expects
     * the returned activity to be a MarketplaceActivity.
     */
    private Activity signIn() {
        return SignInTest.signIn(mHost, AppStart.launch(mHost), "alex.morgan@example.com", "Warehouse#1");
    }

    @Test
    public void aSignedInUserSkipsTheSignInScreen() {
        signIn();

        // A second launch with the session already in place: the sign-in activity finishes itself
        // and hands over to the marketplace.
        Activity lSignIn = AppStart.launch(mHost);

        assertTrue(lSignIn.isFinishing());
        assertTrue(mHost.launchNext() instanceof MarketplaceActivity);
    }

    @Test
    public void theMenuOpensHelpAndAccountAndSignsOut() {
        Activity lMarketplace = signIn();

        shadowOf(lMarketplace).clickMenuItem(R.id.menu_help);
        // Help is a VIEW intent for a URL, not a screen of the app, so it is read from the
        // started-activity queue instead of being launched in the host.
        Intent lHelp = shadowOf(lMarketplace).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lHelp.getAction());
        assertEquals(lMarketplace.getString(R.string.menu_help_url), lHelp.getDataString());

        shadowOf(lMarketplace).clickMenuItem(R.id.menu_account);
        // The account screen belongs to the app, so the host launches the activity the click asked
        // for.
        Activity lAccount = mHost.launchNext();
        assertTrue(lAccount instanceof AccountActivity);

        shadowOf(lAccount).clickMenuItem(R.id.menu_signout);
        // Signing out from the account screen must clear the stored status before the sign-in
        // screen is shown again.
        assertFalse(SessionManager.getInstance().getSignInStatus());
        assertTrue(mHost.launchNext() instanceof SignInActivity);
    }

    @Test
    public void theAccountScreenShowsTheUser() {
        signIn();
        // Opened directly, without the menu, since only the fields it shows are under test.
        Activity lAccount = mHost.launch(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));

        // The expected names and organisation are the details returned for the account signed in
        // above.
        assertEquals("Alex", ((TextView) lAccount.findViewById(R.id.tv_account_first_name)).getText().toString());
        assertEquals("Morgan", ((TextView) lAccount.findViewById(R.id.tv_account_last_name)).getText().toString());
        assertEquals("alex.morgan@example.com", ((TextView) lAccount.findViewById(R.id.tv_account_email)).getText().toString());
        assertEquals("Northwind Logistics", ((TextView) lAccount.findViewById(R.id.tv_account_organisation)).getText().toString());
    }

    /** Plays the other app: binds the auto-login service and passes it the credentials. */
    private void autoLogin(String pUser, String pPassword) throws Exception {
        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), InstallationmanagerService.class);
        // asInterface wraps the binder from onBind, so passParams goes through the service
        // interface as another app's call would.
        IInstallationmanagerService lService = IInstallationmanagerService.Stub.asInterface(
                Robolectric.buildService(InstallationmanagerService.class, lIntent).create().get().onBind(lIntent));
        Map<String, String> lParams = new HashMap<>();
        // The service reads the credentials under the keys "Username" and "Password".
        lParams.put("Username", pUser);
        lParams.put("Password", pPassword);
        lService.passParams(lParams);
        // The sign-in set off by passParams must finish before the caller checks the session.
        mHost.settle();
    }

    @Test
    public void autoLoginSignsInWhenNobodyIs() throws Exception {
        // Nobody is signed in at this point, so these credentials should become the session.
        autoLogin("sam.lee@example.com", "Clinic#2");

        assertTrue(SessionManager.getInstance().getSignInStatus());
        assertEquals("sam.lee@example.com", SessionManager.getInstance().getAccountDetails().get("email_id"));
    }

    @Test
    public void autoLoginLeavesASignedInUserAlone() throws Exception {
        signIn();
        // Kept to prove below that auto-login issued no new sign-in.
        String lToken = SessionManager.getInstance().getAuthenticationToken();

        autoLogin("sam.lee@example.com", "Clinic#2");

        // Both the account and the token must still be the first user's, not those passed to
        // auto-login.
        assertEquals("alex.morgan@example.com", SessionManager.getInstance().getAccountDetails().get("email_id"));
        assertEquals(lToken, SessionManager.getInstance().getAuthenticationToken());
    }

    @Test
    public void pushRegistrationSendsTheDeviceData() {
        // AGManager posts the device data a minute after the push registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Lets the work started once the minute has passed finish before anything is read.
        mHost.settle();

        // "ag_success" under pushy_success_status records that the device data post went through.
        SharedPreferences lPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("AppGalleryPreference", Context.MODE_PRIVATE);
        assertEquals("ag_success", lPreferences.getString("pushy_success_status", ""));
        // The registration id the server stored for the device "unknown" must equal the id
        // Pushy.register gives here.
        assertEquals(Pushy.register(RuntimeEnvironment.getApplication()), server.AppGalleryServer.device("unknown").get("pushy_registration_id").getAsString());
    }
}
