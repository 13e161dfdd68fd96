/*
 * Clears image caches when the app is being left. start launches one background thread that first
 * deletes flyer cache files no longer matched by a database row, then deletes the whole gallery
 * cache directory. The static fields are shared by every step. Each cleaning method replaces
 * _downloadPool before deleteFiles and the file listers read it, so those helpers only work after
 * a caller has set it. A second start while the thread is still alive only swaps the context and
 * starts nothing.
 */
package com.valdador;

import android.content.Context;
import android.database.Cursor;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Download.ImageDownloadPool;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AppCloseOperations {

	private static ImageDownloadPool _downloadPool;
	private static Thread _operation;
	private static Context _context;
	private static DB _db;

	// --------------------------------------------------------------------//
	public static void start(Context context) {
		_context = context;
		// A new thread is made only when none exists or the last one has finished, so repeated
		// calls during a cleanup don't start another.
		if ((_operation == null) || (!_operation.isAlive())) {
			initialize();
		}
	}

	// --------------------------------------------------------------------//
	private static void initialize() {
		try {
			_operation = new Thread() {

				@Override
				public void run() {
					try {
						clearUnusedFlyerImages();
						clearGallery();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The database is opened before start because run reads _db through
			// getFlyerImagesInDB; in the other order the thread could see it null.
			_db = new DB(_context);
			_operation.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------//
	//currently redundant
	private static void clearUnusedGalleryImages() {
		try {

			_downloadPool = new ImageDownloadPool(_context, "10190900");
			List<String> filesList = new LinkedList<String>(getFilesInGallery());
			MyCursorFactory factory = getGalleryImagesInDB();
			Cursor c = factory.getCursor();
			String url = null;
			File cacheDir = _downloadPool.getCacheDir();

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {

					url = String.valueOf(c.getString(c.getColumnIndex(DB.Gallery.Url.toString())).hashCode());
					if (filesList.contains(url))
						filesList.remove(url);
					c.moveToNext();
				}
			}

			factory.close();
			deleteFiles(filesList, cacheDir);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------//

	//call this function for now to clear gallery
	private static void clearGallery() {
		try {

			_downloadPool = new ImageDownloadPool(_context, "10190900");
			// The gallery cache is removed as a whole, with no database check, unlike the flyer
			// cache.
			_downloadPool.deleteDir(_downloadPool.getCacheDir());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// ----------------------------------------//
	private static void clearUnusedFlyerImages() {
		try {
			_downloadPool = new ImageDownloadPool(_context, "10290990");
			// Copied into a LinkedList because Arrays.asList gives a fixed-size list whose remove
			// would throw.
			List<String> filesList = new LinkedList<String>(getFilesInFlyer());
			MyCursorFactory factory = getFlyerImagesInDB();
			Cursor c = factory.getCursor();
			String url = null;
			File cacheDir = _downloadPool.getCacheDir();

			// Every row whose Url hash string names a cached file takes that name off the list, so
			// what remains is the files with no matching row; e.g. cache files "11", "22", "33"
			// and one row hashing to "22" leave "11" and "33" to delete.
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					url = String.valueOf(c.getString(c.getColumnIndex(DB.Flyer.Url.toString())).hashCode());
					if (filesList.contains(String.valueOf(url)))
						filesList.remove(url);
					c.moveToNext();
				}
			}

			factory.close();
			deleteFiles(filesList, cacheDir);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------------//
	private static void deleteFiles(List<String> files, File cacheDir) {
		try {
			if (files.size() > 0) {
				int size = files.size();
				for (int i = 0; i < size; i++) {

					Log.i("deleted file = ", files.get(i) + "             l");
					_downloadPool.deleteFile(cacheDir, files.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------------//
	private static List<String> getFilesInGallery() {
		String[] files = _downloadPool.getCacheDir().list();

		List<String> fileList = Arrays.asList(files);
		return fileList;
	}

	// ----------------------------------------//
	private static List<String> getFilesInFlyer() {
		String[] files = _downloadPool.getCacheDir().list();
		List<String> fileList = Arrays.asList(files);
		return fileList;
	}

	// ----------------------------------------//
	private static MyCursorFactory getGalleryImagesInDB() {
		String where = "  `dataStatus` = '0'  ";
		MyCursorFactory factory = _db.retreiveData(DB.TABLE.Gallery.toString(), where);
		return factory;
	}

	// ----------------------------------------//
	private static MyCursorFactory getFlyerImagesInDB() {
		// Only rows with dataStatus '0' count as in use, so files whose rows hold any other status
		// are deleted too.
		String where = "  `dataStatus` = '0'  ";
		MyCursorFactory factory = _db.retreiveData(DB.TABLE.Flyer.toString(), where);
		return factory;
	}

}
