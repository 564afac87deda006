package com.cynenix.appgallery.networkmanager;

/**
 * The older request codes, superseded by constants.NetworkRequestConstants. Only CategoryListing
 * (kept out of the build) still uses this class, to reset POPLR_ALL_APPS_NEXT_PAGE for paging.
 */
public class NetworkRequestConstants {
	public static final int POPLR_ALL_APPS_REQ = 10001;
	public static final int ALL_INSTALLED_APPS_REQ = 10002;
	public static final int ALL_APPS_REQ = 10003;
	public static final int POPULAR_APPS_REQ = 10004;
	public static final int CROSS_INDUSTRY_REQ = 10005;
	public static final int UTILITIES_REQ = 10006;
	public static final int FIELD_MOBILITY_REQ = 10007;
	public static final int GOVERNMENT_REQ = 10008;
	public static final int HEALTH_CARE_REQ = 10009;
	public static final int MANUFACTURING_REQ = 10010;
	public static final int PRODUCTIVITY_REQ = 10011;
	public static final int RETAIL_REQ = 10012;
	public static final int SAP_INTEGRATION_REQ = 10013;
	public static final int TRANSPORTATION_LOGISTICS_REQ = 10014;
	public static final int ZEBRA_REQ = 10015;
	
	//DEVICE INFORMATION REQUEST CONSTANTS
	public static final int DEVICE_INFO_REQ = 100016;
	
	//PUSHY INFORMATION REQUEST CONSTANTS
	public static final int PUSHY_REQ = 100017;
	
	//Used for Pagination
	public static int POPLR_ALL_APPS_NEXT_PAGE = 1;
}
