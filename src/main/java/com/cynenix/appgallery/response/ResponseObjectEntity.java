/*
 * Acts as a container with one untyped slot per kind of result, from app details and search
 * results to installed apps, collections, all apps and category apps. A setter fills each Object
 * slot and the matching getter returns it. Callers must therefore know the real type and cast it,
 * and a wrong cast fails with ClassCastException when the value is read. The slots are independent
 * of each other and stay null until set.
 */
package com.cynenix.appgallery.response;

import java.io.Serializable;

public class ResponseObjectEntity implements Serializable {
    
    /**
     * Explicit serialVersionUID; changing it makes containers serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2235735495124768347L;
    private Object mAppDetailsObject;
    private Object mZebraTechnologiesObject;
    private Object mNewAndUpdatesObject;
    private Object mPopularObject;
    private Object mCategoriesObject;
    private Object mRatingsReviewsObject;
    private Object mSearchObject;
    private Object mInstalledAppsObject;

    private Object mCollectionsObject;
    private Object mAllAppsObject;
    private Object mCategoryAppsObject;
    /**
     * The search page total is also held as an Object, so readers must cast it back to whatever
     * type was stored before using it.
     */
    private Object mSearchTotalPageNumber;

    public Object getZebraTechnologiesObject() {
        return mZebraTechnologiesObject;
    }

    public void setZebraTechnologiesObject(Object pZebraTechnologiesObject) {
        this.mZebraTechnologiesObject = pZebraTechnologiesObject;
    }

    public Object getNewAndUpdatesObject() {
        return mNewAndUpdatesObject;
    }

    public void setNewAndUpdatesObject(Object pNewAndUpdatesObject) {
        this.mNewAndUpdatesObject = pNewAndUpdatesObject;
    }

    public Object getPopularObject() {
        return mPopularObject;
    }

    public void setPopularObject(Object pPopularObject) {
        this.mPopularObject = pPopularObject;
    }
    
    public Object getCategoriesObject() {
        return mCategoriesObject;
    }
    
    public void setCategoriesObject(Object pCategoriesObject) {
        this.mCategoriesObject = pCategoriesObject;
    }
    
    public Object getAppDetailsObject() {
        return mAppDetailsObject;
    }

    /**
     * Stores the value as given; this class never reads it back itself, so nothing checks that it
     * matches what callers of getAppDetailsObject expect.
     */
    public void setAppDetailsObject(Object pAppDetailsObject) {
        this.mAppDetailsObject = pAppDetailsObject;
    }
    
    public Object getRatingsReviewsObject() {
        return mRatingsReviewsObject;
    }

    public void setRatingsReviewsObject(Object pRatingsReviewsObject) {
        this.mRatingsReviewsObject = pRatingsReviewsObject;
    }
    
    public Object getSearchObject()
    {
        return mSearchObject;
    }
    
    public void setSearchObject(Object pSearchObject)
    {
        this.mSearchObject = pSearchObject;
    }
    
    public Object getInstalledAppsObject() {
        return mInstalledAppsObject;
    }

    public void setInstalledAppsObject(Object pInstalledAppsObject) {
        this.mInstalledAppsObject = pInstalledAppsObject;
    }

    public Object getCollectionsObject() {
        return mCollectionsObject;
    }

    public void setCollectionsObject(Object pCollections) {
        this.mCollectionsObject = pCollections;
    }

    public Object getCategoryAppsObject() {
        return mCategoryAppsObject;
    }

    public void setCategoryAppsObject(Object pCategoryApps) {
        this.mCategoryAppsObject = pCategoryApps;
    }

    public Object getAllAppsObject() {
        return mAllAppsObject;
    }

    public void setAllAppsObject(Object pAllAppsObject) {
        this.mAllAppsObject = pAllAppsObject;
    }

    public Object getSearchTotalPageNumber() {
        return mSearchTotalPageNumber;
    }

    /**
     * The parameter has the same name as the field, which is why the assignment needs this.
     */
    public void setSearchTotalPageNumber(Object mSearchTotalPageNumber) {
        this.mSearchTotalPageNumber = mSearchTotalPageNumber;
    }
}
