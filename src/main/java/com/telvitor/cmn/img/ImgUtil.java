/*
 * Bitmap helpers for the loaders: a sample size from the image bounds, upright rotation from EXIF,
 * and a circular crop. calculateInSampleSize consumes its stream while reading the bounds, which
 * is why RemoteResource makes a second request for the decode.
 */
package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.alibaba.fastjson.util.IOUtils;

import java.io.FileInputStream;
import java.io.InputStream;

public class ImgUtil {

	/**
	 * Power-of-two sample size (at least 1) that keeps the decoded image no smaller than w x h;
	 * 0 for a side leaves it unconstrained. Reads only the bounds, consuming the stream.
	 */
	public static int calculateInSampleSize(InputStream is, int w, int h) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opt);
		int ow = opt.outWidth;
		int oh = opt.outHeight;
		int size = 1;
		// Unknown bounds (not an image, or a failed read) or no limit at all give 1, a full
		// decode.
		if ((w <= 0 && h <= 0) || ow <= 0 || oh <= 0)
			return size;
		// Doubles while the next halving still meets every set limit: 1600x1200 with limits
		// 300x300 goes 1, 2, 4 (400x300), then stops, since 200 < 300.
		while ((w <= 0 || ow / (size * 2) >= w) && (h <= 0 || oh / (size * 2) >= h))
			size *= 2;
		return size;
	}

	public static int calculateInSampleSize(String path, int w, int h) {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			return calculateInSampleSize(is, w, h);
		} catch (Exception e) {
			// A missing or unreadable file gives 1, so the decode runs at full size.
			return 1;
		} finally {
			IOUtils.close(is);
		}
	}

	/** Turns the bitmap upright by the file's EXIF orientation; the same bitmap when upright. */
	public static Bitmap getRotate(String path, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int degree = 0;
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (o == ExifInterface.ORIENTATION_ROTATE_90)
				degree = 90;
			else if (o == ExifInterface.ORIENTATION_ROTATE_180)
				degree = 180;
			else if (o == ExifInterface.ORIENTATION_ROTATE_270)
				degree = 270;
		} catch (Exception e) {
		}
		// Orientation values other than the three rotations, such as mirrored ones, also end here
		// unchanged.
		if (degree == 0)
			return bitmap;
		Matrix m = new Matrix();
		m.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		// The input is recycled only when a new bitmap was made, so after a rotation callers must
		// use only the returned one.
		if (rotated != bitmap)
			bitmap.recycle();
		return rotated;
	}

	/** Centre square of the bitmap inside a circle, transparent around it (ARGB_8888). */
	public static Bitmap toCircleBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		if (size <= 0)
			return bitmap;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The opaque circle is drawn first; SRC_IN then keeps bitmap pixels only where the circle
		// is.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centre square of the source: 300x200 gives size 200 and source rectangle (50, 0, 250,
		// 200).
		Rect src = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
		// The input bitmap is not recycled; the caller still holds it.
		return out;
	}
}
