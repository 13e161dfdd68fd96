/*
 * Stand-in for the MobFox library: a banner view declared in a layout. No ad is served here, so
 * each resume reports that no ad was found.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobFoxView extends View {

	private BannerListener _listener;

	public MobFoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerListener(BannerListener listener) {
		_listener = listener;
	}

	public void pause() {
	}

	public void resume() {
		if (_listener != null)
			_listener.noAdFound();
	}
}
