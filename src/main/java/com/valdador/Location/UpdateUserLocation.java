/*
 * Sends the device's network-based location to a server and logs the parsed reply. The constructor
 * points the Server at two concatenated string resources and starts location tracking, which seeds
 * the static latitude and longitude from the last known fix. The first later fix updates those
 * statics, calls the onLocationFetched hook, stops updates and saves the pair in preferences.
 * download posts the coordinates as XML, sending an empty string for a coordinate that is still
 * null, and the connection callbacks set the flag that downloadSuccessfull reports.
 */
package com.valdador.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.DB.DB;
import com.Download.DownloadAction;
import com.Zennenex.Preferences;
import com.Server.Server;
import com.XML.ParseTag;
import com.XML.XML;
import com.XML.XMLHandler;
import com.valdador.Log;
import com.valdador.R;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UpdateUserLocation extends DownloadAction {

	private DB _db;
	private Preferences _pref;
	private Context _context;
	private Server _server;
	/**
	 * False until a connection callback runs; after that it records whether the most recent
	 * connect succeeded.
	 */
	private boolean _success = false;
	private LocationListener locationListener;
	private LocationManager locationManager;
	
	/**
	 * Static, so every instance reads and writes the same coordinates: decimal text built from the
	 * doubles, or null before any fix.
	 */
	public static String longitude = null, latitude = null; 
	
	public UpdateUserLocation(Context context) {
		_context = context;
		_server = new Server(_context);
		_pref = new Preferences(_context);
		_db = new DB(_context);
		
		_server.setServerUrl(_context.getResources().getString(R.string.server_url) +
				_context.getResources().getString(R.string.update_user_location));
		
		fetchLocation();
	}
	
	@Override
	public void download() {
		try {
			String xml = XML.createUpdateLocationXML(latitude == null ? "" : latitude, longitude == null ? "" : longitude);
			Log.i("update user location xml", xml);
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				@Override
				public void onConnectionSuccess(String serverResponse) {
					// Success is recorded before parsing, so a reply that fails to parse still
					// counts as a successful download.
					_success = true;
					parseResponse(serverResponse);
				}
				
				@Override
				public void onConnectionFailure(String errorMessage) {
					_success = false;
				}
			});
			_server.connect(xml);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void fetchLocation() {
		try {
		    locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		    // Define a listener that responds to location updates
		    locationListener = new LocationListener() {
		        public void onLocationChanged(Location location) {
		        	makeUseOfNewLocation(location);
		        }

		        public void onStatusChanged(String provider, int status, Bundle extras) {}

		        public void onProviderEnabled(String provider) {}

		        public void onProviderDisabled(String provider) {}
		    };
		    
		// Register the listener with the Location Manager to receive location updates
		    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		    // Fills the coordinates at once from the cached network fix, if any, so download has
		    // values before the listener fires; updates were requested with zero minimum time and
		    // distance.
		    Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    if (lastKnownLocation != null) {
		    	latitude = lastKnownLocation.getLatitude() + "";
		    	longitude = lastKnownLocation.getLongitude() + "";
		    }
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseResponse(String xml) {
		try {
			// Only the Result tag is tracked, and the callbacks just log what was found, so
			// parsing never changes _success.
			ParseTag tags = new ParseTag().singleParseTag("Result");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			XMLHandler xmlHandler = new XMLHandler(tags);
			xr.setContentHandler(xmlHandler);
			xmlHandler.setXMLParseListener(new XMLHandler.XMLParseListener() {
				
				@Override
				public void onTagParsed(String tag, String value) {
					Log.content("TAG parsed  " + tag, "   VALUE   " + value);
				}
				
				@Override
				public void onSuccess(HashMap<String, String> parsedTags) {
					Log.content("PARSE LISTENER", "inside xml success listener");
					XML.log(tags, parsedTags);
				}
				
				@Override
				public void onFailure(HashMap<String, String> parsedTags) {
					Log.content("PARSE LISTENER", "inside xml fail listener");	
					XML.log(tags, parsedTags);
				}

				@Override
				public void onAttrParsed(String tag, String value) {
				}
			});
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			xr.parse(is);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void makeUseOfNewLocation(Location location) {
	    if(location != null) {
	    	try {
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				// The hook runs after the new coordinates are in the statics, but before updates
				// stop and preferences are written.
				onLocationFetched();
			    // Remove the listener you previously added
			    if(location != null)
			        locationManager.removeUpdates(locationListener);
			    // The preference keys are spelled exactly as here, so any reader must use the same
			    // strings.
			    _pref.set("lattitude", latitude);
				_pref.set("longitude", longitude);
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}

	// Called when a new location has been received; subclasses may override.
	public void onLocationFetched() {
	}
	
	@Override
	public boolean downloadSuccessfull() {
		return _success;
	}
}
