/*
 * Builds the XML request documents as strings. Each create method starts from
 * getEssentialElements, a root with optional PlatformId and DeviceId children, appends its own
 * fields in a fixed order and passes the root to serialize. The DeviceId text comes from static
 * state that the constructor fills from a non-null Context, so a constructor call must come before
 * any builder that includes DeviceId. Every builder catches its own exceptions and returns null on
 * failure. log prints the keys and values of a parsed map.
 */
package com.XML;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valdador.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XML extends Activity {

	/**
	 * Static, so every instance and every static builder share them; each construction with a
	 * non-null context overwrites both.
	 */
	private static Context _context = null;

	private static String _deviceId = null;

	public XML(Context context) {
		if (context != null) {
			_context = context;
			_deviceId = getDeviceId(_context);
		}
	}

	/**
	 * Returns the telephony device id when there is one. Otherwise it returns the MD5 of several
	 * concatenated ids as 32 upper-case hex characters, a missing telephony id or Bluetooth address
	 * counting as "null". Any other exception returns the fixed "123456".
	 */
	public static String getDeviceId(Context context) {
		String m_szImei = null;
		String m_szDevIDShort = null;
		String m_szAndroidID = null;
		String m_szWLANMAC = null;
		String m_szBTMAC = null;

		// A null context, or a null Wi-Fi service, fails inside this outer try and ends in the
		// fixed fallback.
		try {

			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without telephony, or where the platform denies the id, it stays null and the id
			// below is made instead.
			try {
				m_szImei = TelephonyMgr.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (m_szImei == null) {
				// Each Build field adds one digit after the "35" prefix: its string length mod 10.
				// A BOARD of length 12 adds 2, and a BRAND of length 7 adds 7.
				m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
						+ (Build.BRAND.length() % 10)
						+ (Build.CPU_ABI.length() % 10)
						+ (Build.DEVICE.length() % 10)
						+ (Build.DISPLAY.length() % 10)
						+ (Build.HOST.length() % 10)
						+ (Build.ID.length() % 10)
						+ (Build.MANUFACTURER.length() % 10)
						+ (Build.MODEL.length() % 10)
						+ (Build.PRODUCT.length() % 10)
						+ (Build.TAGS.length() % 10)
						+ (Build.TYPE.length() % 10)
						+ (Build.USER.length() % 10); // 13 digits

				// The Android id and Wi-Fi reads have no inner try, so a failure in either skips
				// the hash and returns the fallback.
				m_szAndroidID = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
				BluetoothAdapter m_BluetoothAdapter = null;

				m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Without Bluetooth, or without the right to its address, this part stays null.
				try {
					m_szBTMAC = m_BluetoothAdapter.getAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID
						+ m_szWLANMAC + m_szBTMAC;

				// compute md5
				MessageDigest m = null;
				try {
					m = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
				// get md5 bytes
				byte p_md5Data[] = m.digest();
				// create a hex string
				String m_szUniqueID = new String();
				for (int i = 0; i < p_md5Data.length; i++) {
					// Masking turns the signed byte into 0..255, so byte -1 becomes 255 and prints
					// ff instead of a negative number. Values up to 0xF get a leading 0, so 0x0A
					// prints 0a and every byte yields exactly two characters.
					int b = (0xFF & p_md5Data[i]);
					// if it is a single digit, make sure it have 0 in front (proper
					// padding)
					if (b <= 0xF)
						m_szUniqueID += "0";
					// add number to string
					m_szUniqueID += Integer.toHexString(b);
				} // hex string to uppercase
				// Storing the hash in the telephony variable lets both paths share the single
				// return below.
				m_szImei = m_szUniqueID.toUpperCase();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "123456";
		}
		return m_szImei;
	}

	/**
	 * The root is <Valdador>, with optional children PlatformId, fixed at "2", and DeviceId. It
	 * returns null on failure, and the builders below then fail on addContent and return null
	 * themselves.
	 */
	public static Element getEssentialElements(boolean _platformId, boolean _devId) {
		Element rootElement = null;
		try {
			rootElement = new Element(Tag.ROOT);

			if (_platformId)
				rootElement.addContent(new Element(Tag.PLATFORMID).setText("2"));

			if (_devId)
				rootElement.addContent(new Element(Tag.DEVICEID).setText(_deviceId));

		} catch (Exception e) {
			e.printStackTrace();
			rootElement = null;
		}
		return rootElement;
	}
	
	/**
	 * Blog updation
	 */
	public static String createGetBlogXML(String lastSyncTimeStamp){
		String _xml = null;
		try{
			// Root with PlatformId and LastSyncTimeStamp but no DeviceId; the blog comments and
			// items builders produce the same structure.
			Element ele = getEssentialElements(true, false);
			ele.addContent(new Element(Tag.LASTSYNCTMP).setText(lastSyncTimeStamp));
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	/**
	 * BlogComments updation
	 */
	public static String createGetBlogCommentsXML(String lastSyncTimeStamp){
		String _xml = null;
		try{
			Element ele = getEssentialElements(true, false);
			ele.addContent(new Element(Tag.LASTSYNCTMP).setText(lastSyncTimeStamp));
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	/**
	 * Gig updation
	 */
	public static String createGetGigXML(){
		String _xml = null;
		try{
			// Only the root and PlatformId, the same document as the flyer, gallery and Twitter
			// builders.
			Element ele = getEssentialElements(true, false);
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	/**
	 * Flyer updation
	 */
	public static String createGetFlyerXML(){
		String _xml = null;
		try{
			Element ele = getEssentialElements(true, false);
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	/**
	 * Gallery updation
	 */
	public static String createGetGalleryXML(){
		String _xml = null;
		try{
			Element ele = getEssentialElements(true, false);
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	/**
	 * Forgot password
	 */
	public static String createForgotPasswordXML(String _email){
		String _xml = null;
		try{
			// Unlike the sync requests, this one carries DeviceId, placed ahead of Email.
			Element ele = getEssentialElements(true, true);
			ele.addContent(new Element(Tag.EMAIL).setText(_email));
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	/**
	 * Location update
	 */
	public static String createUpdateLocationXML(String _latitude, String _longitude){
		String _xml = null;
		try{
			// Latitude comes before Longitude, both after the two id elements; the values go in as
			// text without checks.
			Element ele = getEssentialElements(true, true);
			ele.addContent(new Element(Tag.LATITUDE).setText(_latitude));
			ele.addContent(new Element(Tag.LONGITUDE).setText(_longitude));
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	public static String createGetItemsXML(String lastSyncTimeStamp){
		String _xml = null;
		try{
			Element ele = getEssentialElements(true, false);
			ele.addContent(new Element(Tag.LASTSYNCTMP).setText(lastSyncTimeStamp));
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	public static String createSavePurchaseXML(String fname, String mname, 
			String lname, String no, String email,
			String city, String country, String zipCode, 
			String shippAddr, String transactionId, ArrayList<String> items, 
			ArrayList<String> type, ArrayList<String> itemQuant, ArrayList<String> itemSize, 
			ArrayList<String> amount, ArrayList<String> shipping){
		String _xml = null;
		try{
			// Children come in a fixed order: the two ids, the nine customer and address fields,
			// TransactionId, then the items.
			Element ele = getEssentialElements(true, true);

			ele.addContent(new Element(Tag.FNAME).setText(fname));

			ele.addContent(new Element(Tag.MNAME).setText(mname));

			ele.addContent(new Element(Tag.LNAME).setText(lname));

			ele.addContent(new Element(Tag.CONTACTNO).setText(no));

			ele.addContent(new Element(Tag.EMAIL).setText(email));

			ele.addContent(new Element(Tag.CITY).setText(city));

			ele.addContent(new Element(Tag.COUNTRY).setText(country));

			ele.addContent(new Element(Tag.ZIPCODE).setText(zipCode));

			ele.addContent(new Element(Tag.SHIPPADDR).setText(shippAddr));

			ele.addContent(new Element(Tag.TRANSACTIONID).setText(transactionId));
			
			// items sets the count, and each parallel list must hold at least that many entries.
			// Otherwise get throws, the catch prints the trace and the method returns null. An
			// empty items list gives a request with no Items elements.
			int itemsLength = items.size();
			Element itemsTag = new Element(Tag.ITEMS);
			for(int i = 0; i < itemsLength; i++){
				String typeTemp = type.get(i);
				
				// Each item gets its own Items element directly under the root, so two items give
				// two sibling Items blocks, each holding type, Id, Quantity, Size, Amount and
				// ShippingAmount.
				itemsTag = new Element(Tag.ITEMS);
				itemsTag.addContent(new Element(Tag.TYPE).setText(typeTemp));
				itemsTag.addContent(new Element(Tag.ID).setText(items.get(i)));
				itemsTag.addContent(new Element(Tag.QUANTITY).setText(itemQuant.get(i)));
				itemsTag.addContent(new Element(Tag.SIZE).setText(itemSize.get(i)));
				
				itemsTag.addContent(new Element(Tag.AMOUNT).setText(amount.get(i)));
				itemsTag.addContent(new Element(Tag.SHIPPINGAMOUNT).setText(shipping.get(i)));
				
				ele.addContent(itemsTag);
			}

			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	public static String createReserveItemsXML(ArrayList<String> items, 
			ArrayList<String> type, ArrayList<String> itemQuant, ArrayList<String> itemSize){
		String _xml = null;
		try{
			Element ele = getEssentialElements(true, true);
			
			// Same item rules as the purchase request, but without customer fields and without the
			// two amount children per item.
			int itemsLength = items.size();
			Element itemsTag = new Element(Tag.ITEMS);
			for(int i = 0; i < itemsLength; i++){
				String typeTemp = type.get(i);			
				itemsTag = new Element(Tag.ITEMS);
				itemsTag.addContent(new Element(Tag.TYPE).setText(typeTemp));
				itemsTag.addContent(new Element(Tag.ID).setText(items.get(i)));
				itemsTag.addContent(new Element(Tag.QUANTITY).setText(itemQuant.get(i)));
				itemsTag.addContent(new Element(Tag.SIZE).setText(itemSize.get(i)));
				ele.addContent(itemsTag);
			}

			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	
	public static String createGetPurchaseXML(String lastSyncTimestamp){
		String _xml = null;
		try{
			// Includes DeviceId, unlike the blog and items sync requests, alongside the same
			// LastSyncTimeStamp child.
			Element ele = getEssentialElements(true, true);
			ele.addContent(new Element(Tag.LASTSYNCTMP).setText(lastSyncTimestamp));
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	public static String createGetTwitterXML(){
		String _xml = null;
		try{
			Element ele = getEssentialElements(true, false);
			
			_xml = serialize(ele);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	public static String serialize(Element ele) {
		String _xml = null;
		try {
			// Wrapping the element as the document root lets the outputter write a whole document,
			// XML declaration included.
			Document doc = new Document(ele);
			XMLOutputter serializer = new XMLOutputter();
			// Compact format normalizes whitespace in text values; the two-space indent then nests
			// child elements level by level.
			Format newFormat = Format.getCompactFormat();
			newFormat.setIndent("  ");
			serializer.setFormat(newFormat);
			_xml = serializer.outputString(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _xml;
	}
	
	public static void log(ParseTag parseTag, HashMap<String, String> parsedValue){
		String[] keys = new String[parsedValue.size()];
		// The array is sized to the map so toArray fills it in place; keys come out in HashMap
		// order, not document order.
		keys = parsedValue.keySet().toArray(keys);
		int size = keys.length;
		for(int i = 0; i < size; i++){
			// For key BlogId and value 7 this logs the tag "TAg BlogId" with the message "  value
			// 7".
			Log.content("TAg " + keys[i], "  value   " + parsedValue.get(keys[i]));
		}
	}

}
