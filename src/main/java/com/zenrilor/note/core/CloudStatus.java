/*
 * Holds the disabled flag for one CloudProvider, together with a back-reference to that provider.
 */
package com.zenrilor.note.core;

public final class CloudStatus {
	  
	public  boolean disabled;
	  
	final CloudProvider provider ;
	
	public CloudStatus(CloudProvider provider)
	{
		this.provider = provider;
	}
}
