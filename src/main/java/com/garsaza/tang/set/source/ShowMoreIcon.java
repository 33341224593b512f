/*
 * Wraps one AsyncBitmapLoader so that callers get each bitmap together with the URL it came from,
 * through ImageCallback.
 */
package com.garsaza.tang.set.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garsaza.tang.db.AsyncBitmapLoader;

/** Loads the home page's service icons through AsyncBitmapLoader. */
public class ShowMoreIcon {
	/**
	 * Points to the most recently constructed ShowMoreIcon.
	 */
	public static ShowMoreIcon instance;
	private final Context context;
	private final AsyncBitmapLoader loader = new AsyncBitmapLoader();

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public ShowMoreIcon(Context context) {
		// Holds the application context, so the static instance never keeps an Activity alive.
		this.context = context.getApplicationContext();
		instance = this;
	}

	public void downloadImage(final String url, boolean cache1, boolean cache2, boolean b3,
			final ImageCallback callback) {
		// No ImageView is passed; the URL captured here is what tells the caller which image
		// arrived.
		loader.loadBitmap(url, context, null, url, new AsyncBitmapLoader.ImageCallBack() {
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				callback.onImageLoaded(bitmap, url);
			}
		});
	}
}
