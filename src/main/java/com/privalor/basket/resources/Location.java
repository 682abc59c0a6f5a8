/*
 * Gives source text as a string, e.g. StringCodeLocation's given text.
 */
package com.privalor.basket.resources;

public interface Location {
	public String content();
}
