/*
 * Groups a collection's name and id, a total count and the list of CollectionsItemResponse entries
 * it contains.
 */
package com.cynenix.appgallery.response;

import java.util.ArrayList;

public class CollectionsResponse {

	/**
	 * mTotalCount is set separately and is not derived from collectionApps, so it can differ from
	 * the list size; it is 0 until set.
	 */
	private int mTotalCount;
	private String mCollectionName = "";
	private String mCollectionId = "";
	private ArrayList<CollectionsItemResponse> collectionApps = new ArrayList<CollectionsItemResponse>();
	
	public String getCollectionName() {
		return mCollectionName;
	}

	public void setCollectionName(String collectionName) {
		this.mCollectionName = collectionName;
	}

	public String getCollectionId() {
		return mCollectionId;
	}

	public void setCollectionId(String collectionId) {
		this.mCollectionId = collectionId;
	}

	/**
	 * Returns the live list, so adding to the result changes this response.
	 */
	public ArrayList<CollectionsItemResponse> getCollectionApps() {
		return collectionApps;
	}

	/**
	 * Replaces the list reference as given; passing null makes getCollectionApps return null.
	 */
	public void setCollectionApps(ArrayList<CollectionsItemResponse> pList) {
		this.collectionApps = pList;
	}
	

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }


}
