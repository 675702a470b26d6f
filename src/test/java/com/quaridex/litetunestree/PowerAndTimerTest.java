/*
 * Drives FunctionActivity and SetTimeActivity against the box that TestHost starts, checking that
 * the power button and the timer presets send their lines and that the countdown text follows the
 * timer stored in default shared preferences. Before each click a test records the box log size,
 * then waits for a matching line logged after that mark, so earlier traffic cannot satisfy the
 * wait. timerSet writes the keys the screens read, which fakes a timer started some seconds ago.
 * setClock moves Robolectric's wall clock so the remaining time can be fixed exactly.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import standin.Host;

/**
 * LED power, timer presets and the countdown. Only LED power sends from FunctionActivity (port
 * 4567) and only the presets from SetTimeActivity (port 4566), so each first sender in this JVM can
 * send.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerAndTimerTest {

	/**
	 * Default preferences of the app, the same store the activities read, so timer state written
	 * here is seen when FunctionActivity is set up.
	 */
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Host.app());

	@Before
	public void host() {
		// The box must be up before any screen is built, since clicks on these screens send to it.
		TestHost.box();
		Host.bindUpnp();
	}

	static int art(View v) {
		// Resource id the view's background drawable was inflated from, which is how the tests
		// tell which button art is shown.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Stores a timer of this type set that many seconds ago, the way a preset does. */
	private void timerSet(int type, int agoSeconds) {
		// Time starts at the current wall clock; for setToNow that is Robolectric's clock, which
		// setClock can move.
		Time t = new Time();
		t.setToNow();
		t.second -= agoSeconds;
		// normalize carries the negative seconds into minutes, hours and days; e.g. 3598 s before
		// a noon gives second -3598, normalized to 11:00:02.
		t.normalize(false);
		// commit writes synchronously, so the values are stored before the next activity reads
		// them.
		sp.edit().putInt("timerenable", 1).putInt("timertype", type).putInt("year", t.year).putInt("month", t.month)
				.putInt("monthDay", t.monthDay).putInt("hour", t.hour).putInt("minute", t.minute)
				.putInt("second", t.second).commit();
	}

	@Test
	public void powerButtonSwitchesTheLedAndOffStopsTheTimer() {
		// A type 1 timer set just now, which the screen then shows as a full hour.
		timerSet(1, 0);
		FunctionActivity home = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		View power = home.findViewById(R.id.Button02);
		TextView countdown = home.findViewById(R.id.textView1);
		assertEquals("01:00:00", countdown.getText().toString());

		// Only box lines added after this size can satisfy the wait below.
		int mark = TestHost.boxLog().size();
		power.performClick();
		TestHost.waitForBox(mark, "\"FFAA MODE START BB\"");
		assertEquals(R.drawable.btnen, art(power));

		mark = TestHost.boxLog().size();
		power.performClick();
		TestHost.waitForBox(mark, "\"FFAA MODE STOP BB\"");
		assertEquals(R.drawable.btneh, art(power));
		// Switching the LED off also clears timerenable; the -1 default makes a missing key fail
		// too.
		assertEquals(0, sp.getInt("timerenable", -1));
		// The countdown is cleared by the screen's own timer, not by the click, so it is polled
		// for up to 3 s.
		Host.waitFor("countdown blank", 3000, () -> countdown.getText().length() == 0);
	}

	@Test
	public void presetStoresTheTimerSendsItAndTheCountdownShowsIt() {
		// The controller is kept so the home screen can be paused and resumed around the preset
		// screen, as real navigation would.
		ActivityController<FunctionActivity> home = Robolectric.buildActivity(FunctionActivity.class).setup();
		TextView countdown = home.get().findViewById(R.id.textView1);
		assertEquals("", countdown.getText().toString());
		home.get().findViewById(R.id.Button05).performClick();
		// The same intent builds SetTimeActivity below and is reused for a second preset screen at
		// the end.
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(SetTimeActivity.class.getName(), next.getComponent().getClassName());
		home.pause();

		ActivityController<SetTimeActivity> visit = Robolectric.buildActivity(SetTimeActivity.class, next).setup();
		SetTimeActivity presets = visit.get();
		int mark = TestHost.boxLog().size();
		presets.findViewById(R.id.Setbutton3).performClick();
		TestHost.waitForBox(mark, "\"FFAA TIME 02 BB\"");
		// After choosing the third preset only its art is the b variant; the other four stay on
		// their a art.
		int[] ids = { R.id.Setbutton1, R.id.Setbutton2, R.id.Setbutton3, R.id.Setbutton4, R.id.Setbutton5 };
		int[] shown = { R.drawable.hour1a, R.drawable.hour2a, R.drawable.hour4b, R.drawable.hour8a, R.drawable.hour12a };
		for (int i = 0; i < ids.length; i++) {
			assertEquals("Setbutton" + (i + 1), shown[i], art(presets.findViewById(ids[i])));
		}
		assertEquals(1, sp.getInt("timerenable", 0));
		// The third preset stores timer type 3, which the countdown then shows as four hours.
		assertEquals(3, sp.getInt("timertype", 0));

		// Resuming makes the home screen read the stored timer again, so the countdown shows the
		// new preset.
		home.resume();
		assertEquals("04:00:00", countdown.getText().toString());

		// The first preset screen is torn down before a fresh one is built, so one preset screen
		// is live at the second click.
		visit.pause().stop().destroy();
		mark = TestHost.boxLog().size();
		Robolectric.buildActivity(SetTimeActivity.class, next).setup().get().findViewById(R.id.Setbutton5).performClick();
		TestHost.waitForBox(mark, "\"FFAA TIME 04 BB\"");
	}

	/** Robolectric's clock stands still unless moved (set to a noon here); the screen's timer ticks in real time. */
	@Test
	public void countdownTicksEachSecondAndBlanksWhenRunOut() {
		setClock(LocalDateTime.of(2026, 6, 15, 12, 0));
		// A one-hour timer set 3598 s ago leaves 2 s on the frozen clock.
		timerSet(1, 3600 - 2);
		FunctionActivity home = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		TextView countdown = home.findViewById(R.id.textView1);
		assertEquals("00:00:02", countdown.getText().toString());
		// Advances the main looper one second so the screen's scheduled tick runs; waitFor allows
		// for the part that runs in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.waitFor("next tick", 3000, () -> countdown.getText().toString().equals("00:00:01"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.waitFor("countdown blank once run out", 3000, () -> countdown.getText().length() == 0);

		// A type 5 timer set at 20:00 on a month's last day; at midnight of the next day 8 h
		// remain, so the end time must carry across the month end.
		setClock(LocalDateTime.of(2027, 5, 31, 20, 0));
		timerSet(5, 0);
		setClock(LocalDateTime.of(2027, 6, 1, 0, 0));
		Host.waitFor("12 hours less 4 across a month end", 3000, () -> countdown.getText().toString().equals("08:00:00"));
		// One second past the end time the countdown blanks.
		setClock(LocalDateTime.of(2027, 6, 1, 8, 0, 1));
		Host.waitFor("blank once run out", 3000, () -> countdown.getText().length() == 0);
	}

	private static void setClock(LocalDateTime time) {
		// The local time is converted through the system default zone, so Time.setToNow reads back
		// the same local fields.
		SystemClock.setCurrentTimeMillis(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
	}
}
