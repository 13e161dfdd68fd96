/*
 * Shows gallery images, optionally limited to one section, as a thumbnail strip plus one full-size
 * image. Loading builds the layout, the pool and the reload dialog, reads the section extra, and
 * queues each matching row's Url. It then downloads behind a progress stub, binds at once when
 * everything is cached, or shows the empty stub when nothing was queued. Binding shares one cursor
 * between the strip, the click listener and the swipe listener, and _tmpImageViewCursorIndex
 * tracks the row shown full size. The changed flag and reload dialog work as on the flyer screen.
 */
package com.valdador.Gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.DB.DB;
import com.DB.MyCursorFactory;
import com.Download.ImageDownloadPool;
import com.Zennenex.Preferences;
import com.valdador.ListAdapter.GalleryCursorListAdapter;
import com.valdador.Log;
import com.valdador.MyActivity;
import com.valdador.R;
import com.valdador.Touch.MyTouchListener;

public class GalleryActivity extends MyActivity {

	public final String ActivityName = "GalleryActivity";
	private DB _db;
	private Preferences _pref;
	/**
	 * Null means no section filter, so every displayable row is shown.
	 */
	private String _section = null;
	private static Context _context;
	private ImageDownloadPool _imageDownloadPool;
	private ViewStub _galleryImageDownloadView;
	private ViewStub _galleryNoImageView;
	/**
	 * Position of the row shown full size; starts as ImageView.NO_ID, which is -1, until an image
	 * is shown.
	 */
	private int _tmpImageViewCursorIndex = ImageView.NO_ID;
	private ImageView _galleryImageView;
	/**
	 * Static so notifyGalleryContentChange can reach the dialog from the latest load; null until
	 * intialize has run.
	 */
	private static AlertDialog _galleryChangedDialog;

	/**
	 * Intent extra key; GallerySelection puts a section name under it.
	 */
	public final static String Section = "section";

	public void onCreate(Bundle savedInstanceState) {
		// Copied to the base class before its onCreate runs.
		super.ActivityName = ActivityName;
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which loadContent calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		loadContent();

	}

	private void loadContent() {
		try {
			intialize();
			addImagesToPool();
			performActionOnImagePool();
			// The flag is cleared last so onResume does not rerun a load that just happened.
			unmarkContentChanged(ActivityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void intialize() {
		try {
			setContentView(R.layout.show_gallery);
			((Gallery) findViewById(R.id.gallery)).getBackground().setAlpha(120);
			_db = new DB(this);
			_context = this;
			_galleryImageDownloadView = (ViewStub) findViewById(R.id.gallery_download_view);
			_galleryNoImageView = (ViewStub) findViewById(R.id.gallery_empty_view);
			_galleryImageView = (ImageView) findViewById(R.id.img);
			// Recreated on each load so a reload does not keep earlier URLs; callbacks post their
			// work to the UI thread.
			_imageDownloadPool = new ImageDownloadPool(_context,
					"10190900") {

				@Override
				public void onImageDownloaded(String url) {
					performActionOnImageDownloaded(url);
				}

				@Override
				public void onAllImagesDownloaded() {
					performActionOnAllImagesDownloaded();
				}

				@Override
				public void onError(String message) {
					performActionOnError(message);
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(R.string.content_changed_text)
					.setMessage(R.string.new_content_reload_text)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									loadContent();
								}
							}).setNegativeButton(R.string.no, null);
			_galleryChangedDialog = builder.create();

			Bundle extras = getIntent().getExtras();

			// Without extras, _section keeps its earlier value, which is null on the first load.
			if (extras != null) {
				_section = extras.getString(Section);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MyCursorFactory getGalleryImagesCursor() {
		MyCursorFactory tmpData = null;
		try {

			String galleryWhere = " `dataStatus` = '0' ";

			if (_section != null) {
				// For example, a section of PressShots adds and `<Section column>` = 'PressShots'.
				// sqlEscapeString wraps the value in single quotes and doubles any quote inside
				// it.
				galleryWhere += " and `" + DB.Gallery.Section + "` = "
						+ DatabaseUtils.sqlEscapeString(_section) + " ";
			}

			tmpData = _db.retreiveData(DB.TABLE.Gallery.toString(),
					galleryWhere);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the query throws; callers then fail inside their own try blocks.
		return tmpData;
	}

	private void addImagesToPool() {
		try {
			MyCursorFactory imagesList = getGalleryImagesCursor();
			Cursor c = imagesList.getCursor();

			// Unlike the flyer screen, nothing is inflated here for zero rows;
			// performActionOnImagePool handles that case from the pool count.
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						_imageDownloadPool
								.add(c.getString(c.getColumnIndex(DB.Gallery.Url
										.toString())));
						c.moveToNext();
					}
				}
			}
			imagesList.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void performActionOnError(final String message) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(GalleryActivity.this).setMessage(
							message).setPositiveButton(R.string.ok, null)
							.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void performActionOnImagePool() {
		try {
			// There are three outcomes: an empty pool shows the no-image stub; images missing from
			// the cache start a download with the bar's max equal to the pool size; an all-cached
			// pool is bound at once.
			if (_imageDownloadPool.imagesInPool() > 0) {
				if (_imageDownloadPool.allImagesExistsInCache() == false) {
					_galleryImageDownloadView.inflate();
					((ProgressBar) findViewById(R.id.progess))
							.setMax(_imageDownloadPool.imagesInPool());
					_imageDownloadPool.start();
				} else {
					addImagesInGallery();
				}
			} else {
				_galleryNoImageView.inflate();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * url is not used; each call adds one to the bar.
	 */
	private void performActionOnImageDownloaded(String url) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					((ProgressBar) findViewById(R.id.progess))
							.incrementProgressBy(1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void performActionOnAllImagesDownloaded() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// The stub is hidden before binding so the gallery is not covered.
					_galleryImageDownloadView.setVisibility(View.GONE);
					addImagesInGallery();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addImagesInGallery() {
		try {
			((TextView) findViewById(R.id.gallery_header))
					.setVisibility(View.GONE);
			// A fresh query, since the cursor from addImagesToPool was closed.
			MyCursorFactory dbGallery = getGalleryImagesCursor();
			// Final so the click and swipe listeners share this one cursor, which stays open while
			// the gallery uses it, until the next load or onDestroy.
			final Cursor cursor = dbGallery.getCursor();
			GalleryCursorListAdapter adapter = new GalleryCursorListAdapter(
					this, cursor);
			final MyGallery g = (MyGallery) findViewById(R.id.gallery);
			g.setAdapter(adapter);
			manageCursorFactory(dbGallery);
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				public void onItemClick(android.widget.AdapterView<?> parent,
						View view, int position, long id) {
					// Moving the shared cursor and storing the position lets later swipes continue
					// from the tapped image.
					cursor.moveToPosition(position);
					_tmpImageViewCursorIndex = position;
					getFullSizeImage(cursor.getString(cursor
							.getColumnIndex(DB.Gallery.Url.toString())));

				};
			};
			g.setOnItemClickListener(listener);

			// A left-to-right swipe goes back and a right-to-left swipe goes forward, both through
			// the same cursor.
			_galleryImageView.setOnTouchListener(new MyTouchListener() {

				@Override
				public boolean onLeftToRightSwipe(MotionEvent arg1) {
					getPrevImage(cursor);
					return true;
				}

				@Override
				public boolean onRightToLeftSwipe(MotionEvent arg1) {
					getNextImage(cursor);
					return true;
				}

			});

			// Shows the first row straight away; on an empty cursor moveToFirst is false and the
			// full-size view is left as it is.
			if (cursor.moveToFirst()) {
				_tmpImageViewCursorIndex = 0;
				getFullSizeImage(cursor.getString(cursor
						.getColumnIndex(DB.Gallery.Url.toString())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getNextImage(Cursor c) {
		try {
			// Wraps around: with 4 rows, index 3 goes to 0, and any other index goes up by one, so
			// NO_ID (-1) becomes 0.
			if (_tmpImageViewCursorIndex == c.getCount() - 1) {
				_tmpImageViewCursorIndex = 0;
			} else {
				_tmpImageViewCursorIndex++;
			}

			c.moveToPosition(_tmpImageViewCursorIndex);
			getFullSizeImage(c.getString(c.getColumnIndex(DB.Gallery.Url
					.toString())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getPrevImage(Cursor c) {
		try {
			// Wraps the other way: with 4 rows, index 0 goes to 3, and other indexes go down by
			// one.
			if (_tmpImageViewCursorIndex == 0) {
				_tmpImageViewCursorIndex = c.getCount() - 1;
			} else {
				_tmpImageViewCursorIndex--;
			}

			c.moveToPosition(_tmpImageViewCursorIndex);
			getFullSizeImage(c.getString(c.getColumnIndex(DB.Gallery.Url
					.toString())));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getFullSizeImage(String url) {
		try {
			// Asks the pool for the bitmap of url, passing the inherited ScreenWidth and
			// ScreenHeight, then plays the platform fade-in on every change.
			_galleryImageView.setImageBitmap(_imageDownloadPool
					.getImageBitmap(url, ScreenWidth, ScreenHeight));
			Animation in = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			_galleryImageView.startAnimation(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void notifyGalleryContentChange() {
		try {
			// The flag is set even when no dialog is shown, so onResume reloads once the screen
			// returns.
			markContentChanged(ActivityName);
			if (inFoccus(ActivityName)) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (_galleryChangedDialog != null) {
							_galleryChangedDialog.show();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		// Asks the inherited poller for gallery data on each resume, then reloads only if content
		// was flagged while away.
		_polling.pollGallery(true);
		Log.i("gallery content changed = ", ""+contentChanged(ActivityName));

		if (contentChanged(ActivityName)) {
			loadContent();
		}
	}
}
