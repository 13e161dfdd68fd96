/*
 * Holds the element names shared by the request builders and the SAX handler, and renames the keys
 * of parsed maps. The convertTags pair maps each name in from to the name at the same index in to,
 * either for one map or for every map in a list, so parsed values can be passed on under other
 * keys.
 */
package com.XML;

import java.util.ArrayList;
import java.util.HashMap;

public class Tag {
	
	/**
	 * Used as the root of every built request; XMLHandler also opens a new record map at this
	 * element and falls back to it as the record boundary after a failed Result.
	 */
	public static final String ROOT = "Valdador";
	public static final String PLATFORMID = "PlatformId";
	public static final String DEVICEID = "DeviceId";
	
	public static final String LASTSYNCTMP = "LastSyncTimeStamp";
	public static final String SERVERTIMESTAMP = "ServerTimeStamp";
	/**
	 * XMLHandler treats a Result whose collected text is exactly "0" as a failed response.
	 */
	public static final String RESULT = "Result";
	public static final String RESP_CODE = "RespCode";
	public static final String RESP_MSG = "RespMsg";
	public static final String BLOG = "Blog";
	public static final String COMMENT = "Comment";
	public static final String BLOGID = "BlogId";
	public static final String BLOGTITLE = "BlogTitle";
	public static final String AUTHORNAME = "AuthorName";
	public static final String CREATIONDATE = "CreationDate";
	public static final String BLOGTEXT = "BlogText";
	public static final String KEYWORDS = "Keywords";
	public static final String PODCAST = "Podcast";
	public static final String PODCASTID = "PodcastId";
	public static final String FLYER = "Flyer";
	public static final String GIG = "Gig";
	public static final String GALLERY = "Gallery";
	public static final String TRANSACTION = "Transaction";
	public static final String TRANSACTIONS = "Transactions";
	public static final String ERR_CODE = "ErrorCode";
	public static final String ERR_MSG = "ErrorMsg";
	public static final String VENUE = "Venue";
	public static final String EVENTDATE = "Eventdate";
	public static final String VIDEOLINK = "VideoUrl";
	public static final String THUMBNAILSMALL = "ThumbnailSmall";
	public static final String THUMBNAILBIG = "ThumbnailBig";
	public static final String FNAME = "FirstName";
	public static final String MNAME = "MiddleName";
	public static final String LNAME = "LastName";
	public static final String CONTACTNO = "ContactNumber";
	public static final String EMAIL = "Email";
	public static final String CITY = "City";
	public static final String COUNTRY = "Country";
	public static final String ZIPCODE = "PinCode";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String COMMENTTEXT = "CommentText";
	public static final String AUTHORURL = "AuthorUrl";
	public static final String COMMENTURL = "CommentFeedUrl";
	
	public static final String SHIPPADDR = "ShippingAddress";
	public static final String TRANSACTIONID = "TransactionId";
	public static final String ITEMS = "Items";
	public static final String ITEM = "Item";
	public static final String TYPE = "type";
	public static final String ID = "Id";
	public static final String QUANTITY = "Quantity";
	public static final String SIZE = "Size";
	public static final String AMOUNT = "Amount";
	public static final String SHIPPINGAMOUNT = "ShippingAmount";
	public static final String TRANSACTIONAMT = "TransactionAmount";
	public static final String DELETESTATUS = "DeleteStatus";
	public static final String TRANSACTIONDATE = "TransactionDate";
	public static final String SECTION = "Section";
	public static final String POSTEDDATE = "PostedDate";
	public static final String UPDATED = "Updated";
	public static final String PUBLISHED = "Published";
	public static final String TITLE = "Title";
	public static final String URL = "Url";
	public static final String DESCRIPTION = "Description";
	
	/**
	 * Copies the values stored under the keys in from to the matching keys in to.
	 */
	public static HashMap<String, String> convertTags(String[] from, String[] to, HashMap<String, String> content){
		try{
			// The loop runs over to, so from must be at least as long: extra from entries are
			// ignored, while a shorter from throws, and the method prints the trace and returns
			// null. A key absent from content maps to null. E.g. from {BlogId, BlogTitle}, to {id,
			// title} and content {BlogId=7, BlogTitle=Hi} give {id=7, title=Hi}; a name repeated
			// in to keeps the later value.
			int length = to.length;
			HashMap<String, String> map = new HashMap<String, String>();
			for(int i = 0; i < length; i++){
				map.put(to[i], content.get(from[i]));
			}
			return map;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static ArrayList<HashMap<String, String>> convertTags(String[] from, String[] to,
			ArrayList<HashMap<String, String>> contents){
		try{
			int length = to.length;
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			int size = contents.size();
			// Each input map gets its own new map, keeping list order; a failure on any entry
			// discards the whole list and returns null rather than a partial list.
			for(int j = 0; j < size; j++){
				HashMap<String, String> content = contents.get(j);
				HashMap<String, String> newMap = new HashMap<String, String>();
				for(int i = 0; i < length; i++){
					newMap.put(to[i], content.get(from[i]));
				}
				list.add(newMap);
			}
			return list;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
