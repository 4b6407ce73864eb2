/*
 * Resolves image sources in HTML message text to drawables. Each source is appended to the image
 * host and looked up in the memory cache, then the ".Youxin" file cache, then the network, and a
 * found bitmap is saved to memory. Everything, including any network fetch, runs synchronously on
 * the thread that calls getDrawable.
 */
package com.myapp.youxin.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.myapp.youxin.R;
import com.myapp.youxin.action.HostUtil;
import com.myapp.youxin.utils.ScreenUtil;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.img.ImageOption;
import com.telvitor.cmn.img.MemoryCache;
import com.telvitor.cmn.img.RemoteResource;

public class MessageImageGetter implements Html.ImageGetter {

	private Activity c;
	private int size;
	private String path = HostUtil.getImageHost();

	public MessageImageGetter(Activity c) {
		this.c = c;
		size = ScreenUtil.translate(c, 128.0F);
	}

	@Override
	public Drawable getDrawable(String source) {
		Bitmap b;
		Drawable d;
		try {
			ImageOption option = new ImageOption();
			option.setWidth(size);
			option.setHeight(size);
			option.setLimitH(100);
			option.setLimitW(100);
			// The memory cache key is the full URL together with the option; a file-cache or host
			// hit is saved back to memory below.
			b = MemoryCache.load(path + source, option);
			if(b == null){
				b = FileCache.loadBySize(".Youxin", path + source, size, size);
			}
			if (b == null) {
				b = RemoteResource.loadBySize(path + source, size, size);
			}
			if (b != null) {
				MemoryCache.save(path + source, option, b);
				d = new BitmapDrawable(c.getResources(), b);
				// Example: size 256 and a 400×300 bitmap give bounds of 256 by 192.
				float bw = b.getWidth();
				float bh = b.getHeight();
				float w = size;
				// keep the aspect ratio at a fixed width
				int h = (int) (w * bh / bw);
				d.setBounds(0, 0, size, h);
			} else {
				// When all three lookups fail, the default message image stands in at a square
				// size by size.
				Bitmap decodeResource = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_msg_image);
				d = new BitmapDrawable(c.getResources(), decodeResource);
				d.setBounds(0, 0, size, size);
			}
		} catch (Exception e) {
			// Any exception during lookup or decoding yields null instead of a placeholder.
			d = null;
		}
		return d;
	}

}
