/*
 * Runs a shared set of download jobs on a timer: on each tick, every registered action is started,
 * downloaded and, if it reports success, completed through its listener. All state is static, so
 * every DownloadPool instance sees the same actions, timer and owner. While an owner string is
 * set, plain stop and clear calls do nothing, and only the sticky variants given the same string
 * take effect. Actions stay registered after success, so each one repeats on every tick until it
 * is removed.
 */
package com.Download;

import com.Download.DownloadAction.DownloadActionListener;
import com.valdador.Log;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**Implementation of a Batch Download Queue from servers and local memory
 */
public class DownloadPool{
	private static HashMap<DownloadAction, DownloadActionListener> _downloadAction;
	private static Timer _downloadTimer;
	private static TimerTask _downloadTimerTask; 
	private static String _startedBy = null;
	
	public DownloadPool(){
		try
		{
			// The map is created only when it is null, so after a clear only a new constructor
			// call makes addAction and removeAction usable again.
			if(_downloadAction == null)
				_downloadAction = new HashMap<DownloadAction, DownloadActionListener>();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public DownloadPool addAction(DownloadAction action, DownloadActionListener listener)
	{
		// A null action is only logged; it is still stored as a key.
		if(action == null)
			Log.i("down load pool", "action is null");
		
		_downloadAction.put(action, listener);
		return this;
	}
	
	public DownloadPool removeAction(DownloadAction action)
	{
		_downloadAction.remove(action);
		return this;
	}
	
	public static void clearAllActions()
	{
		try
		{
			// Clearing is refused while an owner holds the pool.
			if(_startedBy == null)
				_downloadAction = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void clearAllActionsSticky(String lockedBy)
	{
		try
		{
			if(_startedBy != null)
				if(_startedBy.equals(lockedBy))
					_downloadAction = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void stopExecutionSticky(String lockedBy)
	{
		try
		{
			if(_startedBy != null)
				if(_startedBy.equals(lockedBy))
				{
					_startedBy = null;
					// The owner is released first because stopExecution does nothing while one is
					// set.
					stopExecution();
				}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void stopExecution()
	{
		try
		{
			if(_downloadTimer != null)
				if(_startedBy == null)
				{
					Log.i("DownloadPool", "stopping pool");
					_downloadTimer.purge();
					_downloadTimer.cancel();
					_downloadTimer = null;
				}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public boolean isExecuting()
	{
		return _downloadTimer != null;
	}
	
	public void startExecutionSticky(String takenBy)
	{
		try
		{
			_startedBy = takenBy;
			startExecution();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void takeControlOfPool(String takenBy)
	{
		_startedBy = takenBy;
	}
	
	public void startExecution()
	{
		try
		{
			if(_downloadTimer == null)
			{
				_downloadTimerTask = new TimerTask() {
					@Override
					public void run() {
						startDownloading();
					}
				};
				_downloadTimer = new Timer();
				// The first pass runs at once, then the pass repeats with a two-second delay
				// between runs.
				_downloadTimer.schedule(_downloadTimerTask , 0, 2000);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void startDownloading() {
		try {
			if (_downloadAction != null) {
				int noOfActions = _downloadAction.size();
				DownloadAction[] downloadActions = new DownloadAction[noOfActions];
				// Keys are copied into an array so each pass walks a fixed snapshot; an exception
				// from any action ends that pass, and the next tick starts again from the first
				// action.
				downloadActions = _downloadAction.keySet().toArray(downloadActions);

				for (int index = 0; index < noOfActions; index++) {
					DownloadActionListener listener = _downloadAction.get(downloadActions[index]);
					listener.onDownloadStarted();
					downloadActions[index].download();
					if(downloadActions[index].downloadSuccessfull())
						listener.onDownloadCompleted();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean containsAction(DownloadAction action) {
		return _downloadAction != null ? _downloadAction.containsKey(action) : false;
	}
	
	public boolean containsAnyAction() {
		return _downloadAction != null ? _downloadAction.size() > 0 : false;
	}
}
