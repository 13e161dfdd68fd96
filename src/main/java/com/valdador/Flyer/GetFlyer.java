/*
 * Downloads the flyer list from the server and stores the parsed flyers in the Flyer table. The
 * constructor points the Server at the server URL plus the flyer API path. download sends the
 * request built by XML.createGetFlyerXML, and on success passes the response to parseResponse
 * while _success records the outcome for downloadSuccessfull. A SAX parse collects the Id and Url
 * under each Flyer tag; each set the handler reports through onSuccess is renamed to DB column
 * names and inserted with dataStatus '1'. After the whole response is parsed, checkForAnyUpdation
 * compares the table, notifies a FlyerActivity when it differs, and then marks the downloaded
 * rows.
 */
package com.valdador.Flyer;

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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GetFlyer extends DownloadAction {

	private Context _context;
	private String _url;
	/**
	 * Starts false and is set only by the listener, so it stays false if connect throws or never
	 * calls back.
	 */
	private boolean _success = false;
	private Server _server;
	private Preferences _pref;
	private DB _db;
	private String _serverPath ;
	private FlyerActivity _flyerActivity; 

	public GetFlyer(Context context) {
		_context = context;
		_server = new Server(_context);
		_pref = new Preferences(_context);
		_db = new DB(_context);
		_flyerActivity = new FlyerActivity();
		_serverPath = _context.getResources().getString(R.string.server_url);
		// The two strings are joined with no separator, so the resources must supply any slash
		// between them.
		_server.setServerUrl(_serverPath + _context.getResources().getString(R.string.get_flyer_api_url));
	}

	/* (non-Javadoc)
	 * @see com.Download.DownloadAction#download()
	 */
	@Override
	public void download() {
		try {
			String xml = XML.createGetFlyerXML();
			// Registered before connect so the callbacks are in place when connect reports its
			// result.
			_server.setConnectionListener(new Server.ServerConnectionListener(){

				@Override
				public void onConnectionSuccess(String serverResponse) {
					// Set before parsing, so a response that fails to parse still counts as a
					// successful download.
					_success = true;
					parseResponse(serverResponse);
				}

				@Override
				public void onConnectionFailure(String errorMessage) {
					_success = false;
				}
			});
			_server.connect(xml);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void parseResponse(String str){
		try{
			// These names must match the source names in convertFlyerXMLTagToDBTag, which renames
			// Id and Url.
			final ParseTag tags = new ParseTag().setRefrenceTag("Flyer")
			.parseTag("Id").parseTag("Url");
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// external entities in the server response resolve to nothing
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			XMLHandler _xmlHandler = new XMLHandler(tags);
			xr.setContentHandler(_xmlHandler);
			_xmlHandler.setXMLParseListener(new XMLHandler.XMLParseListener() {
				
				@Override
				public void onTagParsed(String tag, String tagValue) {
				Log.content("TAG parsed  "+tag, "   VALUE   "+tagValue);
					
				}
				
				@Override
				public void onSuccess(HashMap<String, String> parsedData) {
					Log.content("PARSE LISTENER", "inside xml success listener");
					XML.log(tags, parsedData);
					// Only data reported through onSuccess reaches the database; onFailure below
					// only logs.
					performActionOnData(parsedData);
				}
				
				@Override
				public void onFailure(HashMap<String, String> parsedData) {
					Log.content("PARSE LISTENER", "inside xml fail listener");
					XML.log(tags, parsedData);
				}
				
				public void onAttrParsed(String tag, String attrValue) {}
			});
			
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(str));
			xr.parse(is); 
			// Runs once after the whole document is parsed, not once per flyer, and is skipped if
			// parse throws.
			checkForAnyUpdation();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * stores a parsed flyer in the database
	 * 
	 * @param h the parsed flyer data
	 */
	private void performActionOnData(HashMap<String, String> h){
		try{
			// Renames the XML keys to column names; a null result makes the following put throw,
			// which is caught.
			h = convertFlyerXMLTagToDBTag(h);
			// dataStatus '1' keeps the new rows apart from the '0' rows that FlyerActivity shows.
			h.put("dataStatus", "1");
			h.put(DB.Flyer.Url.toString(), h.get(DB.Flyer.Url.toString()));
			_db.insertData(DB.TABLE.Flyer.toString(), h);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Maps by array position, so Id becomes destText[0] and Url becomes destText[1]; returns null
	 * if conversion throws.
	 */
	public static HashMap<String, String> convertFlyerXMLTagToDBTag(HashMap<String, String> content){
		HashMap<String, String> h = null;
		try{
			String[] sourceText = {"Id", "Url"};
			String[] destText = {DB.Gig.Id.toString(), DB.Gig.Url.toString()};
			
			h = Tag.convertTags(sourceText, destText, content);
		}catch(Exception e){
			e.printStackTrace();
		}
		return h;
	}
	
	private void checkForAnyUpdation(){
		try{
			// dataNotSimilar receives every DB.Flyer column name from getTableColumns.
			boolean ans = _db.dataNotSimilar(DB.TABLE.Flyer.toString(), GetFlyer.getTableColumns());
			Log.i("any updation in flyer = ", ""+ans+"         l");
			if(ans == true){
				_flyerActivity.notifyFlyerContentChange();
			}
			
			// Runs whether or not a change was found.
			_db.markDownloadedAsWorking(DB.TABLE.Flyer.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * One string per DB.Flyer constant, in the declaration order that values() returns.
	 */
	public static String[] getTableColumns(){
		DB.Flyer[] flyer = DB.Flyer.values();
		int n = flyer.length ;
		String[] str = new String[n];
		
		for(int i=0;i<n;i++){
			str[i] = flyer[i].toString();
		}
		return str;
	}
	
	/* (non-Javadoc)
	 * @see com.Download.DownloadAction#downloadSuccessfull()
	 */
	@Override
	public boolean downloadSuccessfull() {
		return _success; 
	}

}
