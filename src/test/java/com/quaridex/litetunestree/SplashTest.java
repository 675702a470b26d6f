/*
 * Builds WelcomeStarActivity and polls for up to 6 s, recording each change of its background
 * drawable, until the splash has started another activity and is finishing. The recorded frames
 * must follow the order w1 to w11 without going back, skips allowed. There must be at least four,
 * ending on w11, and the started activity must be FunctionActivity.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void framesStepThenTheHomeScreenOpens() {
		Host.pointAt(Host.boxIp());
		Host.warmUp();
		WelcomeStarActivity splash = Robolectric.buildActivity(WelcomeStarActivity.class).setup().get();
		View background = splash.findViewById(R.id.background);
		ShadowActivity shadow = shadowOf(splash);
		List<Integer> frames = new ArrayList<>();
		Host.waitFor("the home screen to start and the splash to finish", 6000, () -> {
			int frame = shadowOf(background.getBackground()).getCreatedFromResId();
			// A frame is added only when it differs from the last one recorded, so the polling
			// rate cannot create repeats.
			if (frames.isEmpty() || frames.get(frames.size() - 1) != frame) {
				frames.add(frame);
			}
			return shadow.peekNextStartedActivity() != null && splash.isFinishing();
		});

		List<Integer> order = Arrays.asList(R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4, R.drawable.w5,
				R.drawable.w6, R.drawable.w7, R.drawable.w8, R.drawable.w9, R.drawable.w10, R.drawable.w11);
		int last = -1;
		for (int frame : frames) {
			// indexOf gives -1 for a drawable outside the list, which can never exceed last, so a
			// stray frame fails here.
			assertTrue("frames step forward: " + frames, order.indexOf(frame) > last);
			last = order.indexOf(frame);
		}
		assertTrue("several frames shown: " + frames, frames.size() >= 4);
		assertEquals(R.drawable.w11, (int) frames.get(frames.size() - 1));
		// getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at
		// during the wait.
		assertEquals(FunctionActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
