package com.cynenix.appgallery.interfaces;

import com.cynenix.appgallery.exception.AGCustomException;

public interface WebServiceCallBack
{
	/**
	 * This method will be called after getting response from webservice (succeed)
	 * @param pRequestID id of the request
	 * @param pResponseObject parsed response
	 */
	public void onSuccess(int pRequestID, Object pResponseObject);
	
	/**
	 * This method will be called after getting response from webservice (failed)
	 * @param pRequestID id of the request
	 * @param pCustomException error that occurred
	 */
	public void onFailure(int pRequestID,AGCustomException pCustomException);
}
