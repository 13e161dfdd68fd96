/*
 * Runs one TimeLineAction through its own DownloadPool and wraps it in onFetchingStart and
 * onFetchingDone hooks that subclasses override. fetch does nothing while that action is still in
 * the pool.
 */
package com.valdador.Twitter;

import android.content.Context;

import com.Download.DownloadAction;
import com.Download.DownloadPool;

import java.util.ArrayList;

public class TimeLine {

	private Context _context;
	private DownloadPool _downloadPool;
	private TimeLineAction _timeLineAction;
	public TimeLine(Context context){
		_context = context;
		_downloadPool = new DownloadPool();
		_timeLineAction = new TimeLineAction(_context);
		
	}
	
	public void fetch(){
		try {
			if(_downloadPool.containsAction(_timeLineAction)) return;
			onFetchingStart();
			_downloadPool.addAction(_timeLineAction, new DownloadAction.DownloadActionListener() {
				
				@Override
				public void onDownloadStarted() {
					
					
				}
				
				@Override
				public void onDownloadCompleted() {
					
					// Removed before the done hook, so a fetch started from that hook is not
					// skipped as a duplicate.
					_downloadPool.removeAction(_timeLineAction);
					onFetchingDone();
					
				}
			});
			
		} catch (Exception e) {
			// Exceptions from the pool are only printed, and the start hook may already have run.
			e.printStackTrace();
		}
		
	}
	
	public void onFetchingStart(){
		
	}
	
	public void onFetchingDone(){
		
	}
	
	/**
	 * This is the action's own list, replaced by each fetch that gets an answer.
	 */
	public ArrayList<Tweet> getTimeLine(){
		return _timeLineAction.getTimeLine();
		
	}
	
	
}
