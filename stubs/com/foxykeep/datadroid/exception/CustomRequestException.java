/* Stand-in for DataDroid's CustomRequestException. An operation throws it to have
 * RequestService.onCustomRequestException build the result and the listener's onRequestCustomError called. */
package com.foxykeep.datadroid.exception;

public class CustomRequestException extends Exception {
	private static final long serialVersionUID = 1L;
}
