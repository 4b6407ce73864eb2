/*
 * Uploads real PNGs to the test host and reads them back through ImgLoader, MessageImageGetter and
 * ImageActivity. upload writes a w x h bitmap to the cache directory, sends it with FileTask,
 * waits until a GET on the image host connects and returns the path. Before each test, storage
 * mounts external storage with space and starts an Activity. The loader test then stops the server
 * and deletes the cached file in turn to show where each load comes from.
 */
package com.telvitor.cmn.img;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.action.FileTask;
import com.myapp.youxin.action.HostUtil;
import com.myapp.youxin.action.ImgLoader;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.view.MessageImageGetter;
import com.telvitor.cmn.R;
import com.telvitor.cmn.bean.FileURL;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Images from the host through the caches, in chat rows and in ImageActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends AppTest {
	private Activity act;

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		act = Robolectric.setupActivity(Activity.class);
	}

	/** A w x h picture uploaded the way the app does; its path on the image host. */
	private String upload(int w, int h) throws Exception {
		// The file name comes from the size, so the two uploads in one test do not overwrite each
		// other.
		File f = new File(act.getCacheDir(), w + "x" + h + ".png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		FileURL u = new FileURL(FileURL.MSG, f.getPath());
		new FileTask(act, u).upLoad();
		// The upload is waited for by polling the host until a GET for its path connects.
		await(() -> new HttpConnection(HostUtil.getImageHost() + u.getUrl(), "GET").conn() != null);
		return u.getUrl();
	}

	private static int width(ImageView iv) {
		Drawable d = iv.getDrawable();
		// Returns 0 while no bitmap is set, so await conditions can compare widths before the load
		// finishes.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	@Test
	public void loaderUsesHostThenFileThenMemory() throws Exception {
		String url = upload(40, 20);
		ImageView iv = new ImageView(act);
		ImgLoader.with(act).load(iv, url);
		await(() -> width(iv) == 40);
		// the thread that fetched it ends its work
		await(() -> !Thread.getAllStackTraces().values().stream().anyMatch(t -> Arrays.toString(t).contains("RemoteResource")));
		// The file cache keeps the host's file name with the prefix 0_.
		File cached = new File(FileCache.getDirectory(".Youxin"), "0_" + url.substring(url.lastIndexOf('/') + 1));
		assertTrue(cached.exists());

		server.stop();
		ImageView fromFile = new ImageView(act);
		// With the server stopped, only the cached file can supply this image.
		ImgLoader.with(act).limit(10, 10).load(fromFile, url);
		assertEquals(20, width(fromFile)); // read back from the file, sampled for limpid 10
		// With the file gone as well, this full-size load can only come from memory, and it keeps
		// width 40.
		assertTrue(cached.delete());
		ImageView fromMemory = new ImageView(act);
		ImgLoader.with(act).load(fromMemory, url);
		assertEquals(40, width(fromMemory));
	}

	@Test
	public void messageImageComesFromTheHost() throws Exception {
		String url = upload(40, 20);
		Drawable d = new MessageImageGetter(act).getDrawable(url);
		assertEquals(40, ((BitmapDrawable) d).getBitmap().getWidth());
		// The drawable's bounds keep the 2:1 shape of the 40x20 image.
		assertEquals(d.getBounds().width() / 2, d.getBounds().height());
	}

	@Test
	public void imageActivityShowsMovesAndDownloads() throws Exception {
		String wide = upload(40, 20), square = upload(30, 30);
		// Two urls are passed, with count 2 and index 1, so the screen opens on the second image
		// and shows 2/2.
		IntentUtil.toImage(act, wide + "|" + square, 2, 1);
		Activity ia = follow(act);
		TextView index = (TextView) ia.findViewById(R.id.image_index);
		ImageView iv = (ImageView) ia.findViewById(R.id.image_iv);
		assertEquals("2/2", index.getText().toString());
		await(() -> iv.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The square 30x30 image is the one showing.
		assertEquals(b.getWidth(), b.getHeight());

		// A tap near the left edge, at x 1, moves back one image: the label becomes 1/2 and the
		// wide 2:1 image loads.
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 5, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 5, 0));
		assertEquals("1/2", index.getText().toString());
		await(() -> {
			Bitmap s = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			return s.getWidth() == 2 * s.getHeight();
		});

		// Download saves the shown image under download_pic with its host file name and toasts the
		// folder.
		ia.findViewById(R.id.image_down).performClick();
		String dir = Environment.getExternalStorageDirectory() + "/download_pic";
		assertEquals("图片已保存在" + dir + "目录下", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, wide.substring(wide.lastIndexOf('/') + 1)).exists());
	}
}
