/*
 * Exception for a failed app operation that carries the id and version of the app involved along
 * with its message. Both are fixed in the constructor and only read afterwards.
 */
package com.cynenix.appgallery.exception;

/**
 * Custom class which will contain information regarding exception occurred in case of operation
 * performed on application
 */

public class AppOperationException extends AGCustomException {
    /* app id of which the operation performed */
    private final transient int mAppId;

    /* app version of which the operation performed */
    private final transient String mAppVersion;

    /**
     * constructor for the class
     * @param appId is id of the app
     * @param appVersion is version of the app
     * @param detailMessage is message describing the exception
     */
    public AppOperationException(int appId, String appVersion, String detailMessage) {
        super(detailMessage);
        // Both fields are transient, so Java serialization skips them: a deserialized copy keeps
        // the message but reports app id 0 and a null version.
        mAppId = appId;
        mAppVersion = appVersion;
    }

    /**
     * this method will return app id associated with the exception
     * @return is integer value representing the app id
     */
    public int getAppId() {
        return mAppId;
    }

    /**
     * this method will return app version associated with the exception
     * @return is string representing the app version
     */
    public String getAppVersion() {
        return mAppVersion;
    }
}
