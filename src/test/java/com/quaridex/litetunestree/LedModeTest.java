/*
 * Clicks the LED mode button twelve times and, after each click, checks the MODE CHOICE command
 * the box logged and the button's new artwork.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

/** The LED mode cycle, in a JVM of its own: FunctionActivity sends from port 4567, bound by its first sender only. */
@RunWith(RobolectricTestRunner.class)
public class LedModeTest {

	@Test
	public void modeButtonStepsThroughTheModesAndWraps() {
		TestHost.box();
		Host.bindUpnp();
		View mode = Robolectric.buildActivity(FunctionActivity.class).setup().get().findViewById(R.id.Button03);
		int[] art = { R.drawable.btnck, R.drawable.btncl, R.drawable.btncz, R.drawable.btncx, R.drawable.btncc,
				R.drawable.btar, R.drawable.btnq, R.drawable.btaw, R.drawable.btae, R.drawable.btnch, R.drawable.btnc,
				R.drawable.btnf };
		for (int i = 0; i < art.length; i++) {
			// Clicks 0 to 10 send modes 02 to 12; click 11, the last, wraps to 01.
			String choice = String.format("%02d", i < 11 ? i + 2 : 1);
			int mark = TestHost.boxLog().size();
			mode.performClick();
			// The log is read from the mark taken before this click.
			TestHost.waitForBox(mark, "\"FFAA MODE CHOICE " + choice + " BB\"");
			assertEquals("mode " + choice, art[i], PowerAndTimerTest.art(mode));
		}
	}
}
