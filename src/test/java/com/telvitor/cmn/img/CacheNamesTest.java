/*
 * Checks naming rules. FileCache stores a bitmap under prefix 0_ for a sized copy or 1_ for full
 * size. FileURL names an upload by 32 hex digits under a path holding today's date.
 * CommonUtil.getAge counts whole years, and transContent gives placeholders for image and voice
 * messages. Native graphics mode gives bitmaps with real sizes.
 */
package com.telvitor.cmn.img;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;

import com.myapp.youxin.model.Msg;
import com.myapp.youxin.utils.CommonUtil;
import com.telvitor.cmn.bean.FileURL;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The naming rules of FileCache, FileURL and CommonUtil. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheNamesTest {

	@Test
	public void fileCacheKeepsFullSizeAndBySizeEntries() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks, 50000 of them free and available, for external storage, so
		// space queries on that path report room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		String url = "http://host/image/a-b.png";
		File dir = new File(FileCache.getDirectory(".T"));
		assertTrue(dir.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// Before anything is saved, downLoad returns a failure text ending in empty.
		assertEquals("保存失败,empty", FileCache.downLoad(".T", url));

		FileCache.save(".T", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), url, false);
		assertTrue(new File(dir, "0_a-b.png").exists());
		// Only the sized 0_ copy exists, so there is no full-size image yet.
		assertNull(FileCache.loadFullSize(".T", url));
		assertEquals(40, FileCache.loadBySize(".T", url, 40, 30).getWidth());

		FileCache.save(".T", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), url, true);
		assertTrue(new File(dir, "1_a-b.png").exists());
		// Saving at full size writes a 1_ file and removes the 0_ copy.
		assertFalse(new File(dir, "0_a-b.png").exists());
		assertEquals(400, FileCache.loadFullSize(".T", url).getWidth());
		// loadBySize now scales the full-size file: 400x300 asked for at 100x75 gives width 100.
		assertEquals(100, FileCache.loadBySize(".T", url, 100, 75).getWidth());

		String saved = FileCache.downLoad(".T", url);
		// downLoad copies the image into download_pic under the SD path, and the dash is dropped
		// from a-b.png to give ab.png.
		File out = new File(FileCache.getSDPath() + "/download_pic", "ab.png");
		assertEquals("图片已保存在" + out.getParent() + "目录下", saved);
		assertTrue(out.length() > 0);
	}

	@Test
	public void fileUrlNames() {
		FileURL f = new FileURL(FileURL.AVATOR, "/sdcard/DCIM/x.y/photo.jpg");
		// The name is 32 lowercase hex digits plus the extension taken from the file name, not
		// from the dotted folder x.y.
		assertTrue(f.getFileName(), f.getFileName().matches("[0-9a-f]{32}\\.jpg"));
		String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		assertEquals("/image/youxin/avator/" + date + "/" + f.getFileName(), f.getUrl());
		// Different source paths give different names.
		assertNotEquals(f.getFileName(), new FileURL(FileURL.AVATOR, "/a.jpg").getFileName());
	}

	@Test
	public void ageInWholeYears() {
		assertEquals(0, CommonUtil.getAge(null));
		assertEquals(0, CommonUtil.getAge("unknown"));
		// A birth date in the future gives 0, as do null and unparsable text.
		assertEquals(0, CommonUtil.getAge(LocalDate.now().plusDays(3).toString()));
		LocalDate today = LocalDate.now();
		// A date exactly n years back gives age n. One day later the birthday has not yet come, so
		// the age is n - 1.
		for (int n : new int[] { today.getYear() - 2000, today.getYear() - 2001 }) {
			assertEquals(n, CommonUtil.getAge(today.minusYears(n).toString()));
			assertEquals(n - 1, CommonUtil.getAge(today.minusYears(n).plusDays(1).toString()));
		}
	}

	@Test
	public void transContent() {
		Msg m = new Msg();
		m.setContent("hi");
		assertEquals("hi", CommonUtil.transContent(m));
		m.setType(1);
		assertEquals("[图片]", CommonUtil.transContent(m));
		m.setType(2);
		assertEquals("[语音]", CommonUtil.transContent(m));
	}
}
