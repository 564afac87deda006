/*
 * Carries the full detail record for one application: identity and download data, descriptive
 * text, version strings, review statistics, a single review with its author's name, and several
 * JSON arrays for screenshots, devices, categories, related apps and the rating chart. It is a
 * passive holder: setters assign, getters return, and no method reads another field or validates
 * input. The JSONArray fields are stored and returned by reference. A caller that edits an array
 * it got from a getter therefore edits the array this object holds. JSONArray is not
 * Serializable, so when the object is serialized the arrays go as their JSON text.
 */
package com.cynenix.appgallery.response;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class AppDetailsResponse implements Serializable {
    /**
     * Fixed serialVersionUID; while it stays unchanged, instances serialized earlier can be read
     * back, and changing it makes such reads fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5734534370944169513L;
    private int mAppId;
    private String mAppName;
    private String mAppIconUrl;
    private String mAppUrl;
    private String mBundleId;
    private int mBuildId;
    private String mStatus;
    private String mCompanyName;
    private String mDescription;
    /**
     * Screenshots, like every other JSONArray field here, is null until its setter runs, so
     * callers must check before iterating.
     */
    private transient JSONArray mScreenshots;
    private String mFeatures;
    private String mWhatsNew;
    private String mNewVersion;
    private String mCurrentVersion;
    private transient JSONArray mDeviceList;
    private transient JSONArray mCategoryList;
    private String mDeveloperContact;
    /**
     * The download count is kept as a String, and so is mCounterReviews, while mTotalReviews is an
     * int; the counts are set independently and nothing keeps them in step.
     */
    private String mTotalDownloads;
    /**
     * The average rating is a double that defaults to 0.0; mRating further down is a separate int,
     * so setting one never changes the other.
     */
    private double mRatingAvg;
    private String mCounterReviews;
    private int mTotalReviews;
    private int mOwnerId;
    private transient JSONArray mRelatedApplications;
    private transient JSONArray mRatingChart;
    /**
     * First name, last name, rating, review text and review id describe one review held alongside
     * the app details; mReviewId is a String, while mAppId and mOwnerId are ints.
     */
    private String mFirstName;
    private String mLastName;
    private int mRating;
    private String mReview;
    private String mReviewId;
    
    public int getAppId() {
        return mAppId;
    }
    public void setAppId(int pAppId) {
        this.mAppId = pAppId;
    }
    public String getAppName() {
        return mAppName;
    }
    public void setAppName(String pAppName) {
        this.mAppName = pAppName;
    }
    
    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public void setAppIconUrl(String pAppIconUrl) {
        this.mAppIconUrl = pAppIconUrl;
    }
    
    public String getAppUrl() {
        return mAppUrl;
    }

    public void setAppUrl(String pAppUrl) {
        this.mAppUrl = pAppUrl;
    }
    
    public String getBundleId() {
        return mBundleId;
    }

    public void setBundleId(String pBundleId) {
        this.mBundleId = pBundleId;
    }
    
    public int getBuildId() {
        return mBuildId;
    }

    public void setBuildId(int pBuildId) {
        this.mBuildId = pBuildId;
    }
    
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String pStatus) {
        this.mStatus = pStatus;
    }
    
    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String pCompanyName) {
        this.mCompanyName = pCompanyName;
    }
    
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        this.mDescription = pDescription;
    }
    
    /**
     * Returns the stored array itself, so edits made through the result are seen by every later
     * caller of this getter.
     */
    public JSONArray getScreenshots() {
        return mScreenshots;
    }

    /**
     * Stores the given reference without copying; a null argument clears the screenshots.
     */
    public void setScreenshots(JSONArray pScreenshots) {
        this.mScreenshots = pScreenshots;
    }
    
    public String getFeatures() {
        return mFeatures;
    }

    public void setFeatures(String pFeatures) {
        this.mFeatures = pFeatures;
    }
    
    public String getWhatsNew() {
        return mWhatsNew;
    }

    public void setWhatsNew(String pWhatsNew) {
        this.mWhatsNew = pWhatsNew;
    }
    
    public String getNewVersion() {
        return mNewVersion;
    }

    public void setNewVersion(String pNewVersion) {
        this.mNewVersion = pNewVersion;
    }
    
    public String getCurrentVersion() {
        return mCurrentVersion;
    }

    public void setCurrentVersion(String pCurrentVersion) {
        this.mCurrentVersion = pCurrentVersion;
    }
    
    public JSONArray getDeviceList() {
        return mDeviceList;
    }

    public void setDeviceList(JSONArray pDeviceList) {
        this.mDeviceList = pDeviceList;
    }
    
    public JSONArray getCategoryList() {
        return mCategoryList;
    }
    public void setCategoryList(JSONArray pCategoryList) {
        this.mCategoryList = pCategoryList;
    }
    
    public String getDeveloperContact() {
        return mDeveloperContact;
    }

    public void setDeveloperContact(String pDeveloperContact) {
        this.mDeveloperContact = pDeveloperContact;
    }
    
    public String getTotalDownloads() {
        return mTotalDownloads;
    }

    public void setTotalDownloads(String pTotalDownloads) {
        this.mTotalDownloads = pTotalDownloads;
    }
    
    public double getRatingAvg() {
        return mRatingAvg;
    }

    public void setRatingAvg(double pRatingAvg) {
        this.mRatingAvg = pRatingAvg;
    }
    
    public String getCounterReviews() {
        return mCounterReviews;
    }

    public void setCounterReviews(String pCounterReviews) {
        this.mCounterReviews = pCounterReviews;
    }
    
    public int getTotalReviews() {
        return mTotalReviews;
    }

    /**
     * Takes an int count; getTotalReviews returns exactly this value, and 0 before any call.
     */
    public void setTotalReviews(int pTotalReviews) {
        this.mTotalReviews = pTotalReviews;
    }
    
    public int getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(int pOwnerId) {
        this.mOwnerId = pOwnerId;
    }
    
    /**
     * Related apps come back as the raw JSONArray; this class does not turn them into
     * RelatedAppsResponse objects.
     */
    public JSONArray getRelatedApplications() {
        return mRelatedApplications;
    }

    public void setRelatedApplications(JSONArray pRelatedApplications) {
        this.mRelatedApplications = pRelatedApplications;
    }
    
    /**
     * The rating chart is returned as stored, and its layout is not interpreted here.
     */
    public JSONArray getRatingChart() {
        return mRatingChart;
    }

    public void setRatingChart(JSONArray pRatingChart) {
        this.mRatingChart = pRatingChart;
    }
    
    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String pFirstName) {
        this.mFirstName = pFirstName;
    }
    
    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String pLastName) {
        this.mLastName = pLastName;
    }
    
    public int getRating() {
        return mRating;
    }

    public void setRating(int pRating) {
        this.mRating = pRating;
    }
    
    public String getReview() {
        return mReview;
    }

    public void setReview(String pReview) {
        this.mReview = pReview;
    }
    
    public String getReviewId() {
        return mReviewId;
    }

    public void setReviewId(String pReviewId) {
        this.mReviewId = pReviewId;
    }

    private void writeObject(ObjectOutputStream pOut) throws IOException {
        pOut.defaultWriteObject();
        for (JSONArray lArray : new JSONArray[]{mScreenshots, mDeviceList, mCategoryList, mRelatedApplications, mRatingChart})
            pOut.writeObject(lArray == null ? null : lArray.toString());
    }

    private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
        pIn.defaultReadObject();
        JSONArray[] lArrays = new JSONArray[5];
        try {
            for (int i = 0; i < lArrays.length; i++) {
                String lText = (String) pIn.readObject();
                lArrays[i] = lText == null ? null : new JSONArray(lText);
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.toString());
        }
        mScreenshots = lArrays[0];
        mDeviceList = lArrays[1];
        mCategoryList = lArrays[2];
        mRelatedApplications = lArrays[3];
        mRatingChart = lArrays[4];
    }
}
