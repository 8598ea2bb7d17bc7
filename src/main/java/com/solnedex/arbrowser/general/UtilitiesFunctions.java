package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/** Image helpers: images are read from the app's assets by path, e.g. "images/play_button.png". */
class UtilitiesFunctions {

	/** Decodes the asset at path, or returns null when it is missing or unreadable. */
	static Bitmap getImageBitmapFromRawFolder(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e("ARbrowser", "Cannot read asset " + path, e);
			return null;
		}
	}

	/** The asset at path as a drawable, or null. */
	static Drawable getImageDrawableFromRawFolder(Context context, String path) {
		Bitmap bitmap = getImageBitmapFromRawFolder(context, path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** A drawable of the bitmap turned clockwise by degrees (negative turns it anticlockwise). */
	static Drawable getRotatedImageFromBitmap(Context context, Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return new BitmapDrawable(context.getResources(), rotated);
	}
}
