/*
 * Stand-in for the MobFox library (an ad service that cannot run here): what a banner reports.
 */
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException e);

	void noAdFound();
}
