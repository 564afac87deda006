/*
 * Exception for a failed self update that carries, besides its message, the installed and cloud
 * version strings. Both are set once in the constructor and read back through the getters.
 */
package com.cynenix.appgallery.exception;

/**
 * Custom class which will contain information regarding exception occurred in case of Self update
 */
public class SelfUpdateException extends AGCustomException {
    /* version of the application currently installed */
    private final transient String mInstalledVersion;

    /* version of the application fetched from the cloud */
    private final transient String mCloudVersion;

    /**
     * constructor for the class
     * @param installedVersion is the version of application currently installed
     * @param cloudVersion is the version of the applicatoin fetched from the cloud
     * @param pDetailMessage is the message describing the exception
     */
    public SelfUpdateException(String installedVersion, String cloudVersion, String pDetailMessage) {
        super(pDetailMessage);
        // Both version fields are transient, so Java serialization drops them. A deserialized copy
        // keeps the message but returns null from both getters.
        mInstalledVersion = installedVersion;
        mCloudVersion = cloudVersion;
    }

    /**
     * this method will return installed version of the application
     * @return is string representing the version of the application
     */
    public String getInstalledVersion() {
        return mInstalledVersion;
    }

    /**
     * this method will return latest version of the application
     * @return is string representing the version of the application
     */
    public String getCloudVersion() {
        return mCloudVersion;
    }
}
