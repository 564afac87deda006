/*
 * Shows one gallery app's details page and runs its install, update, uninstall, cancel and rating
 * actions. onResume and onNetworkChange call requestAppDetails, and its reply (request id 1006)
 * reaches onSuccess, which fills the views and copies the app's identity into mAppInfo for the
 * click handlers to pass to AGManager. Progress of those operations comes back through the
 * StateMachineInterface callbacks, which match the reported app id against mAppInfo and swap
 * buttons for progress views. Rating and review requests share request id 1007, and mRateAppAction
 * tells the reply handlers which action was sent. The activity attaches to StateMachineManager in
 * onCreate and detaches in onDestroy.
 */
package com.cynenix.appgallery.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.R;
import com.cynenix.appgallery.adapter.AppDetailsScreenshotAdapter;
import com.cynenix.appgallery.adapter.RelatedAppsAdapter;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.customview.RecyclerListener;
import com.cynenix.appgallery.database.ProcessQueueTable;
import com.cynenix.appgallery.enums.AppStatus;
import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.enums.Command;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.RecyclerViewItemClickInterface;
import com.cynenix.appgallery.interfaces.StateMachineInterface;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.managers.AGManager;
import com.cynenix.appgallery.managers.AppInfo;
import com.cynenix.appgallery.managers.SessionManager;
import com.cynenix.appgallery.managers.StateMachineManager;
import com.cynenix.appgallery.networkmanager.ImageCacheManager;
import com.cynenix.appgallery.networkmanager.WebServiceManager;
import com.cynenix.appgallery.response.AppDetailsResponse;
import com.cynenix.appgallery.response.RelatedAppsResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;
import com.cynenix.appgallery.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppDetailsActivity
 * <p>
 * This class is used to display the details of the app, includes download the app, application status check, rate and review, Handling UI updates.
 */

public class AppDetailsActivity extends BaseActivity implements WebServiceCallBackInterface, View.OnClickListener, StateMachineInterface, RatingBar.OnRatingBarChangeListener {

    private static final String TAG = AppDetailsActivity.class.getSimpleName();
    private Context mContext = null;
    private AGManager mAGManager = null;
    private SessionManager mSessionManager = null;
    /**
     * Identity of the app on screen: id, name, apk name, url, bundle id, build id, version and
     * type. Each details reply fills it, and onClick and the state callbacks read it. A failed
     * details request sets it to null, which turns those handlers into no-ops.
     */
    private AppInfo mAppInfo = null;
    /**
     * Shared singleton that reports download, install, update and uninstall progress to this
     * activity through the StateMachineInterface callbacks, once attached in onCreate.
     */
    private StateMachineManager mStateMachine = null;

    // The reference variables for the download progress
    private ImageView mCancel = null;
    /**
     * Container for the download and status views; the state callbacks show and hide it as an
     * operation moves from download to install or update.
     */
    private RelativeLayout mDownloadProgressLayout = null;
    private ProgressBar mDownloadProgressBar = null;

    // The reference variable for the scroll view
    private ScrollView mSVAppDetails;

    // The reference variables for the NetworkImageView and ImageLoader classes to display the app icon, and the related apps and screenshots lists
    private NetworkImageView mNIVAppIcon = null;
    private ImageLoader mImageLoader = null;
    private RecyclerView mRelatedApplicationsView = null;
    private RecyclerView mScreenshotsView = null;

    //Ratings and reviews
    private RatingBar mRatingBar;
    private RatingBar mRateApp;
    private TextView mRatingAvg;
    /**
     * Last action sent by sendRatingReviewDetails: "submit", "save" or "delete". All three share
     * request id 1007, so onSuccess and onFailure read this to decide how to treat the reply.
     */
    private String mRateAppAction;
    /**
     * The signed-in user's own review text and rating from the last details reply; they prefill
     * the edit dialog opened from the edit link.
     */
    private String mUserReview;
    /**
     * Server id of the user's review, kept as a string and parsed to an int when the save and
     * delete requests are built. It is null when the user has no review, and then save and delete
     * send nothing.
     */
    private String mReviewId;
    private int mUserRating;

    //Screenshots
    private LinearLayout mScreenshotsLayout;
    private View mScreenshotDivider;
    /**
     * Screenshot URLs of the current app, cleared and refilled by showScreenshots. The same list
     * backs the screenshot adapter and is handed whole to ScreenshotsActivity on a tap.
     */
    private ArrayList<String> mScreenshotUrls = new ArrayList<>();

    /**
     * Related apps parsed by showRelatedApplications. The row tap listener reads it to open the
     * tapped app, and it stays null if no reply had related apps.
     */
    private List<RelatedAppsResponse> mRelatedApplicationsList = null;

    //Progress Bar
    private RelativeLayout mProgressBar = null;

    //UI elements
    private TextView mAppName;
    private TextView mCompanyName;
    private TextView mWarningMessage;
    private TextView mCurrentAndTotalDownloadSize;
    private TextView mCurrentStatus;
    private TextView mDownloadPercent;
    private TextView mDescription;
    private TextView mFeatures;
    private TextView mWhatsNew;
    private TextView mVersion;
    private TextView mDevices;
    private TextView mCategories;
    private TextView mDeveloperContact;
    private TextView mTotalDownloads;
    private Button mInstall;
    private Button mOpen;
    private Button mUpdate;
    private Button mUninstall;
    private Button mMoreDescription;

    private WebView mDescriptionWV;

    // Set while the rate app bar is reset in code, so the change is not taken as a user rating
    private boolean mClearRateApp = false;

    //App Details
    private LinearLayout mAppDetailsLayout;
    private LinearLayout mFeaturesLayout;
    private LinearLayout mWhatsNewLayout;
    private LinearLayout mRelatedApplicationsLayout;
    private LinearLayout mRatingsAndReviewsLayout;
    private LinearLayout mRateAppLayout;
    private LinearLayout mRateAppEditLayout;
    private LinearLayout mAppDetailsRatingsAndReviewsLayout;
    /**
     * The list the screen was opened from, read from the app_type extra. It picks the details URL,
     * and the MYAPPS value hides the rating sections.
     */
    private AppType mAppType;

    /**
     * onCreate method
     * <p>
     * parameters@ savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        // The application context is kept for requests, colours and toasts. Dialogs are built with
        // the activity itself, since a dialog needs an activity window.
        mContext = getApplicationContext();
        mAGManager = AGApplication.getInstance().getAGManagerService();
        mSessionManager = SessionManager.getInstance();
        mAppInfo = new AppInfo();
        mStateMachine = StateMachineManager.getInstance();
        // Registers for the state callbacks. onDestroy detaches again, so a destroyed screen
        // receives no further updates.
        mStateMachine.attach(this);
        // Only views are bound here. The details request is made from onResume, so it runs on
        // first show and again each time the user returns.
        initializeViews();
    }

    /**
     * initializeViews method
     * <p>
     * To initialize the views
     */
    private void initializeViews() {
        mSVAppDetails = findViewById(R.id.sv_apps_details);
        mNIVAppIcon = findViewById(R.id.niv_app_icon);
        // Shared Volley image loader that the NetworkImageView uses to fetch the app icon.
        mImageLoader = ImageCacheManager.getInstance().getImageLoader();

        mAppName = findViewById(R.id.tv_app_details_app_name);
        mCompanyName = findViewById(R.id.tv_app_details_company_name);

        mInstall = findViewById(R.id.btn_app_details_install);
        mInstall.setOnClickListener(this);
        mOpen = findViewById(R.id.btn_app_details_open);
        mOpen.setOnClickListener(this);
        mUpdate = findViewById(R.id.btn_app_details_update);
        mUpdate.setOnClickListener(this);
        mUninstall = findViewById(R.id.btn_app_details_uninstall);
        mUninstall.setOnClickListener(this);

        mCancel = findViewById(R.id.iv_app_details_cancel_download);
        mCancel.setOnClickListener(this);
        mDownloadProgressLayout = findViewById(R.id.rl_app_details_download_progress_details);

        mCurrentStatus = findViewById(R.id.tv_app_details_current_status);
        mCurrentAndTotalDownloadSize = findViewById(R.id.tv_app_details_current_and_total_download_size);
        mDownloadPercent = findViewById(R.id.tv_app_details_download_percent);

        mDownloadProgressBar = findViewById(R.id.pb_app_details_download_progress_bar);
        mWarningMessage = findViewById(R.id.tv_app_details_warning_message);

        mDescription = findViewById(R.id.tv_app_details_description_text);
        mMoreDescription = findViewById(R.id.btn_app_details_more_description);
        mMoreDescription.setOnClickListener(this);
        mScreenshotsLayout = findViewById(R.id.ll_app_details_all_screenshots);
        mScreenshotDivider = findViewById(R.id.ll_screenshot_divider);
        mFeatures = findViewById(R.id.tv_app_details_features_text);
        mWhatsNew = findViewById(R.id.tv_app_details_whats_new_text);
        mVersion = findViewById(R.id.tv_app_details_details_version_text);
        mDevices = findViewById(R.id.tv_app_details_details_devices_text);
        mCategories = findViewById(R.id.tv_app_details_details_categories_text);
        mDeveloperContact = findViewById(R.id.tv_app_details_details_contact_text);
        mTotalDownloads = findViewById(R.id.tv_app_details_details_downloads_text);
        mRatingAvg = findViewById(R.id.tv_app_details_ratings_average_text);
        mRateApp = findViewById(R.id.rb_app_details_rate_app);
        mRateApp.setOnRatingBarChangeListener(this);
        mRatingBar = findViewById(R.id.rb_app_details_ratings);
        mFeaturesLayout = findViewById(R.id.ll_app_details_features);
        mWhatsNewLayout = findViewById(R.id.ll_app_details_whats_new);
        mRelatedApplicationsLayout = findViewById(R.id.ll_app_details_related_applications);
        mRelatedApplicationsView = findViewById(R.id.rv_app_details_related_applications);
        // Both lists scroll sideways. Each gets its own layout manager, because a
        // LinearLayoutManager can serve only one RecyclerView.
        LinearLayoutManager lRelatedApplicationsLayout = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRelatedApplicationsView.setLayoutManager(lRelatedApplicationsLayout);
        mScreenshotsView = findViewById(R.id.rv_app_details_screenshots);
        LinearLayoutManager lScreenshotsLayout = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mScreenshotsView.setLayoutManager(lScreenshotsLayout);
        mScreenshotsView.setFocusable(false);
        mProgressBar = findViewById(R.id.rl_progress_bar_center);
        mAppDetailsLayout = findViewById(R.id.ll_app_details);
        mRateAppLayout = findViewById(R.id.ll_app_details_rate_app);
        mRateAppEditLayout = findViewById(R.id.ll_app_details_rate_app_edit);
        // The edit link under the user's own review opens the update dialog, prefilled with
        // mUserReview and mUserRating.
        TextView mRateAppEdit = findViewById(R.id.tv_app_details_rate_app_edit);
        mRateAppEdit.setOnClickListener(this);
        mRatingsAndReviewsLayout = findViewById(R.id.ll_app_details_reviews);
        // Opens the full review list. onSuccess makes this layout clickable only when the app has
        // at least one review.
        mRatingsAndReviewsLayout.setOnClickListener(this);
        mAppDetailsRatingsAndReviewsLayout = findViewById(R.id.ll_app_details_ratings_and_reviews);

        mScreenshotsView.addOnItemTouchListener(new RecyclerListener(mContext, mScreenshotsView, new RecyclerViewItemClickInterface() {
            @Override
            public void onClick(View view, final int position) {
                // The bounds check covers taps that arrive before showScreenshots has filled the
                // list. The viewer gets the whole list plus the tapped index, so it can page
                // between the images.
                if (mScreenshotUrls.size() != 0 && position >= 0 && position < mScreenshotUrls.size()) {
                    Intent lScreenshotsIntent = new Intent(mContext, ScreenshotsActivity.class);
                    lScreenshotsIntent.putExtra("list", mScreenshotUrls);
                    lScreenshotsIntent.putExtra("position", position);
                    startActivity(lScreenshotsIntent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        mRelatedApplicationsView.addOnItemTouchListener(new RecyclerListener(mContext, mRelatedApplicationsView, new RecyclerViewItemClickInterface() {
            @Override
            public void onClick(View view, final int position) {
                // Opens another instance of this screen for the tapped related app. Related apps
                // are always opened as MARKETPLACE, whichever type this screen was opened with.
                if ((mRelatedApplicationsList != null) && !mRelatedApplicationsList.isEmpty() && (position < mRelatedApplicationsList.size()) && position >= 0) {
                    Intent i = new Intent(mContext, AppDetailsActivity.class);
                    i.putExtra("app_type", AppType.MARKETPLACE);
                    i.putExtra("app_id", mRelatedApplicationsList.get(position).getAppId());
                    startActivity(i);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * requestAppDetails method
     * <p>
     * To request the app details from the server
     */
    private void requestAppDetails() {
        // Without a connection nothing is sent; onNetworkChange calls this again when the
        // connection returns.
        if (Helper.isInternetConnected(mContext)) {
            // The spinner stays up until onSuccess hides it at the end of a details reply.
            setVisibilityVisible(mProgressBar);
            boolean lAppIdStatus = getIntent().hasExtra("app_id");
            boolean lAppTypeStatus = getIntent().hasExtra("app_type");
            if (lAppIdStatus) {
                int lAppId = getIntent().getIntExtra("app_id", -1);
                // The id is read with a default of -1, so a missing or negative id sends no
                // request.
                if (lAppId >= 0) {
                    JSONObject lRequestAppDetailsJObj = new JSONObject();
                    // A JSON error is only logged; the request still goes out with the fields put
                    // before the failure.
                    try {
                        lRequestAppDetailsJObj.put("token", mSessionManager.getAuthenticationToken());
                        lRequestAppDetailsJObj.put("uuid", Build.SERIAL);
                        lRequestAppDetailsJObj.put("app_id", lAppId);
                        Log.d(TAG, "REQUEST APP DETAILS FOR APP ID: " + lAppId);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    // Only MARKETPLACE and MYAPPS have a details URL. Both replies carry request
                    // id 1006 and are handled by the same branch of onSuccess.
                    if (lAppTypeStatus) {
                        mAppType = (AppType) getIntent().getSerializableExtra("app_type");
                        if (mAppType.equals(AppType.MARKETPLACE)) {
                            new WebServiceManager(mContext).getServerResponse(Request.Method.POST, Constants.MARKETPLACE_APP_DETAILS_URL, NetworkRequestConstants.APP_DETAILS_REQ, lRequestAppDetailsJObj, this);
                            Log.d(TAG, "MARKET PLACE APP DETAILS URL: " + Constants.MARKETPLACE_APP_DETAILS_URL);
                        } else if (mAppType.equals(AppType.MYAPPS)) {
                            new WebServiceManager(mContext).getServerResponse(Request.Method.POST, Constants.MYAPPS_APP_DETAILS_URL, NetworkRequestConstants.APP_DETAILS_REQ, lRequestAppDetailsJObj, this);
                            Log.d(TAG, "MY APPS APP DETAILS URL: " + Constants.MYAPPS_APP_DETAILS_URL);
                        }
                    }
                }
            }
        }
    }

    /**
     * onResume method
     * <p>
     * To handle the activity resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the reviews or screenshot screens refreshes
        // the ratings and the install state.
        if (Helper.isInternetConnected(mContext)) {
            requestAppDetails();
        }
    }

    /**
     * onDestroy method
     * <p>
     * To handle the activity destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager's repeating download-progress task, then detaches from the state
        // machine to undo the attach made in onCreate.
        if (mAGManager != null) {
            Log.i(TAG, "STOP REPEATING TASK FOR DOWNLOAD PROGRESS!");
            mAGManager.stopRepeatingTask();
        }
        mStateMachine.deattach(this);
    }

    /**
     * onClick method
     * <p>
     * To handle the view clicks
     */
    @Override
    public void onClick(View view) {
        // Every action needs the identity from the last details reply. When mAppInfo is null after
        // a failed details request, every click is ignored.
        if (mAppInfo != null) {
            int lAppId = mAppInfo.getAppId();
            String lAppName = mAppInfo.getAppName();
            String lApkName = mAppInfo.getApkName();
            String lAppUrl = mAppInfo.getAppUrl();
            String lBundleId = mAppInfo.getBundleId();

            switch (view.getId()) {
                case R.id.btn_app_details_install:
                    if (mAGManager != null) {
                        // The bar stays indeterminate until the first onDownloadProgress callback
                        // reports byte counts and switches it to a percentage.
                        setVisibilityGone(mInstall, mCurrentAndTotalDownloadSize);
                        setVisibilityVisible(mDownloadProgressLayout, mCurrentStatus, mDownloadPercent, mDownloadProgressBar, mCancel);
                        mDownloadProgressBar.setIndeterminate(true);
                        mCurrentStatus.setText(R.string.app_details_downloading);
                        // Records INSTALL on mAppInfo, then hands the app's identity and mAppType
                        // to the manager to start the download.
                        mAppInfo.setCommand(Command.INSTALL);
                        mAGManager.onDownloadStart(Command.INSTALL, lAppId, lAppName, lApkName, lAppUrl, lBundleId, mAppType);
                    }
                    break;

                case R.id.btn_app_details_uninstall:
                    // The confirmation dialog opens only if the package is present on the device;
                    // otherwise the tap does nothing.
                    if (Helper.isAppInstalled(mAppInfo.getBundleId())) {
                        showUninstallDialog();
                    }
                    break;

                case R.id.btn_app_details_open:
                    // Opening needs the bundle id from the details reply; without it the tap does
                    // nothing.
                    if (mAGManager != null && lBundleId != null) {
                        mAGManager.onOpen(lBundleId);
                    }
                    break;

                case R.id.btn_app_details_update:
                    if (mAGManager != null) {
                        // Follows the same flow as install, but Uninstall is hidden too and the
                        // command is UPDATE. onUpdateStart and onUpdateComplete take over from
                        // here.
                        setVisibilityGone(mUpdate, mUninstall, mCurrentAndTotalDownloadSize);
                        setVisibilityVisible(mDownloadProgressLayout, mCurrentStatus, mDownloadPercent, mDownloadProgressBar, mCancel);
                        mDownloadProgressBar.setIndeterminate(true);
                        mCurrentStatus.setText(R.string.app_details_downloading);
                        mAppInfo.setCommand(Command.UPDATE);
                        mAGManager.onDownloadStart(Command.UPDATE, lAppId, lAppName, lApkName, lAppUrl, lBundleId, mAppType);
                    }
                    break;

                case R.id.iv_app_details_cancel_download:
                    // Hides the progress views at once and asks the manager to cancel. The
                    // Install, Update or Uninstall buttons come back only in onCancelDownload,
                    // after the state machine confirms the cancel.
                    if (lAppId >= 0) {
                        setVisibilityGone(mDownloadProgressLayout);
                        if (mAGManager != null) {
                            mAGManager.onCancelDownload(mAppInfo.getAppId(), 0L);
                        }
                    }
                    break;

                case R.id.btn_app_details_more_description:
                    // Toggles between five lines and unlimited. At exactly five max lines the
                    // first branch wins and expands, so the second branch runs only once the limit
                    // is above five. Collapsing scrolls back to the top of the description, so the
                    // page does not stay below the shortened text.
                    if (mDescription.getMaxLines() <= 5) {
                        mDescription.setMaxLines(Integer.MAX_VALUE);
                        mMoreDescription.setText(R.string.app_details_less_description);
                    } else if (mDescription.getMaxLines() >= 5) {
                        mDescription.setMaxLines(5);
                        mMoreDescription.setText(R.string.app_details_more_description);
                        mSVAppDetails.scrollTo(0, mDescription.getTop());
                    }
                    break;

                case R.id.ll_app_details_rate_app:
                    showRateAppCreateDialog(mRateApp.getRating());
                    break;

                case R.id.ll_app_details_reviews:
                    // The app name comes from the on-screen text and the id from mAppInfo, so both
                    // reflect the last details reply.
                    Intent lReviewsIntent = new Intent(mContext, RatingsAndReviewsActivity.class);
                    lReviewsIntent.putExtra("app_name", mAppName.getText().toString());
                    lReviewsIntent.putExtra("app_id", mAppInfo.getAppId());
                    startActivity(lReviewsIntent);
                    break;

                case R.id.tv_app_details_rate_app_edit:
                    // mUserRating is an int and is widened to float for the dialog's rating bar.
                    showRateAppUpdateDialog(mUserReview, mUserRating);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * showUninstallDialog method
     * <p>
     * The method to show the confirmation dialog message for uninstall
     */
    private void showUninstallDialog() {
        // Confirming swaps the action buttons for an uninstalling status line and hands mAppInfo
        // to the manager; the result arrives in onUninstallComplete. Both buttons close the dialog
        // with cancel.
        AlertDialog.Builder lAlertBuilder = new AlertDialog.Builder(this);

        lAlertBuilder.setMessage(R.string.app_details_uninstall_dialog_message);
        lAlertBuilder.setCancelable(true);
        lAlertBuilder.setPositiveButton(R.string.app_details_uninstall_dialog_uninstall, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mAGManager != null && mAppInfo != null) {
                    String lBundleId = mAppInfo.getBundleId();
                    if (lBundleId != null) {
                        // The rating views are hidden as well, matching the not-installed layout
                        // that onSuccess sets.
                        setVisibilityGone(mUninstall, mOpen, mUpdate, mCurrentAndTotalDownloadSize, mDownloadPercent, mDownloadProgressBar, mCancel, mRateAppLayout, mRateAppEditLayout);
                        setVisibilityVisible(mDownloadProgressLayout, mCurrentStatus);
                        mCurrentStatus.setText(R.string.app_details_uninstalling);
                        mAGManager.onUninstallStart(mAppInfo);
                    }
                }
                dialog.cancel();
            }
        });
        lAlertBuilder.setNegativeButton(R.string.app_details_uninstall_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog lAlert = lAlertBuilder.create();
        lAlert.show();
    }

    /**
     * showRateAppCreateDialog method
     * <p>
     * Pops up a Dialog to create rating and review for the app
     */
    private void showRateAppCreateDialog(float pRating) {
        // Builds a title-less dialog for a new review, starting from the score the user chose on
        // the page bar.
        final Dialog lDialog = new Dialog(this);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.dialog_rate_app_create);
        lDialog.setCancelable(true);

        final RatingBar lRatingScore = lDialog.findViewById(R.id.rb_rate_app_dialog_rating_score);
        lRatingScore.setRating(pRating);
        lRatingScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any change that leaves zero stars is pushed back to one, so once touched the
                // score cannot be emptied. A zero start value does not pass through here and is
                // caught by the submit check instead.
                if (rating <= 0) {
                    lRatingScore.setRating(1);
                }
            }
        });

        final TextView lReviewText = lDialog.findViewById(R.id.tv_rate_app_dialog_review_text);
        lReviewText.setTextColor(ContextCompat.getColor(this, R.color.pinkish_grey));
        final EditText lReviewComment = lDialog.findViewById(R.id.et_rate_app_dialog_review_comment);
        // The comment box cannot take focus until touched, so the soft keyboard stays closed when
        // the dialog opens. The touch listener turns focus on and recolours the label. It returns
        // false, so the EditText still handles that same touch.
        lReviewComment.setFocusable(false);
        lReviewComment.setFocusableInTouchMode(false);
        lReviewComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lReviewComment.setFocusable(true);
                lReviewComment.setFocusableInTouchMode(true);
                lReviewText.setTextColor(ContextCompat.getColor(AppDetailsActivity.this, R.color.ocean_blue));
                return false;
            }
        });

        Button lCancelButton = lDialog.findViewById(R.id.btn_rate_app_dialog_cancel);
        lCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lDialog.dismiss();

            }
        });

        Button lSubmitButton = lDialog.findViewById(R.id.btn_rate_app_dialog_submit);
        lSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String lComment = lReviewComment.getText().toString();
                float lRating = lRatingScore.getRating();
                // The chosen score is exposed to accessibility services as the bar's content
                // description.
                lRatingScore.setContentDescription(String.valueOf(lRating));
                // A zero score leaves the dialog open and sends nothing. Otherwise the request
                // goes out, the page spinner shows until the reply, and the dialog closes.
                if (lRating > 0) {
                    sendRatingReviewDetails(lRating, lComment, "submit");
                    setVisibilityVisible(mProgressBar);
                    lDialog.dismiss();
                }

            }
        });

        lDialog.show();
        // Clears the on-page bar right after the dialog shows. resetRateApp raises mClearRateApp
        // first, so this reset does not open a second dialog through onRatingChanged.
        resetRateApp();
    }

    /**
     * showRateAppUpdateDialog method
     * <p>
     * Pops up a Dialog to edit rating and review for the app
     */
    private void showRateAppUpdateDialog(String pReview, float pRating) {
        // Uses the same dialog pattern as the create dialog, but prefills the stored review and
        // offers delete and save instead of submit.
        final Dialog lDialog = new Dialog(this);
        lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialog.setContentView(R.layout.dialog_rate_app_update);
        lDialog.setCancelable(true);

        final RatingBar lRatingScore = lDialog.findViewById(R.id.rb_rate_app_dialog_rating_score);
        lRatingScore.setRating(pRating);
        lRatingScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0) {
                    lRatingScore.setRating(1);
                }
            }
        });

        final EditText lReviewComment = lDialog.findViewById(R.id.et_rate_app_dialog_review_comment);
        lReviewComment.setText(pReview);
        Button lDeleteButton = lDialog.findViewById(R.id.btn_rate_app_dialog_delete);
        lDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String lComment = lReviewComment.getText().toString();
                float lRating = lRatingScore.getRating();
                lRatingScore.setContentDescription(String.valueOf(lRating));
                // Delete sends whatever score the bar shows, even zero. The delete request body
                // carries only the review and app ids, so the score is not used.
                sendRatingReviewDetails(lRating, lComment, "delete");
                setVisibilityVisible(mProgressBar);
                lDialog.dismiss();
            }
        });

        Button lSaveButton = lDialog.findViewById(R.id.btn_rate_app_dialog_save);
        lSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String lComment = lReviewComment.getText().toString();
                float lRating = lRatingScore.getRating();
                // Saving with a zero score closes the dialog without sending anything, so the
                // stored review is left as it was.
                if (lRating > 0) {
                    sendRatingReviewDetails(lRating, lComment, "save");
                    setVisibilityVisible(mProgressBar);
                    lDialog.dismiss();
                } else {
                    lDialog.dismiss();
                }

            }
        });

        lDialog.show();
        // Resets the page bar as the create dialog does, under the same mClearRateApp guard.
        resetRateApp();
    }

    /**
     * sendRatingReviewDetails method
     * <p>
     * Request to send the rating and reviews details to the server
     */
    private void sendRatingReviewDetails(float pRating, String pComment, String pAction) {
        // Builds one of three requests, and every reply comes back as request id 1007. When
        // offline nothing is sent and only a log line is written.
        if (Helper.isInternetConnected(mContext)) {
            JSONObject lRatingAndReviewJObj = new JSONObject();
            String lRatingAndReviewUrl = null;
            // Stored before the switch so the reply handlers know which action a 1007 reply
            // belongs to. An unknown action still overwrites it but sends nothing.
            mRateAppAction = pAction;
            switch (pAction) {
                case "submit":
                    if ((mAppInfo != null) && (mSessionManager != null)) {
                        // Example: for app id 42 the new review is posted to
                        // SEND_RATING_REVIEW_DATA_URL followed by 42/reviews/.
                        lRatingAndReviewUrl = Constants.SEND_RATING_REVIEW_DATA_URL + mAppInfo.getAppId() + "/reviews/";
                        Log.d(TAG, "RATING AND REVIEW DETAILS URL: " + lRatingAndReviewUrl);
                        try {
                            lRatingAndReviewJObj.put("token", mSessionManager.getAuthenticationToken());
                            lRatingAndReviewJObj.put("rating", pRating);
                            lRatingAndReviewJObj.put("review", pComment);
                            lRatingAndReviewJObj.put("platform", Build.MODEL);
                            // Besides the score and text, the body carries the device model, the
                            // app's build id and the device serial.
                            lRatingAndReviewJObj.put("build_id", mAppInfo.getBuildId());
                            lRatingAndReviewJObj.put("uuid", Build.SERIAL);
                            Log.d(TAG, "SUBMIT RATING AND REVIEW DETAILS FOR APP ID: " + mAppInfo.getAppId());
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                        new WebServiceManager(mContext).getServerResponse(Request.Method.POST, lRatingAndReviewUrl, NetworkRequestConstants.RATE_APP_REQ, lRatingAndReviewJObj, this);
                    }
                    break;
                case "save":
                    // Save needs an existing review id, and that id goes into the path: app 42
                    // with review "15" gives the base URL followed by 42/reviews/15, sent with
                    // PUT. parseInt needs mReviewId to hold a decimal integer.
                    if ((mAppInfo != null) && (mReviewId != null) && (mSessionManager != null)) {
                        lRatingAndReviewUrl = Constants.SEND_RATING_REVIEW_DATA_URL + mAppInfo.getAppId() + "/reviews/" + Integer.parseInt(mReviewId);
                        Log.d(TAG, "RATING AND REVIEW DETAILS URL: " + lRatingAndReviewUrl);
                        try {
                            lRatingAndReviewJObj.put("token", mSessionManager.getAuthenticationToken());
                            lRatingAndReviewJObj.put("rating", pRating);
                            lRatingAndReviewJObj.put("review", pComment);
                            lRatingAndReviewJObj.put("platform", Build.MODEL);
                            lRatingAndReviewJObj.put("build_id", mAppInfo.getBuildId());
                            Log.d(TAG, "SAVE RATING AND REVIEW DETAILS FOR APP ID: " + mAppInfo.getAppId());
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                        new WebServiceManager(mContext).getServerResponse(Request.Method.PUT, lRatingAndReviewUrl, NetworkRequestConstants.RATE_APP_REQ, lRatingAndReviewJObj, this);
                    }
                    break;
                case "delete":
                    // Delete posts to a fixed URL and names the review and the app in the body
                    // instead of the path.
                    if ((mAppInfo != null) && (mReviewId != null) && (mSessionManager != null)) {
                        lRatingAndReviewUrl = Constants.DELETE_REVIEW_URL;
                        Log.d(TAG, "RATING AND REVIEW DETAILS URL: " + lRatingAndReviewUrl);
                        try {
                            lRatingAndReviewJObj.put("token", mSessionManager.getAuthenticationToken());
                            lRatingAndReviewJObj.put("review_id", Integer.parseInt(mReviewId));
                            lRatingAndReviewJObj.put("app_id", mAppInfo.getAppId());
                            Log.d(TAG, "DELETE RATING AND REVIEW DETAILS FOR APP ID: " + mAppInfo.getAppId());
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                        new WebServiceManager(mContext).getServerResponse(Request.Method.POST, lRatingAndReviewUrl, NetworkRequestConstants.RATE_APP_REQ, lRatingAndReviewJObj, this);
                    }
                    break;
            }
        } else {
            Log.i(TAG, "No Internet");
        }
    }

    /**
     * setVisibilityVisible method
     * <p>
     * To set the views to the visibility
     */
    private void setVisibilityVisible(View... pView) {
        // Null entries are skipped, so views that were not found can be passed without a check.
        for (View lView : pView) {
            if (lView != null) {
                lView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * setVisibilityGone method
     * <p>
     * To hide the views
     */
    private void setVisibilityGone(View... pView) {
        // Same null-skipping loop as setVisibilityVisible. GONE also removes each view from the
        // layout, so the views below move up.
        for (View lView : pView) {
            if (lView != null) {
                lView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used on the Uninstall button of system apps. The button stays visible but is disabled and
     * recoloured, so it reads as inactive.
     */
    private void setButtonDisabled(Button pButton) {
        if (pButton != null) {
            pButton.setEnabled(false);
            pButton.setTextColor(ContextCompat.getColor(mContext, R.color.app_details_action_button_disabled_text));
            pButton.setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_details_action_button_disabled_background));
        }
    }

    /**
     * onSuccess method
     * <p>
     * To handle the object for the server response message callback
     */
    @Override
    public void onSuccess(int pRequestID, Object pResponseObject) {
        // Two kinds of reply arrive here. Request 1007 is a rating action and only triggers a
        // refresh; request 1006 is the details reply and rebuilds the page. A 1007 reply is read
        // as a JSONObject whose "response" object holds status and message fields.
        if (pRequestID == NetworkRequestConstants.RATE_APP_REQ) {
            Log.d(TAG, pResponseObject.toString());
            setVisibilityGone(mProgressBar);
            if (pResponseObject instanceof JSONObject) {
                JSONObject lJsonObject = (JSONObject) pResponseObject;

                if (lJsonObject != null) {
                    try {
                        JSONObject lJsonResponseObject = lJsonObject.getJSONObject("response");
                        if ((lJsonResponseObject != null) && lJsonResponseObject.has("status") && !lJsonResponseObject.isNull("status")) {
                            String lStatus = lJsonResponseObject.getString("status");
                            if (lStatus.equals("success")) {
                                if (lJsonResponseObject.has("message") && !lJsonResponseObject.isNull("message")) {
                                    String lMessage = lJsonResponseObject.getString("message");
                                    // Each action refreshes only when the message matches its
                                    // exact expected text; any other message leaves the page
                                    // unchanged. The refresh re-runs requestAppDetails, which
                                    // shows the spinner again until its reply.
                                    if (mRateAppAction.equals("submit")) {
                                        if (lMessage.equals("The review is created")) {
                                            requestAppDetails();
                                        }
                                    } else if (mRateAppAction.equals("save")) {
                                        if (lMessage.equals("The review is updated")) {
                                            requestAppDetails();
                                        }
                                    } else if (mRateAppAction.equals("delete")) {
                                        if (lMessage.equals("The review is deleted")) {
                                            requestAppDetails();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "EXCEPTION IN ON SUCCESS: " + e.toString());
                    }
                }
            }
        } else if (pResponseObject != null) {
            // The details branch runs only when the reply object is a ResponseObjectEntity; any
            // other type is ignored and leaves the spinner showing.
            if (pRequestID == NetworkRequestConstants.APP_DETAILS_REQ) {
                if (pResponseObject instanceof ResponseObjectEntity) {
                    ResponseObjectEntity lObject = (ResponseObjectEntity) pResponseObject;
                    if (lObject.getAppDetailsObject() != null) {
                        AppDetailsResponse lAppDetails = (AppDetailsResponse) lObject.getAppDetailsObject();

                        mAppDetailsLayout.setVisibility(View.VISIBLE);

                        Log.d(TAG, "ROTATE ISSUE");
                        setActivityLabel(true, lAppDetails.getAppName(), false);

                        int lAppId = lAppDetails.getAppId();
                        if (mAGManager != null && lAppId >= 0) {
                            mAGManager.requestDownloadId(lAppId, Constants.DB_DOWNLOAD_PROGRESS_REQ);
                        }

                        // Copies the app's identity into mAppInfo for the click handlers. The apk
                        // name comes from Helper using the app id, and the type is stored as the
                        // enum's string form, for example MARKETPLACE.
                        if (mAppInfo == null) {
                            mAppInfo = new AppInfo();
                        }
                        if (mAppInfo != null) {
                            mAppInfo.setAppId(lAppDetails.getAppId());
                            mAppInfo.setAppName(lAppDetails.getAppName());
                            mAppInfo.setAppUrl(lAppDetails.getAppUrl());
                            mAppInfo.setBundleId(lAppDetails.getBundleId());
                            mAppInfo.setBuildId(lAppDetails.getBuildId());
                            mAppInfo.setVersion(lAppDetails.getNewVersion());
                            mAppInfo.setApkName(Helper.getNewApkName(lAppDetails.getAppId()));
                            mAppInfo.setAppType(String.valueOf(mAppType));
                        }

                        // The error image covers an icon URL that fails to load. The content
                        // description is the file name taken from the icon URL.
                        mNIVAppIcon.setImageUrl(lAppDetails.getAppIconUrl(), mImageLoader);
                        mNIVAppIcon.setErrorImageResId(R.drawable.broken_image);
                        mNIVAppIcon.setContentDescription(Helper.getFileName(lAppDetails.getAppIconUrl()));
                        mAppName.setText(lAppDetails.getAppName());
                        mCompanyName.setText(lAppDetails.getCompanyName());

                        mDescription.setText(lAppDetails.getDescription());

                        // The line count is known only after the TextView is laid out, so the
                        // check runs in a posted Runnable. The More button appears when the text
                        // reaches five lines, the same limit that the toggle in onClick collapses
                        // to.
                        mDescription.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDescription.getLineCount() >= 5) {
                                    setVisibilityVisible(mMoreDescription);
                                }
                            }
                        });

                        showScreenshots(lAppDetails.getScreenshots());


                        String lFeatures = lAppDetails.getFeatures();
                        // An empty or null section is hidden rather than shown blank.
                        if (lFeatures != null && !lFeatures.isEmpty()) {
                            mFeatures.setText(lFeatures);
                        } else {
                            setVisibilityGone(mFeaturesLayout);
                        }

                        String lWhatsNew = lAppDetails.getWhatsNew();
                        if (lWhatsNew != null && !lWhatsNew.isEmpty()) {
                            mWhatsNew.setText(lWhatsNew);
                        } else {
                            setVisibilityGone(mWhatsNewLayout);
                        }

                        try {
                            // A missing version, contact, device list or category list shows the
                            // not-available string in italics.
                            String lVersion = lAppDetails.getNewVersion();
                            if (lVersion != null && !lVersion.isEmpty()) {
                                mVersion.setText(lVersion);
                            } else {
                                mVersion.setText(R.string.app_details_details_na);
                                mVersion.setTypeface(mVersion.getTypeface(), Typeface.ITALIC);
                            }
                            showDevices(lAppDetails.getDeviceList());

                            showCategories(lAppDetails.getCategoryList());

                            String lDeveloperContact = lAppDetails.getDeveloperContact();
                            if (lDeveloperContact != null && !lDeveloperContact.isEmpty()) {
                                mDeveloperContact.setText(lDeveloperContact);
                            } else {
                                mDeveloperContact.setText(R.string.app_details_details_na);
                                mDeveloperContact.setTypeface(mDeveloperContact.getTypeface(), Typeface.ITALIC);
                            }

                            String lTotalDownloads = lAppDetails.getTotalDownloads();
                            // A null or empty download count is shown as 0.
                            mTotalDownloads.setText(((lTotalDownloads == null || lTotalDownloads.isEmpty()) ? "0" : lTotalDownloads));

                        } catch (NumberFormatException e) {
                            Log.e(TAG, e.toString());
                        }

                        ImageView mViewReviewsImage = findViewById(R.id.iv_app_details_show_all_reviews);
                        TextView lShowAllReviews = findViewById(R.id.tv_app_details_show_all_reviews_text);
                        // The count and a word fill the format string: a count of 1 picks the
                        // one-review word and 3 picks the plural word. With no reviews the layout
                        // is made unclickable, so the reviews screen cannot be opened empty.
                        if (lAppDetails.getTotalReviews() > 0) {
                            setVisibilityVisible(mViewReviewsImage);
                            lShowAllReviews.setText(getString(R.string.app_details_show_all_reviews, lAppDetails.getTotalReviews(), (lAppDetails.getTotalReviews() > 1 ? getString(R.string.app_details_reviews) : getString(R.string.app_details_one_review))));
                            mRatingsAndReviewsLayout.setClickable(true);
                        } else {
                            setVisibilityGone(mViewReviewsImage);
                            lShowAllReviews.setText(R.string.app_details_no_reviews);
                            mRatingsAndReviewsLayout.setClickable(false);
                        }

                        // A non-positive average shows as 0 on the text and the bar. Otherwise the
                        // same value feeds the text, the bar and both accessibility descriptions.
                        if (lAppDetails.getRatingAvg() > 0) {
                            mRatingAvg.setText(String.valueOf(lAppDetails.getRatingAvg()));
                            mRatingAvg.setContentDescription(String.valueOf(lAppDetails.getRatingAvg()));
                            mRatingBar.setRating((float) (lAppDetails.getRatingAvg()));
                            mRatingBar.setContentDescription(String.valueOf(lAppDetails.getRatingAvg()));
                        } else {
                            mRatingAvg.setText(String.valueOf(0));
                            mRatingBar.setRating(0);
                            mRatingAvg.setContentDescription(String.valueOf(0));
                            mRatingBar.setContentDescription(String.valueOf(0));
                        }

                        showRatingChart(lAppDetails.getRatingChart());

                        // Assigned even when null, so a review deleted on the server clears the
                        // stored id, and save and delete then send nothing.
                        mReviewId = lAppDetails.getReviewId();

                        // When the user has reviewed the app, their name, rating and comment are
                        // shown, with the comment hidden if empty. The edit layout then replaces
                        // the rate layout.
                        if (lAppDetails.getReviewId() != null) {
                            mUserRating = lAppDetails.getRating();
                            mUserReview = lAppDetails.getReview();
                            TextView lUserName = findViewById(R.id.tv_ratings_reviews_user_name);
                            TextView lUserReview = findViewById(R.id.tv_ratings_reviews_comment);
                            RatingBar lUserRating = findViewById(R.id.rb_ratings_reviews_rating);

                            lUserName.setText(lAppDetails.getFirstName() + " " + lAppDetails.getLastName());
                            if (mUserReview != null && !mUserReview.isEmpty()) {
                                lUserReview.setText(mUserReview);
                                setVisibilityVisible(lUserReview);
                            } else {
                                setVisibilityGone(lUserReview);
                            }
                            lUserRating.setRating(mUserRating);

                            setVisibilityGone(mRateAppLayout);
                            setVisibilityVisible(mRateAppEditLayout);
                        }


                        showRelatedApplications(lAppDetails.getRelatedApplications());

                        String lStatus = lAppDetails.getStatus();
                        String lNewVersion = lAppDetails.getNewVersion();
                        String lCurrentVersion = lAppDetails.getCurrentVersion();

                        // Both codes stay 0 if Helper.calculateVersionCode throws on the new
                        // version. If only the current version fails, the new code keeps its value
                        // and is compared against 0.
                        int lFinalNewVersion = 0;
                        int lFinalCurrentVersion = 0;

                        try {
                            lFinalNewVersion = Helper.calculateVersionCode(lNewVersion);
                            lFinalCurrentVersion = Helper.calculateVersionCode(lCurrentVersion);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "EXCEPTION IN APP VERSION: " + e.toString());
                        }

                        // The server's status is checked against what is actually on the device.
                        // When they disagree, the buttons follow the device, and the manager's
                        // sendAppDetails is told the device's real state. An app marked installed
                        // or update but missing is reported as not_installed; an app marked
                        // not_installed but present is reported as installed. A status matching no
                        // case leaves the buttons unchanged.
                        switch (lStatus) {
                            case "installed":
                                if (mAppInfo != null) {
                                    if (!Helper.isAppInstalled(mAppInfo.getBundleId())) {
                                        setVisibilityGone(mOpen, mUninstall, mRateAppLayout, mRateAppEditLayout);
                                        setVisibilityVisible(mInstall);
                                        if (mAGManager != null) {
                                            mAGManager.sendAppDetails(AppType.MARKETPLACE.toString(), mAppInfo.getBundleId(), "not_installed");
                                        }
                                    } else {
                                        setVisibilityGone(mInstall);
                                        setVisibilityVisible(mOpen, mUninstall);
                                        if (Helper.isSystemApp(mAppInfo.getBundleId())) {
                                            setButtonDisabled(mUninstall);
                                        }

                                        // The edit layout shows when the user has a non-empty
                                        // review id, and the rate layout otherwise. The same rule
                                        // repeats in every branch where the app is present.
                                        if (lAppDetails.getReviewId() != null && !lAppDetails.getReviewId().isEmpty()) {
                                            setVisibilityVisible(mRateAppEditLayout);
                                            setVisibilityGone(mRateAppLayout);
                                        } else {
                                            setVisibilityVisible(mRateAppLayout);
                                            setVisibilityGone(mRateAppEditLayout);
                                        }
                                    }
                                }
                                break;

                            case "update":
                                if (mAppInfo != null) {
                                    if (!Helper.isAppInstalled(mAppInfo.getBundleId())) {
                                        setVisibilityGone(mOpen, mUninstall, mRateAppLayout, mRateAppEditLayout);
                                        setVisibilityVisible(mInstall);
                                        if (mAGManager != null) {
                                            mAGManager.sendAppDetails(AppType.MARKETPLACE.toString(), mAppInfo.getBundleId(), "not_installed");
                                        }
                                    } else {
                                        // Update is offered only when the new version code is
                                        // greater than the installed one. Equal codes, or a lower
                                        // new code, fall to the next branch and show Open instead.
                                        if (Helper.isAppInstalled(mAppInfo.getBundleId()) && (lFinalNewVersion > lFinalCurrentVersion)) {
                                            setVisibilityGone(mInstall);
                                            setVisibilityVisible(mUpdate, mUninstall);
                                            if (Helper.isSystemApp(mAppInfo.getBundleId())) {
                                                setButtonDisabled(mUninstall);
                                            }

                                            if (lAppDetails.getReviewId() != null && !lAppDetails.getReviewId().isEmpty()) {
                                                setVisibilityVisible(mRateAppEditLayout);
                                                setVisibilityGone(mRateAppLayout);
                                            } else {
                                                setVisibilityVisible(mRateAppLayout);
                                                setVisibilityGone(mRateAppEditLayout);
                                            }
                                        } else if (Helper.isAppInstalled(mAppInfo.getBundleId()) && (lFinalNewVersion <= lFinalCurrentVersion)) {
                                            setVisibilityGone(mInstall);
                                            setVisibilityVisible(mOpen, mUninstall);
                                            if (Helper.isSystemApp(mAppInfo.getBundleId())) {
                                                setButtonDisabled(mUninstall);
                                            }

                                            if (lAppDetails.getReviewId() != null && !lAppDetails.getReviewId().isEmpty()) {
                                                setVisibilityVisible(mRateAppEditLayout);
                                                setVisibilityGone(mRateAppLayout);
                                            } else {
                                                setVisibilityVisible(mRateAppLayout);
                                                setVisibilityGone(mRateAppEditLayout);
                                            }
                                        }
                                    }
                                }
                                break;

                            case "not_installed":
                                if (mAppInfo != null) {
                                    if (!Helper.isAppInstalled(mAppInfo.getBundleId())) {
                                        setVisibilityGone(mOpen, mUninstall, mRateAppLayout, mRateAppEditLayout);
                                        setVisibilityVisible(mInstall);
                                    } else {
                                        setVisibilityGone(mInstall);
                                        // A present app that the server records as not installed
                                        // gets a warning line along with Open and Uninstall.
                                        setVisibilityVisible(mOpen, mUninstall, mWarningMessage);
                                        if (Helper.isSystemApp(mAppInfo.getBundleId())) {
                                            setButtonDisabled(mUninstall);
                                        }
                                        mWarningMessage.setText(R.string.app_details_not_installed_warning_message);

                                        if (lAppDetails.getReviewId() != null && !lAppDetails.getReviewId().isEmpty()) {
                                            setVisibilityVisible(mRateAppEditLayout);
                                            setVisibilityGone(mRateAppLayout);
                                        } else {
                                            setVisibilityVisible(mRateAppLayout);
                                            setVisibilityGone(mRateAppEditLayout);
                                        }

                                        if (mAGManager != null) {
                                            mAGManager.sendAppDetails(AppType.MARKETPLACE.toString(), mAppInfo.getBundleId(), "installed");
                                        }
                                    }
                                }
                                break;
                        }
                    }

                    // Runs after the status switch, so for MYAPPS the rating sections are hidden
                    // whatever the branches above made visible.
                    if (mAppType != null) {
                        if (mAppType.equals(AppType.MYAPPS)) {
                            setVisibilityGone(mRateAppLayout, mRateAppEditLayout, mAppDetailsRatingsAndReviewsLayout);
                        }
                    }

                    // Lowers any reset flag still set by resetRateApp, so the next user change on
                    // the page bar opens the dialog.
                    mClearRateApp = false;

                    // The spinner is hidden for every 1006 reply of the expected type, even one
                    // without a details object.
                    setVisibilityGone(mProgressBar);
                }
            }
        }
    }

    /**
     * showScreenshots method
     * <p>
     * Displaying the app screenshots
     */
    private void showScreenshots(JSONArray pScreenshots) {
        // Refills the shared URL list in place rather than replacing it, because the tap listener
        // and the adapter read that same list. A JSON error stops the copy and keeps the URLs read
        // so far. With no screenshots, the strip and its divider are hidden.
        if (pScreenshots != null && pScreenshots.length() > 0) {
            mScreenshotUrls.clear();
            try {
                for (int i = 0; i < pScreenshots.length(); i++) {
                    mScreenshotUrls.add((String) pScreenshots.get(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }

            if (!mScreenshotUrls.isEmpty()) {
                Log.d(TAG, "screenshot size: " + mScreenshotUrls.size());
                // A new adapter is built around the shared list on each refresh, so it shows the
                // URLs just copied.
                AppDetailsScreenshotAdapter lAdapter = new AppDetailsScreenshotAdapter(mContext, mScreenshotUrls);
                mScreenshotsView.setAdapter(lAdapter);
                lAdapter.notifyDataSetChanged();
            }
        } else {
            setVisibilityGone(mScreenshotsLayout, mScreenshotDivider);
        }
    }

    /**
     * showDevices method
     * <p>
     * Displays jsonarray of the app supported devices
     */
    private void showDevices(JSONArray pDevices) {
        if (pDevices != null && pDevices.length() > 0) {
            // Compatibility is a substring test over the array's whole JSON text, so the warning
            // shows only when Build.MODEL appears nowhere in it. A model name that is part of a
            // longer entry counts as found.
            if (!pDevices.toString().contains(Build.MODEL)) {
                mWarningMessage.setText(R.string.app_details_not_compatible_warning_message);
                setVisibilityVisible(mWarningMessage);
            }
            try {
                mDevices.setText("");
                // Joins the entries with a comma and space, with none after the last: entries A
                // and B become "A, B".
                for (int i = 0; i < pDevices.length(); i++) {
                    String lDeviceModel = pDevices.get(i).toString();
                    mDevices.append(lDeviceModel);
                    if (i < ((pDevices.length()) - 1)) {
                        mDevices.append(", ");
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            mDevices.setText(R.string.app_details_details_na);
            mDevices.setTypeface(mDevices.getTypeface(), Typeface.ITALIC);
        }
    }

    /**
     * showCategories method
     * <p>
     * Displays jsonarray of the categories
     */
    private void showCategories(JSONArray pCategories) {
        // Uses the same join as showDevices, without the compatibility check.
        if (pCategories != null && pCategories.length() > 0) {
            try {
                mCategories.setText("");
                for (int i = 0; i < pCategories.length(); i++) {
                    mCategories.append(pCategories.get(i).toString());
                    if (i < ((pCategories.length()) - 1)) {
                        mCategories.append(", ");
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            mCategories.setText(R.string.app_details_details_na);
            mCategories.setTypeface(mCategories.getTypeface(), Typeface.ITALIC);
        }
    }

    /**
     * showRatingChart method
     * <p>
     * Method to display the ratings
     */
    private void showRatingChart(JSONArray pRatingChart) {
        // Fills up to five bars from the array in order, with the first entry going into bar one.
        // Each bar's progress is its entry plus one, so an entry of 4 sets progress 5, while the
        // content description reports the raw 4. An array longer than five matches no case and
        // changes no bar. A JSON error stops at the failing bar and keeps the bars set before it.
        if (pRatingChart != null && pRatingChart.length() > 0) {
            int lProgressIncrement = 1;
            ProgressBar mRatingOne = findViewById(R.id.pb_app_details_ratings_one);
            ProgressBar mRatingTwo = findViewById(R.id.pb_app_details_ratings_two);
            ProgressBar mRatingThree = findViewById(R.id.pb_app_details_ratings_three);
            ProgressBar mRatingFour = findViewById(R.id.pb_app_details_ratings_four);
            ProgressBar mRatingFive = findViewById(R.id.pb_app_details_ratings_five);
            int lArrayIndex = 0;
            switch (pRatingChart.length()) {
                case 1:
                    try {
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                case 2:
                    try {
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingTwo.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingTwo.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                case 3:
                    try {
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingTwo.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingTwo.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingThree.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingThree.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                case 4:
                    try {
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingTwo.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingTwo.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingThree.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingThree.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingFour.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingFour.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
                case 5:
                    try {
                        mRatingOne.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingOne.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingTwo.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingTwo.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingThree.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingThree.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingFour.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingFour.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                        lArrayIndex++;
                        mRatingFive.setProgress(pRatingChart.getInt(lArrayIndex) + lProgressIncrement);
                        mRatingFive.setContentDescription(String.valueOf(pRatingChart.getInt(lArrayIndex)));
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    break;
            }
        }
    }

    /**
     * showRelatedApplications method
     * <p>
     * The method to display related applications
     */
    private void showRelatedApplications(JSONArray pRelatedApplications) {
        // Builds a fresh list on each call. An entry missing app_id, app_name or app_icon_url is
        // logged and skipped, and the adapter is set only when at least one entry parsed. With no
        // related apps the whole section is hidden.
        if (pRelatedApplications != null && pRelatedApplications.length() > 0) {
            mRelatedApplicationsList = new ArrayList<>();
            for (int i = 0; i < pRelatedApplications.length(); i++) {
                try {
                    RelatedAppsResponse lRelatedApplicationsEntity = new RelatedAppsResponse();
                    JSONObject lRelatedApplicationsJObj = pRelatedApplications.getJSONObject(i);
                    lRelatedApplicationsEntity.setAppId(lRelatedApplicationsJObj.getInt("app_id"));
                    lRelatedApplicationsEntity.setAppName(lRelatedApplicationsJObj.getString("app_name"));
                    lRelatedApplicationsEntity.setAppIconUrl(lRelatedApplicationsJObj.getString("app_icon_url"));
                    mRelatedApplicationsList.add(lRelatedApplicationsEntity);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
            if (!mRelatedApplicationsList.isEmpty()) {
                RelatedAppsAdapter lRelatedApplicationsAdapter = new RelatedAppsAdapter(mContext, mRelatedApplicationsList);
                mRelatedApplicationsView.setAdapter(lRelatedApplicationsAdapter);
            }
        } else {
            setVisibilityGone(mRelatedApplicationsLayout);
        }
    }

    /**
     * onFailure method
     * <p>
     * To handle failure callback
     */
    @Override
    public void onFailure(int pRequestID, AGCustomException e) {
        // A failed rating action is only logged, and its spinner is hidden. A failed details
        // request hides the spinner and sets mAppInfo to null, so onClick and the state callbacks
        // skip their work until a later details reply builds it again.
        if (pRequestID == NetworkRequestConstants.RATE_APP_REQ) {
            if (mRateAppAction.equals("submit")) {
                Log.e(TAG, "SUBMIT RATE APP FAILED");
            } else if (mRateAppAction.equals("save")) {
                Log.e(TAG, "SAVE RATE APP FAILED");
            } else if (mRateAppAction.equals("delete")) {
                Log.e(TAG, "DELETE RATE APP FAILED");
            }
            setVisibilityGone(mProgressBar);
        } else if (pRequestID == NetworkRequestConstants.APP_DETAILS_REQ) {
            mAppInfo = null;
            setVisibilityGone(mProgressBar);
        }
    }

    /**
     * Fired both by the user and by resetRateApp, and the flag tells them apart. A user change
     * opens the create dialog with the chosen score. The flag is lowered afterwards in either
     * case, so only one programmatic change is ignored.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float pRating, boolean pFromUser) {
        if (!mClearRateApp) {
            mRateApp.setContentDescription(String.valueOf(pRating));
            showRateAppCreateDialog(pRating);
        }
        mClearRateApp = false;
    }

    @Override
    public void onDownloadProgress(int pAppId) {
        // Callbacks for other apps are ignored by comparing ids. The state list is read as the
        // percent at index 0, downloaded bytes at index 1 and total bytes at index 2.
        if (mStateMachine != null && mAppInfo != null) {
            if (mAppInfo.getAppId() == pAppId) {
                Log.d(TAG, "ON DOWNLOAD PROGRESS STATE CHANGE: " + mStateMachine.getDownloadProgressState());

                List<Long> lDownloadStatus = mStateMachine.getDownloadProgressState();
                int lDownloadProgress = lDownloadStatus.get(0).intValue();
                double lDownloadedBytes = convertBytes(lDownloadStatus.get(1).longValue());
                double lTotalBytes = convertBytes(lDownloadStatus.get(2).longValue());

                // Defaults are written first and replaced only when both byte counts are
                // non-negative; in that case the bar also becomes determinate.
                mCurrentAndTotalDownloadSize.setText(R.string.app_details_download_size_default);
                mDownloadPercent.setText(R.string.app_details_download_percent_default);
                mDownloadProgressBar.setProgress(0);
                if (lDownloadedBytes >= 0.0 && lTotalBytes >= 0.0) {
                    setVisibilityGone(mCurrentStatus);
                    setVisibilityVisible(mCurrentAndTotalDownloadSize, mDownloadProgressLayout);
                    mDownloadProgressBar.setIndeterminate(false);

                    // Example: 5,242,880 of 10,485,760 bytes at 50 percent shows 5.0 and 10.0,
                    // each followed by the MB string, and 50 followed by the percent string. The
                    // format uses the default locale, so the decimal separator may be a comma.
                    String lCurrentAndTotalDownloadSize = String.format(Locale.getDefault(), "%.1f", lDownloadedBytes) + getString(R.string.app_details_mb) + " / " + String.format(Locale.getDefault(), "%.1f", (lTotalBytes)) + getString(R.string.app_details_mb);
                    String lDownloadPercent = lDownloadProgress + getString(R.string.app_details_download_percent);

                    mCurrentAndTotalDownloadSize.setText(lCurrentAndTotalDownloadSize);
                    mDownloadPercent.setText(lDownloadPercent);
                    mDownloadProgressBar.setProgress(lDownloadProgress);
                }

                // Below 100 percent the action buttons stay hidden. At 100 the progress views are
                // hidden and the install or update callbacks take over.
                if (lDownloadProgress < 100) {
                    setVisibilityGone(mInstall, mUpdate, mOpen, mUninstall);
                    setVisibilityVisible(mDownloadProgressLayout);
                } else {
                    setVisibilityGone(mDownloadProgressLayout);
                }
            }
        }
    }

    /**
     * Converts bytes to mebibytes by dividing by 1024 × 1024 = 1,048,576 in floating point, so
     * 1,572,864 bytes gives 1.5.
     */
    public double convertBytes(long pBytes) {
        return (pBytes / (double) (1024 * 1024));
    }

    @Override
    public void onDownloadComplete(int pAppId) {
        // Only logs; no view changes here.
        Log.d(TAG, "ON DOWNLOAD COMPLETE STATE CHANGE: " + mStateMachine.getCancelDownloadState());
    }

    @Override
    public void onCancelDownload(int pAppId) {
        Log.d(TAG, "ON CANCEL DOWNLOAD STATE CHANGE: " + mStateMachine.getCancelDownloadState());
        // Acts only when the state machine confirms the cancel, and does not compare app ids. An
        // app present on the device gets Uninstall and Update back, with Uninstall disabled for
        // system apps; otherwise Install returns.
        if (mStateMachine != null && mStateMachine.getCancelDownloadState()) {

            setVisibilityGone(mDownloadProgressLayout);

            if (mAppInfo != null && Helper.isAppInstalled(mAppInfo.getBundleId())) {
                setVisibilityVisible(mUninstall, mUpdate);
                if (Helper.isSystemApp(mAppInfo.getBundleId())) {
                    setButtonDisabled(mUninstall);
                }
            } else {
                setVisibilityVisible(mInstall);
            }

        }
    }

    @Override
    public void onInstallStart(int pAppId) {
        Log.d(TAG, "ON INSTALL START STATE CHANGE: " + mStateMachine.getInstallStartState());
        if (mStateMachine != null && mAppInfo != null) {
            // On a confirmed start for this app, the process-queue row is marked INSTALLING, and
            // then the status line replaces the progress views and the buttons.
            if (mStateMachine.getInstallStartState() && (mAppInfo.getAppId() == pAppId)) {
                Log.d(TAG, "ON INSTALL START UPDATE PROCESS QUEUE RECORD ");
                updateDatabaseRecord(pAppId, String.valueOf(AppStatus.INSTALLING));
                Log.d(TAG, "ON INSTALL START UPDATE PROCESS QUEUE RECORD SUCCESS");

                setVisibilityGone(mCurrentAndTotalDownloadSize, mDownloadPercent, mDownloadProgressBar, mCancel, mInstall, mOpen, mUninstall);
                setVisibilityVisible(mCurrentStatus);
                mCurrentStatus.setText(R.string.app_details_installing);
            }
        }
    }

    @Override
    public void onInstallProgress(int pAppId) {
        // Unlike the other callbacks, this one checks neither the app id nor mAppInfo, so any
        // reported install progress hides these views.
        setVisibilityGone(mInstall, mOpen, mUninstall, mCurrentAndTotalDownloadSize, mDownloadPercent, mDownloadProgressBar, mCancel);
    }

    @Override
    public void onInstallComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        // A failure shows a toast without checking the app id. Success for this app shows Open and
        // Uninstall, and, except for MYAPPS, the rate or edit layout chosen by whether mReviewId
        // is non-empty.
        if (pStatus) {
            if (mStateMachine != null && mAppInfo != null) {
                if (mStateMachine.getInstallCompleteState() && (mAppInfo.getAppId() == pAppId)) {
                    Log.d(TAG, "ON INSTALL COMPLETE STATE CHANGE: " + mStateMachine.getInstallCompleteState());
                    setVisibilityGone(mInstall, mDownloadProgressLayout);
                    setVisibilityVisible(mOpen, mUninstall);
                    if (Helper.isSystemApp(mAppInfo.getBundleId())) {
                        setButtonDisabled(mUninstall);
                    }

                    if (mAppType != null) {
                        if (!mAppType.equals(AppType.MYAPPS)) {

                            if (mReviewId != null && !mReviewId.isEmpty()) {
                                setVisibilityVisible(mRateAppEditLayout);
                                setVisibilityGone(mRateAppLayout);
                            } else {
                                setVisibilityVisible(mRateAppLayout);
                                setVisibilityGone(mRateAppEditLayout);
                            }
                        }
                    }

                }
            }
        } else {
            Toast.makeText(mContext, "App installation failed!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdateStart(int pAppId) {
        if (mStateMachine != null && mAppInfo != null) {
            // On a confirmed update start for this app, the download views give way to an updating
            // status line.
            if (mStateMachine.getUpdateStartState() && (mAppInfo.getAppId() == pAppId)) {
                Log.d(TAG, "ON UPDATE START STATE CHANGE: " + mStateMachine.getUpdateStartState());

                setVisibilityGone(mCurrentAndTotalDownloadSize, mDownloadPercent, mDownloadProgressBar, mCancel);
                setVisibilityVisible(mCurrentStatus);
                mCurrentStatus.setText(R.string.app_details_updating);
            }
        }
    }

    @Override
    public void onUpdateProgress(int pAppId) {
        Log.d(TAG, "ONupdateProgress");
    }

    @Override
    public void onUpdateComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        // Success for this app swaps Update for Open and Uninstall, with Uninstall disabled for
        // system apps. The rating layouts are left as they were.
        if (pStatus) {
            if (mStateMachine != null && mAppInfo != null) {
                if (mStateMachine.getUpdateCompleteState() && (mAppInfo.getAppId() == pAppId)) {
                    Log.d(TAG, "ON UPDATE COMPLETE STATE CHANGE: " + mStateMachine.getUpdateCompleteState());

                    setVisibilityGone(mUpdate, mDownloadProgressLayout);
                    setVisibilityVisible(mOpen, mUninstall);
                    if (Helper.isSystemApp(mAppInfo.getBundleId())) {
                        setButtonDisabled(mUninstall);
                    }
                }
            }
        } else {
            Toast.makeText(mContext, "App updation failed!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUninstallComplete(boolean pStatus, int pAppId, Map<String, String> pMxResponse) {
        if (pStatus) {
            if (mStateMachine != null && mAppInfo != null) {
                // Success is accepted when the state machine confirms it and the bundle is no
                // longer on the device; the app id is not compared. The screen then returns to the
                // Install layout.
                if (mStateMachine.getUninstallState() && !Helper.isAppInstalled(mAppInfo.getBundleId())) {
                    Log.d(TAG, "ON UNINSTALL STATE CHANGE: " + mStateMachine.getUninstallState());

                    setVisibilityGone(mOpen, mUninstall, mDownloadProgressLayout, mCurrentStatus);
                    setVisibilityVisible(mInstall);
                }
            }
        } else {
            Toast.makeText(mContext, "App uninstallation failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * resetRateApp method
     * <p>
     * Method to reset rating of the app
     */
    private void resetRateApp() {
        // The flag must be raised before setRating, so the onRatingChanged call this may cause is
        // ignored instead of opening a dialog.
        mClearRateApp = true;
        mRateApp.setRating(0);
    }

    /**
     * updateDatabaseRecord method
     * <p>
     * Database helper method to update the record in the database
     */
    private void updateDatabaseRecord(int pAppId, String status) {
        // Builds the where clause by concatenation with no selection arguments: app id 42 gives
        // app_id=42, and each matching row's app_status is set to the given value.
        String selection = "app_id=" + pAppId;
        ContentValues lValues = new ContentValues();
        lValues.put("app_status", status);
        ProcessQueueTable.updateRecord(lValues, selection, null);
    }

    @Override
    public void onNetworkChange(boolean pStatus) {
        // A regained connection reloads the details; a lost one only hides the spinner and leaves
        // the content already loaded.
        super.onNetworkChange(pStatus);
        if (pStatus) {
            requestAppDetails();
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
