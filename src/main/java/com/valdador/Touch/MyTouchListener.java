/*
 * Turns one press and release into a swipe direction. ACTION_DOWN stores the start point in
 * fields, and ACTION_UP compares it with the release point and calls one of four overridable swipe
 * hooks, whose return values onTouch ignores. Horizontal is tested first, so a diagonal that
 * passes the threshold on both axes counts only as a left or right swipe.
 */
package com.valdador.Touch;

import android.view.MotionEvent;
import android.view.View;

import com.valdador.Log;

public class MyTouchListener implements View.OnTouchListener {
	/**
	 * A move must be strictly greater than this on one axis, in the same units as MotionEvent.getX
	 * and getY.
	 */
	static final int MIN_DISTANCE = 100;
	private float downX, downY, upX, upY;
	
	static final String logTag = "ActivitySwipeDetector";
	
	public boolean onRightToLeftSwipe(MotionEvent event){
		Log.i(logTag, "RightToLeftSwipe!");
		
		
		return false;
	}
	
	public boolean onLeftToRightSwipe(MotionEvent event){
		Log.i(logTag, "LeftToRightSwipe!");
		
		
		return false;
	}
	
	public boolean onTopToBottomSwipe(MotionEvent event){
		Log.i(logTag, "onTopToBottomSwipe!");
		
		
		return true;
	}
	
	public boolean onBottomToTopSwipe(MotionEvent event){
		Log.i(logTag, "onBottomToTopSwipe!");
		
		return true;
	}
	public boolean onSwipingLeft(MotionEvent event){
		
		return false;
	}
	
	public boolean onSwipingRight(MotionEvent event){
		
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
	    switch(event.getAction()){
	    // Returning true for the press is what makes the view deliver the rest of the gesture,
	    // including the release.
	    case MotionEvent.ACTION_DOWN: {
	        downX = event.getX();
	        downY = event.getY();
	        return true;
	    }
	    case MotionEvent.ACTION_UP: {
	        upX = event.getX();
	        upY = event.getY(); 
	       
	        // Start minus end: pressing at x 300 and lifting at x 150 gives deltaX 150, which is
	        // over 100, so it is a right-to-left swipe.
	        float deltaX = downX - upX;
	        float deltaY = downY - upY;

	        // swipe horizontal?
	        if(Math.abs(deltaX) > MIN_DISTANCE){
	            // left or right
	            if(deltaX < 0) { this.onLeftToRightSwipe(event); return true; }
	            if(deltaX > 0) { this.onRightToLeftSwipe(event); return true; }
	        }
	        else {
	        	 Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
	             
	        }

	        // swipe vertical?
	        if(Math.abs(deltaY) > MIN_DISTANCE){
	            // top or down
	            if(deltaY < 0) { this.onTopToBottomSwipe(event); return true; }
	            if(deltaY > 0) { this.onBottomToTopSwipe(event); return true; }
	        }
	        else {
	            Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
	             
	        }
	        
	        // A release too short on both axes is still consumed, after both lengths are logged.
	        return true;
	    }
	    }
	    
	    
	    // Moves and any other action are not consumed.
	    return false;
	}

}
