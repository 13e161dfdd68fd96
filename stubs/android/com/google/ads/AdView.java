/*
 * Stand-in for the AdMob library: a banner view. No ad is served here, so every request is
 * reported to the listener as failed.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {

	private AdListener _listener;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd(AdRequest request) {
		// The listener is called at once here; AdMob answers a load later.
		if (_listener != null)
			_listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}
}
