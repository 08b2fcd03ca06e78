// Stand-in for the Box SDK's fatal auth failure (com.box.boxjavalibv2.exceptions.AuthFatalFailureException).
package com.box.boxjavalibv2.exceptions;

public class AuthFatalFailureException extends Exception {
	public AuthFatalFailureException(String message) {
		super(message);
	}
}
