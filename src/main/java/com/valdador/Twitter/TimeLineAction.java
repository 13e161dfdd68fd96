/*
 * A download action that posts a request built by XML.createGetTwitterXML to a server URL made
 * from two string resources, then parses the XML answer with SAX into Tweet objects. download
 * registers connection callbacks and then calls connect. The success callback sets the flag that
 * downloadSuccessfull reads, swaps in an empty list and parses. Each item element that the handler
 * reports as a success becomes one Tweet with its pubDate and description values. getTimeLine
 * hands out the live list, which TimeLine passes on to its callers.
 */
package com.valdador.Twitter;

import android.content.Context;

import com.Download.DownloadAction;
import com.Server.Server;
import com.XML.ParseTag;
import com.XML.XML;
import com.XML.XMLHandler;
import com.valdador.Log;
import com.valdador.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TimeLineAction extends DownloadAction {
	
	private ArrayList<Tweet> _tweets;
	private Server _server;
	private boolean _success = false;
	
	private Context _context;
	
	
	private static final String Item = "item";
	private static final String CreatedAt = "pubDate";
	private static final String Text = "description";
	/**
	 * Replaced in the constructor by the server_url resource followed by twitter_api_url, and the
	 * server gets that value, not this literal.
	 */
	private String URL = "http://api.twitter.com/1/statuses/user_timeline.xml?screen_name=sample_user";
	public TimeLineAction(Context context){
		_context = context;
		_server = new Server(_context);
		URL = _context.getString(R.string.server_url)+_context.getString(R.string.twitter_api_url);
		_server.setServerUrl(URL);
		_tweets = new ArrayList<Tweet>();
		
		
	}
	@Override
	public void download() {
		try {
			
			String xml = XML.createGetTwitterXML();
			Log.i("twitter xml = ", xml);
			// The listener is set before connect, so it is in place for whatever connect reports.
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				
				@Override
				public void onConnectionSuccess(String serverResponse) {
					// Success reflects the connection only. Parse errors are caught inside
					// parseResponse and do not change it. Each answer fills a new list, so a
					// fetch again does not repeat the tweets.
					_success = true;
					_tweets = new ArrayList<Tweet>();
					parseResponse(serverResponse);
					
				}
				
				@Override
				public void onConnectionFailure(String errorMessage) {
					_success = false;
					
				}
			});
			_server.connect(xml);
			
			
		} catch (Exception e) {
			// Any exception while building or sending the request counts as a failed download.
			_success = false;
			e.printStackTrace();
		}
		
	}
	
	private  void parseResponse(String xml){
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			// item is the reference tag, and pubDate and description are the values collected, and
			// performActionOnData reads them back under these same names.
			ParseTag tags = new ParseTag()
										.setRefrenceTag(Item)
										.parseTag(CreatedAt)
										.parseTag(Text);
			
			XMLReader xr = sp.getXMLReader();
			// external entities in the response resolve to nothing
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			XMLHandler xmlHandler = new XMLHandler(tags);
			xr.setContentHandler(xmlHandler);
			xmlHandler.setXMLParseListener(new XMLHandler.XMLParseListener() {
				
				@Override
				public void onAttrParsed(String tagName, String value) {}

				@Override
				public void onTagParsed(String tagName, String value) {

					Log.content("TAG parsed  "+tagName, "   VALUE   "+value);
				}
				
				@Override
				public void onSuccess(HashMap<String, String> content) {

					Log.content("PARSE LISTENER", "inside xml success listener");
					XML.log(tags, content);
					// Only items the handler reports as a success become tweets; onFailure below
					// just logs the content.
					performActionOnData(content);
				}
				
				@Override
				public void onFailure(HashMap<String, String> content) {
					Log.content("PARSE LISTENER", "inside xml fail listener");
					XML.log(tags, content);
					
				}
			});
			InputSource is = new InputSource();
			
			is.setCharacterStream(new StringReader(xml));
			xr.parse(is);
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	private void performActionOnData(HashMap<String, String> content){
		try {
			Tweet t = new Tweet();
			
			// A key the map lacks gives null here, replacing the field's default.
			t.CreatedAt =  content.get(CreatedAt);
			t.Text = content.get(Text);
			
			_tweets.add(t);
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public ArrayList<Tweet> getTimeLine(){
		// Returns the current list object. The next answer swaps in a new one, so a list held from
		// earlier keeps the old tweets.
		return _tweets;
	}
	
	@Override
	public boolean downloadSuccessfull() {
		return _success;
		
	}

}
