/*
 * Parses a video upload feed with SAX, building one string map per entry element. The parser
 * drives startElement, characters and endElement in document order. startElement resets the shared
 * text buffer and, on an entry, clears every per-entry field. characters appends text to the
 * buffer, and endElement copies the buffer into the field named by the closing tag. Some values
 * come from attributes instead of text. When an entry closes, provideParsedTag puts the fields
 * into a map under fixed keys and passes it to onTagParsed, which a subclass can override.
 */
package com.valdador.Youtube;

import com.valdador.Log;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class YoutubeFeeds 
{
	/**
	 * MIME type string for Flash content.
	 */
	public static final String Shockwave = "application/x-shockwave-flash";
	
	/**
	 * An inner, non-static class, so an instance needs an enclosing YoutubeFeeds instance to be
	 * created.
	 */
	public class YoutubeUploadFeedsHandler extends DefaultHandler
	{
		/**
		 * Values of the entry being parsed. They stay null until the first entry start calls
		 * initialize, and are "" afterwards until their element is seen.
		 */
		private String _id,_title,_desc,_videoLink,_thumbnailSmall,_thumbnailBig,_authorUrl,
					_author,_published,_updated,_commentFeedsUrl,_keywords;
		/**
		 * Flags set on an element's start and cleared on its end; endElement reads _in_author to
		 * pick out the author's name and uri.
		 */
		private boolean _in_entry,_in_id,_in_published,_in_updated,_in_title,_in_desc,
						_in_videoLink,_in_author,_in_name,_in_uri,_in_comments,_in_authorUrl,
						_in_commentFeedsUrl,_in_keywords,_in_thumbnailSmall,_in_thumbnailBig;
		/**
		 * Holds only the text seen since the most recent start tag, because startElement empties
		 * it each time.
		 */
		private String _tagContent = "";
		/**
		 * Prefixed names such as "gd:feedLink" and "media:player" are compared against qName,
		 * plain names mostly against localName.
		 */
		public class YoutubeUploadFeedsTag
		{
			public static final String Entry = "entry";
			public static final String Id = "id";
			public static final String Published = "published";
			public static final String Updated = "updated";
			public static final String Title = "title";
			public static final String Content = "content";
			public static final String Link = "link";			
			public static final String Name = "name";
			public static final String Uri = "uri";
			public static final String Author = "author";
			public static final String Comments = "gd:comments";
			public static final String CommFeed = "gd:feedLink";
			public static final String Keywords = "media:keywords";
			public static final String Thumbnail = "media:thumbnail";
			
			public static final String VideoContent = "media:player";
			
			public static final String TextHtml = "text/html";
			public static final String Rel = "rel";
			public static final String RelAlternate = "alternate";			
		}
		public YoutubeUploadFeedsHandler()
		{
			
		}
		public void initialize()
		{
			_id = "";_published = "";_updated = "";_title = "";_desc = "";
			_videoLink = "";_author = "";_authorUrl = "";_commentFeedsUrl = "";_keywords = "";
			_thumbnailSmall = ""; _thumbnailBig = "";
			_in_entry = false;_in_id = false;_in_published = false;_in_updated = false;
			_in_title = false;_in_desc = false;_in_videoLink = false;
			_in_author = false;_in_authorUrl = false;_in_name = false;
			_in_uri = false;_in_comments = false;_in_commentFeedsUrl = false;
			_in_keywords = false;_in_thumbnailSmall = false;_in_thumbnailBig = false;
		}
		/**
		 * If a media:thumbnail lacks a height attribute, getValue returns null and equals throws.
		 * The catch below absorbs it, but the rest of this method, including the buffer reset, is
		 * skipped for that element.
		 */
		@Override
		public void startElement(String namespaceURI, String localName, String qName,Attributes atts) throws SAXException 		
		{
			try
			{
				if(qName.equals(YoutubeUploadFeedsTag.Thumbnail))
				{ 
					// Only exact heights are used: "360" fills the big thumbnail, "90" the small
					// one, and any other height is ignored.
					if(atts.getValue("height").equals("360"))
						_thumbnailBig = atts.getValue("url");					
					else if(atts.getValue("height").equals("90"))
						_thumbnailSmall = atts.getValue("url");		
				}	
					
				_tagContent = "";
				// Clearing at each entry start stops values from the previous entry leaking into
				// this one.
				if(localName.equals(YoutubeUploadFeedsTag.Entry))
				{
					initialize();
					_in_entry = true;
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Id))
				{
					_in_id = true; 
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Published))
					_in_published = true;
				else if(localName.equals(YoutubeUploadFeedsTag.Updated))
					_in_updated = true;
				else if(localName.equals(YoutubeUploadFeedsTag.Title))
					_in_title = true;
				else if(qName.equals(YoutubeUploadFeedsTag.Content))
					_in_desc = true;
				else if(localName.equals(YoutubeUploadFeedsTag.Link))
				{
					
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Author))
					_in_author = true;
				else if(localName.equals(YoutubeUploadFeedsTag.Name))
					_in_name = true;
					
				else if(localName.equals(YoutubeUploadFeedsTag.Uri))
					_in_uri = true;
				
				else if(localName.equals(YoutubeUploadFeedsTag.Comments))
					_in_comments = true;
				else if(qName.equals(YoutubeUploadFeedsTag.CommFeed))
				{
					_in_commentFeedsUrl = true;
					// The comment feed URL comes from the href attribute, not from element text.
					_commentFeedsUrl = atts.getValue("href");
				}
				else if(qName.equals(YoutubeUploadFeedsTag.Keywords))
					_in_keywords = true;
				else if(localName.equals(YoutubeUploadFeedsTag.Thumbnail))
				{
					
				}
				else if(qName.equals(YoutubeUploadFeedsTag.VideoContent))
				{
					_in_videoLink = true;
					// The video URL comes from the url attribute of media:player.
					_videoLink = atts.getValue("url");		
				}	
				
				
			}
			catch(Exception ex)
			{ex.printStackTrace();}
			
		}
		@Override
		public void endElement(String namespaceURI, String localName, String qName)throws SAXException 
		{
			try
			{
				if(localName.equals(YoutubeUploadFeedsTag.Entry))
				{
					_in_entry = false;
					// By this point every child element has been closed, so the map holds the
					// whole entry.
					this.provideParsedTag();
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Id))
				{
					_in_id = false; _id = _tagContent;
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Published))
				{
					_in_published = false;_published = _tagContent;
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Updated))
				{
					_in_updated = false;
					_updated = _tagContent;
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Title))
				{
					_in_title = false;_title = _tagContent;
				}
				else if(qName.equals(YoutubeUploadFeedsTag.Content))
				{
					_in_desc = false;_desc = _tagContent;
				}
					
				else if(localName.equals(YoutubeUploadFeedsTag.Link))
				{
										
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Author))
					_in_author = false;
				
				else if(localName.equals(YoutubeUploadFeedsTag.Name))
				{
					_in_name = false;
					// A name or uri outside an author element, for example under a feed-level
					// element, is dropped.
					if(_in_author)
						_author = _tagContent;
				}
					
				else if(localName.equals(YoutubeUploadFeedsTag.Uri))
				{
					_in_uri = false;
					if(_in_author)
						_authorUrl = _tagContent;
				}
				
				else if(localName.equals(YoutubeUploadFeedsTag.Comments))
					_in_comments = false;
				else if(qName.equals(YoutubeUploadFeedsTag.CommFeed))
					_in_commentFeedsUrl = false;
				else if(qName.equals(YoutubeUploadFeedsTag.Keywords))
				{
					_in_keywords = false;
					_keywords = _tagContent;
				}
				else if(localName.equals(YoutubeUploadFeedsTag.Thumbnail))
				{ 
					
				}
				else if(qName.equals(YoutubeUploadFeedsTag.VideoContent))
					_in_videoLink = false;		
				
			}
			catch(Exception ex)
			{ex.printStackTrace();}
		}
		@Override
		public void characters(char ch[], int start, int length)
		{
			try
			{
				// SAX may split one text node across several calls, so the chunks are concatenated
				// rather than replaced.
				_tagContent += (new String(ch, start, length));
				
			}
			catch(Exception ex)
			{ex.printStackTrace();}
				
		}
		/**
		 * Writes the current field values to Log as labelled pairs for inspection.
		 */
		private void log()
		{
			try
			{
				Log.i("=============","================================");
				Log.i("id, thumbnail big",_id + "   " + _thumbnailBig);
				Log.i("updated , title",_updated + "  " + _title);
				Log.i("published , desc",_published + "  " + _desc);
				Log.i("video link , author",_videoLink + "  " +  _author);
				Log.i("author url , comment feed url",_authorUrl + "  " + _commentFeedsUrl);
				Log.i("keywords , thumb nail small",_keywords  + "  " + _thumbnailSmall);
			}
			catch(Exception ex)
			{ex.printStackTrace();}
			
		}
		/**
		 * Any field whose element was absent in the entry is sent as "", since initialize ran at
		 * the entry start.
		 */
		public void provideParsedTag()
		{
			try
			{
				HashMap<String,String> videoInfo = new HashMap<String,String>();
				videoInfo.put("Id", _id);
				videoInfo.put("ThumbnailBig", _thumbnailBig);
				videoInfo.put("ThumbnailSmall", _thumbnailSmall);
				videoInfo.put("Updated", _updated);
				videoInfo.put("Title", _title);
				videoInfo.put("Published", _published);
				videoInfo.put("Description", _desc);
				videoInfo.put("VideoUrl", _videoLink);
				videoInfo.put("AuthorName", _author);
				videoInfo.put("AuthorUrl", _authorUrl);
				videoInfo.put("CommentFeedUrl", _commentFeedsUrl);
				videoInfo.put("Keywords", _keywords);
			
				// A fresh map is built for each entry, so a receiver may keep it after later
				// entries are parsed.
				onTagParsed(videoInfo);
				
			}
			catch(Exception ex)
			{ex.printStackTrace();}
		}
		/**
		 * Empty here; override it to receive one map per entry, keyed "Id", "Title", "VideoUrl"
		 * and so on.
		 */
		public void onTagParsed(HashMap<String,String> mediaObject)
		{
			
		}
	}

}
