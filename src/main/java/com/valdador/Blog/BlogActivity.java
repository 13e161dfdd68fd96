/*
 * Displays one blog post from the local database, with a button that opens its comments in
 * BlogCommentActivity. loadContent builds the layout and a reload dialog, then takes the blog id
 * from the first row of the Blog table. It queries that row again for title and text, or shows an
 * empty-state stub when the table is empty. Polling calls notifyBlogContentChange, which flags the
 * screen as changed and, if the screen has focus, asks the user to reload; onResume reloads
 * without asking when the flag was set while the screen was away. The dialog and context are
 * static, so a notify on any instance reaches the dialog built by the last loaded one.
 */
package com.valdador.Blog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Zennenex.Preferences;
import com.valdador.Log;
import com.valdador.MyActivity;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;

public class BlogActivity extends MyActivity {
	private static Context _context;
	private DB _db;
	private Preferences _pref;
	private static AlertDialog _blogChangedDialog;
	public final String ActivityName = "BlogActivity";
	
	@Override
	public void onCreate(Bundle b) {
		// This is set before super.onCreate, so the base class already has this screen's name
		// during its own onCreate.
		super.ActivityName = ActivityName;
		super.onCreate(b);
		// Window features must be requested before setContentView, which first runs inside
		// loadContent a few lines below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadContent();
	}
	
	private void loadContent()
	{
		try
		{
			intialize();	
			getView();
			// Clearing the flag after a load keeps onResume from reloading the same content again.
			unmarkContentChanged(ActivityName);
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	
	
	
	private void intialize()
	{
		try {
			_db = new DB(this);	
			_context = this;
			setContentView(R.layout.show_blog);
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(R.string.content_changed_text)
					.setMessage(R.string.new_content_reload_text)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) 
								{
									loadContent();
								}
							}).setNegativeButton(R.string.no, null);
			_blogChangedDialog = builder.create();
			
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns the Id of whichever row comes first from an unfiltered Blog query. It returns null
	 * when the table is empty or the query throws.
	 */
	private String getBlogId()
	{
		String blogId = null;
		try
		{	
			MyCursorFactory factory = _db.retreiveData(DB.TABLE.Blog.toString(), null);
			Cursor c = factory.getCursor();
			if(c.getCount() > 0)
			{
				if(c.moveToFirst())
				{
					blogId = c.getString(c.getColumnIndex(DB.Blog.Id.toString()));
				}
			}
			factory.close();
		}
		catch(Exception e)
		{
			
			e.printStackTrace();
			blogId = null;
		}
		
		return blogId;
	}	
	
	private void getView()
	{
		try
		{		
			final String blogId = getBlogId();
			Log.i("blogId = ",blogId+"                p");
			if(blogId == null)
			{
				((ViewStub)findViewById(R.id.no_blog_view)).inflate();
				((ScrollView)findViewById(R.id.scroll)).setVisibility(View.GONE);
			}
			else
			{
				// sqlEscapeString quotes the id and doubles any inner single quote, so an id of
				// ab'c becomes 'ab''c'.
				String where =  " `" + DB.Blog.Id +  "` = " +  DatabaseUtils.sqlEscapeString(blogId) + "  ";
				MyCursorFactory factory = _db.retreiveData(DB.TABLE.Blog.toString(),where);
				Cursor c = factory.getCursor();
				if(c.getCount() > 0)
				{
					if(c.moveToFirst())
					{
						String blogTitle = c.getString(c.getColumnIndex(DB.Blog.Title.toString()));
						String blogText = c.getString(c.getColumnIndex(DB.Blog.Text.toString()));
						((TextView)findViewById(R.id.blog_text)).setText(blogText);
						((TextView)findViewById(R.id.blog_title)).setText(blogTitle);
						
						((Button)findViewById(R.id.comment)).setOnClickListener(
							new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								getBlogComments(blogId);
								
							}
						});
					}
				}
				factory.close();
			}	
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	private void getBlogComments(String blogId)
	{
		Intent i = new Intent(this, BlogCommentActivity.class);
		i.putExtra(BlogCommentActivity.BlogId, blogId);
		startActivity(i);
	}
	@Override
	public void onResume() {

		// The name is recorded before super.onResume, so it is already in place when the base
		// method runs.
		ActivityCreated = ActivityName;
		super.onResume();
		_polling.pollBlog(true);
		Log.i("blog content changed = ", contentChanged(ActivityName)+ "                 l");
		if (contentChanged(ActivityName)) {
			loadContent();
		}

	}
	public void notifyBlogContentChange()
	{
		try
		{
			markContentChanged(ActivityName);
			Log.i("blog content changed = ", contentChanged(ActivityName)+ "                 l");
			
			Log.i("blog activity in foccus = ", inFoccus(ActivityName)+"");
			if(inFoccus(ActivityName))
			{	
				// runOnUiThread makes the dialog show on the UI thread, whichever thread the
				// notify arrives on.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(_blogChangedDialog != null)
						{
							_blogChangedDialog.show();
						}
					}
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
