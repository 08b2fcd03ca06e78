/*
 * Mutable holder that groups a flag, a text and a count in public fields.
 */
package com.zenrilor.note.core;

public final class TaggedValue {
	  
	public boolean flag ;
	public String text ;
	public int count ;
}
