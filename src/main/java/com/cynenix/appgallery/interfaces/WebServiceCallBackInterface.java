/*
 * Outcome of a web-service request: success delivers an untyped response object and failure an
 * AGCustomException, both tagged with the same integer identifier.
 */
package com.cynenix.appgallery.interfaces;

import com.cynenix.appgallery.exception.AGCustomException;

public interface WebServiceCallBackInterface {
    void onSuccess(int pRequestID, Object pResponseObject);

    void onFailure(int pRequestID, AGCustomException pCustomException);
}
