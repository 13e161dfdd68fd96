/*
 * Home screen that opens each section of the app, manages a push service toggle and starts a
 * location update on first launch. onCreate sets a full-screen layout, then initialize looks up
 * every button, starts a DownloadPool and queues the location action. bindEvents then wires the
 * buttons, so it needs the fields initialize filled. Each section shows as a pair: a plain button
 * forwards its touches to a tilted twin that carries the click. Leaving by back starts
 * AppCloseOperations, and onDestroy stops polling and the download pool.
 */
package com.valdador;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.Download.DownloadAction.DownloadActionListener;
import com.Download.DownloadPool;
import com.Zennenex.Preferences;
import com.XML.XML;
import com.valdador.Biography.BiographyActivity;
import com.valdador.Flyer.FlyerActivity;
import com.valdador.Gallery.GallerySelection;
import com.valdador.Gig.GigActivity;
import com.valdador.Location.UpdateUserLocation;
import com.valdador.Podcast.PodcastActivity;
import com.valdador.PushService.PushService;
import com.valdador.SocialMedia.SocialMedia;
import com.valdador.Store.StoreSelection;
import com.valdador.Twitter.TwitterActivity;
import com.valdador.Youtube.YoutubeActivity;
import com.valdador.Youtube.YoutubeFeeds;
import com.valdador.Youtube.YoutubeFeeds.YoutubeUploadFeedsHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class VALDADOR_HOME extends Activity {

	private DownloadPool _downloadPool;
	public static final String InitialStart = "initialStart";
	private Button _getFlyer, _getGallery, _getBlog, _getVideos, _getMedia;
	private Button _getBiography, _getStore, _getGig, _getPodcast;
	private Button _gigTilted, _flyerTilted, _galleryTilted, _storeTilted;
	private Button _videosTilted, _podcastTilted, _mediaTilted, _blogTilted;
	private Button _biographyTilted;
	private UpdateUserLocation _updateUserLocation;
	private Polling _polling;
	public static final int ALPHA = 70;
	private String _storeUrl = "http://myworld.ebay.com/example_store";
	private String _podcastUrl = "http://www.podcast.com/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal and full screen are requested before setContentView, since Android rejects
		// requestWindowFeature after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		setContentView(R.layout.home);
		new XML(VALDADOR_HOME.this);

		// initialize runs before bindEvents because the listeners are attached to the buttons it
		// finds.
		initialize();
		bindEvents();

	}

	// ----------------------//
	private void initialize() {
		try {
			_getGig = (Button) findViewById(R.id.get_gig);
			_getBlog = (Button) findViewById(R.id.get_blog);
			_getFlyer = (Button) findViewById(R.id.get_flyer);
			_getGallery = (Button) findViewById(R.id.get_gallery);
			_getVideos = (Button) findViewById(R.id.get_videos);
			_getBiography = (Button) findViewById(R.id.get_biography);
			_getMedia = (Button) findViewById(R.id.media);
			_getStore = (Button) findViewById(R.id.get_store);
			_getPodcast = (Button) findViewById(R.id.get_podcast);

			_storeTilted = (Button) findViewById(R.id.store_tilted);
			_gigTilted = (Button) findViewById(R.id.dj_diary_tilted);
			_blogTilted = (Button) findViewById(R.id.blog_tilted);
			_flyerTilted = (Button) findViewById(R.id.flyers_tilted);
			_galleryTilted = (Button) findViewById(R.id.gallery_tilted);
			_videosTilted = (Button) findViewById(R.id.videos_tilted);
			_biographyTilted = (Button) findViewById(R.id.biography_tilted);
			_mediaTilted = (Button) findViewById(R.id.social_media_tilted);
			_podcastTilted = (Button) findViewById(R.id.podcast_tilted);

			// The pool is started here so the location action queued just below has something to
			// run it; onDestroy stops it.
			_downloadPool = new DownloadPool();
			_downloadPool.startExecution();

			Bundle b = getIntent().getExtras();

			// Location is fetched when the extras carry InitialStart true, as the splash screen
			// sends, or when there are no extras at all; extras without that flag, or with it
			// false, skip the fetch.
			if (b != null) {
				if (b.getBoolean(InitialStart)) {
					fetchCurrentLocation();
				}
			} else {
				fetchCurrentLocation();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------//
	private void bindEvents() {

		try {

			// Each plain button passes every touch event to its tilted twin and returns false so
			// its own touch handling still runs; the twin's onTouchEvent then shows the pressed
			// state and can fire the twin's click listener, which opens the section.
			_getGig.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_gigTilted.onTouchEvent(event);
					return false;
				}
			});

			_gigTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent i = new Intent(VALDADOR_HOME.this, GigActivity.class);
					startActivity(i);
				}
			});

			_getBlog.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_blogTilted.onTouchEvent(event);
					return false;
				}
			});

			_blogTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(VALDADOR_HOME.this, TwitterActivity.class);
					startActivity(i);
				}
			});

			_getFlyer.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_flyerTilted.onTouchEvent(event);
					return false;
				}
			});

			_flyerTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent i = new Intent(VALDADOR_HOME.this, FlyerActivity.class);
					startActivity(i);
				}
			});

			_getGallery.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_galleryTilted.onTouchEvent(event);
					return false;
				}
			});

			_galleryTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent i = new Intent(VALDADOR_HOME.this, GallerySelection.class);
					startActivity(i);
				}
			});

			_getVideos.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_videosTilted.onTouchEvent(event);
					return false;
				}
			});

			_videosTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(VALDADOR_HOME.this, YoutubeActivity.class);
					startActivity(i);

				}
			});

			_getBiography.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_biographyTilted.onTouchEvent(event);
					return false;
				}
			});

			_biographyTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent i = new Intent(VALDADOR_HOME.this, BiographyActivity.class);
					startActivity(i);
				}
			});

			_getMedia.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_mediaTilted.onTouchEvent(event);
					return false;
				}
			});

			_mediaTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent i = new Intent(VALDADOR_HOME.this, SocialMedia.class);
					startActivity(i);

				}
			});

			_getStore.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_storeTilted.onTouchEvent(event);
					return false;
				}
			});

			_storeTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(VALDADOR_HOME.this, StoreSelection.class);
					startActivity(i);
				}
			});

			_getPodcast.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					_podcastTilted.onTouchEvent(event);
					return false;
				}
			});

			_podcastTilted.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent i = new Intent(VALDADOR_HOME.this, PodcastActivity.class);
					startActivity(i);
				}
			});

			// Called before the image is picked, so on a first run the toggle has already been
			// requested when pushRunning is checked.
			startPushIfNotRunningAndFirstTimeInstalled();
			final Button push = (Button) this.findViewById(R.id.push);
			// push_off is shown while the service runs and push_on while it doesn't.
			if (pushRunning()) {
				push.setBackgroundResource(R.drawable.push_off);
			} else {
				push.setBackgroundResource(R.drawable.push_on);
			}

			push.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The image is flipped from the state before the toggle, so it matches the
					// state the toggle moves to.
					if (pushRunning()) {
						push.setBackgroundResource(R.drawable.push_on);
					} else {
						push.setBackgroundResource(R.drawable.push_off);
					}
					togglePushService();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------//
	private boolean pushRunning() {
		try {
			// Matches running services by full class name string; any failure, such as a null
			// manager, reads as not running.
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service instead of a capped count.
			for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.valdador.PushService.PushService".equals(runningService.service.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// ----------------------------------------------------------------------//
	private void startPushIfNotRunningAndFirstTimeInstalled() {
		try {
			Preferences preferences = new Preferences(this);
			String push_enabled_pref = preferences.get("push_enabled");
			// Only a preference never written triggers the toggle; once togglePushService stores
			// "true" or "false", later launches keep the user's choice.
			if (push_enabled_pref == null) {
				togglePushService();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------------//
	private void togglePushService() {
		try {
			Preferences preferences = new Preferences(this);
			// Each branch stores its result under push_enabled, which also marks that the
			// first-run toggle has happened.
			if (pushRunning()) {
				PushService.actionStop(this);
				preferences.set("push_enabled", "false");
			} else {
				PushService.actionStart(this);
				preferences.set("push_enabled", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -------------------------//
	private void fetchCurrentLocation() {

		try {

			_updateUserLocation = new UpdateUserLocation(VALDADOR_HOME.this) {

				// Nothing is done on this callback in this class.
				public void onLocationFetched() {

				}
			};


			if (!_downloadPool.containsAction(_updateUserLocation)) {
				_downloadPool.addAction(_updateUserLocation, new DownloadActionListener() {

					public void onDownloadStarted() {

					}
					public void onDownloadCompleted() {

						// Removes whatever action the field holds at completion; the field is
						// reassigned on each fetch, so this is the most recently created one.
						_downloadPool.removeAction(_updateUserLocation);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openUrl(String url)
	{
		// Hands the url to whichever app handles ACTION_VIEW for its scheme, such as a browser for
		// http.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	private void getFeeds()
	{
		try
		{
			 String url = "http://gdata.youtube.com/feeds/api/users/sampleuploader/uploads";
			 InputStream is = new URL(url).openStream();
			 // The \A delimiter matches only at the start of input, so next() returns the whole
			 // response as one string.
			 String s = new Scanner(is).useDelimiter("\\A").next();
			 Log.i("response = ", s);
			 
			 parse(s);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void parse(String s)
	{
		try
		{
			
			 SAXParserFactory spf = SAXParserFactory.newInstance();
				// do not resolve external entities in the fetched document
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				/* Create a new ContentHandler and apply it to the XML-Reader*/
				
				YoutubeFeeds youtube = new YoutubeFeeds();
				// The handler is an inner class of YoutubeFeeds, so it needs the enclosing
				// instance created just above.
				YoutubeUploadFeedsHandler xmlHandler =  youtube.new YoutubeUploadFeedsHandler();
				xr.setContentHandler(xmlHandler);
					
			
			 // The response is parsed from memory, since getFeeds has already read it whole.
			 InputSource is = new InputSource();
			 is.setCharacterStream(new StringReader(s));
			 xr.parse(is);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	

	// ---------------------------//
	private void startPolling() {
		_polling = new Polling(this);
		_polling.start();
	}

	// ---------------------------------------//
	private void stopPolling() {
		// A Polling is created when none is held here so stop() always has an instance; this field
		// is separate from MyActivity's static one.
		if (_polling == null)
			_polling = new Polling(this);

		_polling.stop();
	}

	// -----------------//
	public static void sendNotification(String txt, Context c, Class navigateTo) {

		try {
			String s = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(s);
			Notification mNotification = new Notification();
			// Lights are shown, auto-cancel removes it once tapped, and DEFAULT_ALL adds the
			// default sound, vibration and lights.
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotification.defaults = Notification.DEFAULT_ALL;
			mNotification.icon = R.drawable.icon;
			mNotification.when = System.currentTimeMillis();
			Intent contentIntent = new Intent(c, navigateTo);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
			// updates its extras instead of making a new one.
			PendingIntent mContentIntent = PendingIntent.getActivity(c, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setLatestEventInfo(c, c.getResources().getString(R.string.app_name), txt, mContentIntent);
			// A fixed id means each call replaces the notification already shown instead of adding
			// another.
			int NOTIFY_ID = 1456678;
			mNotificationManager.notify(NOTIFY_ID, mNotification);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// --------------//

	@Override

	public void onBackPressed() {
		// Cleanup starts before super finishes the activity; its thread can keep running after the
		// screen closes.
		AppCloseOperations.start(this);
		super.onBackPressed();
	}

	// ---------------------//
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Stops polling, then clears queued download actions before stopping the pool's
			// execution; both pool calls are static, so they act on DownloadPool as a whole, not
			// only on this screen's instance.
			stopPolling();
			DownloadPool.clearAllActions();
			DownloadPool.stopExecution();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
