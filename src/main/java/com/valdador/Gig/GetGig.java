/*
 * Fetches the gig list from the server and writes it into the local Gig table. download posts the
 * gig request XML through a Server aimed at the gig API URL. A successful connection sets the
 * success flag and passes the response to parseResponse. The SAX handler there collects Id, Title,
 * Venue, City, Eventdate, Country and Url, and each reported set goes through performActionOnData
 * into the table. Once parsing ends, checkForAnyUpdation compares the table, notifies GigActivity
 * and the onContentChanged hook when they differ, and marks the download as working.
 */
package com.valdador.Gig;

import android.content.Context;

import com.DB.DB;
import com.Download.DownloadAction;
import com.Server.Server;
import com.XML.ParseTag;
import com.XML.Tag;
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

public class GetGig extends DownloadAction{
	private Context _context ;
	private boolean _success = false ;
	private Server _server ;
	private DB _db ; 
	/**
	 * A plain instance made with new, not a displayed screen. Its notifyGigContentChange works
	 * through GigActivity's static dialog rather than through this instance's own views.
	 */
	private GigActivity _gigActivity ;
	public GetGig(Context context) {
		_context = context ;
		_server = new Server (_context) ;
		_db = new DB( _context) ;
		_gigActivity = new GigActivity () ;
		// The URL is the server base plus the gig API path, both read from string resources.
		_server.setServerUrl(_context.getResources().getString(R.string.server_url) + _context.getResources().getString(R.string.get_gig_api_url)) ;
	}
	
	@Override
	public void download() {
		String  xmlStr ;
		
		try {
			xmlStr = XML.createGetGigXML() ;
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				@Override
				public void onConnectionSuccess(String result) {
					
					// Success here means only that the connection worked; later parse errors do
					// not reset it to false.
					_success = true ;
					parseResponse (result) ;
				}
				
				@Override
				public void onConnectionFailure(String msg) {
					_success = false ;
				}
			});
			_server.connect(xmlStr) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseResponse (String xmlResponseStr) {
		try {
				
			/**
			 * Respone structure is : 
			 * 
			 * <Gig>
			 * 		<Id></Id>
			 * 		<Title></Title>
			 * 		<Venue></Venue>
			 * 		<Eventdate></Eventdate>
			 * 		<Country></Country>
			 * 		<Url></Url>
			 * 		<City></City>
			 * </Gig>
			 * 	
			 * 
			 * 
			 */
			ParseTag tags = new ParseTag ().setRefrenceTag("Gig") 
															.parseTag("Id")
															.parseTag("Title") 
															.parseTag("Venue") 
															.parseTag("City") 
															.parseTag("Eventdate") 
															.parseTag("Country")
															.parseTag("Url") ;
					
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
				
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the server response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				 	
			 // The reference tag Gig groups the seven child tags listed above for the handler.
			 XMLHandler xmlHandler = new XMLHandler(tags) ;
			 xr.setContentHandler(xmlHandler);
			 xmlHandler.setXMLParseListener(new XMLHandler.XMLParseListener() {
					
					@Override
					public void onTagParsed(String tag, String value) {
						Log.content ("TAG parsed  " +  tag  , "   VALUE   " + value);
						
					}
					
					@Override
					public void onSuccess(HashMap<String, String> parsedContent) {
						Log.content ( "PARSE LISTENER" , "inside xml success listener" );
						XML.log(tags, parsedContent) ;
						// Stores the values only on success; the failure callback only logs them.
						performActionOnData (parsedContent) ;
					}
					
					@Override
					public void onAttrParsed(String tag, String value) {
						
					}
					
					@Override
					public void onFailure(HashMap<String, String> parsedContent) {
						Log.content( "PARSE LISTENER" , "inside xml fail listener" );
						XML.log(tags, parsedContent) ;
					}
				});
			
				 InputSource is = new InputSource();
				 is.setCharacterStream(new StringReader(xmlResponseStr));
				 xr.parse(is);
				 
				 // Called after the whole response is parsed, so all inserts are done before the
				 // comparison.
				 checkForAnyUpdation () ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void checkForAnyUpdation() {
		boolean anyUpdation ;
		
		try {
			
			anyUpdation = _db.dataNotSimilar(DB.TABLE.Gig.toString() , getTableColumns() ) ;
			
			Log.i( "any updation = "  , anyUpdation +"         l"  ) ;
				
			if (anyUpdation == true) {
				/**
				 * Data has been updated show alert dialog to user and reload the content 
				 */
				_gigActivity.notifyGigContentChange() ;
				// Reached only when a change was found, right after GigActivity is notified.
				onContentChanged() ;
			}
			
			// Runs on both outcomes of the comparison.
			_db.markDownloadedAsWorking( DB.TABLE.Gig.toString()) ;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty hook. A subclass can override it to react when checkForAnyUpdation finds changed
	 * gig data.
	 */
	public void onContentChanged () {
	}
	
	private void performActionOnData (HashMap<String, String> contents) {
		try {
			HashMap<String, String> dbData = convertGigXMLTagToDBTag(contents) ;
			
			// GigActivity's list query selects only rows with dataStatus 0, so rows stored here
			// with 1 are not matched by that query as inserted.
			dbData.put("dataStatus", "1") ;
			
			_db.insertData(DB.TABLE.Gig.toString(), dbData) ;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the DB.Gig constants as strings in declaration order, and these are the columns
	 * dataNotSimilar compares.
	 */
	public static String[] getTableColumns () {
		DB.Gig[] gigs = DB.Gig.values() ;
		int length = gigs.length ;
		String[] strGigs = new String[length] ;
		for (int i = 0; i < length; i++) {
			strGigs[i] = gigs[i].toString() ;
		}
		return strGigs ;
	}
	
	/**
	 * Maps the XML tag names of a gig to the DB column names
	 */
	public static HashMap<String, String> convertGigXMLTagToDBTag (HashMap<String, String> content) {
		HashMap<String, String> map ;
		try {
			// Response tags pair by index with DB columns, so order matters. For example,
			// "Eventdate" at index 4 maps to DB.Gig.EventDate.
			String[] from = {"Id", "Title", "Url", "Venue", "Eventdate", "City", "Country"} ;
			String[] to = {DB.Gig.Id.toString(), DB.Gig.Title.toString(), DB.Gig.Url.toString(),
					DB.Gig.Venue.toString(), DB.Gig.EventDate.toString(), DB.Gig.City.toString(),
					DB.Gig.Country.toString()} ;
			map = Tag.convertTags(from, to, content) ;
		} catch (Exception e) {
			e.printStackTrace();
			// A null result makes the put in performActionOnData throw, and that item is then
			// dropped.
			map = null ;
		}
		return map ;
	}
	
	@Override
	public boolean downloadSuccessfull() {
		return _success ;
	}
	
}
