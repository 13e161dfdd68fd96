/*
 * Lists the comments of one blog, newest first, for the blog id passed in the launching intent
 * under the BlogId key. loadContent rebuilds the layout, reads the id and fills the list through a
 * cursor adapter, or shows an empty-state stub. As on the blog screen, a change reported by
 * polling sets a flag and, if the screen has focus, offers a reload dialog. onResume reloads on
 * its own when the flag is set.
 */
package com.valdador.Blog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Zennenex.Preferences;
import com.valdador.ListAdapter.BlogCommentCursorListAdapter;
import com.valdador.Log;
import com.valdador.MyActivity;
import com.valdador.R;
import com.valdador.VALDADOR_HOME;

public class BlogCommentActivity extends MyActivity 
{
	private static Context _context;
	private DB _db;
	private Preferences _pref;
	private String _blogId = null;
	public static final String BlogId = "blogId";
	private static AlertDialog _commentChangedDialog;
	public final String ActivityName = "CommentActivity";
	
	@Override
	public void onCreate(Bundle b) {
		super.ActivityName = ActivityName;
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadContent();
	}
	
	private void intialize()
	{
		try {
			_db = new DB(this);	
			_context = this;
		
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
			_commentChangedDialog = builder.create();
			// With no extras this line throws and the exception is caught, leaving _blogId null.
			// getView then turns it into the text null through String.valueOf and queries for a
			// BlogId equal to 'null'.
			_blogId = getIntent().getExtras().getString(BlogId);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void getView()
	{
		try
		{
			
			// The escaped id is quoted, so 42 becomes '42'. The order by clause travels inside the
			// where string, so rows come back sorted by PostedDate, descending.
			String where =  " `" + DB.BlogComment.BlogId +  "` = " + DatabaseUtils.sqlEscapeString(String.valueOf(_blogId)) + " order by `"+  
					DB.BlogComment.PostedDate + "` desc ";
			MyCursorFactory factory = _db.retreiveData(DB.TABLE.BlogComment.toString(),where);
			Cursor c = factory.getCursor();
			if(c.getCount() == 0)
			{
				((ViewStub)findViewById(R.id.no_blog_comment)).inflate();
				// The cursor is closed only when it is empty. Otherwise the adapter keeps reading
				// from it, so it must stay open until the next load or onDestroy.
				factory.close();
				
			}
			else
			{
				BlogCommentCursorListAdapter adapter = new BlogCommentCursorListAdapter(this, c);
				((ListView)findViewById(R.id.comment_list)).setAdapter(adapter);;
				manageCursorFactory(factory);
			}
			
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	private void loadContent()
	{
		try
		{
			// The layout is set again on each load, which gives a fresh empty-state stub that can
			// be inflated again.
			setContentView(R.layout.show_blog_comment);
			findViewById(R.id.base).getBackground().setAlpha(VALDADOR_HOME.ALPHA);
			intialize();	
			getView();
			unmarkContentChanged(ActivityName);
		}
		catch(Exception e)
		{e.printStackTrace();}
	}
	@Override
	public void onResume() {
		super.onResume();
		_polling.pollBlogComments(true);
		if (contentChanged(ActivityName)) {
			loadContent();
		}

	}
	public void notifyBlogCommentContentChange()
	{
		try
		{	
			markContentChanged(ActivityName);	
			Log.i("blog comment activity in foccus = ", inFoccus(ActivityName)+"");
			if(inFoccus(ActivityName))
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						_commentChangedDialog.show();
						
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
