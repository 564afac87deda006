/*
 * Holds the fixed strings and numbers the rest of the app shares: key names for device,
 * marketplace, push, preference and database-service data, server endpoint URLs, file names and
 * paths, and request codes. Most fields are compile-time constants, which Java copies into the
 * code that reads them, so reading those never runs this class's initializer. The URL fields and
 * APP_LOCATION are computed only when the class is first initialized, so the first read of any of
 * them fixes its value for the rest of the process. Several keys share the same text, so a plain
 * string comparison cannot tell them apart.
 */
package com.cynenix.appgallery.constants;

import android.os.Environment;

import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.utils.Helper;

import java.util.regex.Pattern;

/**
 * This class contains the constants used across the application.
 */
public class Constants {

    /**
     * Key strings describing the device, the user and the app's own version and update setting.
     */
    public static final String SUCCESS = "success";
    public static final String ANDROID_VERSION = "android_version";
    public static final String APP_GALLERY_VERSION = "appgallery_version";
    public static final String UUID = "uuid";
    public static final String PLATFORM = "platform";
    public static final String COMPANY_NAME = "company_name";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String EMAIL_ID = "email_id";
    /**
     * DEVICE_ID has the same text as UUID, so both name the same entry.
     */
    public static final String DEVICE_ID = "uuid";
    public static final String DEVICE_MODEL = "device_model";
    public static final String NEW_VERSION = "new_version";
    public static final String AUTOMATIC_UPDATE = "auto_update";

    /**
     * Keys for marketplace listings and search; NEW_APPS and POPULAR_APPS carry the same text as
     * NEW_AND_UPDATED_EXTRA and POPULAR_EXTRA further down.
     */
    public static final String CATEGORIES = "categories";
    public static final String NEW_APPS = "new_apps";
    public static final String POPULAR_APPS = "popular_apps";
    public static final String TOTAL_REVIEWS = "total_reviews";
    public static final String REVIEW = "review";
    public static final String SEARCH_APPS = "search";
    public static final String NAME = "name";
    public static final String APP_TYPE = "app_type";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String CATEGORY_LABEL = "category_label";
    public static final String CATEGORY_LIST = "category_list";
    public static final String APP_ID = "app_id";

    // Home Page
    public static final String ID = "id";
    /**
     * APP_URL carries the text file_url, so the field name and the key it holds differ.
     */
    public static final String APP_NAME = "app_name";
    public static final String CURRENT_VERSION = "current_version";
    public static final String APP_URL = "file_url";
    public static final String APP_ICON_URL = "app_icon_url";

    public static final String APPS = "apps";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    /**
     * Section identifiers; each category *_EXTRA from CROSS_INDUSTRY_EXTRA down shares its stem
     * with a *_REQ code from 2000 to 2009 in NetworkRequestConstants.
     */
    public static final String NEW_AND_UPDATED_EXTRA = "new_apps";
    public static final String ZEBRA_TECHNOLOGIES_EXTRA = "zebra";
    public static final String POPULAR_EXTRA = "popular_apps";
    public static final String ZEBRA_TECHNOLOGIES = "zebra_apps";
    public static final String NEW_AND_UPDATES = "new_and_updates";
    public static final String POPULAR = "popular";
    public static final String CROSS_INDUSTRY_EXTRA = "cross_industry";
    public static final String UTILITIES_EXTRA = "energy_utilities";
    public static final String FIELD_MOBILITY_EXTRA = "field_mobility";
    public static final String GOVERNMENT_EXTRA = "government";
    public static final String HEALTH_CARE_EXTRA = "healthcare";
    public static final String MANUFACTURING_EXTRA = "manufacturing";
    public static final String PRODUCTIVITY_EXTRA = "professional_services";
    public static final String RETAIL_EXTRA = "retail";
    public static final String SAP_INTEGRATION_EXTRA = "sap_integration";
    public static final String TRANSPORTATION_AND_LOGISTICS_EXTRA = "transportation_logistics";


    /**
     * Read once, during class initialization, through Helper.getConfigValue with the application
     * instance, so AGApplication.getInstance() must already return the running application before
     * any URL field below is first read. Every endpoint is this base followed by a fixed path: a
     * base B gives SIGN_IN_URL as B/api/android/2/session.
     */
    private static final String APP_GALLERY_URL = Helper.getConfigValue(AGApplication.getInstance(), "server_url");
    /**
     * This is the only endpoint on API version 2; every other endpoint here uses version 1.
     */
    public static final String SIGN_IN_URL = APP_GALLERY_URL + "/api/android/2/session";
    public static final String DEVICE_DATA_URL = APP_GALLERY_URL + "/api/android/1/device_data";
    public static final String MARKETPLACE_URL = APP_GALLERY_URL + "/api/android/1/marketplace";
    /**
     * Ends with a slash so that a further path segment can be appended directly.
     */
    public static final String CATEGORIES_URL = APP_GALLERY_URL + "/api/android/marketplace/1/categories/";
    public static final String NEW_AND_UPDATED_URL = APP_GALLERY_URL + "/api/android/1/marketplace/new_apps";
    public static final String POPULAR_URL = APP_GALLERY_URL + "/api/android/1/marketplace/popular_apps";
    public static final String MARKETPLACE_APP_DETAILS_URL = APP_GALLERY_URL + "/api/android/marketplace/1/app_details";
    public static final String MYAPPS_APP_DETAILS_URL = APP_GALLERY_URL + "/api/android/myapps/1/app_details";
    public static final String SEARCH_URL = APP_GALLERY_URL + "/api/android/marketplace/1/search";
    public static final String SEND_APP_DETAILS_URL = APP_GALLERY_URL + "/api/android/myapps/1/app_install";
    public static final String SEND_UNINSTALL_URL = APP_GALLERY_URL + "/api/android/myapps/1/app_uninstall";
    public static final String AUTOMATIC_UPDATES_SETTING_URL = APP_GALLERY_URL + "/api/android/myapps/1/automatic_updates";
    /**
     * Like CATEGORIES_URL, this ends with a slash so a segment can follow directly.
     */
    public static final String SEND_AUTOMATIC_UPDATES_URL = APP_GALLERY_URL + "/api/android/myapps/1/uuid/";
    public static final String ALL_APPS_URL = APP_GALLERY_URL + "/api/android/myapps/1/all_apps";
    public static final String INSTALLED_APPS_URL = APP_GALLERY_URL + "/api/android/myapps/1/installed_apps";
    public static final String COLLECTIONS_URL = APP_GALLERY_URL + "/api/android/myapps/1/collections";
    public static final String COLLECTION_APPS_URL = APP_GALLERY_URL + "/api/android/myapps/1/collection_apps";
    /**
     * AUTO_UPDATE_URL and REVIEWS_URL contain no base and are suffixes for a URL already built
     * from one. For example, SEND_AUTOMATIC_UPDATES_URL + X + AUTO_UPDATE_URL would give
     * B/api/android/myapps/1/uuid/X/auto_update.
     */
    public static final String AUTO_UPDATE_URL = "/auto_update";
    public static final String REVIEWS_URL = "/reviews/";

    /**
     * SEND_RATING_REVIEW_DATA_URL and RATINGS_REVIEWS_URL are the same string ending in a slash.
     * Appending X and then REVIEWS_URL would give B/api/android/marketplace/1/apps/X/reviews/.
     */
    public static final String SEND_RATING_REVIEW_DATA_URL = APP_GALLERY_URL + "/api/android/marketplace/1/apps/";
    public static final String DELETE_REVIEW_URL = APP_GALLERY_URL + "/api/android/marketplace/1/delete_review";
    public static final String RATINGS_REVIEWS_URL = APP_GALLERY_URL + "/api/android/marketplace/1/apps/";

    /**
     * Install-state texts; INSTALL and UNINSTALL double as action names.
     */
    public static final String INSTALL = "install";
    public static final String UNINSTALL = "uninstall";
    public static final String INSTALLING = "installing";
    public static final String NOT_INSTALLED = "not_installed";
    public static final String INSTALLED = "installed";
    public static final String UPDATED = "updated";

    public static final String RELATED_APPLICATIONS = "related_applications";
    public static final String VERSION = "app_version";
    public static final String SCREENSHOTS = "screenshots";
    public static final String FEATURES = "features";

    public static final String RESPONSE = "response";
    public static final String UPDATES = "updates";
    public static final String APP = "app";
    /**
     * Keys for push payload fields; PUSH_MESSAGE has the same text as MESSAGE.
     */
    public static final String PUSH_COMMAND = "command";
    public static final String PUSH_OPERATION = "operation";
    public static final String PUSH_NOTIFY = "notify";
    public static final String PUSH_AUTO_PERFORM = "auto_perform";
    public static final String PUSH_MESSAGE = "message";
    public static final String PUSH_HEADER = "header";
    public static final String PUSH_OPEN = "app_open";

    public static final String AUTHENTICATION_TOKEN = "token";
    public static final String SCANNED_DATA = "scanned_data";
    /**
     * UPDATE and DELETE have the same text as DB_UPDATE and DB_DELETE.
     */
    public static final String UPDATE = "update";
    public static final String DELETE = "delete";
    public static final String USER_ID = "user_id";
    public static final String SIGN_IN_STATUS = "user_login_status";
    public static final String LAST_SIGN_IN = "last_login";
    public static final String SAVE = "save";
    public static final String SUBMIT = "submit";
    public static final String USER_NAME = "user_name";
    public static final String PASSWORD = "password";
    public static final String OWNER_ID = "owner_id";

    // MDM Strings
    public static final String DEVICE_LIST = "device_list";
    public static final String DEVICE_SERIAL = "device_serial";
    public static final String BUNDLE_ID = "bundle_id";

    //Open in AppGallery
    public static final String APP_UPDATE = "AppUpdate";
    /**
     * Unlike the lower-case snake_case keys around them, these texts are mixed-case, and a
     * String.equals match against them is case-sensitive.
     */
    public static final String APP_INSTALL = "AppInstall";
    public static final String HIDE_MARKETPLACE = "HideMarketplace";
    public static final String SELF_UPDATE = "SelfUpdate";
    public static final String OS_UPDATE = "OSUpdate";
    public static final String MDM_TOOL = "MDM";
    public static final String APP_ADDED_TO_MYAPPS = "AppAddedToMyApps";
    public static final String READABLE_NAME = "readable_name";
    /**
     * Keys for stored self-update, marketplace-hiding and push registration state.
     */
    public static final String PUSHY_REGISTRATION_ID = "pushy_registration_id";
    public static final String HIDE_MARKETPLACE_STATUS = "marketplace_hide_status";
    public static final String AG_SELF_UPDATE_STATUS = "agm_self_update_status";
    public static final String AG_PUSHY_SUCCESS_STATUS = "pushy_success_status";
    public static final String AG_FILE_NAME = "agm_filename";
    public static final String AG_FILE_URL = "agm_fileurl";
    public static final String AG_ID = "agm_id";
    public static final String AG_VERSION = "agm_version";
    public static final String AG_SUCCESS = "ag_success";
    /**
     * This value is a package name, not a key.
     */
    public static final String AG_PACKAGE_NAME = "com.cynenix.appgallery";
    public static final String DISABLE_MARKETPLACE_ALERT_SHOWN = "disable_marketplace_alert_shown";

    public static final String BUILD_NUMBER = "build_number";
    public static final String BUILD_ID = "build_id";
    public static final String DESCRIPTION = "description";
    public static final String DEVELOPER_CONTACT = "developer_contact";
    public static final String ORGANIZATION_NAME = "organization_name";

    /**
     * OS_UPDATE_DESCRIPTION, OS_UPDATE_NAME and OS_UPDATE_DEVICE_MODEL repeat the text of
     * DESCRIPTION, NAME and DEVICE_MODEL.
     */
    public static final String OS_UPDATE_FILE = "file";
    public static final String OS_UPDATE_DESCRIPTION = "description";
    public static final String OS_UPDATE_NAME = "name";
    public static final String OS_UPDATE_FILE_SIZE = "file_size";
    public static final String OS_UPDATE_DEVICE_MODEL = "device_model";
    public static final String OS_UPDATE_XML_URL = "osupdate_xml_url";
    public static final String OS_UPDATE_PACKAGE_URL = "osupdate_package_url";
    /**
     * These are literal file names, not keys.
     */
    public static final String OS_UPDATE_PACKAGE_NAME = "FullPackageUpdate.zip";
    public static final String OS_UPDATE_DEVICE_MANIFEST_NAME = "DeviceManifest.xml";

    public static final String OS_UPDATE_PACKAGE_URL_SHORT = "package_url";

    /**
     * The DataWedge profile file names below come in a default form and a TC55 form, alongside
     * this model text.
     */
    public static final String DEVICE_MODEL_TC55 = "TC55";
    /**
     * This is a relative path with no leading slash and a trailing slash, so a profile file name
     * can be appended directly.
     */
    public static final String DATA_WEDGE_PROFILE_PATH = "enterprise/device/settings/datawedge/autoimport/";
    public static final String DATA_WEDGE_PROFILE_NAME = "dwprofile_AppGallery.db";
    public static final String DATA_WEDGE_PROFILE_NAME_TC55 = "dwprofile_AppGallery_TC55.db";
    /**
     * The temporary name differs from DATA_WEDGE_PROFILE_NAME only in its extension.
     */
    public static final String DATA_WEDGE_PROFILE_TEMP_NAME = "dwprofile_AppGallery.tmp";
    public static final String DATA_WEDGE_INTENT = "com.zebra.ag.SignInActivity";
    /**
     * Names the intent extra in which DataWedge puts the decoded scan text.
     */
    public static final String DATA_WEDGE_DATA_STRING_TAG = "com.symbol.datawedge.data_string";

    /**
     * Intent action strings for package verification, plus a status key.
     */
    public static final String OS_UPDATE_VERIFY_PACKAGE_INTENT = "com.symbol.intent.action.VERIFY_PACKAGE";
    public static final String OS_UPDATE_VERIFY_UPDATE_PACKAGE_INTENT = "com.symbol.intent.action.VERIFY_UPDATE_PACKAGE";
    public static final String OS_UPDATE_DOWNLOADING = "os_update_downloading";

    /**
     * The first pair are storage keys, and the _PARAM pair are capitalised parameter names.
     */
    public static final String STAGE_NOW_USER_NAME = "stage_now_username";
    public static final String STAGE_NOW_PASSWORD = "stage_now_password";
    public static final String STAGE_NOW_USER_NAME_PARAM = "Username";
    public static final String STAGE_NOW_PASSWORD_PARAM = "Password";

    /*
     * Shared Preference Mode
     * */
    public static final int PRIVATE_MODE = 0;

    /**
     * This separator is a single space character.
     */
    public static final String CHMODE_SEPARATOR = " ";
    public static final int SAMPLE_APP_ID = 756;

    /**
     * 60000 ms is one minute.
     */
    public static final int TIME_DELAY_IN_MS = 60000;
    public static final String REVIEW_DELETED = "The review is deleted";
    public static final String REVIEW_UPDATED = "The review is updated";
    public static final String REVIEW_CREATED = "The review is created";
    /**
     * A CSS block to place before HTML shown in a WebView. It makes paragraphs break long words
     * and use sans-serif at the inherited font size.
     */
    public static final String WEBVIEW_STYLE = "<style>p{word-wrap: break-word;font-family: sans-serif; font-size: 1em}</style>";

    /**
     * Database Service
     */
    public static final String DB_REQUEST_ID = "request_id";
    /**
     * DB_APP_ID has the same text as APP_ID.
     */
    public static final String DB_APP_ID = "app_id";
    public static final String DB_RECEIVER = "receiver";

    /**
     * DB_OPERATION names the entry, and its value is one of the operation texts that follow.
     */
    public static final String DB_OPERATION = "operation";
    public static final String DB_INSERT = "insert";
    public static final String DB_SELECT = "select";
    public static final String DB_UPDATE = "update";
    public static final String DB_DELETE = "delete";
    public static final String DB_CREATE_TABLE = "create_table";
    public static final String DB_DELETE_TABLE = "delete_table";
    public static final String DB_SQL_STATEMENT = "sql_statement";

    /**
     * These names mirror the parts of an Android SQLite query or insert: the table, the projection
     * columns, the selection clause and its arguments, the sort order, and the content values.
     */
    public static final String DB_TABLE_NAME = "table_name";
    public static final String DB_PROJECTION = "projection";
    public static final String DB_SELECTION = "selection";
    public static final String DB_SELECTION_ARGS = "selection_args";
    public static final String DB_SORT_ORDER = "sort_order";
    public static final String DB_VALUES = "values";

    /**
     * Key for the rows returned by a select.
     */
    public static final String DB_SELECTED_RESULT = "selected_result";
    public static final String SHOWCASE_APPS = "showcase_apps";
    public static final String TOTAL_DOWNLOADS = "total_downloads";
    public static final String WHATS_NEW = "whats_new";
    public static final String RATING = "rating";
    public static final String RATINGS_AND_REVIEWS = "ratings_and_reviews";
    public static final String RATING_AVG = "rating_avg";
    public static final String RATING_CHART = "rating_chart";
    public static final String REVIEW_ID = "review_id";

    /**
     * The preference file name; PRIVATE_MODE above is the mode value paired with it.
     */
    public static final String PREF_FILE_NAME = "AppGalleryPreference";
    public static final String COLLECTIONS = "collections";
    public static final String COLLECTION_ID = "collection_id";
    public static final String COLLECTION_NAME = "collection_name";
    /**
     * COLLECTION_TOTAL_COUNT carries the generic text total_count.
     */
    public static final String COLLECTION_TOTAL_COUNT = "total_count";

    /**
     * Volley: Strings
     */
    // Time in milliseconds
    public static final int VOLLEY_DEFAULT_TIMEOUT_MS = 15000;
    /**
     * As a Volley retry count, 1 allows one retry after the first attempt, so at most two tries,
     * each bounded by the 15000 ms timeout.
     */
    public static final int VOLLEY_DEFAULT_MAX_RETRIES = 1;

    /**
     * Download : File path and extensions
     */
    public static final String SELF_UPDATE_APK = "0.apk";
    /**
     * SD_CARD_LOCATION is only the root slash.
     */
    public static final String SD_CARD_LOCATION = "/";
    /**
     * Built during class initialization from the external storage directory plus a trailing slash,
     * so a file name appends directly. For example, APP_LOCATION + SELF_UPDATE_APK gives S/0.apk
     * for a storage path S.
     */
    public static final String APP_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";


    /**
     * Search : Strings
     */
    public static final String SEARCH = "search";
    /**
     * Search parameter names; SEARCH has the same text as SEARCH_APPS.
     */
    public static final String SEARCH_QUERY = "query";
    public static final String SEARCH_CATEGORY = "category";
    public static final String SEARCH_PAGE = "page";
    public static final String SEARCH_PER = "per";

    /**
     * Keys for the pagination block and its page count.
     */
    public static final String SEARCH_PAGINATION = "pagination";
    public static final String SEARCH_TOTAL_PAGE = "pages";

    // Regex pattern: alphanumerics, whitespace and a few punctuation characters
    public static final Pattern mSearchPattern = Pattern.compile("[a-zA-Z0-9\\s{\\.\\_\\-\\&}]+");

    /**
     * Request Codes
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * These codes sit apart from REQUEST_IMAGE_CAPTURE and from the 1000 and 2000 ranges in
     * NetworkRequestConstants, so a shared handler can tell each one apart by value.
     */
    public static final int DB_DOWNLOAD_PROGRESS_REQ = 5000;
    public static final int DB_CANCEL_DOWNLOAD_REQ = 5001;
    public static final int DB_INSTALL_UPDATE_REQ = 5002;
    public static final int DB_OPEN_REQ = 5003;
    public static final int DB_APP_ID_REQ = 5005;
    public static final int DB_OS_UPDATE_REQ = 6000;

}
