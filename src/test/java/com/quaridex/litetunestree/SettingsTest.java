/*
 * Drives SettingsActivity through its preference list the way a user would: tap finds the
 * preference's row in the adapter, clicks it and returns the newest dialog, and choose picks an
 * item in that dialog's list. The first test checks the stored values shown as summaries, the
 * sample-mode switch enabling fixed_sample, saving the box address, and a rate choice the box
 * answers with SOUND OK. The second checks that a playing flag disables both sample preferences,
 * that the address and port dialogs enable OK only for valid input, and that any other answer
 * restores the earlier rate.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.quaridex.litetunestree.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Host;

/** The settings screen, its input checks and the sample rate sent to the box. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Assigned at the start of each test; pref, summary and tap all read from it.
	 */
	private SettingsActivity settings;

	private Preference pref(String key) {
		return settings.findPreference(key);
	}

	private String summary(String key) {
		// String.valueOf turns a null summary into "null" instead of throwing.
		return String.valueOf(pref(key).getSummary());
	}

	/** Taps the preference's row in the list and returns the dialog it opens, its window attached (a frame on). */
	private AlertDialog tap(String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity with the Preference object; the row's position also
			// serves as its id in the click.
			if (list.getAdapter().getItem(i) == pref(key)) {
				list.performItemClick(null, i, i);
			}
		}
		// Runs 100 ms of main-looper work so the dialog has opened before the latest one is
		// fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void choose(String key, int item) {
		tap(key).getListView().performItemClick(null, item, item);
		// Runs the click's posted work so summaries and enabled states are updated before the test
		// asserts them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses a fixed rate and returns the toast that the reply brings. */
	private String chooseRate(int item) {
		int shown = ShadowToast.shownToastCount();
		choose("fixed_sample", item);
		// The toast follows a network reply, hence the 15 s limit; the count taken before the
		// choice keeps an earlier toast from matching.
		Host.waitFor("a toast", 15000, () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void settingsShowTheStoredValuesAndTheNewRateGoesToTheBox() {
		String box = TestHost.box();
		Host.pointAt("127.0.0.1"); // the box address is typed in below
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("127.0.0.1", summary("target_ip"));
		assertEquals("48898", summary("tcp_port"));
		assertEquals("48899", summary("udp_port"));
		assertEquals("44100", summary("fixed_sample"));
		assertEquals("Fixed sample rate", summary("sample_options"));

		// Item 1 switches to the file's own sample rate, which disables the fixed rate.
		choose("sample_options", 1);
		assertEquals("Sample rate from the file", summary("sample_options"));
		assertFalse(pref("fixed_sample").isEnabled());
		choose("sample_options", 0);
		assertTrue(pref("fixed_sample").isEnabled());

		AlertDialog ip = tap("target_ip");
		((EditTextPreference) pref("target_ip")).getEditText().setText(box);
		// OK saves whatever was typed into the preference's EditText.
		ip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(box, summary("target_ip"));
		// Utils reads the saved address back, so later sends go to the box.
		assertEquals(box, Utils.getInstance().getIp(settings));

		int mark = TestHost.boxLog().size();
		// Item 4 is the 48000 rate; the box logs the command with its reply, and the success
		// string comes back as the toast.
		assertEquals(settings.getString(R.string.setting_success), chooseRate(4));
		TestHost.waitForBox(mark, "\"SOUND LRCLK 48000\" -> \"SOUND OK\"");
		assertEquals("48000", ((ListPreference) pref("fixed_sample")).getValue());
		assertEquals("48000", summary("fixed_sample"));
	}

	@Test
	public void inputChecksAndTheOldRateComesBackUnlessTheBoxSaysOk() {
		Host.pointAt("127.0.0.1");
		// The playing flag is set before the screen is built, so both sample preferences start
		// disabled.
		Utils.getInstance().setPlaying(Host.app(), true);
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		settings = screen.get();
		assertFalse(pref("sample_options").isEnabled());
		assertFalse(pref("fixed_sample").isEnabled());
		Utils.getInstance().setPlaying(Host.app(), false);
		// Pausing and resuming makes the screen read the flag again and enable both.
		screen.pause().resume();
		assertTrue(pref("sample_options").isEnabled());
		assertTrue(pref("fixed_sample").isEnabled());

		AlertDialog dialog = tap("target_ip");
		// An octet over 255, three parts and a letter each keep OK disabled; only the last,
		// starting with 255, enables it.
		for (String ip : new String[] { "256.1.1.1", "10.0.0", "10.0.0.x", "255.0.0.0" }) {
			((EditTextPreference) pref("target_ip")).getEditText().setText(ip);
			assertEquals(ip, ip.startsWith("255"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		}
		dialog.dismiss();
		dialog = tap("tcp_port");
		// Out of range above or below and empty keep OK disabled; 65535 enables it.
		for (String port : new String[] { "65536", "-1", "", "65535" }) {
			((EditTextPreference) pref("tcp_port")).getEditText().setText(port);
			assertEquals(port, port.equals("65535"), dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		}
		dialog.dismiss();

		// Sent to this machine, the app hears its own command: not SOUND OK, so 44100 comes back.
		assertEquals(settings.getString(R.string.unknown_response, "SOUND LRCLK 8000"), chooseRate(0));
		// The reply was not SOUND OK, so the stored value rolls back to the earlier rate.
		assertEquals("44100", ((ListPreference) pref("fixed_sample")).getValue());
		assertEquals("44100", summary("fixed_sample"));
	}
}
