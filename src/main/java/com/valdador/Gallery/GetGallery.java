/*
 * Downloads the gallery list from the server and stores it in the local Gallery table. The
 * constructor points a Server at the gallery API URL. download sends the request XML, and on a
 * successful connection it sets the success flag and hands the response to parseResponse.
 * parseResponse runs a SAX parse whose handler passes the collected Id, Url and Section values to
 * performActionOnData, which renames them to DB columns and inserts them. After the parse,
 * checkForAnyUpdation compares the table, tells GalleryActivity when the data differs, and then
 * marks the download as working.
 */
package com.valdador.Gallery;

import android.content.Context;

import com.DB.DB;
import com.Download.DownloadAction;
import com.Zennenex.Preferences;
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

public class GetGallery extends DownloadAction{
	private Context _context ;
	/**
	 * Only the connection callbacks change this, and downloadSuccessfull returns it. It stays
	 * false until a callback runs, and it becomes true on connection success even if parsing fails
	 * later.
	 */
	private boolean _success = false ;
	private Server _server ;
	private String _serverPath ;
	private Preferences _pref ;
	private DB _db ; 
	private GalleryActivity _galleryActivity ;
	
	public GetGallery(Context context) {
		_context = context ;
		_server = new Server (_context) ;
		_pref = new Preferences (_context) ;
		_db = new DB( _context) ;
		_serverPath = _context.getResources().getString(R.string.server_url);
		// The endpoint is the base server URL followed by the gallery API path, and both come from
		// string resources.
		_server.setServerUrl(_serverPath + _context.getResources().getString(R.string.get_gallery_api_url)) ;
		_galleryActivity = new GalleryActivity () ;
	}
	
	@Override
	public void download() {
		String  xmlStr ;
		
		try {
			xmlStr = XML.createGetGalleryXML() ;
			// Registered before connect so the callbacks are in place when the Server reports a
			// result.
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				@Override
				public void onConnectionSuccess(String result) {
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
			 * <Gallery>
			 * 	<Id>1</Id>
			 *  <Url></Url>
			 *  <Section>PressShots/SingleReleaes/PersonalGallery</Section>
			 * </Gallery>
			 * 
			 * 
			 */
			ParseTag tags = new ParseTag ().setRefrenceTag("Gallery")
															.parseTag("Id")
															.parseTag("Url")
															.parseTag("Section") ;
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
				
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the server response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				 	
			 // The handler is built from the tag set above, with Gallery as the reference tag and
			 // Id, Url and Section as the values to collect.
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
						// Only a successful parse stores data; onFailure below just logs whatever
						// was collected.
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
				 
				 // Runs after parse returns, so the comparison sees every row inserted through
				 // onSuccess. A parse exception skips it entirely, and the catch below only prints
				 // the error.
				 checkForAnyUpdation () ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void performActionOnData (HashMap<String, String> contents) {
		try {

			HashMap<String, String> dbData = convertGalleryXMLTagToDBTag(contents) ;
			// Each inserted row carries dataStatus 1. If the conversion returned null, this put
			// throws and the catch drops the item without storing it.
			dbData.put("dataStatus", "1") ;
			dbData.put(DB.Gallery.Url.toString(), dbData.get(DB.Gallery.Url.toString())) ;
			_db.insertData(DB.TABLE.Gallery.toString(), dbData) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the XML tag names of a gallery item to the DB column names
	 */
	public static HashMap<String, String> convertGalleryXMLTagToDBTag (HashMap<String, String> content) {
		HashMap<String, String> map ;
		try {
			// The two arrays are paired by index, so "Id" maps to DB.Gallery.Id, "Url" to
			// DB.Gallery.Url and so on. Reordering one array without the other would store values
			// under the wrong columns.
			String[] from = {"Id", "Url", "Section"} ;
			String[] to = {DB.Gallery.Id.toString(), DB.Gallery.Url.toString(), DB.Gallery.Section.toString()} ;
			map = Tag.convertTags(from, to, content) ;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null rather than a partial map, and callers must cope with that.
			map = null ;
		}
		return map ;
	}
	

	private void checkForAnyUpdation() {
		boolean anyUpdation ;
		
		try {
			
			// Every Gallery column name is passed so dataNotSimilar can compare the table across
			// all of them.
			anyUpdation = _db.dataNotSimilar(DB.TABLE.Gallery.toString() , getTableColumns() ) ;
			
			Log.i( "any updation in Gallery = "  , anyUpdation +"         l"  ) ;
				
			if (anyUpdation == true) {
				/**
				 * Data has been updated show alert dialog to user and reload the content 
				 */
				_galleryActivity.notifyGalleryContentChange() ;
			}
			
			// Runs whether or not a change was found, but it is skipped if dataNotSimilar throws.
			_db.markDownloadedAsWorking( DB.TABLE.Gallery.toString()) ;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces one string per DB.Gallery constant, taken from toString, in declaration order.
	 * GalleryActivity's column set therefore follows that enum.
	 */
	public static String[] getTableColumns () {
		DB.Gallery[] gallery = DB.Gallery.values() ;
		int length = gallery.length ;
		String[] strGallery = new String[length] ;
		for (int i = 0; i < length; i++) {
			strGallery[i] = gallery[i].toString() ;
		}
		return strGallery ;
	}
	
	
	@Override
	public boolean downloadSuccessfull() {
		return _success ;
	}
	
	public static enum Section {
		PressShots ,
		SingleReleases ,
		PersonalGallery
		
	}
}
