/*
 * Downloads blog comments from the server and mirrors them into the local BlogComment table, as
 * one DownloadAction. download resets the change flag and sends the last comment sync time. A
 * successful connection leads to a SAX parse in which each Comment record is deleted, updated or
 * inserted by its Id, and the server timestamp is saved as the next sync time. If any record was
 * handled, BlogCommentActivity is notified and the onContentChanged hook runs.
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

public class GetBlogComments extends DownloadAction{
	private Context _context;
	private Server _server;
	private Preferences _pref;
	private DB _db;
	private boolean _success = false;
	private boolean _contentChanged = false;
	private BlogCommentActivity _blogCommentActivity;
	
	public GetBlogComments(Context context)
	{
		_context = context;
		_server = new Server(_context);
		_pref = new Preferences(_context);
		_db = new DB(_context);
		// This instance only serves to reach notifyBlogCommentContentChange, which shows a dialog
		// held in a static field.
		_blogCommentActivity = new BlogCommentActivity();
		_server.setServerUrl(_context.getResources().getString(R.string.server_url)
				+_context.getResources().getString(R.string.get_blog_comments_api_url));
	}
	public void download()
	{
		try
		{
			// The flag is reset for each download, so a notify follows only records from this
			// response.
			_contentChanged = false;
			String xml = XML.createGetBlogCommentsXML(_pref.get("blog_comments_last_sync_time") == null?"":_pref.get("blog_comments_last_sync_time"));
			_server.setConnectionListener(new Server.ServerConnectionListener() {
				
				@Override
				public void onConnectionSuccess(String serverResponse) 
				{
					// This is set before parsing, so a response that then fails to parse still
					// counts as success.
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
					.setRefrenceTag("Comment")
					.singleParseTag("ServerTimeStamp")
					.parseTag("Id")
					.parseTag("BlogId")
					.parseTag("CommentText")
					.parseTag("PostedDate")
					.parseTag("DeleteStatus");
			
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
						if(tag.equals("ServerTimeStamp"))
							_pref.set("blog_comments_last_sync_time" , value);
						
					}
					
					@Override
					public void onAttrParsed(String tag, String value) {
						
													
						
					}
				});

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			xr.parse(is);
			// onContentChanged runs after the activity is notified. It does nothing here, and
			// because it is public it can be overridden in a subclass.
			if(_contentChanged)
			{
				_blogCommentActivity.notifyBlogCommentContentChange();
				onContentChanged();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void onContentChanged()
	{
		
	}
	private void  performActionOnData(HashMap<String,String> parsed)
	{
		try
		{
			// The flag is set first, so a record whose handling throws afterwards still counts as
			// a change.
			_contentChanged = true;
			// A DeleteStatus of 1 removes the row with that Id, and any other value, such as 0,
			// inserts or updates it. A record with no DeleteStatus throws here, so it is skipped.
			boolean delete = parsed.get("DeleteStatus").equals("1") ? true : false;
			HashMap<String, String> map = convertBlogCommentsXMLTagToDBTag(parsed);
			String where ="  `"+DB.BlogComment.Id+"`  =  '"+DB.formateQuotes(map.get(DB.BlogComment.Id.toString()))+"' ";	
			if(delete)
			{
				_db.deleteData(DB.TABLE.BlogComment.toString(),where);
			}
			else if(_db.recordExists(DB.TABLE.BlogComment.toString(),where))
			{
				_db.updateData(DB.TABLE.BlogComment.toString(), map, where);
			}
			else
				_db.insertData(DB.TABLE.BlogComment.toString(), map);
				
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	public static HashMap<String,String> convertBlogCommentsXMLTagToDBTag(HashMap<String,String> content)
	{
		HashMap<String, String> map = null;
		
		try
		{	
			// DeleteStatus is left out of this list, so it only chooses the branch above and is
			// never stored. The remaining tags line up by index with the database columns.
			String[] from = {"Id","BlogId","CommentText","PostedDate"};
			
			String[] to = {DB.BlogComment.Id.toString(),
					DB.BlogComment.BlogId.toString(),
					DB.BlogComment.CommentText.toString(),
					DB.BlogComment.PostedDate.toString()};
			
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
