/*
 * Runs the app as a walkthrough. It loads the sample content into the stub server with request
 * logging on and fakes a network location fix. It then follows the chain of started activities
 * from the launcher intent, building each screen and printing its visible texts, until one starts
 * nothing within 10 seconds. The last screen is drawn into a PNG, and native graphics mode makes
 * that drawing produce real pixels.
 */
package com.valdador.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the manifest's launcher activity as Android does, follows the
 * screens it opens, prints each screen's activity and visible texts, and writes
 * target/home.png, with the stub server holding its sample content and the device at a network
 * location. Not part of the plain test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		HostApplication.server().apply(Files.readString(HostApplication.Sample));
		HostApplication.server().log(true);
		Application app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(26.4499);
		here.setLongitude(80.3319);
		// The simulated fix is handed to the location manager, so a location lookup by the app
		// finds it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = open(intent);
			// A final copy of the screen, for use in the lambda.
			Activity shown = screen;
			try {
				// A timeout surfaces as the AssertionError thrown by Wait.until, caught as the end
				// of the chain; screen is then the last one opened.
				Wait.until("the next screen", 10000, () -> shadowOf(shown).peekNextStartedActivity() != null);
				intent = shadowOf(screen).getNextStartedActivity();
			} catch (AssertionError none) {
				intent = null;
			}
		}
		View root = screen.getWindow().getDecorView();
		Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// Quality 100 has no effect on PNG, which is lossless.
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/home.png");
	}

	private static Activity open(Intent intent) throws Exception {
		// Loads the class the intent names and checks it is an Activity; asSubclass throws
		// ClassCastException otherwise.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + type.getName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	private static void print(View view) {
		// Hidden subtrees are skipped, and non-empty texts print in tree order, indented by two
		// spaces.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
