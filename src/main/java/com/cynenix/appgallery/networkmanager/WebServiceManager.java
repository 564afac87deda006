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
                    case 1001:
                        // A fresh parser is created for every reply. The cases differ only in
                        // which parse method they call or, for categories, which key they pass to
                        // parseCategory.
                        WebServiceParserManager lPM = new WebServiceParserManager();

                        ResponseObjectEntity lRoe = lPM.parseMarketplace(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(1001, lRoe);
                        break;

                    case 1002:
                        WebServiceParserManager lPMZ = new WebServiceParserManager();
                        // Category codes each pass a fixed key to parseCategory: 1002, 1003 and
                        // 1004 use the first three keys, and 2000–2009 use the rest.
                        ResponseObjectEntity lRoeZ = lPMZ.parseCategory(pResponse, "zebra");
                        //Response callback
                        pWSCallBack.onSuccess(1002, lRoeZ);
                        break;

                    case 1003:
                        WebServiceParserManager lPMN = new WebServiceParserManager();
                        ResponseObjectEntity lRoeN = lPMN.parseCategory(pResponse, "new_apps");
                        //Response callback
                        pWSCallBack.onSuccess(1003, lRoeN);
                        break;

                    case 1004:
                        WebServiceParserManager lPMP = new WebServiceParserManager();
                        ResponseObjectEntity lRoeP = lPMP.parseCategory(pResponse, "popular_apps");
                        //Response callback
                        pWSCallBack.onSuccess(1004, lRoeP);
                        break;

                    case 1005:
                        WebServiceParserManager lPMSearch = new WebServiceParserManager();
                        // Search results use their own parser, not parseCategory, so their entity
                        // shape can differ from the category replies.
                        ResponseObjectEntity lRoeSearch = lPMSearch.parseSearchApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(1005, lRoeSearch);
                        break;

                    case 1006:
                        // The raw reply is logged at debug level before parsing, as it also is for
                        // 1007, 1008, 1009, 1012 and 1013.
                        Log.d(TAG, pResponse.toString());
                        WebServiceParserManager lPMDet = new WebServiceParserManager();
                        ResponseObjectEntity lRoeAD = lPMDet.parseAppDetails(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(1006, lRoeAD);
                        break;

                    case 1007:
                        Log.d(TAG, pResponse.toString());
                        //Response callback
                        pWSCallBack.onSuccess(1007, pResponse);
                        break;

                    case 1008:
                        Log.d(TAG, pResponse.toString());
                        WebServiceParserManager lPMRR1 = new WebServiceParserManager();
                        // Ratings and reviews are parsed into a ResponseObjectEntity like the
                        // other detail replies and reported under 1008.
                        ResponseObjectEntity lRoeAD1 = lPMRR1.parseRatingsReviews(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(1008, lRoeAD1);
                        break;

                    case 1009:
                        Log.d(TAG, "INSTALLED APPS RESPONSE: " + pResponse.toString());
                        WebServiceParserManager lPMIA = new WebServiceParserManager();
                        // Installed-app replies are logged with a label before parsing, which
                        // makes them easy to pick out in the debug log.
                        ResponseObjectEntity lRoeIA = lPMIA.parseInstalledApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(1009, lRoeIA);
                        break;

                    case 1010:
                        WebServiceParserManager lPMCApps = new WebServiceParserManager();
                        // Codes 1010 and 1011 use two separate collection parsers, and each
                        // reports its own code.
                        ResponseObjectEntity lRoeCApps = lPMCApps.parseCollectionsApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(1010, lRoeCApps);
                        break;

                    case 1011:
                        WebServiceParserManager lPMCA = new WebServiceParserManager();
                        ResponseObjectEntity lRoeCA = lPMCA.parseCollectionsCategoryApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(1011, lRoeCA);
                        break;

                    case 1012:
                        Log.d(TAG, pResponse.toString());
                        WebServiceParserManager lPMAA = new WebServiceParserManager();
                        // The all-apps reply is logged in full and then parsed by parseAllApps.
                        ResponseObjectEntity lRoAA = lPMAA.parseAllApps(pResponse);
                        //Response callback
                        pWSCallBack.onSuccess(1012, lRoAA);
                        break;

                    case 1013:
                        // With no break, a 1013 reply is parsed with the cross_industry key and
                        // reported to onSuccess as 2000, not 1013.
                        Log.d(TAG, "SEND APP DETAILS RESPONSE: " + pResponse.toString());
                        //Falls through to the cross-industry case

                    case 2000:
                        WebServiceParserManager lPMC = new WebServiceParserManager();
                        ResponseObjectEntity lRoeC = lPMC.parseCategory(pResponse, "cross_industry");
                        //Response callback
                        pWSCallBack.onSuccess(2000, lRoeC);
                        break;

                    case 1014:
                        WebServiceParserManager lPAUS = new WebServiceParserManager();
                        // This case sits after 2000 but stands alone. Case order matters only for
                        // the 1013 fall-through above it.
                        ResponseObjectEntity lRoeAUS = lPAUS.parseAutomaticUpdateSetting(pResponse);
                        pWSCallBack.onSuccess(1014, lRoeAUS);
                        break;

                    case 2001:
                        WebServiceParserManager lPMEn = new WebServiceParserManager();
                        // Cases 2001 to 2009 each map one code to one category key and report that
                        // same code back.
                        ResponseObjectEntity lRoeEn = lPMEn.parseCategory(pResponse, "energy_utilities");
                        //Response callback
                        pWSCallBack.onSuccess(2001, lRoeEn);
                        break;

                    case 2002:
                        WebServiceParserManager lPMFMob = new WebServiceParserManager();
                        ResponseObjectEntity lRoeFMob = lPMFMob.parseCategory(pResponse, "field_mobility");
                        //Response callback
                        pWSCallBack.onSuccess(2002, lRoeFMob);
                        break;

                    case 2003:
                        WebServiceParserManager lPMGov = new WebServiceParserManager();
                        ResponseObjectEntity lRoeGov = lPMGov.parseCategory(pResponse, "government");
                        //Response callback
                        pWSCallBack.onSuccess(2003, lRoeGov);
                        break;

                    case 2004:
                        WebServiceParserManager lPMHeal = new WebServiceParserManager();
                        ResponseObjectEntity lRoeHeal = lPMHeal.parseCategory(pResponse, "healthcare");
                        //Response callback
                        pWSCallBack.onSuccess(2004, lRoeHeal);
                        break;

                    case 2005:
                        WebServiceParserManager lPMMan = new WebServiceParserManager();
                        ResponseObjectEntity lRoeMan = lPMMan.parseCategory(pResponse, "manufacturing");
                        //Response callback
                        pWSCallBack.onSuccess(2005, lRoeMan);
                        break;

                    case 2006:
                        WebServiceParserManager lPMPSer = new WebServiceParserManager();
                        ResponseObjectEntity lRoePSer = lPMPSer.parseCategory(pResponse, "professional_services");
                        //Response callback
                        pWSCallBack.onSuccess(2006, lRoePSer);
                        break;

                    case 2007:
                        WebServiceParserManager lPMRet = new WebServiceParserManager();
                        ResponseObjectEntity lRoeRet = lPMRet.parseCategory(pResponse, "retail");
                        //Response callback
                        pWSCallBack.onSuccess(2007, lRoeRet);
                        break;

                    case 2008:
                        WebServiceParserManager lPMSap = new WebServiceParserManager();
                        ResponseObjectEntity lRoeSap = lPMSap.parseCategory(pResponse, "sap_integration");
                        //Response callback
                        pWSCallBack.onSuccess(2008, lRoeSap);
                        break;

                    case 2009:
                        WebServiceParserManager lPMTrans = new WebServiceParserManager();
                        ResponseObjectEntity lRoeTrans = lPMTrans.parseCategory(pResponse, "transportation_logistics");
                        //Response callback
                        pWSCallBack.onSuccess(2009, lRoeTrans);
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
                    case 1001:
                        //Call the Error response
                        pWSCallBack.onFailure(1001, new AGCustomException(pError.getMessage()));
                        break;
                    case 1002:
                        //Call the Error response
                        pWSCallBack.onFailure(1002, new AGCustomException(pError.getMessage()));
                        break;
                    case 1003:
                        //Call the Error response
                        pWSCallBack.onFailure(1003, new AGCustomException(pError.getMessage()));
                        break;
                    case 1004:
                        //Call the Error response
                        pWSCallBack.onFailure(1004, new AGCustomException(pError.getMessage()));
                        break;
                    case 1005:
                        //Call the Error response
                        pWSCallBack.onFailure(1005, new AGCustomException(pError.getMessage()));
                        break;
                    case 1006:
                        //Call the Error response
                        pWSCallBack.onFailure(1006, new AGCustomException(pError.getMessage()));
                        break;
                    case 1007:
                        //Call the Error response
                        pWSCallBack.onFailure(1007, new AGCustomException(pError.getMessage()));
                        break;
                    case 1008:
                        //Call the Error response
                        pWSCallBack.onFailure(1008, new AGCustomException(pError.getMessage()));
                        break;
                    case 1009:
                        //Call the Error response
                        pWSCallBack.onFailure(1009, new AGCustomException(pError.getMessage()));
                        break;

                    case 1010:
                        //Call the Error response
                        pWSCallBack.onFailure(1010, new AGCustomException(pError.getMessage()));
                        break;

                    case 1011:
                        //Call the Error response
                        pWSCallBack.onFailure(1011, new AGCustomException(pError.getMessage()));
                        break;

                    case 1012:
                        //Call the Error response
                        pWSCallBack.onFailure(1012, new AGCustomException(pError.getMessage()));
                        break;

                    case 1013:
                        //Call the Error response
                        pWSCallBack.onFailure(1013, new AGCustomException(pError.getMessage()));
                        break;

                    case 1014:
                        //Call the Error response
                        pWSCallBack.onFailure(1014, new AGCustomException(pError.getMessage()));
                        break;

                    // A failed cross-industry request reports 2000.
                    case 2000:
                        //Call the Error response
                        pWSCallBack.onFailure(2000, new AGCustomException(pError.getMessage()));
                        break;

                    case 2001:
                        //Call the Error response
                        pWSCallBack.onFailure(2001, new AGCustomException(pError.getMessage()));
                        break;

                    case 2002:
                        //Call the Error response
                        pWSCallBack.onFailure(2002, new AGCustomException(pError.getMessage()));
                        break;

                    case 2003:
                        //Call the Error response
                        pWSCallBack.onFailure(2003, new AGCustomException(pError.getMessage()));
                        break;

                    case 2004:
                        //Call the Error response
                        pWSCallBack.onFailure(2004, new AGCustomException(pError.getMessage()));
                        break;

                    case 2005:
                        //Call the Error response
                        pWSCallBack.onFailure(2005, new AGCustomException(pError.getMessage()));
                        break;

                    case 2006:
                        //Call the Error response
                        pWSCallBack.onFailure(2006, new AGCustomException(pError.getMessage()));
                        break;

                    case 2007:
                        //Call the Error response
                        pWSCallBack.onFailure(2007, new AGCustomException(pError.getMessage()));
                        break;

                    case 2008:
                        //Call the Error response
                        pWSCallBack.onFailure(2008, new AGCustomException(pError.getMessage()));
                        break;

                    case 2009:
                        //Call the Error response
                        pWSCallBack.onFailure(2009, new AGCustomException(pError.getMessage()));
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
        lJOReq.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return lJOReq;
    }
}
