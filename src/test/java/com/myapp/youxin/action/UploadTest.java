/*
 * Uploads files through FileTask to the stub server and downloads them back from the image host to
 * compare the bytes. GIF files must arrive unchanged and other pictures re-encoded as JPEG, with
 * avatars also scaled. Unreadable pictures must be refused before any request, and a failed post
 * must reach the error listener.
 */
package com.myapp.youxin.action;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.myapp.youxin.AppTest;
import com.telvitor.cmn.bean.FileURL;
import com.telvitor.cmn.img.HttpConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Pictures uploaded through FileTask can be fetched back from FileURL's address. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends AppTest {

	private static byte[] fetch(FileURL u) throws Exception {
		InputStream in = new HttpConnection(HostUtil.getImageHost() + u.getUrl(), "GET").conn();
		// A null stream means the file is not available yet, which keeps the caller's await
		// polling.
		return in == null ? null : in.readAllBytes();
	}

	private byte[] stored(FileURL u, boolean avator) throws Exception {
		FileTask task = new FileTask(app, u);
		if (avator)
			task.upLoadAvator();
		else
			task.upLoad();
		// Polls until a download succeeds, then fetches once more to return the bytes.
		await(() -> fetch(u) != null);
		return fetch(u);
	}

	@Test
	public void gifAsIsOthersAsJpeg() throws Exception {
		// Random bytes from seed 1 form no decodable image, so an exact match shows the GIF went
		// up without decoding.
		byte[] gif = new byte[5000];
		new Random(1).nextBytes(gif);
		File g = new File(app.getCacheDir(), "a.gif");
		Files.write(g.toPath(), gif);
		assertArrayEquals(gif, stored(new FileURL(FileURL.MSG, g.getPath()), false));

		File png = new File(app.getCacheDir(), "b.png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		byte[] b = stored(new FileURL(FileURL.MSG, png.getPath()), false);
		// FF D8 is the JPEG start-of-image marker, so the PNG was re-encoded before upload.
		assertEquals((byte) 0xFF, b[0]);
		assertEquals((byte) 0xD8, b[1]);
		// The width stays at 50, so message pictures of this size are not scaled.
		assertEquals(50, BitmapFactory.decodeByteArray(b, 0, b.length).getWidth());

		b = stored(new FileURL(FileURL.AVATOR, png.getPath()), true);
		assertEquals((byte) 0xD8, b[1]);
		// The 50x30 avatar comes back 256 px high, so avatars are rescaled.
		assertEquals(256, BitmapFactory.decodeByteArray(b, 0, b.length).getHeight());
	}

	@Test
	public void anUnreadablePictureIsNotSent() throws Exception {
		File bad = new File(app.getCacheDir(), "c.png");
		// Three bytes cannot decode as a picture, and the toast is already there without any
		// await.
		Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
		new FileTask(app, new FileURL(FileURL.MSG, bad.getPath())).upLoad();
		assertEquals("图片读取失败!", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		new FileTask(app, new FileURL(FileURL.AVATOR, bad.getPath())).upLoadAvator();
		assertEquals("图片读取失败!", ShadowToast.getTextOfLatestToast());

		// a failed post reaches the caller's error listener
		File gif = new File(app.getCacheDir(), "d.gif");
		// GIF bytes are not decoded, so this file gets past the read check to the post step.
		Files.write(gif.toPath(), new byte[] { 4, 5, 6 });
		AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
		FileTask task = new FileTask(app, new FileURL(FileURL.MSG, gif.getPath()));
		task.setErrListener(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				failed.set(error);
			}
		});
		// With the server stopped, the post has to fail and reach the error listener.
		server.stop();
		task.upLoad();
		await(() -> failed.get() != null);
	}
}
