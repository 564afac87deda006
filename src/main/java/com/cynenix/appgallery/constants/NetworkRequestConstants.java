/*
 * Integer codes that tag network requests, so one callback can tell which request a reply belongs
 * to. Each value is unique within the class and falls outside the request codes in Constants.
 */
package com.cynenix.appgallery.constants;

/**
 * This class contains the constants used in the volley requests.
 */
public class NetworkRequestConstants {

    /**
     * General requests numbered consecutively from 1000 to 1015. A new code should take the next
     * free value to keep every code unique.
     */
    public static final int DEVICE_DETAILS_REQ = 1000;
    public static final int MARKETPLACE_REQ = 1001;
    public static final int ZEBRA_TECHNOLOGIES_REQ = 1002;
    public static final int NEW_AND_UPDATED_REQ = 1003;
    public static final int POPULAR_REQ = 1004;
    public static final int SEARCH_REQ = 1005;
    public static final int APP_DETAILS_REQ = 1006;
    public static final int RATE_APP_REQ = 1007;
    public static final int RATINGS_REVIEWS_REQ = 1008;
    public static final int INSTALLED_APPS_REQ = 1009;
    public static final int COLLECTIONS_REQ = 1010;
    public static final int COLLECTION_APPS_REQ = 1011;
    public static final int ALL_APPS_REQ = 1012;
    public static final int SEND_APP_DETAILS_REQ = 1013;
    public static final int AUTOMATIC_UPDATE_SETTING_REQ = 1014;
    public static final int AUTOMATIC_UPDATE_SETTING_SEND_REQ = 1015;

    /**
     * One code per category section, from 2000 to 2009, each sharing its stem with a category
     * *_EXTRA text in Constants.
     */
    public static final int CROSS_INDUSTRY_REQ = 2000;
    public static final int UTILITIES_REQ = 2001;
    public static final int FIELD_MOBILITY_REQ = 2002;
    public static final int GOVERNMENT_REQ = 2003;
    public static final int HEALTH_CARE_REQ = 2004;
    public static final int MANUFACTURING_REQ = 2005;
    public static final int PRODUCTIVITY_REQ = 2006;
    public static final int RETAIL_REQ = 2007;
    public static final int SAP_INTEGRATION_REQ = 2008;
    public static final int TRANSPORTATION_AND_LOGISTICS_REQ = 2009;

}
