/*
 * Posts a purchase to the save-purchase API and turns the reply into a call to onSuccess or
 * onError. A caller first hands every field to setPurchaseParameters and then runs download.
 * download builds the request XML and sends it; when the server answers, every single tag of the
 * reply is parsed into one map before the hook is chosen from its Result.
 */
package com.valdador.Store;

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

/**
 * Saves a paid purchase on the server and reports the server's result through onSuccess or
 * onError.
 */
public class SavePurchase extends DownloadAction
{
	private boolean _success = false;
	private Context _context;
	private Server _server;
	private String _fname, _mname, _lname, _no, _email, _city, _country, _zipCode, _shippAddr, _transactionId;
	/**
	 * Six parallel lists, one slot per basket line. They are stored as given, so the caller's
	 * later changes to them show up in the request.
	 */
	private ArrayList<String> _items, _type, _itemQuant, _itemSize, _amount, _shipping;

	public SavePurchase(Context context)
	{
		_context = context;
		_server = new Server(_context);
		// The endpoint is the server_url resource followed by save_purchase_api_url.
		_server.setServerUrl(_context.getResources().getString(R.string.server_url) + _context.getResources().getString(R.string.save_purchase_api_url));
	}

	/**
	 * The item lists are read in parallel by XML.createSavePurchaseXML. They must be set before
	 * download() runs.
	 */
	public void setPurchaseParameters(String fname, String mname, String lname, String no, String email, String city,
			String country, String zipCode, String shippAddr, String transactionId, ArrayList<String> items,
			ArrayList<String> type, ArrayList<String> itemQuant, ArrayList<String> itemSize, ArrayList<String> amount,
			ArrayList<String> shipping)
	{
		_fname = fname;
		_mname = mname;
		_lname = lname;
		_no = no;
		_email = email;
		_city = city;
		_country = country;
		_zipCode = zipCode;
		_shippAddr = shippAddr;
		_transactionId = transactionId;
		_items = items;
		_type = type;
		_itemQuant = itemQuant;
		_itemSize = itemSize;
		_amount = amount;
		_shipping = shipping;
	}

	@Override
	public void download()
	{
		try
		{
			String xml = XML.createSavePurchaseXML(_fname, _mname, _lname, _no, _email, _city, _country, _zipCode,
					_shippAddr, _transactionId, _items, _type, _itemQuant, _itemSize, _amount, _shipping);
			Log.i("====== save purchase xml = ========", xml);
			// The listener is registered before connect so that the reply reaches it. On failure
			// no hook runs and _success becomes false.
			_server.setConnectionListener(new Server.ServerConnectionListener() {

				@Override
				public void onConnectionFailure(String errorMessage)
				{
					_success = false;
				}

				@Override
				public void onConnectionSuccess(String serverResponse)
				{
					// _success is set before parsing, so it stays true even when the reply cannot
					// be parsed.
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
			// Collects every single tag as onTagParsed reports it. A tag reported twice keeps its
			// later value.
			final HashMap<String, String> values = new HashMap<String, String>();
			final ParseTag tags = new ParseTag().singleParseTag("Result")
					.singleParseTag("RespMsg")
					.singleParseTag("RespCode")
					.singleParseTag("ErrorCode")
					.singleParseTag("ErrorMsg");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			//do not resolve external entities in the server response
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLHandler xmlHandler = new XMLHandler(tags);
			xr.setContentHandler(xmlHandler);
			// The XMLHandler success and failure callbacks here only log. The outcome is decided
			// from values once parsing is over.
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
					Log.content("TAG parsed  " + tag, "   VALUE   " + value);
					values.put(tag, value);
				}

				@Override
				public void onAttrParsed(String tag, String value)
				{
				}
			});

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			// parse runs to the end of the reply before values is read, so every reported tag is
			// in values by the time Result is checked.
			xr.parse(is);
			// Result "0" means failure; any other value counts as success.
			if (values.get("Result").equals("0"))
				onError(values);
			else
				onSuccess(values);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook for subclasses. It receives every parsed tag, such as RespMsg.
	 */
	protected void onSuccess(HashMap<String, String> values)
	{
	}

	/**
	 * Empty hook for subclasses. It receives the parsed tags, including ErrorMsg.
	 */
	protected void onError(HashMap<String, String> values)
	{
	}

	/**
	 * True whenever the server answered, even if Result was "0".
	 */
	@Override
	public boolean downloadSuccessfull()
	{
		return _success;
	}
}
