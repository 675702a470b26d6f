package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MediaStoreStandIn;

/** AudioTrackActivity sends the fixed WAV file to the box's TCP port 40000. */
@RunWith(RobolectricTestRunner.class)
public class WavSendTest {

	@Test
	public void wavFileReachesTheBoxWithoutItsFirst112BytesAndNoFileClosesTheConnection() throws Exception {
		TestHost.box();
		File dir = new File("/mnt/sdcard");
		boolean made = dir.mkdirs();
		File wav = new File(dir, "love_is_you_me.wav");
		try {
			MediaStoreStandIn.writeWav(wav, 8000, 1, 16, 1);
			int mark = TestHost.boxLog().size();
			Robolectric.buildActivity(AudioTrackActivity.class).setup();
			String line = TestHost.waitForBox(mark, ": " + (wav.length() - 112) + " bytes");
			assertTrue(line, line.startsWith("TCP 40000 "));
		} finally {
			wav.delete();
			if (made) {
				dir.delete();
			}
		}
		// With no file, the connection is closed and nothing fails (on a phone, a thread's
		// uncaught exception ends the app).
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		int mark = TestHost.boxLog().size();
		Robolectric.buildActivity(AudioTrackActivity.class).setup();
		String line = TestHost.waitForBox(mark, ": 0 bytes");
		assertTrue(line, line.startsWith("TCP 40000 "));
		assertEquals(List.of(), uncaught);
	}
}
