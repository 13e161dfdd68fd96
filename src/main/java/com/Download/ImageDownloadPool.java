/*
 * Caches images from a list of URLs on a background thread and decodes them back as bitmaps. Each
 * image is stored in the cache folder under the decimal hashCode of its URL, so download and
 * lookup both build the same name from the URL alone. Before each download the free space is
 * checked against the reported length, and running short stops the batch with an error event.
 * Events are empty hooks for a subclass and run on the download thread.
 */
package com.Download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.valdador.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageDownloadPool
{
	private Thread _downloadThread;

	private ArrayList<String> _imageUrl;
	private File cacheDir;

	private String _mainDir = "valdador";
	private final int defaultWidth = 80;
	private final int defaultHeight = 80;

	public class Dir{
		public static final String Flyer = "10290990";
		public static final String Thumb = "00290990";
		public static final String Gallery = "10190900";
	}
	
	public static final String NoSpaceError = "Not enough space left on device";

	public ImageDownloadPool(Context context, String subDir)
	{
		_imageUrl = new ArrayList<String>();
		cacheDir = null;
		// E.g. subDir "a" gives "valdador/a" under the external cache.
		if(subDir != null)
			_mainDir = _mainDir + "/" + subDir;

		//finding the sd card
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(context.getExternalCacheDir(), _mainDir);
		else
			cacheDir = context.getCacheDir();

		// On unmounted storage the app's internal cache folder is used as is, without the
		// subfolder; the folder is created here if it is missing.
		if(!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getCacheDir()
	{
		return cacheDir;
	}

	public void add(String imageUrl)
	{
		_imageUrl.add(imageUrl);
	}

	public int imagesInPool()
	{
		return _imageUrl.size();
	}
	
	public boolean allImagesExistsInCache()
	{
		// An empty list counts as all cached.
		int noOfUrls = _imageUrl.size();
		for(int index = 0; index < noOfUrls ; index++)
		{
			String url = _imageUrl.get(index);
			// A URL whose hashCode is -42 is looked up as the file "-42".
			File file = new File(cacheDir, String.valueOf(url.hashCode()));
			if(!file.exists())
				return false;
		}
		
		return true;
	}

	public Bitmap getImageBitmap(String url)
	{
		try
		{
			File file = new File(cacheDir, String.valueOf(url.hashCode()));
			if(file.exists())
			{
				FileInputStream fs = new FileInputStream(file);
				try
				{
					// Returns null when the file is missing or cannot be decoded.
					return BitmapFactory.decodeStream(fs);
				}
				finally
				{
					fs.close();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}
	
	public Bitmap getImageBitmap(String url, int width, int height)
	{
		try
		{
			File file = new File(cacheDir, String.valueOf(url.hashCode()));
			if(file.exists())
			{
				FileInputStream fs = new FileInputStream(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// This first pass reads only the size and consumes the stream, so the stream is
				// reopened below for the real decode.
				BitmapFactory.decodeStream(fs,null,options);

				float requiredSizeY = height;
				float currentSizeY = options.outHeight;
				float requiredSizeX = width;
				float currentSizeX = options.outWidth;

				// The larger ratio wins so that both sides fit: an 800x600 image at 80x80 gives
				// 7.5 and 10, so inSampleSize is 10, which the decoder rounds down to the power of
				// two 8; ratios under 0.5 round to 0, which decodes at full size.
				if((currentSizeY / requiredSizeY) > (currentSizeX / requiredSizeX))
					options.inSampleSize = Math.round(currentSizeY / requiredSizeY);
				else
					options.inSampleSize = Math.round(currentSizeX / requiredSizeX);

				fs.close();
				fs = new FileInputStream(file);
				options.inJustDecodeBounds = false;
				try
				{
					return BitmapFactory.decodeStream(fs,null,options);
				}
				finally
				{
					fs.close();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		} 

		return null;
	}

	public Bitmap getImageBitmapThumbnail(String url)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = getImageBitmap(url,defaultWidth,defaultHeight);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return bitmap;
	}
	
	public void start()
	{
		try
		{
			if(_downloadThread != null && _downloadThread.isAlive())
				_downloadThread.interrupt();
			
			_downloadThread = new Thread() {
				public void run()
				{
					try {
						int noOfUrls = _imageUrl.size();
						for(int index = 0; index < noOfUrls ; index++)
						{
							String url = _imageUrl.get(index);
							File file = new File(cacheDir, String.valueOf(url.hashCode()));
							if(!file.exists())
							{
								Log.i("downloading url = ", url);
								URL fileUrl = new URL(url);
								URLConnection conn = fileUrl.openConnection();

								// getContentLength gives -1 when the length is unknown, and that
								// always passes the space check.
								if(enoughSpaceLeft(conn.getContentLength()))
								{
									InputStream is = fileUrl.openStream();
									OutputStream os = new FileOutputStream(file);
									try
									{
										byte buf[]=new byte[1024];
										int len;
										while((len = is.read(buf)) != -1) 
											os.write(buf,0, len);
									}
									catch(Exception ex)
									{
										// A partial file would count as cached from then on.
										file.delete();
										throw ex;
									}
									finally
									{
										os.close();
										is.close();
									}
									System.gc();
								}
								else
								{
									onError(NoSpaceError);
									// Running out of space skips the remaining URLs, yet
									// onAllImagesDownloaded still runs after the loop.
									break;
								}
							}
							// Images that were already cached are reported as downloaded too.
							onImageDownloaded(url);
						}
						onAllImagesDownloaded();
					}catch(Exception ex)
					{
						// Other failures are only printed, with no error event and no all-done
						// event.
						ex.printStackTrace();
					}
				}
			};
			_downloadThread.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void calculateRequiredDimensions(Bitmap bitmap)
	{
		
	}

	public void deleteFile(File dir, String fileName)
	{
		try
		{
			// Both the copy in the Dir.Thumb subfolder and the file itself are removed, and
			// failures are ignored.
			File thumb = new File(new File(dir, Dir.Thumb), fileName);
			thumb.delete();

			File imageFile = new File(dir, fileName);
			imageFile.delete();
		}

		catch(Exception ex){}
	}

	private boolean enoughSpaceLeft(long fileSize)
	{
		try
		{
			StatFs stat = new StatFs(cacheDir.getPath());
			// The cast to long keeps the product from overflowing int: 4096-byte blocks times
			// 1,000,000 is over 4 billion.
			long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
			// There must be strictly more free bytes than the file size; any exception counts as
			// not enough space.
			if(bytesAvailable > fileSize)
				return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	public boolean deleteDir(File dir)
	{
		try
		{
			// Files are deleted and directories are recursed into, but the directories themselves
			// are kept and the call returns false for them.
			if (dir.isFile())
				return dir.delete();

			for (File file : dir.listFiles())
				deleteDir(file);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}

	//Events
	public void onError(String error)
	{}
	
	public void onImageDownloaded(String name)
	{}

	public void onAllImagesDownloaded()
	{}
}
