/*
 * Stand-in for the AdMob library: banner sizes.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int _width, _height;

	private AdSize(int width, int height) {
		_width = width;
		_height = height;
	}
}
