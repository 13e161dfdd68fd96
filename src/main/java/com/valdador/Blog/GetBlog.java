/*
 * Downloads blog posts from the server and stores them in the local Blog table, as one
 * DownloadAction. download sends a request carrying the last sync time. On a successful connection
 * the response is SAX-parsed, each Blog record is inserted or updated, and the server timestamp is
 * saved as the next sync time. When at least one record was stored, BlogActivity is notified so it
 * can flag the change or offer a reload. downloadSuccessfull reports whether the last connection
 * callback was a success.
 */
package com.valdador.Blog;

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

public class GetBlog extends DownloadAction{
	private Context _context;
	private Server _server;
	private Preferences _pref;
	private DB _db;
	private boolean _success = false;
	private BlogActivity _blogActivity;
	private boolean _newContentReceived = false;
	public GetBlog(Context context)
	{
		_context = context;
		_server = new Server(_context);
		_pref = new Preferences(_context);
		_db = new DB(_context); 
		// A fresh instance is enough here, because the reload dialog that notifyBlogContentChange
		// shows is held in a static field.
		_blogActivity = new BlogActivity();
		_server.setServerUrl(_context.getResources().getString(R.string.server_url)
				+_context.getResources().getString(R.string.get_blog_api_url));
	}
	public void download()
	{
		try
		{
			// When no sync time is stored, an empty string is sent instead of null.
			String xml = XML.createGetBlogXML(_pref.get("blog_last_sync_time") == null?"":_pref.get("blog_last_sync_time"));
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				@Override
				public void onConnectionSuccess(String serverResponse) 
				{
					// This is set before parsing, so a response that then fails to parse still
					// counts as a successful download.
					_success = true;
					parseResponse(serverResponse);
				}
				
				@Override
				public void onConnectionFailure(String errorMessage) 
				{
					_success = false;
					
				}
			});
			_server.connect(xml);
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	private void parseResponse(String xml)
	{
		try
		{
			final ParseTag tags = new ParseTag()
					.setRefrenceTag("Blog")
					.singleParseTag("ServerTimeStamp")
					.parseTag("BlogId")
					.parseTag("BlogTitle")
					.parseTag("BlogText")
					.parseTag("CreationDate");
			
	
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// resolve every external entity to empty content
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				// create a reference for the handler
				XMLHandler xmlHandler = new XMLHandler(tags);
				xr.setContentHandler(xmlHandler);
				xmlHandler.setXMLParseListener(new XMLHandler.XMLParseListener() {
					@Override
					public void onFailure(HashMap<String, String> parsed) 
					{
						
						Log.content("PARSE LISTENER", "inside xml fail listener");
							XML.log(tags,parsed);
					};
					@Override
					public void onSuccess(HashMap<String, String> parsed) 
					{
						Log.content("PARSE LISTENER", "inside xml success listener");
							XML.log(tags,parsed);
							performActionOnData(parsed);
					}
					@Override
					public void onTagParsed(String tag, String value) 
					{		
						Log.content("TAG parsed  "+tag, "   VALUE   "+value);
						// The next download sends this saved value as its last sync time.
						if(tag.equals("ServerTimeStamp"))
							_pref.set("blog_last_sync_time" , value);
						
					}
					
					@Override
					public void onAttrParsed(String tag, String value) {
						
													
						
					}
				});

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			xr.parse(is);
			// The flag is reset after notifying, so a later parse that stores no records does not
			// notify again.
			if(_newContentReceived)
			{
				_blogActivity.notifyBlogContentChange();
				_newContentReceived = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void  performActionOnData(HashMap<String,String> parsed)
	{
		try
		{
			HashMap<String, String> map = convertBlogXMLTagToDBTag(parsed);
			// The same filter is used to test whether the row exists and to update it, which makes
			// each record an upsert keyed by blog Id.
			String where ="  `"+DB.Blog.Id+"`  =  '"+DB.formateQuotes(map.get(DB.Blog.Id.toString()))+"' ";	
			if(_db.recordExists(DB.TABLE.Blog.toString(),where))
			{
				_db.updateData(DB.TABLE.Blog.toString(), map,where);

			}
			else
			{
				_db.insertData(DB.TABLE.Blog.toString(), map);
				
			}
			// This line runs only when the conversion and the database call did not throw.
			_newContentReceived = true;
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	public static HashMap<String,String> convertBlogXMLTagToDBTag(HashMap<String,String> content)
	{
		HashMap<String, String> map = null;
		
		try
		{	
			// from and to are kept in the same order, so each XML tag lines up with the database
			// column at the same index, such as BlogId with Blog.Id. If anything throws, the
			// method returns null.
			String[] from = {"BlogId","BlogTitle","BlogText","CreationDate"};
			
			String[] to = {DB.Blog.Id.toString(),
					DB.Blog.Title.toString(),
					DB.Blog.Text.toString(),
					DB.Blog.CreationDate.toString()};
			
			map = Tag.convertTags(from,to,content);
		}
		catch(Exception e)
		{e.printStackTrace();}
		return map;
	}
	@Override
	public boolean downloadSuccessfull() {
		return _success;
	}

}
