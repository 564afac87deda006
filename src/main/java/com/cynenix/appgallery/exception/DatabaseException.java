/*
 * Message-only AGCustomException for database failures; it adds no state, so callers can tell it
 * apart only by its type.
 */
package com.cynenix.appgallery.exception;

/**
 * Custom class which will contain information regarding exception occurred in database operations
 */
public class DatabaseException extends AGCustomException {
    /**
     * constructor for the class
     * @param detailMessage is message describing the exception
     */
    public DatabaseException(String detailMessage) {
        super(detailMessage);
    }
}
