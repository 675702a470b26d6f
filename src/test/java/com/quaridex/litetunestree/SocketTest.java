/*
 * Clicks relay images on SocketActivity against the box, each time waiting for the expected box
 * log line and then for UDP port 48899 to become bindable again before the next click. It then
 * checks the image art for relays 2 and 5 and the booleans stored in SOCKETSTATE. A second
 * SocketActivity must show the same states, and a relay never touched shows off.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;

import standin.Host;

/** Relay sockets switched from their images, state kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {

	private static SocketActivity open() {
		return Robolectric.buildActivity(SocketActivity.class).setup().get();
	}

	/** Clicks the image, waits for the box's answer and for the app to take it (its UDP port free again). */
	private static void tap(Activity screen, int image, String boxLine) {
		// Only box lines logged after this size count for this tap.
		int mark = TestHost.boxLog().size();
		screen.findViewById(image).performClick();
		TestHost.waitForBox(mark, boxLine);
		Host.waitFor("reply taken", 5000, () -> {
			// Binding 48899 succeeds only once nothing else holds the port; try-with-resources
			// closes the probe at once so it does not block the app itself.
			try (DatagramSocket s = new DatagramSocket(48899)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static int image(Activity screen, int id) {
		// Resource id the image's drawable came from, telling on art from off art.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void imagesSwitchTheRelaysAndTheStatesAreKept() {
		TestHost.box();
		SocketActivity sockets = open();
		tap(sockets, R.id.on_im2, "\"DATA  DELAY 02 ON\" -> \"GPIO OK\"");
		// Turning relay 5 on is checked by the state line the box logs rather than by a reply
		// pair.
		tap(sockets, R.id.on_im5, "STATE relay5=on");
		tap(sockets, R.id.off_im5, "\"DATA  DELAY 05 OFF\" -> \"GPIO OK\"");
		assertEquals(R.drawable.socket_on, image(sockets, R.id.on_im2));
		assertEquals(R.drawable.socket_off, image(sockets, R.id.off_im2));
		assertEquals(R.drawable.socket_off, image(sockets, R.id.on_im5));
		assertEquals(R.drawable.socket_on, image(sockets, R.id.off_im5));
		// Mode 0 is MODE_PRIVATE, the store the screen keeps its states in.
		SharedPreferences states = sockets.getSharedPreferences("SOCKETSTATE", 0);
		assertTrue(states.getBoolean("socketState2", false));
		// A default of true makes a missing key fail as well as a stored true.
		assertFalse(states.getBoolean("socketState5", true));

		SocketActivity again = open();
		assertEquals(R.drawable.socket_on, image(again, R.id.on_im2));
		assertEquals(R.drawable.socket_off, image(again, R.id.off_im2));
		assertEquals(R.drawable.socket_off, image(again, R.id.on_im5));
		// Relay 1 was never switched, so a fresh screen shows its on image in off art.
		assertEquals(R.drawable.socket_off, image(again, R.id.on_im1));
	}
}
