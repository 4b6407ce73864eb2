/*
 * Called on the UI thread after ImageDisplayer has set the view, with the bitmap actually shown
 * (resized and maybe circled).
 */
package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told once an ImageDisplayer has shown something; bitmap is null when a placeholder resource
 * (null, no-SD or error image) was shown instead.
 */
public interface ImgDisplayedListener {
	void onDisplayed(ImageView iv, Bitmap bitmap);
}
