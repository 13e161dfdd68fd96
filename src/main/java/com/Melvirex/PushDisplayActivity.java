/*
 * Shows the recorded gig and comment changes, newest first, each tied to GigActivity or
 * BlogActivity. It starts a Polling object when created and stops it on back press. The records
 * live in two static parallel lists, so the services can fill them through instances made with
 * new. An activity created later reads those same lists.
 */
package com.Melvirex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.valdador.Blog.BlogActivity;
import com.valdador.Gig.GigActivity;
import com.valdador.ListAdapter.PushMessageListAdapter;
import com.valdador.Polling;
import com.valdador.R;

import java.util.ArrayList;

public class PushDisplayActivity extends Activity
{
	/**
	 * Index i of both lists describes one change; addNotification appends to both at once to keep
	 * them aligned.
	 */
	private static ArrayList<Integer> _updationIn; //where the change happened (Gig or Cmt)
	private static ArrayList<Integer> _updationType; //contains integer value of changes provided
	private Polling _polling;
	/**
	 * Gig and Cmt say where a change happened; the 1000xx values say what kind it was.
	 */
	public static final int Gig = 0;
	public static final int Cmt = 1;
	public static final int Deletion = 100001;
	public static final int Updation = 100002;
	public static final int Addition = 100003;
	public static final int Change = 100004;	//content changed

	public static final String DelMsg = "has been deleted";
	public static final String UpdMsg = "has been updated";
	public static final String AddMsg = "has been added";
	public static final String ChngMsg = "content has changed";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_push);
		// The list is built once here from the records as they are now; later entries appear only
		// when the activity is created again.
		createView();
		startPolling();
	}

	private void initialize()
	{
		_updationIn = new ArrayList<Integer>();
		_updationType = new ArrayList<Integer>();
	}

	public void addNotification(int notificationIn, int notificationType)
	{
		try
		{
			if(_updationIn == null)
			{
				initialize();
			}
			// Both lists are replaced once they hold more than 20 entries, so they never exceed
			// 21: the 22nd call empties them and then adds, leaving one.
			if(_updationIn.size() > 20)
			{
				initialize();
			}
			_updationIn.add(notificationIn);
			_updationType.add(notificationType);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void createView()
	{
		try
		{
			ArrayList<String> messages = new ArrayList<String>();
			ArrayList<Class> redirect = new ArrayList<Class>();
			int size = _updationIn.size();
			// Walks from the end so the latest change is listed first.
			for(int i = size - 1; i >= 0; i--)
			{
				switch(_updationIn.get(i).intValue())
				{
					case Gig:
						switch(_updationType.get(i).intValue())
						{
							case Deletion:
								messages.add("Gig " + DelMsg);
								break;
							case Updation:
								messages.add("Gig " + UpdMsg);
								break;
							case Addition:
								messages.add("Gig " + AddMsg);
								break;
							case Change:
								messages.add("Gig content has changed");
								break;
							default:
								break;
						}
						redirect.add(GigActivity.class);
						break;
					case Cmt:
						switch(_updationType.get(i).intValue())
						{
							case Deletion:
								messages.add("Comment " + DelMsg);
								break;
							case Updation:
								messages.add("Comment " + UpdMsg);
								break;
							case Addition:
								messages.add("Comment " + AddMsg);
								break;
							case Change:
								messages.add("Comment content has changed");
								break;
							default:
								break;
						}
						redirect.add(BlogActivity.class);
						break;
					default:
						break;
				}
			}
			PushMessageListAdapter adapter = new PushMessageListAdapter(this, messages, redirect);
			((ListView) findViewById(R.id.push_list)).setAdapter(adapter);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void startPolling()
	{
		try
		{	
			_polling = new Polling(this);
			_polling.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void stopPolling()
	{
		// The null check covers a startPolling that threw before _polling was set.
		if(_polling != null)
		{
			_polling.stop();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		try
		{
			stopPolling();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
