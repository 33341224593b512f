/*
 * Fetches an image on a new thread per request and posts the result to the main looper, where the
 * callback gets the image view and the bitmap together.
 */
package com.garsaza.tang.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an image off the main thread and hands it back on the main thread. */
public class AsyncBitmapLoader {
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whatever thread called
	 * loadBitmap.
	 */
	private static final Handler main = new Handler(Looper.getMainLooper());

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Only url is fetched. The callback always runs, with a null bitmap when the download fails.
	 */
	public void loadBitmap(String uri, Context context, final ImageView imageView,
			final String url, final ImageCallBack callback) {
		new Thread() {
			public void run() {
				final Bitmap bitmap = download(url);
				main.post(new Runnable() {
					public void run() {
						callback.imageLoad(imageView, bitmap);
					}
				});
			}
		}.start();
	}

	/** The image at url, or null when it cannot be had. */
	static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 gives null. decodeStream also gives null for data that is
			// not an image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
