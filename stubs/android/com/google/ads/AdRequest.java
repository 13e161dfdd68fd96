/*
 * Stand-in for the AdMob library: a request for an ad.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		/**
		 * Only NO_FILL exists here; AdMob's ErrorCode defines further codes.
		 */
		NO_FILL
	}
}
