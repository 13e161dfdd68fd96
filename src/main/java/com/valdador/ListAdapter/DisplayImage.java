/*
 * Fetches one bitmap on a background thread from an ImageDownloadPool and sets it on the ImageView
 * given at construction, keeping it so reBindImage can show it on another view.
 */
package com.valdador.ListAdapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.Download.ImageDownloadPool;
import com.valdador.Log;
import com.valdador.MyActivity;

public class DisplayImage extends AsyncTask<String, Void, Bitmap>
{
	private ImageView _image;
	private ImageDownloadPool _imageDownloadPool;
	private Bitmap _bitmap;
	
	public DisplayImage(ImageDownloadPool ImPool,ImageView image)
	{
		_image = image;
		_imageDownloadPool  = ImPool;
	}
	
	@Override
    protected Bitmap doInBackground(String... params) 
	{
		Bitmap bitmap = null;
		try
		{
			// A scaled bitmap is asked for only when both screen sizes are known (not -1), and
			// only the first URL argument is used.
			if(MyActivity.ScreenHeight!=-1 && MyActivity.ScreenWidth!=-1)
			{
				bitmap =  _imageDownloadPool.getImageBitmap(params[0],MyActivity.ScreenWidth,MyActivity.ScreenHeight);
			}else
				bitmap =  _imageDownloadPool.getImageBitmap(params[0]);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
    }
	
	public void reBindImage(ImageView image)
	{
		try
		{
			if(_bitmap!=null)
				image.setImageBitmap(_bitmap);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPostExecute(Bitmap b)
	{
		 try
		 {
			 // This runs on the UI thread, and a null result leaves the view as it was.
			 _bitmap = b;
			 if(b==null)
				 Log.i("Bitmap is  ", "     null ");
			 else
				 _image.setImageBitmap(b);    
		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	}
}
