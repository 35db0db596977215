package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from a URL into an ImageView on a background thread, keeping downloads in a
 * DiskBitmapCache. The int argument of displayImage is a drawable shown until the image arrives
 * (0 for none).
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final DiskBitmapCache cache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		cache = DiskBitmapCache.open(context, DiskBitmapCache.getDiskCacheDir(context, "images"), 10 * 1024 * 1024);
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context.getApplicationContext());
		return instance;
	}

	public void displayImage(final ImageView view, final String url, int placeholderRes) {
		if (placeholderRes != 0)
			view.setImageResource(placeholderRes);
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(cache, url, false);
				if (bitmap != null)
					handler.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
			}
		}).start();
	}

	/**
	 * The image at url: from the cache when it holds it, else downloaded and kept there. A
	 * cache-only load downloads nothing. Null when there is no image.
	 */
	public static Bitmap load(DiskBitmapCache cache, String url, boolean cacheOnly) {
		Bitmap bitmap = cache == null ? null : cache.get(url);
		if (bitmap != null || cacheOnly)
			return bitmap;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap != null && cache != null)
				cache.put(url, bitmap);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
