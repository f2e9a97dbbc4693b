/*
 * Each setImageUrl call starts a fresh background download and decodes the body into a bitmap.
 * Back on the main thread, it shows the bitmap and reports success or failure to the caller given
 * at construction.
 */
package sw.tytandroid.smartImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageView that downloads its image off the main thread and then tells its caller whether it
 * loaded.
 */
public class SmartImageView extends ImageView {

	private final AsyncImageLoaderCaller caller;

	public SmartImageView(Context context, AsyncImageLoaderCaller caller) {
		super(context);
		this.caller = caller;
	}

	public void setImageUrl(String url) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... urls) {
				// Any exception, from a malformed URL to a failed connection or read, ends in null
				// instead of propagating, so failures reach the caller only as false.
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
					try {
						InputStream in = connection.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						return bitmap;
					} finally {
						// Runs whether the read succeeded or threw, so the connection is released
						// on both paths.
						connection.disconnect();
					}
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// decodeStream also returns null for data it can't decode, so a non-image body
				// keeps the previous image and reports false.
				if (bitmap != null)
					setImageBitmap(bitmap);
				caller.notifyImageLoaded(bitmap != null);
			}
		}.execute(url);
	}
}
