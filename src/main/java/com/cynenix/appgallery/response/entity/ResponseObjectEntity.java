/*
 * Groups several parts of a response as untyped Object slots: a response body and five further
 * slots, among them new-and-updated apps, popular apps, categories and devices. Setters store the
 * reference given and getters return it unchanged, so callers must cast to whatever type was
 * stored.
 */
package com.cynenix.appgallery.response.entity;

import java.io.Serializable;

public class ResponseObjectEntity implements Serializable{
	
	private static final long serialVersionUID = -2235735495124768347L;
	/**
	 * Because these slots are declared as Object, serializing an instance succeeds only if every
	 * non-null value held is itself Serializable; otherwise Java throws NotSerializableException.
	 */
	private Object mResponseBodyObject = null;
	private Object mZebraTechnologies = null;
	private Object mNewAndUpdates = null;
	private Object mPopular = null;
	private Object mCategories = null;
	private Object mDevices = null;

	public Object getResponseBodyObject() {
		return mResponseBodyObject;
	}
	
	public void setResponseBodyObject(Object pResponseBodyObject) {
		mResponseBodyObject = pResponseBodyObject;
	}

	public Object getZebraTechnologiesObject() {
		return mZebraTechnologies;
	}
	
	public void setZebraTechnologiesObject(Object pZebraTechnologiesObject) {
		mZebraTechnologies = pZebraTechnologiesObject;
	}
	
	public Object getNewAndUpdatesObject() {
		return mNewAndUpdates;
	}
	
	public void setNewAndUpdatesObject(Object pNewAndUpdatesObject) {
		mNewAndUpdates = pNewAndUpdatesObject;
	}
	
	public Object getPopularObject() {
		return mPopular;
	}
	
	public void setPopularObject(Object pPopularObject) {
		mPopular = pPopularObject;
	}
	
	public Object getCategoriesObject() {
		return mCategories;
	}
	
	public void setCategoriesObject(Object pCategoriesObject) {
		mCategories = pCategoriesObject;
	}
	
	public Object getDevicesObject() {
		return mDevices;
	}
	
	public void setDevicesObject(Object pDevicesObject) {
		mDevices = pDevicesObject;
	}
}
