package com.zenrilor.note;

public class YodaNDK {
	 /* =========================================================================
	  * Define the interface to the native code
	  * ========================================================================= */
	 public native String hexPasswd(String id, String passwd);	
	 static {
	  // Loads the native library once, before hexPasswd can be called.
	  System.loadLibrary("yodanotendk");
	 }
}
