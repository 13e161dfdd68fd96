/*
 * Downloads a list of URLs into one folder on a background thread, naming each file after the last
 * path segment of its URL and skipping names that are already present. Progress, per-file,
 * all-done and error events are empty hooks for a subclass to override, and they run on the
 * download thread. stop() sets a flag that the copy loop checks after each chunk; when it is set,
 * the partial file is deleted and the run ends.
 */
package com.Download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FileDownloadPool
{
	private Thread _downloadThread;
	
	private ArrayList<String> _urls;
	private File _dir;
	private boolean _interrupted;
	
	public FileDownloadPool(Context context, String destDir)
	{
		_urls = new ArrayList<String>();
		_dir = null;
		_interrupted = false;
		_dir = new File(destDir);
	}
	
	public File getDir()
	{
		return _dir;
	}
	
	public void add(String url)
	{
		_urls.add(url);
	}
	
	public int filesInPool()
	{
		return _urls.size();
	}
	
	public File getFile(String fileName)
	{
		File file = null;
		try
		{	
			file = new File(_dir, fileName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return file;
	}
	
	public void start()
	{
		try
		{
			_interrupted = false;
			if(_downloadThread != null && _downloadThread.isAlive())
				_downloadThread.interrupt();
			
			_downloadThread = new Thread() {
				public void run()
				{
					try
					{
						int noOfUrls = _urls.size();
						for(int index = 0; index < noOfUrls ; index++)
						{
							String url = _urls.get(index);
							// A URL ending in /docs/a.pdf is saved as a.pdf, so two URLs with the
							// same last segment share one file.
							File file = new File(_dir, new File(url).getName());
							if(!file.exists())
							{
								URL fileUrl = new URL(url);
								URLConnection conn = fileUrl.openConnection();
								conn.connect();
								// The total comes from this first connection and is -1 when the
								// server sends no length; the bytes themselves are read through a
								// second stream from openStream.
								int totalSize = conn.getContentLength();
								int totalDownloaded = 0;
								
								InputStream is = fileUrl.openStream();
								OutputStream os = new FileOutputStream(file);
								try
								{
									byte buf[]=new byte[1024];
									int len;
									while((len = is.read(buf)) != -1) {
										os.write(buf,0, len);
										totalDownloaded += len;
										onFileDownloading(totalSize, totalDownloaded);
										// The flag is checked after each 1024-byte chunk, so a
										// stop takes effect once the current read returns.
										if(_interrupted)
										{
											deleteFile(file.getName());
											break;
										}
									}
								}
								catch(Exception ex)
								{
									// A broken download is removed too, for the same reason.
									deleteFile(file.getName());
									throw ex;
								}
								finally
								{
									os.close();
									is.close();
								}
							}
							// A stop ends the run without reporting this file, the rest or all
							// done.
							if(_interrupted)
								return;
							// Files that were already present are reported as downloaded too.
							onFileDownloaded(url);
							System.gc();
						}
						onAllFilesDownloaded();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						// Any failure ends the whole run; later URLs are not tried and
						// onAllFilesDownloaded is not called.
						onError(ex);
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
	
	public void deleteFile(String fileName)
	{
		try
		{
			new File(_dir, fileName).delete();
		}
		
		catch(Exception ex){}
	}
	
	public void stop()
	{
		try
		{
			_interrupted = true;
			if(_downloadThread != null && _downloadThread.isAlive())
				_downloadThread.interrupt();
			// The flag set above ends the copy loop; the thread field is dropped so the next
			// start() creates a new thread.
			_downloadThread = null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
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
	public void onFileDownloading(int totalSize, int totalDownloaded)
	{}

	public void onFileDownloaded(String name)
	{}

	public void onAllFilesDownloaded()
	{}

	public void onError(Exception ex)
	{}
}
