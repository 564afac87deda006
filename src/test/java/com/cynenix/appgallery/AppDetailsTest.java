/*
 * Drives the app details screen through a host and the test server: each test signs in first,
 * opens AppDetailsActivity with an app type and id in the intent, then reads views by id. It
 * covers the filled sections, the ratings block, the Install, Update, Open and Uninstall buttons
 * against the version on the device, and the description toggle. It also covers screenshot and
 * related-app taps, and the rating dialogs that create, edit and delete the user's own review. The
 * full review list and recovery after a refused details request close it out.
 */
package com.cynenix.appgallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cynenix.appgallery.activity.AppDetailsActivity;
import com.cynenix.appgallery.activity.RatingsAndReviewsActivity;
import com.cynenix.appgallery.activity.ScreenshotsActivity;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.start.AppStart;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * mHost is set anew before every test by signIn, so each test works on its own host.
 */
@RunWith(HostRunner.class)
public class AppDetailsTest {
    private Host mHost;

    /**
     * Every test begins from a signed-in session, reached from the app's start screen, because the
     * details requests need a session.
     */
    @Before
    public void signIn() {
        mHost = Host.start();
        SignInTest.signIn(mHost, AppStart.launch(mHost), "alex.morgan@example.com", "Warehouse#1");
    }

    /**
     * The extras are keyed app_type and app_id; MARKETPLACE and MYAPPS choose which sections the
     * screen fills, as myAppsDetailsLeaveOutTheRatings checks.
     */
    private Activity details(AppType pType, int pAppId) {
        return mHost.launch(new Intent(RuntimeEnvironment.getApplication(), AppDetailsActivity.class)
                .putExtra("app_type", pType).putExtra("app_id", pAppId));
    }

    private static int visibility(Activity pActivity, int pId) {
        return pActivity.findViewById(pId).getVisibility();
    }

    /**
     * Reading through the decor view finds any view in the activity's window by its id.
     */
    private static String text(Activity pActivity, int pId) {
        return Ui.text(pActivity.getWindow().getDecorView(), pId);
    }

    @Test
    public void marketplaceDetailsFillEverySection() {
        // App 111 is not installed here, so Install shows and Open does not, and it has related
        // apps for the last check.
        Activity lDetails = details(AppType.MARKETPLACE, 111);

        assertEquals(View.VISIBLE, visibility(lDetails, R.id.ll_app_details));
        assertEquals("Team Chat", text(lDetails, R.id.tv_app_details_app_name));
        assertEquals("Openline", text(lDetails, R.id.tv_app_details_company_name));
        assertTrue(text(lDetails, R.id.tv_app_details_description_text).startsWith("Team Chat helps teams"));
        assertTrue(text(lDetails, R.id.tv_app_details_features_text).contains("Fast start"));
        assertEquals("Version 2.1.0: fixes and small improvements.", text(lDetails, R.id.tv_app_details_whats_new_text));
        assertEquals("2.1.0", text(lDetails, R.id.tv_app_details_details_version_text));
        assertEquals("TC52, TC72", text(lDetails, R.id.tv_app_details_details_devices_text));
        assertEquals("Cross Industry", text(lDetails, R.id.tv_app_details_details_categories_text));
        assertEquals("5200", text(lDetails, R.id.tv_app_details_details_downloads_text));
        // Team Chat gives no contact; Robolectric's device model is in no device list.
        TextView lContact = (TextView) lDetails.findViewById(R.id.tv_app_details_details_contact_text);
        assertEquals("N/A", lContact.getText().toString());
        // Masking with ITALIC checks just that style bit, so a bold-italic face would also pass.
        assertEquals(Typeface.ITALIC, lContact.getTypeface().getStyle() & Typeface.ITALIC);
        assertEquals(lDetails.getString(R.string.app_details_not_compatible_warning_message), text(lDetails, R.id.tv_app_details_warning_message));
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.btn_app_details_install));
        assertEquals(View.GONE, visibility(lDetails, R.id.btn_app_details_open));
        assertTrue(((RecyclerView) lDetails.findViewById(R.id.rv_app_details_related_applications)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void ratingsShowTheAverageChartAndOwnReview() {
        // With the app installed at 2.4.0, Open shows, the rate row appears while no own review
        // exists, and the edit row stays hidden.
        Ui.installedAt(mHost, "com.example.stockcounter", "2.4.0");
        Activity lDetails = details(AppType.MARKETPLACE, 101);

        // Two reviews: 5 and 4 stars.
        assertEquals("4.5", text(lDetails, R.id.tv_app_details_ratings_average_text));
        // The number in the label is the review count, here 2.
        assertEquals("Show all 2 reviews", text(lDetails, R.id.tv_app_details_show_all_reviews_text));
        // Only that the five-star bar is above zero is checked, not its exact share.
        assertTrue(((ProgressBar) lDetails.findViewById(R.id.pb_app_details_ratings_five)).getProgress() > 0);
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.btn_app_details_open));
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.ll_app_details_rate_app));
        assertEquals(View.GONE, visibility(lDetails, R.id.ll_app_details_rate_app_edit));
    }

    @Test
    public void buttonsFollowTheServerStatusAndTheDevice() {
        // Older on the device than on the server: Update.
        Ui.installedAt(mHost, "com.example.stockcounter", "2.3.0");
        // Installed at 2.3.0, app 101 shows Update and Uninstall, and Open gives way to Update.
        Activity lOlder = details(AppType.MARKETPLACE, 101);
        assertEquals(View.VISIBLE, visibility(lOlder, R.id.btn_app_details_update));
        assertEquals(View.VISIBLE, visibility(lOlder, R.id.btn_app_details_uninstall));
        assertEquals(View.GONE, visibility(lOlder, R.id.btn_app_details_open));

        // Newer on the device than on the server: no update, Open.
        Ui.installedAt(mHost, "com.example.labelprintersetup", "9.0.0");
        // 9.0.0 is above the server's version, so no Update shows; a newer copy on the device is
        // not treated as needing a change.
        Activity lNewer = details(AppType.MARKETPLACE, 102);
        assertEquals(View.GONE, visibility(lNewer, R.id.btn_app_details_update));
        assertEquals(View.VISIBLE, visibility(lNewer, R.id.btn_app_details_open));

        // Installed by the server's record but gone from the device: Install.
        Ui.installedAt(mHost, "com.example.devicediagnostics", "3.1.0");
        // Deleting the package through the package manager's shadow leaves the server's record
        // saying installed while the device has none. The device wins, so Install shows and
        // Uninstall hides.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.devicediagnostics");
        Activity lGone = details(AppType.MARKETPLACE, 103);
        assertEquals(View.VISIBLE, visibility(lGone, R.id.btn_app_details_install));
        assertEquals(View.GONE, visibility(lGone, R.id.btn_app_details_uninstall));
    }

    @Test
    public void myAppsDetailsLeaveOutTheRatings() {
        Ui.installedAt(mHost, "com.example.stockcounter", "2.4.0");
        // This is the same installed app as in the ratings test, but the MYAPPS type hides both
        // the ratings block and the rate row.
        Activity lDetails = details(AppType.MYAPPS, 101);

        assertEquals("Stock Counter", text(lDetails, R.id.tv_app_details_app_name));
        assertEquals(View.GONE, visibility(lDetails, R.id.ll_app_details_ratings_and_reviews));
        assertEquals(View.GONE, visibility(lDetails, R.id.ll_app_details_rate_app));
    }

    @Test
    public void moreAndLessToggleTheDescription() {
        // App 103's description is long enough for the More button to show.
        Activity lDetails = details(AppType.MARKETPLACE, 103);
        TextView lDescription = (TextView) lDetails.findViewById(R.id.tv_app_details_description_text);
        View lMore = lDetails.findViewById(R.id.btn_app_details_more_description);
        assertEquals(View.VISIBLE, lMore.getVisibility());

        // Expanding lifts the cap to Integer.MAX_VALUE lines; a second click restores the
        // five-line cap and the More label.
        lMore.performClick();
        assertEquals(Integer.MAX_VALUE, lDescription.getMaxLines());
        assertEquals("Less", text(lDetails, R.id.btn_app_details_more_description));

        lMore.performClick();
        assertEquals(5, lDescription.getMaxLines());
        assertEquals("More", text(lDetails, R.id.btn_app_details_more_description));
    }

    @Test
    public void aScreenshotOpensTheViewerThere() {
        Activity lDetails = details(AppType.MARKETPLACE, 103);

        // Tapping position 1 of the strip must open the viewer on page 1 of the app's 4
        // screenshots, so the tapped index has to travel with the started intent.
        Ui.tap(mHost, (RecyclerView) lDetails.findViewById(R.id.rv_app_details_screenshots), 1);

        Activity lViewer = mHost.launch(Ui.nextStarted(ScreenshotsActivity.class));
        ViewPager lPager = (ViewPager) lViewer.findViewById(R.id.vp_screenshots);
        assertEquals(4, lPager.getAdapter().getCount());
        assertEquals(1, lPager.getCurrentItem());
    }

    @Test
    public void aRelatedAppOpensItsDetails() {
        Activity lDetails = details(AppType.MARKETPLACE, 111);

        // The next started intent is launched by hand to check that the related app's own details
        // are shown.
        Ui.tap(mHost, (RecyclerView) lDetails.findViewById(R.id.rv_app_details_related_applications), 0);

        Activity lRelated = mHost.launch(Ui.nextStarted(AppDetailsActivity.class));
        assertEquals("Shift Planner", text(lRelated, R.id.tv_app_details_app_name));
    }

    /**
     * Setting a rating on the screen's bar opens the rating dialog, which the helper finds as the
     * latest dialog and fills with the review text; the caller picks the button to press.
     */
    private Dialog rate(Activity pDetails, float pRating, String pReview) {
        ((RatingBar) pDetails.findViewById(R.id.rb_app_details_rate_app)).setRating(pRating);
        Dialog lDialog = ShadowDialog.getLatestDialog();
        ((EditText) lDialog.findViewById(R.id.et_rate_app_dialog_review_comment)).setText(pReview);
        return lDialog;
    }

    @Test
    public void aRatingIsStoredAndShownOnReload() {
        Ui.installedAt(mHost, "com.example.stockcounter", "2.4.0");
        Activity lDetails = details(AppType.MARKETPLACE, 101);

        // The existing reviews of 5 and 4 plus the new 2 give 11 / 3 = 3.666..., which the screen
        // shows as 3.7 after rounding to one decimal.
        Dialog lDialog = rate(lDetails, 2, "Slow on my device.");
        lDialog.findViewById(R.id.btn_rate_app_dialog_submit).performClick();
        mHost.settle();

        // After submit, the own review takes the place of the rate row and shows the signed-in
        // user's name, the comment and the stars.
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.ll_app_details_rate_app_edit));
        assertEquals("Alex Morgan", text(lDetails, R.id.tv_ratings_reviews_user_name));
        assertEquals("Slow on my device.", text(lDetails, R.id.tv_ratings_reviews_comment));
        assertEquals(2f, ((RatingBar) lDetails.findViewById(R.id.rb_ratings_reviews_rating)).getRating(), 0);
        assertEquals("3.7", text(lDetails, R.id.tv_app_details_ratings_average_text));
    }

    @Test
    public void theDialogsRefuseAZeroRating() {
        Ui.installedAt(mHost, "com.example.stockcounter", "2.4.0");
        Activity lDetails = details(AppType.MARKETPLACE, 101);
        Dialog lDialog = rate(lDetails, 3, "");
        RatingBar lScore = (RatingBar) lDialog.findViewById(R.id.rb_rate_app_dialog_rating_score);

        // The dialog's bar refuses zero: setting 0 leaves it at 1, the lowest rating it accepts.
        lScore.setRating(0);

        assertEquals(1f, lScore.getRating(), 0);
    }

    @Test
    public void theOwnReviewIsEditedThenDeleted() {
        Ui.installedAt(mHost, "com.example.stockcounter", "2.4.0");
        Activity lDetails = details(AppType.MARKETPLACE, 101);
        rate(lDetails, 2, "Slow.").findViewById(R.id.btn_rate_app_dialog_submit).performClick();
        mHost.settle();

        // The edit link reopens the dialog filled with the saved comment, and Save replaces the
        // comment and stars in place.
        lDetails.findViewById(R.id.tv_app_details_rate_app_edit).performClick();
        Dialog lEdit = ShadowDialog.getLatestDialog();
        assertEquals("Slow.", ((EditText) lEdit.findViewById(R.id.et_rate_app_dialog_review_comment)).getText().toString());
        ((EditText) lEdit.findViewById(R.id.et_rate_app_dialog_review_comment)).setText("Fast after the update.");
        ((RatingBar) lEdit.findViewById(R.id.rb_rate_app_dialog_rating_score)).setRating(5);
        lEdit.findViewById(R.id.btn_rate_app_dialog_save).performClick();
        mHost.settle();
        assertEquals("Fast after the update.", text(lDetails, R.id.tv_ratings_reviews_comment));
        assertEquals(5f, ((RatingBar) lDetails.findViewById(R.id.rb_ratings_reviews_rating)).getRating(), 0);

        lDetails.findViewById(R.id.tv_app_details_rate_app_edit).performClick();
        // Delete removes the own review, so the rate row comes back and the count returns to the
        // two other reviews.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_app_dialog_delete).performClick();
        mHost.settle();
        assertEquals(View.GONE, visibility(lDetails, R.id.ll_app_details_rate_app_edit));
        assertEquals(View.VISIBLE, visibility(lDetails, R.id.ll_app_details_rate_app));
        assertEquals("Show all 2 reviews", text(lDetails, R.id.tv_app_details_show_all_reviews_text));
    }

    @Test
    public void allReviewsShowEveryReview() {
        Activity lDetails = details(AppType.MARKETPLACE, 101);

        // Clicking the reviews row starts RatingsAndReviewsActivity for the same app, titled with
        // its name and showing the same average.
        lDetails.findViewById(R.id.ll_app_details_reviews).performClick();

        Activity lReviews = mHost.launch(Ui.nextStarted(RatingsAndReviewsActivity.class));
        assertEquals("Stock Counter", Ui.title(lReviews));
        assertEquals("4.5", text(lReviews, R.id.tv_app_details_ratings_average_text));
        RecyclerView lList = (RecyclerView) lReviews.findViewById(R.id.rcv_ratings_and_reviews);
        assertEquals(2, lList.getAdapter().getItemCount());
        // Compared as sets because the order of the two rows is not part of what is checked.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Counts a whole aisle in minutes.", "Good, wish it had dark mode.")),
                new java.util.HashSet<>(java.util.Arrays.asList(Ui.text(lList.getChildAt(0), R.id.tv_ratings_reviews_comment),
                        Ui.text(lList.getChildAt(1), R.id.tv_ratings_reviews_comment))));

        // An app nobody has reviewed yet: loading ends on the empty list.
        Activity lNone = mHost.launch(new Intent(RuntimeEnvironment.getApplication(), RatingsAndReviewsActivity.class).putExtra("app_id", 102));
        // App 102 has no reviews; the check is that the centered progress bar is hidden once the
        // empty result arrives instead of staying up.
        assertEquals(View.GONE, visibility(lNone, R.id.rl_progress_bar_center));
    }

    @Test
    public void aFailedDetailsRequestEndsLoadingAndALaterReplyRestoresTheButtons() {
        // The server forgets the session, so the details are refused.
        server.AppGalleryServer.reset();
        Activity lDetails = details(AppType.MARKETPLACE, 102);
        // Even when the details are refused, the loading spinner must be hidden.
        assertEquals(View.GONE, visibility(lDetails, R.id.rl_progress_bar_center));

        // Signing out and back in gives a new session, and coming back to the same details screen
        // lets its Install button work, ending with version 1.8.2 of the package on the device.
        SessionManager.getInstance().onSignOut();
        SignInTest.signIn(mHost, AppStart.launch(mHost), "alex.morgan@example.com", "Warehouse#1");
        mHost.comeBack(lDetails);
        lDetails.findViewById(R.id.btn_app_details_install).performClick();
        mHost.settle();

        assertEquals("1.8.2", InstallTest.version("com.example.labelprintersetup"));
    }
}
