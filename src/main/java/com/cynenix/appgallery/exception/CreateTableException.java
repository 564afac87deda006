package com.cynenix.appgallery.exception;

/**
 * This class extends the AGCustomException and throws exception when creating table fails
 */
public class CreateTableException extends AGCustomException{
	
	/**
	 * Constructor for CreateTableException
	 * @param message: Error message to be shown to user
	 */
	public CreateTableException(String message) {
		super(message);
	}
	
	
}
