package com.privalor.basket.resources;

/**
 * Source text given directly as a string.
 */
public class StringCodeLocation implements Location {
	private String src;

	public StringCodeLocation(String src) {
		this.src = src;
	}

	public String content() {
		return src;
	}
}
