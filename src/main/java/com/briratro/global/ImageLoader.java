/*
 * Shows web images in ImageViews. A cached bitmap is set at once; otherwise a shared pool of three
 * threads downloads the image, stores it in this instance's map and posts it back to the main
 * thread. If the ImageView's tag is a String, it must equal the url for the late result to be
 * shown, so a reused list row does not get an old image. The map is guarded by synchronizing on
 * itself, and getImageBuffer exposes it so it can be freed.
 */
package com.briratro.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程下载网络图片，显示到ImageView；每个实例有自己的缓存
 */
public class ImageLoader {

	/**
	 * The pool is static, so at most three downloads run at once across all instances; further
	 * ones wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final HashMap<String, Bitmap> mImageBuffer = new HashMap<String, Bitmap>();
	/**
	 * The handler is bound to the main looper, so the posted runnable may touch views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageBuffer;
	}

	/**
	 * 缓存中有图片时直接显示并返回，否则在后台加载后显示；
	 * ImageView的tag为其他地址时（列表项已复用）不再显示
	 */
	public Bitmap getBitmap(Context context, final ImageView imageView,
			final ProgressBar progressBar, final String url, int index,
			boolean round, boolean reload) {
		Bitmap bitmap;
		synchronized (mImageBuffer) {
			bitmap = mImageBuffer.get(url);
		}
		// A recycled bitmap counts as a miss and is downloaded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			return bitmap;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. A failed download puts nothing in the cache, so the next
				// call tries again.
				final Bitmap loaded = load(url);
				if (loaded != null) {
					synchronized (mImageBuffer) {
						mImageBuffer.put(url, loaded);
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
						Object tag = imageView.getTag();
						// A null or non-String tag lets any result through.
						if (loaded != null && !loaded.isRecycled()
								&& (!(tag instanceof String) || tag.equals(url))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
		// Null means the bitmap arrives later, or never if loading fails.
		return null;
	}

	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows ten seconds to connect and twenty to read. Any error gives null, and so does
			// a body that doesn't decode as an image.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
