/*
 * Full-screen image pager. onCreate reads the intent extras into urls, count, index and the two
 * paths, wires the touch and download handlers, and calls show(). show() builds an ImageOption for
 * basePath + urls[index] and runs it through CacheProcessor with an ImageDisplayer whose listener
 * hides the spinner. Taps and swipes go through move(), which range-checks the step and calls
 * show() again. The download button passes the same URL to FileCache.downLoad. All of these share
 * index, which show() keeps inside 0..count-1.
 */
package com.telvitor.cmn.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitor.cmn.R;
import com.telvitor.cmn.img.CacheProcessor;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.img.ImageDisplayer;
import com.telvitor.cmn.img.ImageOption;
import com.telvitor.cmn.img.ImgDisplayedListener;
import com.telvitor.cmn.utils.ScreenUtil;
import com.telvitor.cmn.utils.ToastUtil;

/**
 * Shows one of several images at full size. Extras: urls ('|'-separated, relative to basePath),
 * count, currIndex, cachePath, basePath. A tap on the left or right half (or a swipe) moves to
 * the previous or next image; the download button saves the shown one.
 */
public class ImageActivity extends SuperActivity {
	/**
	 * Horizontal travel in pixels beyond which a touch counts as a swipe rather than a tap.
	 */
	private static final int SWIPE = 50;
	private String[] urls;
	private int count;
	private int index;
	private String cachePath;
	private String basePath;
	private ImageView iv;
	private TextView tvIndex;
	private View loading;
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		String s = getIntent().getStringExtra("urls");
		urls = s == null ? new String[0] : s.split("\\|");
		// Capped at urls.length so a larger "count" extra cannot index past the array; for example
		// count 5 with 3 urls gives 3. A missing "urls" extra gives 0, which every method treats
		// as nothing to show.
		count = Math.min(getIntent().getIntExtra("count", urls.length), urls.length);
		// Not range-checked here; show() clamps it before use.
		index = getIntent().getIntExtra("currIndex", 0);
		cachePath = getIntent().getStringExtra("cachePath");
		basePath = getIntent().getStringExtra("basePath");
		if (basePath == null)
			basePath = "";
		iv = (ImageView) findViewById(R.id.image_iv);
		tvIndex = (TextView) findViewById(R.id.image_index);
		loading = findViewById(R.id.image_loading);
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					downX = e.getX();
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					// Swiping left (negative dx) advances and swiping right goes back: down at 300
					// and up at 200 gives dx -100, so move(1). Shorter moves count as taps, judged
					// by which half of the view the finger left.
					float dx = e.getX() - downX;
					if (Math.abs(dx) > SWIPE)
						move(dx < 0 ? 1 : -1);
					else
						move(e.getX() < v.getWidth() / 2f ? -1 : 1);
				}
				// Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive at this
				// listener.
				return true;
			}
		});
		findViewById(R.id.image_down).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no images, urls[index] would be out of range, so the button does nothing.
				if (count == 0)
					return;
				try {
					ToastUtil.show(ImageActivity.this, FileCache.downLoad(cachePath, basePath + urls[index]));
				} catch (Exception e) {
					ToastUtil.show(ImageActivity.this, "保存失败," + e.getMessage());
				}
			}
		});
		show();
	}

	private void move(int step) {
		int i = index + step;
		// Out-of-range steps leave index unchanged, so paging stops at the first and last image
		// instead of wrapping.
		if (i < 0 || i >= count)
			return;
		index = i;
		show();
	}

	private void show() {
		if (count == 0) {
			tvIndex.setText("0/0");
			loading.setVisibility(View.GONE);
			return;
		}
		// Clamps a bad "currIndex" extra, for example 7 with count 3 becomes 2.
		index = Math.max(0, Math.min(index, count - 1));
		tvIndex.setText((index + 1) + "/" + count);
		// Stays visible until the displayer's onDisplayed callback hides it.
		loading.setVisibility(View.VISIBLE);
		ImageOption option = new ImageOption();
		option.setImageView(iv);
		option.setUrl(basePath + urls[index]);
		option.setCachePath(cachePath);
		option.setFullSize(true);
		option.setRatio(true);
		option.setWidth(ScreenUtil.getWip(this));
		option.setHeight(ScreenUtil.getHip(this));
		option.setImgNull(R.drawable.image_err);
		option.setImgErr(R.drawable.image_err);
		ImageDisplayer displayer = new ImageDisplayer(this, option);
		displayer.setListener(new ImgDisplayedListener() {
			@Override
			public void onDisplayed(ImageView view, Bitmap bitmap) {
				loading.setVisibility(View.GONE);
			}
		});
		new CacheProcessor(option, displayer).process();
	}
}
