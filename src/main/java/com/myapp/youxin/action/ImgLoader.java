/*
 * Plugs this app's image host and cache directory into the common image loader. with() returns a
 * fresh loader on every call, and loadAvator is the preset used for user avatars.
 */
package com.myapp.youxin.action;

import android.app.Activity;
import android.widget.ImageView;

import com.telvitor.cmn.img.BaseImgLoader;

/**
 * Loads images from the image host, cached under .Youxin.
 */
public class ImgLoader extends BaseImgLoader {

	protected ImgLoader(Activity context) {
		super(context);
	}

	public static BaseImgLoader with(Activity act) {
		return new ImgLoader(act);
	}

	public static void loadAvator(Activity act, ImageView iv, Object url, int defaultRes) {
		// One drawable serves both a null url and a failed load, and the image is cropped to a
		// circle.
		with(act).circle().nullImg(defaultRes).errImg(defaultRes).limit(100, 100).load(iv, url);
	}

	@Override
	protected String getPath() {
		return HostUtil.getImageHost();
	}

	@Override
	protected String getCachePath() {
		return ".Youxin";
	}
}
