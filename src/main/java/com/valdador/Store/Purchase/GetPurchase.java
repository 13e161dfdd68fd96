/*
 * Pulls the user's purchase history from the server in increments and stores it locally. download
 * builds a request carrying the last stored server timestamp. A successful response is SAX-parsed:
 * each completed Item becomes a PurchasedItem row, each run of transaction attributes ending in
 * TransactionDate becomes a Transactions row, and ServerTimeStamp replaces the stored sync time.
 * After the parse, onContentChanged is called once if at least one item was handled; it is empty
 * here and meant to be overridden by the caller.
 */
package com.valdador.Store.Purchase;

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

public class GetPurchase extends DownloadAction
{

	private Context _context;
	private Server _server;
	private Preferences _pref;
	/**
	 * True once the server call reports success, even if parsing or storing fails afterwards;
	 * false after a connection failure.
	 */
	private boolean _success = false;
	private DB _db;
	/**
	 * Set when any Item is handled during the current response, and reset at the start of each
	 * download so one run's changes are not reported by the next.
	 */
	private boolean _contentChanged = false;
	
	/**
	 * Package-private, so only classes in this package build it. The endpoint is the shared server
	 * URL followed by the purchase API path.
	 */
	GetPurchase(Context context)
	{
		_context = context;
		_server = new Server(_context);
		_pref = new Preferences(_context);
		_db = new DB(_context);
		_server.setServerUrl( _context.getResources().getString(R.string.server_url) + _context.getResources().getString(R.string.get_purchase_api_url));
	}
	@Override
	public void download()
	{
		try
		{
			_contentChanged = false;
			// With no stored timestamp the request carries an empty string. Later syncs send the
			// ServerTimeStamp that onTagParsed saved from the previous response.
			String xml = XML.createGetPurchaseXML( _pref.get( "get_purchase_last_sync_time" ) == null ? "" : _pref.get( "get_purchase_last_sync_time"));
			Log.i("get purchase xml = ", xml);
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				@Override
				public void onConnectionFailure(String errorMessage) 
				{
					_success = false;
					
				}
				
				@Override
				public void onConnectionSuccess(String serverResponse)
				{
					// Success is recorded before parsing, so downloadSuccessfull reflects only the
					// connection.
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
			// The per-item tag names here must match the keys read by
			// convertGetPurchaseXMLTagToDBTag. The transaction attribute names must match
			// convertTransactionXMLTagToDBTag and the TransactionDate check in
			// performActionOnAttributes.
			final ParseTag tags = new ParseTag().setRefrenceTag("Item").
					singleParseTag("ServerTimeStamp").
					parseTag("Id").
					parseTag("Title").
					parseTag("Description").
					parseTag("Url").
					parseTag("Quantity").
					parseTag("ShippingAmount").
					parseTag("Amount").
					parseTag("Size").
					parseTag("TransactionId").
					parseAttribute("type").
					singleParseAttr("TransactionId").
					singleParseAttr("TransactionAmount").
					singleParseAttr("TransactionDate");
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
	        
	        // Accumulates transaction attributes across callbacks for the whole parse;
	        // performActionOnAttributes empties it after each stored transaction.
	        final HashMap<String, String> attValues = new HashMap<String, String>();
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
					performActionOnData(parsed);
				}
				@Override
				public void onTagParsed(String tag, String value)
				{
					Log.content("TAG parsed  " + tag, "   VALUE   " + value );
					// The timestamp is saved as soon as it is read, whether or not the item
					// inserts succeed.
					if(tag.equals("ServerTimeStamp"))
						_pref.set("get_purchase_last_sync_time", value);
				}
				@Override
				public void onAttrParsed(String attr, String value)
				{
					Log.content("Attribute parsed  " + attr, "   VALUE   " + value );
					performActionOnAttributes(attr, value, attValues);
				}
			});
			
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(xml));
	        xr.parse(is);
	        // Checked only after the whole document is parsed, so the hook fires once per response
	        // rather than once per item. A parse exception skips it.
	        if(_contentChanged)
	        	onContentChanged();	
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Hook for subclasses that does nothing here; it runs on the thread that ran parseResponse.
	 */
	public void onContentChanged()
	{
		
	}
	
	private void performActionOnAttributes(String attr, String value,
			HashMap<String, String> attValues)
	{
		try
		{
			attValues.put(attr, value);
			// TransactionDate closes a record. For example, TransactionId=T1, then
			// TransactionAmount=10, then TransactionDate=D inserts one Transactions row {Id T1,
			// Amount 10, Date D}. Attributes arriving after it start the next record, so the date
			// must come last of the three.
			if(attr.equals("TransactionDate"))
			{
				_db.insertData(DB.TABLE.Transactions.toString(), convertTransactionXMLTagToDBTag(attValues));
				attValues.clear();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();	
		}
		
	}

	private void performActionOnData(HashMap<String, String> parsed)
	{
		try
		{
			// Flagged before the insert, so a failed insert still counts as a change.
			_contentChanged = true;
			HashMap<String, String> map = convertGetPurchaseXMLTagToDBTag(parsed);
			_db.insertData(DB.TABLE.PurchasedItem.toString(), map);
			
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * The from and to arrays are matched by position, so both must keep the same length and order.
	 * Returns null if the conversion throws.
	 */
	public static HashMap<String, String> convertTransactionXMLTagToDBTag(final HashMap<String, String> content)
	{
		HashMap<String, String> map = null;
		try
		{
			String[] from = {
					"TransactionId",
					"TransactionAmount",
					"TransactionDate"
					};
			String[] to = {
					DB.Transactions.Id.toString(),
					DB.Transactions.Amount.toString(),
					DB.Transactions.Date.toString()
			};
			map = Tag.convertTags(from, to, content);
		} catch (Exception e) 
		{
			e.printStackTrace();	
		}
		
		return map;
	}
	
	public static HashMap<String, String> convertGetPurchaseXMLTagToDBTag(HashMap<String, String> content)
	{
		HashMap<String, String> map = null;
		try
		{
			// type comes from the Item's attribute. TransactionId links the row to the
			// Transactions table that PurchaseListActivity joins on.
			String[] from = {
					"Id",
					"Title",
					"Description",
					"Url",
					"Quantity",
					"ShippingAmount",
					"Amount",
					"Size",
					"type",
					"TransactionId"
					};
			String[] to = {
					DB.PurchasedItem.Id.toString(),
					DB.PurchasedItem.Title.toString(),
					DB.PurchasedItem.Description.toString(),
					DB.PurchasedItem.Url.toString(),
					DB.PurchasedItem.Quantity.toString(),
					DB.PurchasedItem.ShippingAmount.toString(),
					DB.PurchasedItem.Amount.toString(),
					DB.PurchasedItem.Size.toString(),
					DB.PurchasedItem.Type.toString(),
					DB.PurchasedItem.TransactionId.toString()
			};
			map = Tag.convertTags(from, to, content);
		} catch (Exception e) 
		{
			e.printStackTrace();	
		}
		
		return map;
	}

	@Override
	public boolean downloadSuccessfull()
	{
		return _success;
	}

}
