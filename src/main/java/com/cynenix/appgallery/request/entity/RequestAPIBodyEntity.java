package com.cynenix.appgallery.request.entity;

import java.io.Serializable;

/**
 * Entity class for an API request body
 */
public class RequestAPIBodyEntity implements Serializable {

    private static final long serialVersionUID = 5505696907759725256L;

    private int mApiReqId = 0;

    /**
     * Constructor
     *
     * @param pApiReqId API request id
     */
    public RequestAPIBodyEntity(int pApiReqId) {
        mApiReqId = pApiReqId;
    }
}
