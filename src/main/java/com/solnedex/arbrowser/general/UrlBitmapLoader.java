package com.solnedex.arbrowser.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

 final class UrlBitmapLoader  {

/**
 * Download an image from url and decode it.
 * @param ImagUrl .URL to the image file.
 * @return Bitmap .Loaded Bitmap.
 */
	protected static Bitmap loadBitmapFromUrl(String ImagUrl) {

		Bitmap bmpFromSd = null;
		
		// Any exception during download or decode gives a null bitmap. The stream is closed after
		// decoding, which frees its connection.
		try (InputStream stream = downloadImgeFile(ImagUrl)) {
			bmpFromSd=BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
		}
		return bmpFromSd;
	}

	/** 
	 * Get input stream out of Url
	 * 
	 * @param URL
	 * @return InputStream the stream which we load the bitmap from
	 */
	private static InputStream downloadImgeFile(String URL) {
		// A null URL gives a null stream.
		if(URL==null)
			return null;

		InputStream ImgStream = null;

		try {

			HttpURLConnection connection = (HttpURLConnection) new URL(URL)
					.openConnection();

			connection.setDoInput(true);
			connection.connect();
			// The caller receives the open connection stream.
			ImgStream = connection.getInputStream();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return ImgStream;
	}

	/** 
	 * Take the streamObject and get only required size from it in order to not have memory problem.
	 * @param stream . Input stream from which the bitmap should be created.
	 * @return Bitmap Bitmap result.
	 */
	private static Bitmap getProperSizeBitmap(InputStream stream) {
		Bitmap retBmp = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the bounds and allocates no pixels.
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(stream, null, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 800;
			
			int scale = 1;

			// Images up to 800 px keep scale 1. Example: 3000 px gives log2(3.75)≈1.91, rounded to
			// 2, so the scale is 4.
			if (o.outHeight > REQUIRED_SIZE || o.outWidth > REQUIRED_SIZE) {
				int size = Math.max(o.outHeight, o.outWidth);

				/* scale down by this number*/

				scale = (int) Math
						.pow(2,
								(int) Math.round(Math.log(REQUIRED_SIZE
										/ (double) size)
										/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();

			o2.inSampleSize = scale;

			retBmp = BitmapFactory.decodeStream(stream, null, o2);
			stream.close();
		} catch (IOException e) {
		}
		return retBmp;

	}

	
}
