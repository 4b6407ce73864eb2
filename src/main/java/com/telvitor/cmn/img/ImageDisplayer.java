/*
 * The final stage of an image request. display() posts to the UI thread; show() then picks, in
 * order, the null image for a missing url, the no-SD image, the error image for a failed bitmap,
 * or the bitmap itself. The bitmap is resized to the option's width and height, circle-cropped if
 * asked, and set on the view, and the listener is told what was shown.
 */
package com.telvitor.cmn.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a loaded bitmap (or the null, no-SD or error image) in the option's ImageView.
 */
public class ImageDisplayer {
	private Activity act;
	private ImageOption option;
	private ImgDisplayedListener listener;

	public ImageDisplayer(Activity act, ImageOption option) {
		this.act = act;
		this.option = option;
	}

	public void setListener(ImgDisplayedListener listener) {
		this.listener = listener;
	}

	/** Shows the result on the UI thread; bitmap null means nothing could be loaded. */
	public void display(final Bitmap bitmap) {
		// Results arrive from worker and handler threads; runOnUiThread runs at once when already
		// on the UI thread.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show(bitmap);
			}
		});
	}

	private void show(Bitmap bitmap) {
		ImageView iv = option.getImageView();
		// A null view makes the result a no-op, and the listener is not called.
		if (iv == null)
			return;
		String url = option.getUrl();
		Bitmap shown = null;
		if (url == null || url.length() == 0 || url.endsWith("null")) {
			setRes(iv, option.getImgNull());
		} else if (FileCache.getSDPath().length() == 0 && option.getImgNoSd() != 0) {
			setRes(iv, option.getImgNoSd());
		} else if (bitmap == null || bitmap.isRecycled()) {
			setRes(iv, option.getImgErr());
		} else {
			shown = resize(bitmap);
			if (option.isCircle())
				shown = ImgUtil.toCircleBitmap(shown);
			iv.setImageBitmap(shown);
		}
		if (listener != null)
			listener.onDisplayed(iv, shown);
	}

	private static void setRes(ImageView iv, int res) {
		// A resource of 0 clears the view instead of leaving the previous image.
		if (res != 0)
			iv.setImageResource(res);
		else
			iv.setImageDrawable(null);
	}

	/** To width x height when set; with ratio (or one side unset) the aspect is kept. */
	private Bitmap resize(Bitmap b) {
		int w = option.getWidth();
		int h = option.getHeight();
		int bw = b.getWidth();
		int bh = b.getHeight();
		if ((w <= 0 && h <= 0) || bw <= 0 || bh <= 0)
			return b;
		int tw = w;
		int th = h;
		// With ratio, 100 by 100 on a 400x200 bitmap gives s = min(0.25, 0.5) = 0.25, so 100x50.
		// Without ratio it is stretched to exactly 100x100. With width 0 and height 50, s = 0.25,
		// giving 100x50.
		if (option.isRatio() || w <= 0 || h <= 0) {
			float s;
			if (w <= 0)
				s = (float) h / bh;
			else if (h <= 0)
				s = (float) w / bw;
			else
				s = Math.min((float) w / bw, (float) h / bh);
			// At least 1 pixel on each side, because createScaledBitmap rejects a size of 0.
			tw = Math.max(1, Math.round(bw * s));
			th = Math.max(1, Math.round(bh * s));
		}
		// Returns the same object when the size already matches, avoiding a copy.
		if (tw == bw && th == bh)
			return b;
		return Bitmap.createScaledBitmap(b, tw, th, true);
	}
}
