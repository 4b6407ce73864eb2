/*
 * Runs VoiceUtil and GifUtil against Robolectric's external storage and media shadows. VoiceUtil
 * encodes and decodes the fixed recording file. It plays a clip by first writing it to that file,
 * counts finish callbacks into finished and releases its recorder on stop. GifUtil.build reads a
 * file into bytes. bytes(n) seeds Random with n, so one length always gives the same content.
 */
package com.myapp.youxin.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** The voice recording file through VoiceUtil, and GifUtil.build. */
@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {
	/**
	 * VoiceUtil works on this single path, so encode, decode and play all meet here.
	 */
	private final File rec = new File(Environment.getExternalStorageDirectory(), "audiorecord.amr");
	private int finished;

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	private VoiceUtil play(String voice) {
		VoiceUtil v = new VoiceUtil();
		v.setOnFinishListener(() -> finished++);
		v.play(voice, RuntimeEnvironment.getApplication());
		return v;
	}

	@Test
	public void voiceRoundTripPlayAndRelease() throws Exception {
		rec.delete();
		// When there is no recording file, encode gives an empty string.
		assertEquals("", new VoiceUtil().encode());
		byte[] audio = bytes(3000);
		Files.write(rec.toPath(), audio);
		String voice = new VoiceUtil().encode();
		assertTrue(rec.delete());
		new VoiceUtil().decode(voice);
		assertArrayEquals(audio, Files.readAllBytes(rec.toPath()));

		// The shadow player needs a duration registered for this path. Idling 3 seconds passes the
		// 2000 ms and fires the finish callback once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		play("AQI=");
		// play writes its decoded argument over the recording file before it plays.
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(rec.toPath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, finished);

		VoiceUtil v = play(voice);
		// Release is called twice and the second call must not throw. The 3-second idle that
		// follows brings no finish callback, so the count stays at 1.
		v.release();
		v.release();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, finished);

		// a finished recording gives its recorder back
		v.start();
		// mRecorder is read by reflection to reach its shadow's state after stop.
		Field f = VoiceUtil.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) f.get(v);
		v.stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void gifBuildReadsTheWholeFile() throws Exception {
		File f = new File(rec.getParent(), "a.gif");
		byte[] b = bytes(2500);
		Files.write(f.toPath(), b);
		assertArrayEquals(b, GifUtil.build(f.getPath()));
		// A missing file gives null rather than an exception.
		assertNull(GifUtil.build(f.getPath() + ".missing"));
	}
}
