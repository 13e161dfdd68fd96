/*
 * Downloads the podcast list from the server and keeps the local Podcast table in step with it.
 * download sends a request that carries the last sync time stored in preferences, which is empty
 * when none is stored. On a successful connection, parseResponse runs a SAX parse of the reply.
 * The parse saves every ServerTimeStamp back into preferences and passes each record the
 * XMLHandler reports to performActionOnData. That method deletes, updates or inserts the row for
 * the PodcastId and sets _newContentReceived, which parseResponse checks after the parse to notify
 * the podcast screen once per response.
 */
package com.valdador.Podcast;

import android.content.Context;
import android.database.DatabaseUtils;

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

public class GetPodcast extends DownloadAction
{
	
	/**
	 * Set only by the connection listener. It stays false until a success callback arrives, and an
	 * exception thrown before or during connect leaves it unchanged.
	 */
	private   boolean _success                                                   =  false;
	private   Context _context;
	private   Server  _server;
	private   Preferences  _pref;
	private   DB      _db;
	private   PodcastActivity _podcastActivity;
	/**
	 * Set by performActionOnData for every handled record, deletes included, and cleared after the
	 * notification in parseResponse, so one notification covers a whole response.
	 */
	private   boolean         _newContentReceived                                =  false;
	
	/**
	 * Builds the server, preferences and DB helpers from the given context and points the server
	 * at the base URL plus the podcast API path, both string resources, so download needs no
	 * further setup.
	 */
	public     GetPodcast(Context context)
	{
		_context     =    context;
		_server      =    new Server(_context);
		_pref        =    new Preferences(_context);
		_db          =    new DB(_context);
		_podcastActivity =   new PodcastActivity();
		
		_server.setServerUrl(_context.getResources().getString(R.string.server_url ) 
				             +   _context.getResources().getString(R.string.get_podcast_api_url));
	}
	
	
	@Override
	public void download() 
	{
		try 
		{
			// When no sync time is stored, the request carries an empty string in its place.
			String xml   =  XML.createGetBlogXML(_pref.get("podcast_last_sync_time") ==  null  ? "" 
		  		      								                               : _pref.get("podcast_last_sync_time"));
			Log.i("xml = ", xml);
			
			// The listener must be set before connect so its callbacks are received. Parsing runs
			// inside the success callback, so _success is already true even if the reply later
			// fails to parse.
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				@Override
				public void onConnectionSuccess(String serverResponse) 
				{
					_success   =     true;
					parseResponse(serverResponse);
					
				}
				
				@Override
				public void onConnectionFailure(String errorMessage) {
					_success  =     false;
				}
			});
			
			_server.connect(xml);
			
			
		} catch (Exception e) {
			
			// Failures while building the request or connecting are only printed, and the caller
			// learns of them only through downloadSuccessfull.
			e.printStackTrace();
		}
	
		
	}

	
	
	private   void  parseResponse(String xml)
	{
	   try
	    {
				
		
		    // Podcast is the reference tag for one record. ServerTimeStamp is registered through
		    // singleParseTag, apart from the four per-record tags.
		    final  ParseTag tags   =   new ParseTag()
				                            .setRefrenceTag("Podcast")
				                            .singleParseTag("ServerTimeStamp")
				                            .parseTag("PodcastId")
				                            .parseTag("Title")
				                            .parseTag("Url")
				                            .parseTag("DeleteStatus");
	                                      
	        
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        
	        SAXParser sp         = spf.newSAXParser();
	        
	        XMLReader xr         = sp.getXMLReader();
	        
	        // keep external entities in the server response from being resolved
	        try
	        {
	        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        }
	        catch (Exception e)
	        {
	        	// parser does not support these features
	        }
	        
	        final   XMLHandler  xmlHandler =   new  XMLHandler(tags);
	        
	        xr.setContentHandler(xmlHandler);
	        
	        xmlHandler.setXMLParseListener(new  XMLHandler.XMLParseListener() {
				
				@Override
				public void onSuccess(HashMap<String, String> content) {
					
					Log.content("PARSE LISTENER", "inside xml success listener");
					XML.log(tags, content);
					// Only records reported through onSuccess reach the database. Records reported
					// through onFailure are logged and skipped, and they leave _newContentReceived
					// unchanged.
					performActionOnData(content);
				}
				
				@Override
				public void onTagParsed(String tag, String value) 
				{
					
					Log.content("TAG parsed  " + tag, "   VALUE   " + value );
					
					// Every ServerTimeStamp overwrites the stored sync time as soon as it is
					// parsed, whether or not the records are stored, so the next download sends
					// this value.
					if(tag.equals("ServerTimeStamp"))
					{
						_pref.set("podcast_last_sync_time", value);
					}
				}
				
				@Override
				public void onFailure(HashMap<String, String> content) 
				{
					Log.content("PARSE LISTENER", "inside xml fail listener");
					XML.log(tags, content);
					
				}

				@Override
				public void onAttrParsed(String attrName, String value) {
				 
					
				}
			});

	        InputSource is =   new InputSource();
	        
	        is.setCharacterStream(new StringReader(xml));
	        
	       
			xr.parse(is);
		
			
			Log.i("podcast new content received  = ", String.valueOf(_newContentReceived) + "                  l");
			
			// The screen is notified only when at least one record went through
			// performActionOnData. Because the flag is reset here, the next response starts from
			// false.
			if(_newContentReceived)
			{
				_podcastActivity.notifyPodcastContentChange();
				_newContentReceived   =  false;
			}
			
	    }
		
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Returns the names of the DB.Podcast constants in declaration order. The array length equals
	 * the number of constants.
	 */
	public static   String[]   getTableColumns()
	{
		DB.Podcast[]  t  =  DB.Podcast.values();
		int len          =  t.length;
		String[] strb   =  new String[len];
		
		for(int i=0;  i <len; i++)
		{
			strb[i]  =  t[i].toString();
		}
		
		return  strb;
		
	}
	


	private void performActionOnData(HashMap<String, String> data) 
	{
		try
		{
			    // The flag is set before any database work, so a record whose delete, update or
			    // insert throws still counts as new content.
			    _newContentReceived        =   true;
			
			    // Only the exact string "1" marks a delete, and any other value leads to an update
			    // or insert. A missing DeleteStatus makes get return null, so equals throws, the
			    // catch below prints it, and that record is skipped.
			    boolean  isDeleted     = data.get("DeleteStatus").equals("1") ?  true  :  false;			

				HashMap<String, String>   values        =   convertPodcastXMLTagToDBTag(data);
						  
																
				// The id is escaped with sqlEscapeString. For example, PodcastId 42 gives a clause
				// that compares the Id column with '42'.
				String whereClause           =  "  `" +   DB.Podcast.Id  +   "`  =  " +  DatabaseUtils.sqlEscapeString(data.get("PodcastId")) + " ";
				 
				
				
				 // A delete takes priority over the existence check. Otherwise an existing row is
				 // updated and a missing one is inserted.
				 if(isDeleted)
				 {
					 _db.deleteData(DB.TABLE.Podcast.toString(), whereClause);
				 }
				 
				 else if(_db.recordExists(DB.TABLE.Podcast.toString(), whereClause))
				 {
					 _db.updateData(DB.TABLE.Podcast.toString(), values, whereClause);
				 }
				 
				 else
				 {
					_db.insertData(DB.TABLE.Podcast.toString(), values); 
				 }
				 
				
			    
				
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	
	
	/**
	 * Passes only the PodcastId, Title and Url pairs to Tag.convertTags, mapped to the Id, Title
	 * and Url columns. DeleteStatus is not among them. Returns null if the conversion throws.
	 */
	public static HashMap<String, String> convertPodcastXMLTagToDBTag(HashMap<String, String> in)
	{
		HashMap<String, String> out    = null;
		
		try
		{
			String[]  xmlTags  =  new String[] { "PodcastId",  "Title",  "Url"  };
			
			String[]  dbTags   =  new String[]{ DB.Podcast.Id.toString(), 
					                             DB.Podcast.Title.toString(),
					                             DB.Podcast.Url.toString()
					                          };
		
			
			
			out    =   Tag.convertTags(xmlTags, dbTags, in);
		}
		
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return  out;
		
		
	}
	
	
	

	/**
	 * Reflects only the last connection result, not whether parsing or storing succeeded.
	 */
	@Override
	public boolean downloadSuccessfull()
	{
		return _success;
	}

	

}
