/*
 * Turns JSON responses from the app-gallery web service into ResponseObjectEntity objects. Each
 * package-private parse method creates a fresh entity and stores it in the shared mResponseEntity
 * field. It then passes the entity to a private helper that reads the payload under the "response"
 * key and fills one slot of the entity: marketplace sections, app details, category listing,
 * installed or all apps, collections, search results, automatic-update apps, or ratings. Helpers
 * that merge an "apps" array with a "showcase_apps" array read "apps" first and tag items MYAPPS
 * or MARKETPLACE. Most of them then call checkUniqueBundleId to drop showcase items whose bundle
 * id is already in the list. JSON errors are logged and swallowed rather than thrown, so a
 * malformed payload yields an entity with some slots left unset.
 */
package com.cynenix.appgallery.networkmanager;

import android.util.Log;

import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.response.AllAppsResponse;
import com.cynenix.appgallery.response.AppDetailsResponse;
import com.cynenix.appgallery.response.AutomaticUpdateResponse;
import com.cynenix.appgallery.response.CategoryListingResponse;
import com.cynenix.appgallery.response.CollectionsItemResponse;
import com.cynenix.appgallery.response.CollectionsResponse;
import com.cynenix.appgallery.response.InstalledAppsResponse;
import com.cynenix.appgallery.response.MarketplaceResponse;
import com.cynenix.appgallery.response.RatingsAndReviewsResponse;
import com.cynenix.appgallery.response.ResponseObjectEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Required to parse all kind of Json Object.
 */
public class WebServiceParserManager {

    /**
     * Holds the entity built by the most recent parse call. Every parse method assigns a new
     * entity here before delegating, so a result is never carried over from one call to the next.
     * All parse methods of one manager instance share this field.
     */
    private ResponseObjectEntity mResponseEntity = null; // Required to set the data in the object
    /**
     * Log tag used by every error path in this class.
     */
    private final String TAG = WebServiceParserManager.class.getSimpleName();

    /**
     * Required to parse MarketPlace Json Data.
     *
     * @param pJObj - JsonObject
     */
    ResponseObjectEntity parseMarketplace(JSONObject pJObj) {

        // setMarketplace catches its own failures. On a malformed payload, this fresh entity comes
        // back holding only the sections read before the error.
        try {
            mResponseEntity = new ResponseObjectEntity();
            mResponseEntity = setMarketplace(pJObj, "response", mResponseEntity);

        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR: Marketplace: " + e.getMessage());
        }
        return mResponseEntity;
    }

    /**
     * Required to parse AppDetails Json Data.
     *
     * @param pJObj - JsonObject
     */
    ResponseObjectEntity parseAppDetails(JSONObject pJObj) {

        // The app details slot is filled only when every field under response.app parses. Any
        // failure leaves the fresh entity with no app details.
        try {
            mResponseEntity = new ResponseObjectEntity();
            mResponseEntity = setAppDetails(pJObj, "response", mResponseEntity);

        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR: AppDetails: " + e.getMessage());
        }
        return mResponseEntity;
    }

    /**
     * Required to parse Category Json Data.
     *
     * @param pJObj - JsonObject
     */
    ResponseObjectEntity parseCategory(JSONObject pJObj, String pCategory) {

        // The result holds the category listing and the total page count. The page count is taken
        // from the top-level pagination object, not from under "response".
        try {
            mResponseEntity = new ResponseObjectEntity();
            mResponseEntity = setCategory(pJObj, "response", pCategory, mResponseEntity);

        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR: Popular: " + e.toString());
        }
        return mResponseEntity;
    }

    /**
     * Required to parse InstalledApps Json Data.
     *
     * @param pJObj -JsonObject
     */
    ResponseObjectEntity parseInstalledApps(JSONObject pJObj) {

        // The result is one list mixing "apps" and "showcase_apps" entries, with showcase
        // duplicates removed by bundle id.
        try {
            mResponseEntity = new ResponseObjectEntity();
            mResponseEntity = setInstalledApps(pJObj, "response", mResponseEntity);

        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR: InstalledApps: " + e.getMessage());
        }
        return mResponseEntity;
    }

    /**
     * Required to parse  Collections Apps Json Data.
     *
     * @param pJObj - JsonObject
     */
    ResponseObjectEntity parseCollectionsApps(JSONObject pJObj) {
        // There is no try here because addCollections catches JSONException itself. A null pJObj
        // is not guarded on this path, and addCollections would throw NullPointerException when it
        // calls getJSONObject on it.
        mResponseEntity = new ResponseObjectEntity();
        mResponseEntity = addCollections(pJObj, mResponseEntity);
        return mResponseEntity;
    }

    /**
     * Required to parse  Category Collections  Json Data.
     *
     * @param pJObj - JsonObject
     */
    ResponseObjectEntity parseCollectionsCategoryApps(JSONObject pJObj) {
        // Same shape as parseCollectionsApps: a null pJObj is not checked before
        // addCategoryCollectionApps dereferences it. The list lands in the entity's category apps
        // slot.
        mResponseEntity = new ResponseObjectEntity();
        mResponseEntity = addCategoryCollectionApps(pJObj, mResponseEntity);
        return mResponseEntity;
    }

    /**
     * Required to parse  All Apps (AppGallery's and Showcase's).
     */
    ResponseObjectEntity parseAllApps(JSONObject pJObj) {
        // AppGallery items come from "apps" and showcase items from "showcase_apps". Both end up
        // in one list, with showcase entries dropped when their bundle id is already present.
        try {
            mResponseEntity = new ResponseObjectEntity();
            mResponseEntity = setAllApps(pJObj, "response", mResponseEntity);

        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR: AllApps: " + e.getMessage());
        }
        return mResponseEntity;
    }

    /**
     * Parses the apps shown in the automatic update setting.
     */
    ResponseObjectEntity parseAutomaticUpdateSetting(JSONObject pJObj) {
        // Here the "response" value must be a JSON array, not an object as in the other parsers.
        // The parsed apps are stored in the entity's search slot.
        mResponseEntity = new ResponseObjectEntity();
        mResponseEntity = populateAppsForAutomaticUpdateSetting(pJObj, "response", mResponseEntity);
        return mResponseEntity;
    }

    /**
     * Required to parse  all the apps for specific search filters related .
     */
    ResponseObjectEntity parseSearchApps(JSONObject pJObj) {
        // Expects response.search and response.pagination. If either is missing, neither the
        // results nor the page count are stored.
        mResponseEntity = new ResponseObjectEntity();
        mResponseEntity = searchApps(pJObj, mResponseEntity);
        return mResponseEntity;
    }

    /**
     * Required to parse Ratings and Reviews Apps for specific app.
     *
     * @param pJObj -JsonObject
     */
    ResponseObjectEntity parseRatingsReviews(JSONObject pJObj) {

        // The whole "response" object is read as one RatingsAndReviewsResponse: average, chart,
        // and the individual reviews.
        try {
            mResponseEntity = new ResponseObjectEntity();
            mResponseEntity = setRatingsAndReviews(pJObj, "response", mResponseEntity);

        } catch (JSONException e) {
            Log.e(TAG, "JSON ERROR: RATINGS AND REVIEWS: " + e.getMessage());
        }
        return mResponseEntity;
    }

    /**
     * Required to parse the automatic update setting apps and save them to the object .
     */
    private ResponseObjectEntity populateAppsForAutomaticUpdateSetting(JSONObject pJObj, String pKey, ResponseObjectEntity pRObj) {
        // The list is stored only after every item has been added. If the array itself cannot be
        // read, nothing is stored.
        ArrayList<AutomaticUpdateResponse> automaticUpdateSettingsAppList = new ArrayList<>();
        if (pJObj != null) {
            try {
                // getJSONArray throws if "response" is missing or holds an object. That skips
                // setSearchObject and leaves the slot unset, rather than set to an empty list.
                JSONArray jResponseObject = pJObj.getJSONArray(pKey);
                addAutomaticUpdateSettingApps(jResponseObject, automaticUpdateSettingsAppList);
                // Stored through setSearchObject, so readers of this result look in the same slot
                // that search results use.
                pRObj.setSearchObject(automaticUpdateSettingsAppList);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }

        }
        return pRObj;
    }


    /**
     * Required to parse  Marketplace Json Data.
     *
     * @param pJObj - JsonObject
     */
    private ResponseObjectEntity setMarketplace(JSONObject pJObj, String pKey, ResponseObjectEntity pRObj)
            throws JSONException {

        // A null payload returns pRObj untouched.
        if (pJObj != null) {
            try {
                // Sections are read in a fixed order (zebra_apps, new_and_updates, popular,
                // categories, search) and each one is optional. An exception from one section,
                // such as a value that is not an array, jumps to the catch. Every later section is
                // then left unset, while earlier ones stay set.
                JSONObject lJObj = pJObj.getJSONObject(pKey);
                if (lJObj != null) {
                    if (lJObj.has("zebra_apps"))
                        pRObj.setZebraTechnologiesObject(addMarketplaceApps(lJObj.getJSONArray("zebra_apps")));

                    if (lJObj.has("new_and_updates"))
                        pRObj.setNewAndUpdatesObject(addMarketplaceApps(lJObj.getJSONArray("new_and_updates")));

                    if (lJObj.has("popular"))
                        pRObj.setPopularObject(addMarketplaceApps(lJObj.getJSONArray("popular")));

                    // Categories use a different item mapper that reads id, name and readable_name
                    // instead of the app fields.
                    if (lJObj.has("categories"))
                        pRObj.setCategoriesObject(addMarketplaceCategories(lJObj.getJSONArray("categories")));

                    // The marketplace search section shares the item mapper of the app sections.
                    if (lJObj.has("search"))
                        pRObj.setSearchObject(addMarketplaceApps(lJObj.getJSONArray("search")));
                }

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

        }
        return pRObj;

    }

    /**
     * Required to parse  Marketplace Apps .
     *
     * @param pJArray - JSONArray
     */
    private List<MarketplaceResponse> addMarketplaceApps(JSONArray pJArray) {

        // The result always has exactly pJArray.length() entries, in array order.
        List<MarketplaceResponse> lMarketplaceList = new ArrayList<>();

        for (int i = 0; i < pJArray.length(); i++) {

            MarketplaceResponse lMarketplaceResponse = new MarketplaceResponse();
            // Each item has its own try, so one bad item does not stop the rest of the array.
            try {
                JSONObject lJObj = pJArray.getJSONObject(i);

                if (lJObj.has("app_id"))
                    lMarketplaceResponse.setAppId(lJObj.getInt("app_id"));

                if (lJObj.has("app_name"))
                    lMarketplaceResponse.setAppName(lJObj.getString("app_name"));

                if (lJObj.has("app_icon_url"))
                    lMarketplaceResponse.setAppIconUrl(lJObj.getString("app_icon_url"));

                if (lJObj.has("bundle_id"))
                    lMarketplaceResponse.setBundleId(lJObj.getString("bundle_id"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The add comes after the catch, so an item that fails mid-way is still kept with only
            // the fields read before the failure. For example, {"app_id":"abc","app_name":"X"}
            // throws on app_id and is added with neither id nor name.
            lMarketplaceList.add(lMarketplaceResponse);
        }
        return lMarketplaceList;

    }

    /**
     * Required to parse  Marketplace Categories .
     *
     * @param pJArray - JSONArray
     */
    private List<MarketplaceResponse> addMarketplaceCategories(JSONArray pJArray) {

        List<MarketplaceResponse> lMarketplaceList = new ArrayList<>();

        for (int i = 0; i < pJArray.length(); i++) {

            // Like addMarketplaceApps, a failing item is still added, partly filled, after its
            // catch.
            MarketplaceResponse lMarketplaceResponse = new MarketplaceResponse();
            try {
                JSONObject lJObj = pJArray.getJSONObject(i);

                if (lJObj.has("id"))
                    lMarketplaceResponse.setCategoryId(lJObj.getInt("id"));

                if (lJObj.has("name"))
                    lMarketplaceResponse.setCategoryName(lJObj.getString("name"));

                if (lJObj.has("readable_name"))
                    lMarketplaceResponse.setCategoryLabel(lJObj.getString("readable_name"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result length always equals the array length, even when items fail.
            lMarketplaceList.add(lMarketplaceResponse);
        }
        return lMarketplaceList;

    }

    /**
     * Required to parse  App Details Json Data.
     *
     * @throws JSONException
     */
    private ResponseObjectEntity setAppDetails(JSONObject pJObj, String pKey, ResponseObjectEntity pRObj) throws JSONException {

        // The response is built before the null check but attached to pRObj only at the end of the
        // try. Any exception while reading fields therefore discards the whole object, and the
        // entity gets no app details at all.
        AppDetailsResponse lAppDetailsResponse = new AppDetailsResponse();
        if (pJObj != null) {
            try {

                JSONObject lResponseJObj = pJObj.getJSONObject(pKey);
                if (lResponseJObj != null) {
                    // getJSONObject throws if "app" is absent, which also ends in the catch
                    // without setting app details.
                    JSONObject lAppDetailsJObj = lResponseJObj.getJSONObject("app");

                    if (lAppDetailsJObj.has("app_id"))
                        lAppDetailsResponse.setAppId(lAppDetailsJObj.getInt("app_id"));

                    if (lAppDetailsJObj.has("app_name"))
                        lAppDetailsResponse.setAppName(lAppDetailsJObj.getString("app_name"));

                    if (lAppDetailsJObj.has("app_icon_url"))
                        lAppDetailsResponse.setAppIconUrl(lAppDetailsJObj.getString("app_icon_url"));

                    if (lAppDetailsJObj.has("file_url"))
                        lAppDetailsResponse.setAppUrl(lAppDetailsJObj.getString("file_url"));

                    if (lAppDetailsJObj.has("bundle_id"))
                        lAppDetailsResponse.setBundleId(lAppDetailsJObj.getString("bundle_id"));

                    if (lAppDetailsJObj.has("build_id"))
                        lAppDetailsResponse.setBuildId(lAppDetailsJObj.getInt("build_id"));

                    if (lAppDetailsJObj.has("company_name"))
                        lAppDetailsResponse.setCompanyName(lAppDetailsJObj.getString("company_name"));

                    if (lAppDetailsJObj.has("description"))
                        lAppDetailsResponse.setDescription(lAppDetailsJObj.getString("description"));

                    // Screenshots, devices and categories are kept as raw JSONArray values; their
                    // items are not parsed here.
                    if (lAppDetailsJObj.has("screenshots"))
                        lAppDetailsResponse.setScreenshots(lAppDetailsJObj.getJSONArray("screenshots"));

                    if (lAppDetailsJObj.has("features"))
                        lAppDetailsResponse.setFeatures(lAppDetailsJObj.getString("features"));

                    if (lAppDetailsJObj.has("whats_new"))
                        lAppDetailsResponse.setWhatsNew(lAppDetailsJObj.getString("whats_new"));

                    if (lAppDetailsJObj.has("new_version"))
                        lAppDetailsResponse.setNewVersion(lAppDetailsJObj.getString("new_version"));

                    if (lAppDetailsJObj.has("current_version"))
                        lAppDetailsResponse.setCurrentVersion(lAppDetailsJObj.getString("current_version"));

                    if (lAppDetailsJObj.has("device_list"))
                        lAppDetailsResponse.setDeviceList(lAppDetailsJObj.getJSONArray("device_list"));

                    if (lAppDetailsJObj.has("category_list"))
                        lAppDetailsResponse.setCategoryList(lAppDetailsJObj.getJSONArray("category_list"));

                    if (lAppDetailsJObj.has("developer_contact"))
                        lAppDetailsResponse.setDeveloperContact(lAppDetailsJObj.getString("developer_contact"));

                    // total_downloads is read as an int and stored as its decimal text. For
                    // example, 1500 becomes "1500".
                    if (lAppDetailsJObj.has("total_downloads"))
                        lAppDetailsResponse.setTotalDownloads(String.valueOf(lAppDetailsJObj.getInt("total_downloads")));

                    // rating_avg is read as a double, so an integer such as 4 is stored as 4.0.
                    if (lAppDetailsJObj.has("rating_avg"))
                        lAppDetailsResponse.setRatingAvg(lAppDetailsJObj.getDouble("rating_avg"));

                    if (lAppDetailsJObj.has("total_reviews"))
                        lAppDetailsResponse.setTotalReviews(lAppDetailsJObj.getInt("total_reviews"));

                    if (lAppDetailsJObj.has("owner_id"))
                        lAppDetailsResponse.setOwnerId(lAppDetailsJObj.getInt("owner_id"));

                    if (lAppDetailsJObj.has("status"))
                        lAppDetailsResponse.setStatus(lAppDetailsJObj.getString("status"));

                    // related_applications is read from the response object, one level above the
                    // app object that the other fields come from.
                    if (lResponseJObj.has("related_applications"))
                        lAppDetailsResponse.setRelatedApplications(lResponseJObj.getJSONArray("related_applications"));

                    // The review fields get an extra isNull check, so a JSON null there is skipped
                    // instead of being read. The fields above have only a has() check.
                    if (lAppDetailsJObj.has("review_id") && !lAppDetailsJObj.isNull("review_id"))
                        lAppDetailsResponse.setReviewId(lAppDetailsJObj.getString("review_id"));

                    if (lAppDetailsJObj.has("first_name") && !lAppDetailsJObj.isNull("first_name"))
                        lAppDetailsResponse.setFirstName(lAppDetailsJObj.getString("first_name"));

                    if (lAppDetailsJObj.has("last_name") && !lAppDetailsJObj.isNull("last_name"))
                        lAppDetailsResponse.setLastName(lAppDetailsJObj.getString("last_name"));

                    if (lAppDetailsJObj.has("review") && !lAppDetailsJObj.isNull("review"))
                        lAppDetailsResponse.setReview(lAppDetailsJObj.getString("review"));

                    if (lAppDetailsJObj.has("rating") && !lAppDetailsJObj.isNull("rating"))
                        lAppDetailsResponse.setRating(lAppDetailsJObj.getInt("rating"));

                    // The rating chart is stored as the raw JSONArray, without per-entry parsing.
                    if (lAppDetailsJObj.has("rating_chart") && !lAppDetailsJObj.isNull("rating_chart")) {
                        JSONArray lJArray = lAppDetailsJObj.getJSONArray("rating_chart");
                        lAppDetailsResponse.setRatingChart(lJArray);
                    }
                }

                // Reached only if every field read above succeeded.
                pRObj.setAppDetailsObject(lAppDetailsResponse);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

        }
        return pRObj;

    }

    /**
     * Required to parse   Category Json Data.
     *
     * @param pJObj - JsonObject
     */
    private ResponseObjectEntity setCategory(JSONObject pJObj, String pKey, String pCategory, ResponseObjectEntity pRObj)
            throws JSONException {

        // Unlike addMarketplaceApps, the item loop here has no per-item try. One unreadable item
        // ends the parse, and no listing is stored.
        ArrayList<CategoryListingResponse> lCategoryApps = new ArrayList<>();
        if (pJObj != null) {
            try {
                JSONObject lJObj = pJObj.getJSONObject(pKey);
                if (lJObj != null) {
                    // Picks the first array key present, in the priority apps, new_apps,
                    // popular_apps, search. For example, a response carrying both popular_apps and
                    // search is read from popular_apps only.
                    String lName = "";
                    if (lJObj.has("apps")) lName = "apps";
                    else if (lJObj.has("new_apps")) lName = "new_apps";
                    else if (lJObj.has("popular_apps")) lName = "popular_apps";
                    else if (lJObj.has("search")) lName = "search";

                    JSONArray lJArray = lJObj.getJSONArray(lName);

                    for (int i = 0; i < lJArray.length(); i++) {
                        CategoryListingResponse lResponse = new CategoryListingResponse();
                        JSONObject lJObj1 = lJArray.getJSONObject(i);

                        // Each field is read only when present and not JSON null, so partial items
                        // are still added with the rest left at their defaults.
                        if (lJObj1.has("app_id") && !lJObj1.isNull("app_id"))
                            lResponse.setAppId(lJObj1.getInt("app_id"));

                        if (lJObj1.has("app_name") && !lJObj1.isNull("app_name"))
                            lResponse.setAppName(lJObj1.getString("app_name"));

                        if (lJObj1.has("app_icon_url") && !lJObj1.isNull("app_icon_url"))
                            lResponse.setAppIconUrl(lJObj1.getString("app_icon_url"));

                        if (lJObj1.has("bundle_id") && !lJObj1.isNull("bundle_id"))
                            lResponse.setBundleId(lJObj1.getString("bundle_id"));

                        lCategoryApps.add(lResponse);
                    }

                    // Pagination is read from the top-level object, not from under "response" as
                    // in searchApps. If it is missing, the exception also skips
                    // setCategoriesObject and discards the list already built.
                    JSONObject lPaginationJobj = pJObj.getJSONObject("pagination");
                    if (lPaginationJobj.has("pages")) {
                        // For example, "pagination":{"pages":4} stores 4. Without a pages key, the
                        // entity's page count is not touched.
                        pRObj.setSearchTotalPageNumber(lPaginationJobj.getInt("pages"));
                    }

                    // Set only after both the items and the pagination have been read.
                    pRObj.setCategoriesObject(lCategoryApps);

                }

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

        }
        return pRObj;

    }

    /**
     * Required to parse all the responses of AllApps list and save it to the object .
     */
    private ResponseObjectEntity setAllApps(JSONObject pJObj, String pKey, ResponseObjectEntity pRObj)
            throws JSONException {
        // The list is shared by both passes below and is attached only at the end.
        List<AllAppsResponse> lAllAppsList = new ArrayList<>();
        if (pJObj != null) {

            try {
                JSONObject lJObj = pJObj.getJSONObject(pKey);
                if (lJObj != null) {
                    // apps must be processed before showcase_apps. The showcase pass checks each
                    // bundle id against the list built so far, so only this order lets MYAPPS
                    // entries win over MARKETPLACE entries with the same id.
                    if (lJObj.has("apps")) {
                        JSONArray jResponseObject = lJObj.getJSONArray("apps");
                        addAllApps(jResponseObject, lAllAppsList, "apps");
                    }
                    if (lJObj.has("showcase_apps")) {
                        JSONArray jShowCaseResponseObject = lJObj.getJSONArray("showcase_apps");
                        addAllApps(jShowCaseResponseObject, lAllAppsList, "showcase_apps");
                    }
                    // Set even when neither key exists, which gives an empty list rather than an
                    // unset slot.
                    pRObj.setAllAppsObject(lAllAppsList);
                }

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return pRObj;

    }


    /**
     * Required to add the  All App  objects to the Array.
     *
     * @param pJArray -JSONArray
     * @param pList   - All App List
     * @param pKey    - Key for the json object
     */
    private List<AllAppsResponse> addAllApps(JSONArray pJArray, List<AllAppsResponse> pList, String pKey) {

        // Appends into the caller's pList, so entries from an earlier call on the same list stay
        // in front.
        for (int i = 0; i < pJArray.length(); i++) {

            AllAppsResponse lResponse = new AllAppsResponse();

            // Each item has its own try. Unlike the marketplace mappers, a failing item is not
            // added, because the add happens inside the try.
            try {
                JSONObject lJObj = pJArray.getJSONObject(i);

                if (lJObj.has("app_id") && !lJObj.isNull("app_id"))
                    lResponse.setAppId(lJObj.getInt("app_id"));

                if (lJObj.has("app_name") && !lJObj.isNull("app_name"))
                    lResponse.setAppName(lJObj.getString("app_name"));

                if (lJObj.has("app_icon_url") && !lJObj.isNull("app_icon_url"))
                    lResponse.setAppIconUrl(lJObj.getString("app_icon_url"));

                if (lJObj.has("file_url") && !lJObj.isNull("file_url"))
                    lResponse.setAppUrl(lJObj.getString("file_url"));

                if (lJObj.has("bundle_id") && !lJObj.isNull("bundle_id"))
                    lResponse.setBundleId(lJObj.getString("bundle_id"));

                if (lJObj.has("build_id") && !lJObj.isNull("build_id"))
                    lResponse.setBuildId(lJObj.getInt("build_id"));

                if (lJObj.has("company_name") && !lJObj.isNull("company_name"))
                    lResponse.setCompanyName(lJObj.getString("company_name"));

                if (lJObj.has("new_version") && !lJObj.isNull("new_version"))
                    lResponse.setNewVersion(lJObj.getString("new_version"));

                if (lJObj.has("current_version") && !lJObj.isNull("current_version"))
                    lResponse.setCurrentVersion(lJObj.getString("current_version"));

                if (lJObj.has("status") && !lJObj.isNull("status"))
                    lResponse.setStatus(lJObj.getString("status"));

                // pKey decides both the type tag and whether duplicate checking applies. Any other
                // key parses the item but never adds it.
                switch (pKey) {
                    case "apps":
                        lResponse.setAppType(AppType.MYAPPS);
                        // apps entries are added without a duplicate check.
                        pList.add(lResponse);
                        break;
                    case "showcase_apps":
                        lResponse.setAppType(AppType.MARKETPLACE);
                        // Compared case-insensitively with everything already in pList, including
                        // earlier showcase entries. For example, with an apps entry "com.ex.App",
                        // a showcase entry "COM.EX.APP" is dropped. getString throws when
                        // bundle_id is absent, so such a showcase item goes to the catch and is
                        // skipped.
                        if (!checkUniqueBundleId(pList, lJObj.getString("bundle_id"))) {
                            pList.add(lResponse);
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Returns the same list it was given, so the caller's list already holds the results.
        return pList;

    }

    /**
     * Required to parse all the responses of installedApps list and save it to the object .
     */
    private ResponseObjectEntity setInstalledApps(JSONObject pJObj, String pKey, ResponseObjectEntity pRObj)
            throws JSONException {
        // Same structure as setAllApps, but the list is stored in the installed-apps slot.
        List<InstalledAppsResponse> lInstalledAppsList = new ArrayList<>();
        if (pJObj != null) {

            try {
                JSONObject lJObj = pJObj.getJSONObject(pKey);
                if (lJObj != null) {
                    // apps is read before showcase_apps so that the showcase duplicate check sees
                    // every MYAPPS bundle id first.
                    if (lJObj.has("apps")) {
                        JSONArray jResponseObject = lJObj.getJSONArray("apps");
                        addInstalledApps(jResponseObject, lInstalledAppsList, "apps");
                    }
                    if (lJObj.has("showcase_apps")) {
                        JSONArray jShowCaseAppsObject = lJObj.getJSONArray("showcase_apps");
                        addInstalledApps(jShowCaseAppsObject, lInstalledAppsList, "showcase_apps");
                    }
                    // Set even if neither key exists, which gives an empty list.
                    pRObj.setInstalledAppsObject(lInstalledAppsList);
                }

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

        }
        return pRObj;

    }

    /***
     * this  gets the app list.
     * @return app List
     */

    private List<InstalledAppsResponse> addInstalledApps(JSONArray pJArray, List<InstalledAppsResponse> pList, String pKey) {

        // Maps each item field by field, guarding every key against absence and JSON null, then
        // adds it according to pKey.
        for (int i = 0; i < pJArray.length(); i++) {

            InstalledAppsResponse lResponse = new InstalledAppsResponse();
            try {
                JSONObject lJObj = pJArray.getJSONObject(i);

                if (lJObj.has("app_id") && !lJObj.isNull("app_id"))
                    lResponse.setAppId(lJObj.getInt("app_id"));

                if (lJObj.has("app_name") && !lJObj.isNull("app_name"))
                    lResponse.setAppName(lJObj.getString("app_name"));

                if (lJObj.has("app_icon_url") && !lJObj.isNull("app_icon_url"))
                    lResponse.setAppIconUrl(lJObj.getString("app_icon_url"));

                if (lJObj.has("file_url") && !lJObj.isNull("file_url"))
                    lResponse.setAppUrl(lJObj.getString("file_url"));

                if (lJObj.has("bundle_id") && !lJObj.isNull("bundle_id"))
                    lResponse.setBundleId(lJObj.getString("bundle_id"));

                if (lJObj.has("build_id") && !lJObj.isNull("build_id"))
                    lResponse.setBuildId(lJObj.getInt("build_id"));

                if (lJObj.has("company_name") && !lJObj.isNull("company_name"))
                    lResponse.setCompanyName(lJObj.getString("company_name"));

                if (lJObj.has("new_version") && !lJObj.isNull("new_version"))
                    lResponse.setNewVersion(lJObj.getString("new_version"));

                if (lJObj.has("current_version") && !lJObj.isNull("current_version"))
                    lResponse.setCurrentVersion(lJObj.getString("current_version"));

                if (lJObj.has("status") && !lJObj.isNull("status"))
                    lResponse.setStatus(lJObj.getString("status"));

                // apps entries are always added. showcase_apps entries are added only when their
                // bundle id is not already in pList. Other keys add nothing.
                switch (pKey) {

                    case "apps":
                        lResponse.setAppType(AppType.MYAPPS);
                        pList.add(lResponse);
                        break;
                    case "showcase_apps":
                        lResponse.setAppType(AppType.MARKETPLACE);
                        // A showcase item without bundle_id throws here, is caught below, and is
                        // left out.
                        if (!checkUniqueBundleId(pList, lJObj.getString("bundle_id"))) {
                            pList.add(lResponse);
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Returns the caller's list, now extended.
        return pList;

    }

    /**
     * Required to fetch collections .
     *
     * @param pJObj -Json Object
     * @param pRObj -Response object
     */
    private ResponseObjectEntity addCollections(JSONObject pJObj, ResponseObjectEntity pRObj) {
        // A single try covers the whole loop, so one bad collection field stops parsing and
        // setCollectionsObject is never reached. Errors inside addCollectionApps are caught there
        // and do not stop this loop.
        ArrayList<CollectionsResponse> collectionsList = new ArrayList<>();
        try {
            // Requires response.collections. If either level is missing, the entity's collections
            // slot stays unset.
            JSONArray jsonArray = pJObj.getJSONObject("response").getJSONArray("collections");

            for (int i = 0; i < jsonArray.length(); i++) {

                CollectionsResponse lResponse = new CollectionsResponse();
                JSONObject lJObject = jsonArray.getJSONObject(i);

                // collection_id is read as a string, while total_count is read as an int.
                if (lJObject.has("collection_id") && !lJObject.isNull("collection_id"))
                    lResponse.setCollectionId(lJObject.getString("collection_id"));

                if (lJObject.has("total_count") && !lJObject.isNull("total_count"))
                    lResponse.setTotalCount(lJObject.getInt("total_count"));

                if (lJObject.has("collection_name") && !lJObject.isNull("collection_name"))
                    lResponse.setCollectionName(lJObject.getString("collection_name"));

                // Each collection gets its own app list, built from its nested arrays.
                lResponse.setCollectionApps(addCollectionApps(lJObject));
                collectionsList.add(lResponse);

            }
            pRObj.setCollectionsObject(collectionsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pRObj;
    }


    /**
     * Required to add the collection apps.
     *
     * @param pJobj -Json Object
     */
    private ArrayList<CollectionsItemResponse> addCollectionApps(JSONObject pJobj) {
        // Unlike the other app/showcase mergers, this one applies no bundle-id duplicate check.
        // Every item of both arrays is kept, in order.
        ArrayList<CollectionsItemResponse> collectionApps = new ArrayList<>();
        try {
            // Both arrays are required. A missing apps array returns an empty list, and a missing
            // showcase_apps array returns only the apps already added.
            JSONArray jAppSArray = pJobj.getJSONArray("apps");

            for (int j = 0; j < jAppSArray.length(); j++) {
                CollectionsItemResponse app = new CollectionsItemResponse();
                // The type is set before any field is read, so an item is tagged even when its
                // fields are absent.
                app.setAppType(AppType.MYAPPS);
                JSONObject jsonObject = jAppSArray.getJSONObject(j);

                if (jsonObject.has("app_id") && !jsonObject.isNull("app_id")) {
                    app.setAppId(jsonObject.getInt("app_id"));
                }

                if (jsonObject.has("app_name") && !jsonObject.isNull("app_name")) {
                    app.setAppName(jsonObject.getString("app_name"));
                }

                if (jsonObject.has("app_icon_url") && !jsonObject.isNull("app_icon_url")) {
                    app.setIconUrl(jsonObject.getString("app_icon_url"));
                }

                collectionApps.add(app);
            }

            // Read only after all apps items were added, so MYAPPS entries always come first in
            // the result.
            JSONArray jShowCaseArray = pJobj.getJSONArray("showcase_apps");

            for (int j = 0; j < jShowCaseArray.length(); j++) {
                CollectionsItemResponse app = new CollectionsItemResponse();
                app.setAppType(AppType.MARKETPLACE);
                JSONObject jsonObject = jShowCaseArray.getJSONObject(j);

                if (jsonObject.has("app_id") && !jsonObject.isNull("app_id")) {
                    app.setAppId(jsonObject.getInt("app_id"));
                }

                if (jsonObject.has("app_name") && !jsonObject.isNull("app_name")) {
                    app.setAppName(jsonObject.getString("app_name"));
                }

                if (jsonObject.has("app_icon_url") && !jsonObject.isNull("app_icon_url")) {
                    app.setIconUrl(jsonObject.getString("app_icon_url"));
                }
                // Showcase items are appended even when an apps item has the same app.
                collectionApps.add(app);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return collectionApps;
    }

    /**
     * Required to add the Category  Collection Apps .
     *
     * @param pJobj -JSONObject .
     * @param pRObj - Response Object.
     */
    private ResponseObjectEntity addCategoryCollectionApps(JSONObject pJobj, ResponseObjectEntity pRObj) {
        // Both arrays are optional here, unlike addCollectionApps.
        ArrayList<CollectionsItemResponse> collectionApps = new ArrayList<>();

        try {
            JSONObject mainJobj = pJobj.getJSONObject("response");
            if (mainJobj != null) {
                if (mainJobj.has("apps")) {
                    JSONArray jApps = mainJobj.getJSONArray("apps");
                    addAppsToCollection(jApps, collectionApps, "apps");
                }

                // The order matters as in setAllApps: showcase items are checked against the apps
                // already collected.
                if (mainJobj.has("showcase_apps")) {
                    JSONArray jShowCaseApps = mainJobj.getJSONArray("showcase_apps");
                    addAppsToCollection(jShowCaseApps, collectionApps, "showcase_apps");
                }
                // Reached even if addAppsToCollection hit an error, because those errors are
                // caught inside it.
                pRObj.setCategoryAppsObject(collectionApps);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error Collection Apps: " + e.toString());
        }

        return pRObj;
    }

    /**
     * Required to add the Category  Collection Apps .
     *
     * @param pJarray          -JSONArray .
     * @param pCollectionApps - ArrayList of Collection Items.
     * @param pKey             - Key for the Json Object.
     */
    private ArrayList<CollectionsItemResponse> addAppsToCollection(JSONArray pJarray, ArrayList<CollectionsItemResponse> pCollectionApps, String pKey) {
        // One try encloses the whole loop. An item that fails stops the rest of this array, but
        // items already added stay in pCollectionApps, and the caller still goes on to its next
        // array.
        try {
            for (int i = 0; i < pJarray.length(); i++) {
                JSONObject currentJobj = pJarray.getJSONObject(i);
                CollectionsItemResponse current = new CollectionsItemResponse();

                if (currentJobj.has("app_id") && !currentJobj.isNull("app_id"))
                    current.setAppId(currentJobj.getInt("app_id"));

                if (currentJobj.has("app_name") && !currentJobj.isNull("app_name"))
                    current.setAppName(currentJobj.getString("app_name"));

                if (currentJobj.has("status") && !currentJobj.isNull("status"))
                    current.setStatus(currentJobj.getString("status"));

                if (currentJobj.has("company_name") && !currentJobj.isNull("company_name"))
                    current.setCompanyName(currentJobj.getString("company_name"));

                if (currentJobj.has("build_id") && !currentJobj.isNull("build_id"))
                    current.setBuildId(currentJobj.getInt("build_id"));

                if (currentJobj.has("new_version") && !currentJobj.isNull("new_version"))
                    current.setNewVersion(currentJobj.getString("new_version"));

                if (currentJobj.has("current_version") && !currentJobj.isNull("current_version"))
                    current.setCurrentVersion(currentJobj.getString("current_version"));

                if (currentJobj.has("bundle_id") && !currentJobj.isNull("bundle_id"))
                    current.setBundleId(currentJobj.getString("bundle_id"));

                if (currentJobj.has("app_icon_url") && !currentJobj.isNull("app_icon_url"))
                    current.setIconUrl(currentJobj.getString("app_icon_url"));

                if (currentJobj.has("file_url") && !currentJobj.isNull("file_url"))
                    current.setFileUrl(currentJobj.getString("file_url"));

                // Same rule as addAllApps: apps entries always added, showcase_apps entries only
                // with a new bundle id, other keys ignored.
                switch (pKey) {
                    case "apps":
                        current.setAppType(AppType.MYAPPS);
                        pCollectionApps.add(current);
                        break;
                    case "showcase_apps":
                        current.setAppType(AppType.MARKETPLACE);
                        // A showcase item without bundle_id throws here and ends the loop for the
                        // remaining showcase items.
                        if (!checkUniqueBundleId(pCollectionApps, currentJobj.getString("bundle_id"))) {
                            pCollectionApps.add(current);
                        }
                        break;
                    default:
                        break;
                }

            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error Collection Apps: " + e.toString());
        }
        return pCollectionApps;
    }

    /***
     * Checks whether the list already holds an app with the given bundle id (case-insensitive).
     * @return true if the bundle id is already in the list
     */
    private boolean checkUniqueBundleId(List pAppList, String pBundleID) {
        boolean lResult = false;
        // A null or empty list gives false at once.
        if (pAppList != null && !pAppList.isEmpty()) {
            for (int i = 0; i < pAppList.size(); i++) {
                // The list is raw so that the three response types can share one check. Elements
                // of any other type are ignored and never count as a match.
                Object lObj = pAppList.get(i);

                if (lObj instanceof CollectionsItemResponse) {
                    CollectionsItemResponse lItem = (CollectionsItemResponse) lObj;
                    // Entries without a bundle id are skipped. A null pBundleID never matches,
                    // because equalsIgnoreCase returns false for null.
                    if (lItem.getBundleId() != null) {
                        // For example, "com.Ex.app" matches "COM.EX.APP". The scan stops at the
                        // first match, so the cost is linear in the list size for each checked
                        // item.
                        if (lItem.getBundleId().equalsIgnoreCase(pBundleID)) {
                            lResult = true;
                            break;
                        }
                    }
                } else if (lObj instanceof AllAppsResponse) {
                    AllAppsResponse lItem = (AllAppsResponse) lObj;
                    if (lItem.getBundleId() != null) {
                        if (lItem.getBundleId().equalsIgnoreCase(pBundleID)) {
                            lResult = true;
                            break;
                        }
                    }
                } else if (lObj instanceof InstalledAppsResponse) {
                    InstalledAppsResponse lItem = (InstalledAppsResponse) lObj;
                    if (lItem.getBundleId() != null) {
                        if (lItem.getBundleId().equalsIgnoreCase(pBundleID)) {
                            lResult = true;
                            break;
                        }
                    }
                }
            }
        }
        return lResult;
    }


    /**
     * Required to add the automatic update setting apps to the list .
     */
    private void addAutomaticUpdateSettingApps(JSONArray pJArray, List<AutomaticUpdateResponse> pList) {

        // Fills the caller's list in array order. There is no duplicate check.
        for (int i = 0; i < pJArray.length(); i++) {

            AutomaticUpdateResponse lResponse = new AutomaticUpdateResponse();
            // Each item has its own try.
            try {
                JSONObject lJObj = pJArray.getJSONObject(i);

                if (lJObj.has("app_id"))
                    lResponse.setAppId(lJObj.getInt("app_id"));

                if (lJObj.has("app_name"))
                    lResponse.setAppName(lJObj.getString("app_name"));

                if (lJObj.has("app_icon_url"))
                    lResponse.setAppIconUrl(lJObj.getString("app_icon_url"));

                if (lJObj.has("bundle_id"))
                    lResponse.setBundleId(lJObj.getString("bundle_id"));

                // auto_update is read with getBoolean, and only when the key exists.
                if (lJObj.has("auto_update"))
                    lResponse.setAutomaticUpdate(lJObj.getBoolean("auto_update"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Added after the catch, so a failing item is still kept with the fields read before
            // the failure.
            pList.add(lResponse);

        }

    }

    /**
     * Required to fech all te search data where filter applied.
     *
     * @param pJobj              -Json Object
     * @param pResponseObjectEntity -Response object
     */
    private ResponseObjectEntity searchApps(JSONObject pJobj, ResponseObjectEntity pResponseObjectEntity) {
        List<CategoryListingResponse> lAppList = new ArrayList<>();

        try {
            // A missing response or search key ends in the catch and leaves both the page count
            // and the search slot unset.
            JSONObject lMainJobj = pJobj.getJSONObject("response");

            JSONArray lJsonArray = lMainJobj.getJSONArray("search");
            // No per-item try: one bad item ends the loop, and no results are stored.
            for (int i = 0; i < lJsonArray.length(); i++) {
                CategoryListingResponse lObj = new CategoryListingResponse();
                JSONObject lJsonObject = lJsonArray.getJSONObject(i);

                if (lJsonObject.has("app_id"))
                    lObj.setAppId(lJsonObject.getInt("app_id"));

                if (lJsonObject.has("app_name"))
                    lObj.setAppName(lJsonObject.getString("app_name"));

                if (lJsonObject.has("app_icon_url"))
                    lObj.setAppIconUrl(lJsonObject.getString("app_icon_url"));

                if (lJsonObject.has("bundle_id"))
                    lObj.setBundleId(lJsonObject.getString("bundle_id"));

                lAppList.add(lObj);

            }
            // Pagination here comes from inside response, unlike in setCategory. A missing
            // pagination object also prevents the search list from being stored.
            JSONObject lPaginationJobj = lMainJobj.getJSONObject("pagination");
            if (lPaginationJobj.has("pages"))
                pResponseObjectEntity.setSearchTotalPageNumber(lPaginationJobj.getInt("pages"));

            // Stored only after the items and pagination were both read.
            pResponseObjectEntity.setSearchObject(lAppList);

        } catch (JSONException je) {
            Log.e(TAG, je.toString());
        }

        return pResponseObjectEntity;
    }

    /**
     * Required to parse Rating and Reviews Json Data.
     *
     * @throws JSONException
     */
    private ResponseObjectEntity setRatingsAndReviews(JSONObject pJObj, String pKey, ResponseObjectEntity pRObj)
            throws JSONException {

        // A null payload returns pRObj unchanged.
        if (pJObj != null) {
            try {
                JSONObject lJObj = pJObj.getJSONObject(pKey);
                if (lJObj != null) {
                    // addRatingsReviews catches its own JSON errors, so this slot is set whenever
                    // "response" is an object.
                    pRObj.setRatingsReviewsObject(addRatingsReviews(lJObj));
                }

            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

        }
        return pRObj;

    }

    /**
     * Required to parse Rating and Reviews Json Data.
     *
     * @param pJObj -Json Object
     * @return -RatingsAndReviewsResponse
     */
    private RatingsAndReviewsResponse addRatingsReviews(JSONObject pJObj) {
        RatingsAndReviewsResponse lResponse = new RatingsAndReviewsResponse();
        try {

            // Average and chart are each optional and skip JSON null. The chart is kept as the raw
            // array.
            if (pJObj.has("rating_avg") && !pJObj.isNull("rating_avg"))
                lResponse.setRatingAvg(pJObj.getDouble("rating_avg"));

            if (pJObj.has("rating_chart") && !pJObj.isNull("rating_chart")) {
                JSONArray lJArray = pJObj.getJSONArray("rating_chart");
                lResponse.setRatingChart(lJArray);
            }

            // A missing or null list leaves the response with only the average and chart.
            if (pJObj.has("ratings_and_reviews") && !pJObj.isNull("ratings_and_reviews")) {
                JSONArray lJArray = pJObj.getJSONArray("ratings_and_reviews");
                for (int i = 0; i < lJArray.length(); i++) {
                    JSONObject lJsonObject = lJArray.getJSONObject(i);
                    // Defaults apply per review: missing or null fields give empty text and a
                    // rating of 0. For example, {"rating":5} is handed over as ("", "", 5, "").
                    String lFirstName = "";
                    String lLastName = "";
                    int lRating = 0;
                    String lReview = "";

                    if (lJsonObject.has("first_name") && !lJsonObject.isNull("first_name"))
                        lFirstName = lJsonObject.getString("first_name");

                    if (lJsonObject.has("last_name") && !lJsonObject.isNull("last_name"))
                        lLastName = lJsonObject.getString("last_name");

                    if (lJsonObject.has("rating") && !lJsonObject.isNull("rating"))
                        lRating = lJsonObject.getInt("rating");

                    if (lJsonObject.has("review") && !lJsonObject.isNull("review"))
                        lReview = lJsonObject.getString("review");

                    // Each review goes to setRatingsReviewsList on its own, in array order.
                    lResponse.setRatingsReviewsList(lFirstName, lLastName, lRating, lReview);

                }
            }

        } catch (JSONException e) {
            // An error stops at the failing review. The average, the chart and the reviews already
            // passed stay on lResponse, which is returned anyway.
            e.printStackTrace();
        }
        return lResponse;
    }


}
