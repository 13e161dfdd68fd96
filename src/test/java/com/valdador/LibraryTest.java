/*
 * Exercises library classes directly under Robolectric, with each test building its own objects on
 * the shared application. The tests cover a form post through Server and its listener callbacks,
 * the rows of DividerBaseAdapter, the forgot-password XML, and LogHelper's gating on the log
 * level. The form test checks what the post stored by asking the host's server() afterwards.
 */
package com.valdador;

import static com.valdador.host.HostApplication.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.Server.Server;
import com.XML.XML;
import com.norvoza.DividerBaseAdapter;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The library calls the app itself never makes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Robolectric's application for the current test; every object under test is built on it so
	 * R.string and R.id values resolve.
	 */
	private final Application _app = RuntimeEnvironment.getApplication();

	@Test
	public void formPostReachesTheServerAndAFailureGivesTheMessage() {
		// Slot 0 receives the success response and slot 1 the failure message, so the anonymous
		// listener can hand results back to the test.
		String[] reply = new String[2];
		Server server = new Server(_app);
		server.setConnectionListener(new Server.ServerConnectionListener() {
			public void onConnectionSuccess(String response) {
				reply[0] = response;
			}

			public void onConnectionFailure(String response) {
				reply[1] = response;
			}
		});
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("DeviceId", "form-device"));
		form.add(new BasicNameValuePair("Latitude", "1.5"));
		form.add(new BasicNameValuePair("Longitude", "2.5"));
		server.setServerUrl(_app.getString(R.string.server_url) + _app.getString(R.string.update_user_location));
		// The assertions read the reply straight after connect returns, so this test relies on
		// connect delivering its callback before returning.
		server.connect(form);
		// The posted latitude and longitude must be what the host server now holds for the
		// DeviceId sent in the form.
		assertArrayEquals(new String[] { "1.5", "2.5" }, server().location("form-device"));
		assertTrue(reply[0], reply[0].contains("<Result>1</Result>"));

		// With the same listener and form, a URL whose connection fails must end in
		// onConnectionFailure with the fixed message.
		server.setServerUrl("http://127.0.0.1:1/");
		server.connect(form);
		assertEquals("Network connection failed.", reply[1]);
	}

	@Test
	public void dividerRowsShowAHeaderOnlyWhereAddDividerSaysSo() {
		DividerBaseAdapter adapter = new DividerBaseAdapter(_app);
		ListView list = new ListView(_app);
		// Each row is passed back as convertView for the next position. This checks that a
		// recycled row gets its header set again instead of keeping the header of the row it came
		// from. Position 4 alone expects a header, so positions 3 to 5 cover the rows before, at
		// and after it.
		View row = null;
		for (int position = 3; position <= 5; position++) {
			row = adapter.getView(position, row, list); // rows are recycled
			int headers = ((LinearLayout) row.findViewById(R.id.header)).getChildCount();
			assertEquals("row " + position, position == 4 ? 1 : 0, headers);
			assertEquals(1, ((LinearLayout) row.findViewById(R.id.content)).getChildCount());
		}
	}

	@Test
	public void forgotPasswordRequestCarriesTheEmail() {
		// The instance is built and discarded before the static calls below; the test keeps this
		// order.
		new XML(_app);
		String xml = XML.createForgotPasswordXML("fan@example.com");
		assertTrue(xml, xml.contains("<Email>fan@example.com</Email>"));
		assertTrue(xml, xml.contains("<DeviceId>" + XML.getDeviceId(_app) + "</DeviceId>"));
	}

	@Test
	public void logValueIsBuiltOnlyWhileLoggingIsOn() {
		LogHelper helper = new LogHelper() {
			public String logValue() {
				return "value";
			}
		};
		// ShadowLog.setLoggable decides what Log.isLoggable reports for the tag. At DEBUG, getLog
		// returns logValue's result; at INFO it returns null.
		ShadowLog.setLoggable("valdador", android.util.Log.DEBUG);
		assertEquals("value", helper.getLog());
		ShadowLog.setLoggable("valdador", android.util.Log.INFO);
		assertNull(helper.getLog());
	}
}
