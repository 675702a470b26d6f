/*
 * Builds MainActivity with the Tabs shadows and checks its three tabs: each label, a view each
 * tab's content contains, a changed setting reaching the player's log, and swipes dispatched as
 * touch events. flingRules calls the gesture detector's onFling directly with hand-built start and
 * end events, checking the distance, speed and vertical-drift limits and the wrap-around at both
 * ends.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.Host;
import standin.Tabs;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Tabs.RealTabActivity.class, Tabs.RealTabHost.class, Tabs.RealTabSpec.class,
		Tabs.TabActivities.class })
public class TabsTest {

	private MainActivity main;
	// Tab host of the activity built in open; every test reads and asserts the current tab through
	// it.
	private TabHost tabs;

	@Before
	public void open() {
		Host.pointAt(Host.boxIp());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs = main.getTabHost();
	}

	private static MotionEvent at(long downTime, long time, int action, float x, float y) {
		// Single-pointer event with meta state 0.
		return MotionEvent.obtain(downTime, time, action, x, y, 0);
	}

	/** A finger moving from (x1, y1) to (x2, y2) in the given time, through the activity. */
	private void swipe(float x1, float y1, float x2, float y2, long millis) {
		// Current uptime as the base, so the events carry times the gesture code sees as now.
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(at(t, t, MotionEvent.ACTION_DOWN, x1, y1));
		// Ten evenly spaced moves between the end points; e.g. 300 to 50 over 100 ms steps 25 px
		// every 10 ms.
		for (int i = 1; i <= 10; i++) {
			main.dispatchTouchEvent(at(t, t + millis * i / 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10,
					y1 + (y2 - y1) * i / 10));
		}
		main.dispatchTouchEvent(at(t, t + millis, MotionEvent.ACTION_UP, x2, y2));
	}

	@Test
	public void threeTabsAndSwipesStepBetweenThem() {
		TabWidget widget = main.getTabWidget();
		String[] labels = { "Music", "GPIO", "Settings" };
		int[] views = { R.id.listView1, R.id.radio1, android.R.id.list };
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			assertEquals(labels[i], ((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
			assertNotNull(tabs.getCurrentView().findViewById(views[i]));
		}
		// fixed_sample is changed while the Settings tab is current; returning to the Music tab
		// must make the player log the new rate under its TAG, checked on the last entry.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("fixed_sample", "16000").commit();
		tabs.setCurrentTab(0);
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(PlayerActivity.TAG);
		assertEquals("a setting changed on its tab reaches the player", "settingSampleRate: 16000", log.get(log.size() - 1).msg);

		// A leftward swipe moves forward one tab and the rightward one moves back.
		swipe(300, 200, 50, 200, 100);
		assertEquals(1, tabs.getCurrentTab());
		swipe(50, 200, 300, 200, 100);
		assertEquals(0, tabs.getCurrentTab());
	}

	@Test
	public void flingRules() {
		MainActivity.MyGestureDetector detector = main.new MyGestureDetector();
		long t = SystemClock.uptimeMillis();
		MotionEvent start = at(t, t, MotionEvent.ACTION_DOWN, 300, 200);

		// 99 px of travel is under the limit, so onFling returns false and the tab stays.
		assertFalse(detector.onFling(start, at(t, t, MotionEvent.ACTION_UP, 201, 200), -1000, 0));
		assertEquals("100 px or less is no swipe", 0, tabs.getCurrentTab());
		// 250 px of travel, but 200 px/s is too slow.
		detector.onFling(start, at(t, t, MotionEvent.ACTION_UP, 50, 200), -200, 0);
		assertEquals("200 px/s or less is no swipe", 0, tabs.getCurrentTab());
		// Vertical drift of 301 px rules out a swipe even at full speed.
		detector.onFling(start, at(t, t, MotionEvent.ACTION_UP, 50, 501), -1000, 0);
		assertEquals("drifting over 300 px vertically is no swipe", 0, tabs.getCurrentTab());

		// A rightward fling on the first tab wraps to the third.
		detector.onFling(start, at(t, t, MotionEvent.ACTION_UP, 550, 200), 1000, 0);
		assertEquals("left-to-right from the first tab wraps to the last", 2, tabs.getCurrentTab());
		detector.onFling(start, at(t, t, MotionEvent.ACTION_UP, 50, 200), -1000, 0);
		assertEquals("right-to-left from the last tab wraps to the first", 0, tabs.getCurrentTab());
		// Tapping the third tab makes it current, so the next leftward fling wraps from there to
		// the first.
		main.getTabWidget().getChildTabViewAt(2).performClick();
		detector.onFling(start, at(t, t, MotionEvent.ACTION_UP, 50, 200), -1000, 0);
		assertEquals("a fling steps from a tapped tab", 0, tabs.getCurrentTab());
	}
}
