/*
 * Immutable record of a kind, a value, a key and a text, where a kind of 3 always stores a value
 * of 0.
 */
package com.zenvitor.moment.model;

public class Attributes
{
	public final int kind;
	public final int value;
	public final String key;
	public final String text;
	
	public Attributes(int kind, int value, String key, String text)
	{
		this.kind = kind;
		// kind 3 carries no value
		this.value = this.kind == 3 ? 0 : value;
		this.key = key;
		this.text = text;
	} 
}
