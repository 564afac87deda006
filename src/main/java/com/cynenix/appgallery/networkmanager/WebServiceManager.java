/*
 * Sends JSON requests through the application's shared Volley queue and sends each reply on by a
 * numeric request code. getServerResponse first builds a pair of listeners bound to that code and
 * callback and stores them in the instance fields. It then wraps them, with the method, URL and
 * body, in a JsonObjectRequest with a longer timeout and queues it. On success the listener picks
 * a WebServiceParserManager parse method by code and passes the result to onSuccess. On failure
 * the other listener wraps Volley's message in an AGCustomException for onFailure.
 */
package com.cynenix.appgallery.networkmanager;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cynenix.appgallery.AGApplication;
import com.cynenix.appgallery.constants.Constants;
import com.cynenix.appgallery.constants.NetworkRequestConstants;
import com.cynenix.appgallery.exception.AGCustomException;
import com.cynenix.appgallery.interfaces.WebServiceCallBackInterface;
import com.cynenix.appgallery.response.ResponseObjectEntity;

import org.json.JSONObject;

/**
 * The listener fields hold only the most recently built pair. A request keeps the listener objects
 * it was built with, so a later call that replaces the fields does not affect requests already
 * queued.
 */
public class WebServiceManager {

    private static final String TAG = WebServiceManager.class.getSimpleName();
    /**
     * Null until the first request. setResponseAndErrorListeners writes them, and
     * getServerResponse reads them right after, so that order of steps is required.
     */
    private Response.Listener<JSONObject> onResponseListener = null;
    private Response.ErrorListener onErrorListener = null;

    public Context mContext = null;

    public WebServiceManager(Context pContext) {
        mContext = pContext;
    }

    /**
     * pType goes to JsonObjectRequest as the Volley HTTP method constant and pJObj as the request
     * body. pConstant picks the parser and is, apart from 1013, the code reported back to
     * pWSCallBack.
     */
    public void getServerResponse(int pType, String pUrl, final int pConstant, JSONObject pJObj, final WebServiceCallBackInterface pWSCallBack) {
        //set response and ErrorListener to ResponsListener and ErrorListener objects
        setResponseAndErrorListeners(pConstant, pWSCallBack);

        //Build the request with the response and error listener objects
        JsonObjectRequest lJObjReq = getJSONObjectRequestObject(pType, pUrl, pJObj, onResponseListener, onErrorListener);
        // The tag joins the code and TAG as a string, so 1005 gives "1005WebServiceManager"; every
        // request with the same code carries the same tag.
        AGApplication.getInstance().addToRequestQueue(lJObjReq, pConstant + TAG);
    }

    /**
     * Both anonymous listeners capture pConstant and pWSCallBack as final locals. Each request
     * therefore remembers its own code and callback even after the fields are overwritten.
     */
    private void setResponseAndErrorListeners(final int pConstant, final WebServiceCallBackInterface pWSCallBack) {

        //Get the response and set the listener
        onResponseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject pResponse) {

                // A code with no case here falls out of the switch and never reaches a callback.
                // The same happens for 1001–1014 and 2000–2009 only if the code is misspelled by
                // the caller.
                switch (pConstant) {
                    case NetworkRequestConstants.MARKETPLACE_REQ:
                        // A fresh parser is created for every reply. The cases differ only in
                        // which parse method they call or, for categories, which key they pass to
                        // parseCategory.
                        WebServiceParserManager lPM = new WebServiceParserManager();

                        ResponseObjectEntity lRoe = lPM.parseMarketplace(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.MARKETPLACE_REQ, lRoe);
                        break;

                    case NetworkRequestConstants.ZEBRA_TECHNOLOGIES_REQ:
                        WebServiceParserManager lPMZ = new WebServiceParserManager();
                        // Category codes each pass a fixed key to parseCategory: 1002, 1003 and
                        // 1004 use the first three keys, and 2000–2009 use the rest.
                        ResponseObjectEntity lRoeZ = lPMZ.parseCategory(pResponse, "zebra");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.ZEBRA_TECHNOLOGIES_REQ, lRoeZ);
                        break;

                    case NetworkRequestConstants.NEW_AND_UPDATED_REQ:
                        WebServiceParserManager lPMN = new WebServiceParserManager();
                        ResponseObjectEntity lRoeN = lPMN.parseCategory(pResponse, "new_apps");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.NEW_AND_UPDATED_REQ, lRoeN);
                        break;

                    case NetworkRequestConstants.POPULAR_REQ:
                        WebServiceParserManager lPMP = new WebServiceParserManager();
                        ResponseObjectEntity lRoeP = lPMP.parseCategory(pResponse, "popular_apps");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.POPULAR_REQ, lRoeP);
                        break;

                    case NetworkRequestConstants.SEARCH_REQ:
                        WebServiceParserManager lPMSearch = new WebServiceParserManager();
                        // Search results use their own parser, not parseCategory, so their entity
                        // shape can differ from the category replies.
                        ResponseObjectEntity lRoeSearch = lPMSearch.parseSearchApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.SEARCH_REQ, lRoeSearch);
                        break;

                    case NetworkRequestConstants.APP_DETAILS_REQ:
                        // The raw reply is logged at debug level before parsing, as it also is for
                        // 1007, 1008, 1009, 1012 and 1013.
                        Log.d(TAG, pResponse.toString());
                        WebServiceParserManager lPMDet = new WebServiceParserManager();
                        ResponseObjectEntity lRoeAD = lPMDet.parseAppDetails(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.APP_DETAILS_REQ, lRoeAD);
                        break;

                    case NetworkRequestConstants.RATE_APP_REQ:
                        Log.d(TAG, pResponse.toString());
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.RATE_APP_REQ, pResponse);
                        break;

                    case NetworkRequestConstants.RATINGS_REVIEWS_REQ:
                        Log.d(TAG, pResponse.toString());
                        WebServiceParserManager lPMRR1 = new WebServiceParserManager();
                        // Ratings and reviews are parsed into a ResponseObjectEntity like the
                        // other detail replies and reported under 1008.
                        ResponseObjectEntity lRoeAD1 = lPMRR1.parseRatingsReviews(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.RATINGS_REVIEWS_REQ, lRoeAD1);
                        break;

                    case NetworkRequestConstants.INSTALLED_APPS_REQ:
                        Log.d(TAG, "INSTALLED APPS RESPONSE: " + pResponse.toString());
                        WebServiceParserManager lPMIA = new WebServiceParserManager();
                        // Installed-app replies are logged with a label before parsing, which
                        // makes them easy to pick out in the debug log.
                        ResponseObjectEntity lRoeIA = lPMIA.parseInstalledApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.INSTALLED_APPS_REQ, lRoeIA);
                        break;

                    case NetworkRequestConstants.COLLECTIONS_REQ:
                        WebServiceParserManager lPMCApps = new WebServiceParserManager();
                        // Codes 1010 and 1011 use two separate collection parsers, and each
                        // reports its own code.
                        ResponseObjectEntity lRoeCApps = lPMCApps.parseCollectionsApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.COLLECTIONS_REQ, lRoeCApps);
                        break;

                    case NetworkRequestConstants.COLLECTION_APPS_REQ:
                        WebServiceParserManager lPMCA = new WebServiceParserManager();
                        ResponseObjectEntity lRoeCA = lPMCA.parseCollectionsCategoryApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.COLLECTION_APPS_REQ, lRoeCA);
                        break;

                    case NetworkRequestConstants.ALL_APPS_REQ:
                        Log.d(TAG, pResponse.toString());
                        WebServiceParserManager lPMAA = new WebServiceParserManager();
                        // The all-apps reply is logged in full and then parsed by parseAllApps.
                        ResponseObjectEntity lRoAA = lPMAA.parseAllApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.ALL_APPS_REQ, lRoAA);
                        break;

                    case NetworkRequestConstants.SEND_APP_DETAILS_REQ:
                        // With no break, a 1013 reply is parsed with the cross_industry key and
                        // reported to onSuccess as 2000, not 1013.
                        Log.d(TAG, "SEND APP DETAILS RESPONSE: " + pResponse.toString());
                        //Falls through to the cross-industry case

                    case NetworkRequestConstants.CROSS_INDUSTRY_REQ:
                        WebServiceParserManager lPMC = new WebServiceParserManager();
                        ResponseObjectEntity lRoeC = lPMC.parseCategory(pResponse, "cross_industry");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.CROSS_INDUSTRY_REQ, lRoeC);
                        break;

                    case NetworkRequestConstants.AUTOMATIC_UPDATE_SETTING_REQ:
                        WebServiceParserManager lPAUS = new WebServiceParserManager();
                        // This case sits after 2000 but stands alone. Case order matters only for
                        // the 1013 fall-through above it.
                        ResponseObjectEntity lRoeAUS = lPAUS.parseAutomaticUpdateSetting(pResponse);
                        pWSCallBack.onSuccess(NetworkRequestConstants.AUTOMATIC_UPDATE_SETTING_REQ, lRoeAUS);
                        break;

                    case NetworkRequestConstants.UTILITIES_REQ:
                        WebServiceParserManager lPMEn = new WebServiceParserManager();
                        // Cases 2001 to 2009 each map one code to one category key and report that
                        // same code back.
                        ResponseObjectEntity lRoeEn = lPMEn.parseCategory(pResponse, "energy_utilities");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.UTILITIES_REQ, lRoeEn);
                        break;

                    case NetworkRequestConstants.FIELD_MOBILITY_REQ:
                        WebServiceParserManager lPMFMob = new WebServiceParserManager();
                        ResponseObjectEntity lRoeFMob = lPMFMob.parseCategory(pResponse, "field_mobility");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.FIELD_MOBILITY_REQ, lRoeFMob);
                        break;

                    case NetworkRequestConstants.GOVERNMENT_REQ:
                        WebServiceParserManager lPMGov = new WebServiceParserManager();
                        ResponseObjectEntity lRoeGov = lPMGov.parseCategory(pResponse, "government");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.GOVERNMENT_REQ, lRoeGov);
                        break;

                    case NetworkRequestConstants.HEALTH_CARE_REQ:
                        WebServiceParserManager lPMHeal = new WebServiceParserManager();
                        ResponseObjectEntity lRoeHeal = lPMHeal.parseCategory(pResponse, "healthcare");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.HEALTH_CARE_REQ, lRoeHeal);
                        break;

                    case NetworkRequestConstants.MANUFACTURING_REQ:
                        WebServiceParserManager lPMMan = new WebServiceParserManager();
                        ResponseObjectEntity lRoeMan = lPMMan.parseCategory(pResponse, "manufacturing");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.MANUFACTURING_REQ, lRoeMan);
                        break;

                    case NetworkRequestConstants.PRODUCTIVITY_REQ:
                        WebServiceParserManager lPMPSer = new WebServiceParserManager();
                        ResponseObjectEntity lRoePSer = lPMPSer.parseCategory(pResponse, "professional_services");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.PRODUCTIVITY_REQ, lRoePSer);
                        break;

                    case NetworkRequestConstants.RETAIL_REQ:
                        WebServiceParserManager lPMRet = new WebServiceParserManager();
                        ResponseObjectEntity lRoeRet = lPMRet.parseCategory(pResponse, "retail");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.RETAIL_REQ, lRoeRet);
                        break;

                    case NetworkRequestConstants.SAP_INTEGRATION_REQ:
                        WebServiceParserManager lPMSap = new WebServiceParserManager();
                        ResponseObjectEntity lRoeSap = lPMSap.parseCategory(pResponse, "sap_integration");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.SAP_INTEGRATION_REQ, lRoeSap);
                        break;

                    case NetworkRequestConstants.TRANSPORTATION_AND_LOGISTICS_REQ:
                        WebServiceParserManager lPMTrans = new WebServiceParserManager();
                        ResponseObjectEntity lRoeTrans = lPMTrans.parseCategory(pResponse, "transportation_logistics");
                        //Response callback
                        pWSCallBack.onSuccess(NetworkRequestConstants.TRANSPORTATION_AND_LOGISTICS_REQ, lRoeTrans);
                        break;
                }
            }
        };

        //Get the Error and set the listener
        onErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError pError) {

                // The same codes as the success switch.
                switch (pConstant) {
                    case NetworkRequestConstants.MARKETPLACE_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.MARKETPLACE_REQ, new AGCustomException(pError.getMessage()));
                        break;
                    case NetworkRequestConstants.ZEBRA_TECHNOLOGIES_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.ZEBRA_TECHNOLOGIES_REQ, new AGCustomException(pError.getMessage()));
                        break;
                    case NetworkRequestConstants.NEW_AND_UPDATED_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.NEW_AND_UPDATED_REQ, new AGCustomException(pError.getMessage()));
                        break;
                    case NetworkRequestConstants.POPULAR_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.POPULAR_REQ, new AGCustomException(pError.getMessage()));
                        break;
                    case NetworkRequestConstants.SEARCH_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.SEARCH_REQ, new AGCustomException(pError.getMessage()));
                        break;
                    case NetworkRequestConstants.APP_DETAILS_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.APP_DETAILS_REQ, new AGCustomException(pError.getMessage()));
                        break;
                    case NetworkRequestConstants.RATE_APP_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.RATE_APP_REQ, new AGCustomException(pError.getMessage()));
                        break;
                    case NetworkRequestConstants.RATINGS_REVIEWS_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.RATINGS_REVIEWS_REQ, new AGCustomException(pError.getMessage()));
                        break;
                    case NetworkRequestConstants.INSTALLED_APPS_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.INSTALLED_APPS_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.COLLECTIONS_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.COLLECTIONS_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.COLLECTION_APPS_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.COLLECTION_APPS_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.ALL_APPS_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.ALL_APPS_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.SEND_APP_DETAILS_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.SEND_APP_DETAILS_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.AUTOMATIC_UPDATE_SETTING_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.AUTOMATIC_UPDATE_SETTING_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    // A failed cross-industry request reports 2000.
                    case NetworkRequestConstants.CROSS_INDUSTRY_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.CROSS_INDUSTRY_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.UTILITIES_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.UTILITIES_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.FIELD_MOBILITY_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.FIELD_MOBILITY_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.GOVERNMENT_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.GOVERNMENT_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.HEALTH_CARE_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.HEALTH_CARE_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.MANUFACTURING_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.MANUFACTURING_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.PRODUCTIVITY_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.PRODUCTIVITY_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.RETAIL_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.RETAIL_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.SAP_INTEGRATION_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.SAP_INTEGRATION_REQ, new AGCustomException(pError.getMessage()));
                        break;

                    case NetworkRequestConstants.TRANSPORTATION_AND_LOGISTICS_REQ:
                        //Call the Error response
                        pWSCallBack.onFailure(NetworkRequestConstants.TRANSPORTATION_AND_LOGISTICS_REQ, new AGCustomException(pError.getMessage()));
                        break;
                }
            }
        };
    }

    /**
     * Builds the Volley request from the given method, URL, body and listeners and applies the
     * timeout policy. The listeners are fixed into the request at this point.
     */
    private JsonObjectRequest getJSONObjectRequestObject(int pRequestType, String pUrl, JSONObject pJObj,
                                                         Response.Listener<JSONObject> pResponseListener,
                                                         Response.ErrorListener pErrorListener) {
        JsonObjectRequest lJOReq = new JsonObjectRequest(pRequestType,
                pUrl, pJObj,
                pResponseListener, pErrorListener);
        // Each attempt times out after 15000 ms. With Volley's DEFAULT_MAX_RETRIES of 1 and
        // DEFAULT_BACKOFF_MULT of 1, the retry's timeout grows to 15000 + 15000 × 1 = 30000 ms. A
        // server that never answers can therefore hold a request about 45 s before onErrorResponse
        // runs.
        lJOReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return lJOReq;
    }
}
