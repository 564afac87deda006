/*
 * Checks the first launch: the app opens on the sign-in screen with its fields and an enabled
 * button, and starting the host creates the process_queue and os_update tables in AppGallery.db.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.cynenix.appgallery.activity.SignInActivity;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.cynenix.appgallery.start.HostRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class AppStartTest {

    @Test
    public void startsOnTheSignInScreen() throws Exception {
        Activity lActivity = AppStart.launch(Host.start());

        assertTrue(lActivity instanceof SignInActivity);
        // Each of the three sign-in views must be shown on screen, not merely be present in the
        // layout.
        for (int lId : new int[]{R.id.sign_in_et_email, R.id.sign_in_et_password, R.id.sign_in_button}) {
            assertTrue(lActivity.findViewById(lId).isShown());
        }
        // Robolectric's network is connected, so the code enables the button.
        View lButton = lActivity.findViewById(R.id.sign_in_button);
        assertTrue(lButton.isEnabled());
        assertTrue(AppStart.visibleTexts(lActivity.getWindow().getDecorView()).contains("Password"));
    }

    @Test
    public void startCreatesTheQueueTables() {
        Host.start();

        // The database file is opened read-only and directly, so the check sees what start wrote
        // without going through app code.
        SQLiteDatabase lDatabase = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("AppGallery.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // sqlite_master holds one row per table; binding both names and expecting 2 rows proves
        // that each table exists.
        try (Cursor lCursor = lDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)",
                new String[]{"process_queue", "os_update"})) {
            assertEquals(2, lCursor.getCount());
        } finally {
            // Closed in finally so a failed assertion still releases the database.
            lDatabase.close();
        }
    }
}
