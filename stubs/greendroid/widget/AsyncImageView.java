// Stand-in for the GreenDroid library's AsyncImageView: an ImageView that loads its image from a URL off the UI thread.
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AsyncImageView extends ImageView {

	private Drawable defaultDrawable;
	private String url;
	private boolean loaded;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shown while no downloaded image is, and when a download fails. */
	public void setDefaultImageDrawable(Drawable drawable) {
		defaultDrawable = drawable;
		if (!loaded)
			setImageDrawable(drawable);
	}

	public void setUrl(final String url) {
		this.url = url;
		loaded = false;
		setImageDrawable(defaultDrawable);
		if (url == null)
			return;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.w("AsyncImageView", "Cannot load " + url + ": " + e);
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					public void run() {
						// A recycled view may have been given another URL meanwhile.
						if (!url.equals(AsyncImageView.this.url))
							return;
						if (result != null) {
							loaded = true;
							setImageBitmap(result);
						} else {
							setImageDrawable(defaultDrawable);
						}
					}
				});
			}
		}, "AsyncImageView").start();
	}
}
