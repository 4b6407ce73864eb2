/*
 * Drives one image request for an ImageOption. process() checks the url, then memory, then the
 * file cache, and only on a miss hands over to RemoteResource, which later calls disposeFromNet.
 * Every path ends in one displayer.display call, with null when nothing was found. The getters
 * expose the option's url, size flag and limits to RemoteResource.
 */
package com.telvitor.cmn.img;

import android.graphics.Bitmap;

/**
 * Finds an image in memory, then in the file cache, then on the host (RemoteResource, which
 * answers through disposeFromNet).
 */
public class CacheProcessor {
	private ImageOption option;
	private ImageDisplayer displayer;

	public CacheProcessor(ImageOption option, ImageDisplayer displayer) {
		this.option = option;
		this.displayer = displayer;
	}

	public void process() {
		String url = getUrl();
		// A url ending in "null" is treated like a missing one, and the displayer then shows the
		// null image.
		if (url == null || url.length() == 0 || url.endsWith("null")) {
			displayer.display(null);
			return;
		}
		Bitmap b = MemoryCache.load(url, option);
		if (b == null) {
			// Full-size requests skip the decode limits; others are read from file within limitW
			// by limitH.
			if (isFullSize())
				b = FileCache.loadFullSize(option.getCachePath(), url);
			else
				b = FileCache.loadBySize(option.getCachePath(), url, getLimitW(), getLimitH());
			// A file hit is copied to memory, so the next request with the same key skips the
			// disk.
			if (b != null)
				MemoryCache.save(url, option, b);
		}
		if (b != null) {
			displayer.display(b);
			return;
		}
		// one request at a time per url, size and view
		int hash = (url + "|" + isFullSize() + "|" + getLimitW() + "x" + getLimitH() + "|"
				+ System.identityHashCode(option.getImageView())).hashCode();
		RemoteResource.getInstance(this, hash).load();
	}

	public boolean isFullSize() {
		return option.isFullSize();
	}

	public String getUrl() {
		return option.getUrl();
	}

	public int getLimitW() {
		return option.getLimitW();
	}

	public int getLimitH() {
		return option.getLimitH();
	}

	/** The host's answer (null when it failed): cached in memory and on file, then shown. */
	public void disposeFromNet(Bitmap bitmap) {
		// A failed download is not cached, so the next request tries the host again.
		if (bitmap != null) {
			MemoryCache.save(getUrl(), option, bitmap);
			FileCache.save(option.getCachePath(), bitmap, getUrl(), isFullSize());
		}
		// Null still reaches the displayer, which shows the error image.
		displayer.display(bitmap);
	}
}
