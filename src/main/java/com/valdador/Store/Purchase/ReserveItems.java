/*
 * Sends a reservation request for basket items to the server and reports the outcome through two
 * overridable hooks. setParameters must be called before download, since download builds the
 * request XML from the four stored lists. The response's single-value tags are collected into a
 * map. A Result of "0" calls onError and any other value calls onSuccess, each with the full map.
 */
package com.valdador.Store.Purchase;

import android.content.Context;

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
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ReserveItems extends DownloadAction
{	
	private boolean _success = false;
	private Context _context;
	private Server _server;
	private Preferences _pref;
	private DB _db;
	/**
	 * The four lists are stored by reference as given and passed in this order to
	 * XML.createReserveItemsXML.
	 */
	private ArrayList<String> items;
	private ArrayList<String> type;
	private ArrayList<String> itemQuant;
	private ArrayList<String> itemSize;

	public ReserveItems(Context context)
	{
		_context = context;
		_server = new Server(_context);
		_pref = new Preferences(_context);
		_db = new DB(_context);
		_server.setServerUrl( _context.getResources().getString(R.string.server_url)+  _context.getResources().getString(R.string.reserve_items_api_url));
	}
	
	
	
	public void setParameters(final ArrayList<String> items, final ArrayList<String> type, final ArrayList<String> itemQuant, final ArrayList<String> itemSize)
	{
		try
		{
			this.items = items;
			this.type = type;
			this.itemQuant = itemQuant;
			this.itemSize = itemSize;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void download()
	{
		try
		{
			String xml = XML.createReserveItemsXML(items, type, itemQuant, itemSize);
			Log.i("====== reserve items xml = ========", xml);
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				@Override
				public void onConnectionFailure(String errorMessage) 
				{
					_success = false;
					
				}
				
				@Override
				public void onConnectionSuccess(String serverResponse)
				{
					// Means the connection succeeded, not the reservation; the Result value passed
					// to the hooks tells that.
					_success = true;
					parseResponse(serverResponse);
				}
			});
			_server.connect(xml);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void parseResponse(final String xml) 
	{
		try
		{
			// Filled by onTagParsed with each reported tag, keyed by tag name; a repeated tag
			// keeps its last value.
			final HashMap<String, String> values = new HashMap<String, String>();
			final ParseTag tags = new ParseTag().singleParseTag("Result")
					.singleParseTag("RespMsg")
					.singleParseTag("RespCode")
					.singleParseTag("ErrorCode")
					.singleParseTag("ErrorMsg");
			//create a "parser factory" for creating SAX parsers
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        //now use the parser factory to create a SAXParser object
	        SAXParser sp = spf.newSAXParser();
	        //create an XMLReader from the SAXParser
	        XMLReader xr = sp.getXMLReader();
	        //do not resolve external entities in the server response
	        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        //create the XML handler
	        XMLHandler xmlHandler = new XMLHandler( tags);

	        //store handler in XMLReader
	        xr.setContentHandler(xmlHandler);
	        
	        xmlHandler.setXMLParseListener(new XMLHandler.XMLParseListener() 
	        {
				
				@Override
				public void onFailure(HashMap<String, String> parsed)
				{
					Log.content("PARSE LISTENER", "inside xml fail listener");
					XML.log(tags, parsed);
				}
				
				@Override
				public void onSuccess(HashMap<String, String> parsed)
				{
					Log.content("PARSE LISTENER", "inside xml success listener");
					XML.log(tags, parsed);
				}
				@Override
				public void onTagParsed(String tag, String value)
				{
					Log.content("TAG parsed  " + tag, "   VALUE   " + value );
					values.put(tag, value);
				}
				 @Override
				public void onAttrParsed(String tag, String value) {
					
				}
			});
	        
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(xml));
	        xr.parse(is);	
	        // If the response has no Result tag, get returns null and the equals call throws; the
	        // exception is caught below and neither hook runs. For example, Result 1 with RespMsg
	        // set reaches onSuccess with both values in the map.
	        if(values.get("Result").equals("0"))
	        	onError(values);
	        else
	        	onSuccess(values);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Empty hooks for subclasses, called on the parsing thread after the whole response is read.
	 */
	protected void onSuccess(HashMap<String, String> values)
	{
		
	}
	
	protected void onError(HashMap<String, String> values)
	{
		
	}
	
	@Override
	public boolean downloadSuccessfull()
	{
		return _success;
	}

}
