/*
 * Binds a url to an ImageView through the view's tag and shows the loading drawable at once. It
 * then starts a one-url ImageDownloadPool whose completion callback posts the bitmap to the view's
 * thread.
 */
package com.Download;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.valdador.R;

/**
 * Shows a web image in an ImageView: the loading image first, then the picture once the
 * ImageDownloadPool has it in its thumbnail cache. A view that was bound to another url in the
 * meantime (a recycled list row) keeps its new image.
 */
public class ImageDownloader {

	public void download(final String url, final ImageView view) {
		// The tag is set before the empty-url return, so a row rebound to an empty url still
		// rejects a late bitmap meant for its old url.
		view.setTag(url);
		view.setImageResource(R.drawable.loading);
		if (url == null || url.length() == 0)
			return;
		final ImageDownloadPool pool = new ImageDownloadPool(view.getContext(), ImageDownloadPool.Dir.Thumb) {
			@Override
			public void onAllImagesDownloaded() {
				final Bitmap bitmap = getImageBitmap(url);
				view.post(new Runnable() {
					public void run() {
						if (bitmap != null && url.equals(view.getTag()))
							view.setImageBitmap(bitmap);
					}
				});
			}
		};
		pool.add(url);
		pool.start();
	}
}
