package com.cynenix.appgallery.exception;

/**
 * @see com.cynenix.appgallery.managers.AGManager
 * Exception class extends AGCustomException class, use when there is an error during installation of any application.
 * 
 *
 */
public class AppInstallationException extends AGCustomException{

	private final transient int mAppId;
	private final transient String mAppVersion;

	public int getmAppId() {
		return mAppId;
	}
	
	public String getmAppVersion() {
		return mAppVersion;
	}

	/**
	 * Constructor for AppInstallationException
	 * @param appId - An integer which represents the app id, on which this exception us thrown.
	 * @param version - A string which represents app version.
	 * @param message- an Error message to be shown to user.
	 */
	public AppInstallationException(int appId, String version, String message) {
		super(message);
		this.mAppId = appId;
		this.mAppVersion = version;
	}
}
