package com.cynenix.appgallery.exception;

/**
 * Default Custom Exception class.
 * 
 */
public class AGCustomException extends Exception{

	/**
	 * Default Constructor
	 */
	public AGCustomException() {
		super();
	}

	/**
	 * param message Error message to be shown to user.
	 */
	public AGCustomException(String message) {
		super(message);
	}
	
}
