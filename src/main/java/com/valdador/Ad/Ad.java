/*
 * Shows a banner ad inside a fragment. It tries the MobFox view from the inflated layout first,
 * and when MobFox reports no ad it switches the parent container to an AdMob banner. If AdMob also
 * fails, the container is replaced by a centered text message. The fragment is its own AdMob
 * listener, so onFailedToReceiveAd ends the fallback chain, and onPause and onResume pass the
 * lifecycle on to the MobFox view. Every view field is set in onCreateView, which must run before
 * the other methods use them.
 */
package com.valdador.Ad;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.valdador.R;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

public class Ad extends Fragment implements AdListener {

	private final String AdmobPublisherId = "ADMOB_PUBLISHER_ID";
	private View _view;
	private MobFoxView _mobFoxView;
	private AdView _admobView;
	private LinearLayout _parent;
	public Ad() {

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		_view = inflater.inflate(R.layout.ad, container,false);
		
		
		// The AdMob banner is built here, but it is not attached or loaded until MobFox reports
		// that it has no ad.
		_admobView = new AdView(getActivity(),AdSize.BANNER,AdmobPublisherId);
		_mobFoxView = (MobFoxView) _view.findViewById(R.id.mobFoxView);
		_parent = (LinearLayout) _view.findViewById(R.id.parent);
		
		_mobFoxView.setBannerListener(new BannerListener() {
			
			@Override
			public void noAdFound() {
				// fall back to AdMob when MobFox has no ad to show
				tryLoadingAdmobAd();
			}
			
			@Override
			public void bannerLoadSucceeded() {
			}
			
			@Override
			public void bannerLoadFailed(RequestException arg0) {
			}
		});
		return _view;
	}
	
	/**
	 * Replaces whatever the container holds with a white, centered message that fills it.
	 * Exceptions are printed and swallowed, so a failed fallback leaves the fragment running.
	 */
	private void addNoAdView()
	{
		try
		{
			TextView noAd = new TextView(getActivity());
			noAd.setText(R.string.no_ad);
			noAd.setTextColor(Color.WHITE);
			noAd.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			noAd.setGravity(Gravity.CENTER);
			_parent.removeAllViews();
			_parent.addView(noAd);
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	private void tryLoadingAdmobAd()
	{
		try
		{
			// Emptying the container first leaves the AdMob banner as its only child.
			_parent.removeAllViews();
			_parent.addView(_admobView);
			// The listener is attached before loadAd, so a failure during the load still reaches
			// onFailedToReceiveAd.
			_admobView.setAdListener(this);
			AdRequest adRequest =  new AdRequest();
			
			_admobView.loadAd(adRequest);
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
		_mobFoxView.pause();
	}
	@Override
	public void onResume() {
		super.onResume();
		_mobFoxView.resume();
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDismissScreen(com.google.ads.Ad arg0) 
	{
	
	}
	@Override
	public void onFailedToReceiveAd(com.google.ads.Ad arg0,
			AdRequest.ErrorCode arg1) 
	{
		addNoAdView();
	}
	@Override
	public void onLeaveApplication(com.google.ads.Ad arg0) {
		
	}
	@Override
	public void onPresentScreen(com.google.ads.Ad arg0) {
	}
	@Override
	public void onReceiveAd(com.google.ads.Ad arg0) 
	{
		
	}
}
