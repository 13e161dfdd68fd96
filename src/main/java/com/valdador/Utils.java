/*
 * Rounds floats, copies streams and keeps a static registry of progress dialogs keyed by string. A
 * caller opens a dialog under a key with createNewInstance and later closes it through
 * dismissProgress with the same key; all callers share the one map.
 */
package com.valdador;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class Utils {

	/**
	 * Scales by 10^Rpl, rounds to the nearest integer and scales back: Round(2.346f, 2) gives
	 * 234.6, then 235, then 2.35.
	 */
	public static float Round(float Rval, int Rpl) {
		float p = (float) Math.pow(10, Rpl);
		Rval = Rval * p;
		return Math.round(Rval) / p;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; exceptions are printed and swallowed, and
	 * neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		try
	    {
	        final int buffer_size=1024;
	        byte[] bytes=new byte[buffer_size];
	        while (true)
	        {
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public static class MyProgressDialog {
		/**
		 * Created on the first call to createNewInstance that gets a non-null context.
		 */
		private static HashMap<String, ProgressDialog> _list;
		public static void createNewInstance(Context _context,String key,String message) {
			 try {
				 if(_context != null){
					 if (_list == null){
						 _list = new HashMap<String, ProgressDialog>();
					 }
					 ProgressDialog _dialog = new ProgressDialog(_context);
					 _dialog.setMessage(message);
					 // Reusing a key first dismisses the dialog stored under it.
					 dismissProgress(key);
					 _list.put(key, _dialog);
					 _dialog.show();
				 }else
				 Log.v("============ oooooooo just check this out========== utils.java line 35","context is null");
		        	
		        }catch (Exception e) {
	                e.printStackTrace();
	            }
			
		}
		public static ProgressDialog get(String key) {
			ProgressDialog _dialog = null;
			try {
				// Before any dialog exists, _list is null; the resulting exception is caught, so
				// null is returned, as it is for an unknown key.
				_dialog = _list.get(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _dialog;
		}

		public static void dismissProgress(String key) {
			if (_list != null) {
				ProgressDialog _dialog = _list.get(key);
				// The entry is removed even when its dialog is no longer showing.
				_list.remove(key);
				if (_dialog != null && _dialog.isShowing()) {
					_dialog.dismiss();
				}
			}
		}
	
	}
}
