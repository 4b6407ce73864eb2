/*
 * A process-wide LruCache of decoded bitmaps, shared by CacheProcessor for lookups and saves. Its
 * capacity and entry sizes are both in KB, so eviction follows memory use.
 */
package com.telvitor.cmn.img;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps kept in memory (an eighth of the heap), keyed by url and the size options.
 */
public class MemoryCache {
	/**
	 * Capacity in KB: the maximum heap in bytes divided by 1024, then by 8.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// A 100x100 ARGB_8888 bitmap has 400 row bytes, so 40000 / 1024 = 39 KB; max(1, ...)
			// keeps tiny bitmaps from counting as 0.
			return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
		}
	};

	public static Bitmap load(String url, ImageOption option) {
		if (url == null)
			return null;
		Bitmap b = cache.get(key(url, option));
		// A recycled entry reads as a miss but stays in the cache until evicted or replaced.
		return b == null || b.isRecycled() ? null : b;
	}

	public static void save(String url, ImageOption option, Bitmap bitmap) {
		if (url == null || bitmap == null)
			return;
		cache.put(key(url, option), bitmap);
	}

	/**
	 * The same url with different sizes, limits, full-size flag or circle gets separate entries;
	 * ratio and cachePath are not part of the key.
	 */
	private static String key(String url, ImageOption o) {
		return url + "|" + o.getWidth() + "x" + o.getHeight() + "|" + o.getLimitW() + "x"
				+ o.getLimitH() + "|" + o.isFullSize() + "|" + o.isCircle();
	}
}
