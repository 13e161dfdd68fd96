/*
 * A download action that reads an uploads feed over HTTP, parses it with SAX and stores each entry
 * the handler reports as a row in the Videos table. download reads the whole stream into a string,
 * passes it to parseResponse and sets the flag that downloadSuccessfull reads. For each parsed
 * entry, the handler's onTagParsed renames its keys to column names and inserts it with dataStatus
 * 1. After a complete parse, checkForAnyUpdation compares the table and calls
 * markDownloadedAsWorking. The two static helpers use no instance state.
 */
package com.valdador.Youtube;

import android.content.Context;

import com.DB.DB;
import com.Download.DownloadAction;
import com.XML.Tag;
import com.valdador.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GetYoutubeVideos extends DownloadAction {

	private String _url = "http://gdata.youtube.com/feeds/api/users/sampleuploader/uploads";
	private boolean _success = false;
	private Context _context;
	private DB _db;
	public GetYoutubeVideos(Context context) {
		_context = context;
		_db = new DB(_context);
	}

	@Override
	public void download() {
		try {
			
			InputStream is = new URL(_url).openStream();
			// The "\\A" delimiter matches only the start of input, so next() returns the whole
			// stream. An empty stream throws NoSuchElementException, which counts as failure. The
			// stream is closed either way.
			String response;
			try {
				response = new Scanner(is).useDelimiter("\\A").next();
			} finally {
				is.close();
			}
			Log.i("response = ",response);
			parseResponse(response);
			// parseResponse prints its own exceptions, so a malformed feed still counts as
			// success. Only a failed or empty read makes this false.
			_success = true;
		} catch (Exception e) {
			_success = false;
			e.printStackTrace();
		}

	}
	
	private void parseResponse(String response){
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// external entities in the feed resolve to nothing
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			// YoutubeUploadFeedsHandler is an inner class, so a YoutubeFeeds instance is needed to
			// create it. onTagParsed receives one parsed entry at a time.
			YoutubeFeeds.YoutubeUploadFeedsHandler xmlHandler = new YoutubeFeeds().new YoutubeUploadFeedsHandler(){

				@Override
				public void onTagParsed(HashMap<String, String> tag) {
					performActionOnTagParsed(tag);
					
				}
				
			};
			xr.setContentHandler(xmlHandler);
			
			InputSource is = new InputSource();
			
			is.setCharacterStream(new StringReader(response));
			xr.parse(is);
			// Runs only after the whole feed parsed without an exception.
			checkForAnyUpdation();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	private void checkForAnyUpdation(){
		try {
			// The comparison result is only logged, and markDownloadedAsWorking runs either way.
			boolean anyUpdation = _db.dataNotSimilar(DB.TABLE.Videos.toString(), getTableColumns());
			Log.i("any updation in youtube videos = ",anyUpdation +"         l");
			_db.markDownloadedAsWorking(DB.TABLE.Videos.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void performActionOnTagParsed(HashMap<String, String> tag){
		try {
			HashMap<String, String> data = convertYoutubeXMLTagToDBTag(tag);
			 // Every inserted row carries dataStatus 1.
			 data.put("dataStatus", "1");
			_db.insertData(DB.TABLE.Videos.toString(), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String[] getTableColumns(){
		   DB.Videos[] vcolumns  = DB.Videos.values();
		   int length = vcolumns.length;
		   String[] columns = new String[length];
		   // Column names follow the declaration order of DB.Videos.
		   for(int count =0;  count<length; count++){
			   columns[count]=vcolumns[count].toString();
		   }
		   return columns;
	   }
	
	public static HashMap<String, String> convertYoutubeXMLTagToDBTag(HashMap<String, String> tags){
		HashMap<String, String> tagConverted = null;
		try {
			// from and to are parallel arrays. The key at each index is renamed to the column at
			// the same index, so Published becomes PublishedId and VideoUrl becomes VideoLink. A
			// new field needs an entry at the same index in both arrays.
			String[] from = {
					"Id",
					"ThumbnailBig",
					"ThumbnailSmall",
					"Updated",
					"Title",
					"Published",
					"Description",
					"VideoUrl",
					"AuthorName",
					"AuthorUrl",
					"CommentFeedUrl", 
					"Keywords"
			};
			
			String[] to = {
					DB.Videos.Id.toString(),
					DB.Videos.ThumbnailBig.toString(),
					DB.Videos.ThumbnailSmall.toString(),
					DB.Videos.Updated.toString(),
					DB.Videos.Title.toString(),
					DB.Videos.PublishedId.toString(),
					DB.Videos.Description.toString(),
					DB.Videos.VideoLink.toString(),
					DB.Videos.Author.toString(),
					DB.Videos.AuthorURL.toString(),  
					DB.Videos.CommentFeedsURL.toString(),  
					DB.Videos.Keywords.toString()  
			};
			
			
			
			tagConverted = Tag.convertTags(from, to, tags);
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		// This is null when conversion throws. performActionOnTagParsed then fails on put, prints
		// the error and skips that entry.
		return tagConverted;
		
	}

	@Override
	public boolean downloadSuccessfull() {
		
		return _success;
	}

}
