/*
 * Robolectric tests of the GPIO screen and its UDP connection against the box. toast() clicks a
 * radio, optionally sends a reply datagram and waits for the next toast; checked() reads which
 * radio a group holds. The last test breaks one thing at a time to reach each failing reply: a
 * taken port, an address that echoes the command, a refusal, and no answer at all.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import com.quaridex.litetunestree.net.UDPConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** The GPIO screen against the box stand-in, then each reply other than GPIO OK. */
@RunWith(RobolectricTestRunner.class)
public class GpioTest {

	/** A UDP port the box does not listen on. */
	private static final int SILENT = 48897;

	private GpioActivity gpio;

	@Before
	public void open() {
		TestHost.box();
		gpio = Robolectric.buildActivity(GpioActivity.class).setup().get();
	}

	/** Clicks the radio, sends {@code answer} (if any) to the app's UDP port, and returns the toast. */
	private String toast(int radio, String answer) throws Exception {
		int shown = ShadowToast.shownToastCount();
		gpio.findViewById(radio).performClick();
		if (answer != null) {
			try (DatagramSocket s = new DatagramSocket()) {
				// Sent on loopback to SILENT, the port the last test makes the app use, so it
				// arrives as the box's reply.
				s.send(new DatagramPacket(answer.getBytes(), answer.length(), InetAddress.getLoopbackAddress(), SILENT));
			}
		}
		// Comparing with the count before the click waits for a new toast, not an earlier one.
		Host.waitFor("a toast", 15000, () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private int checked(int group) {
		return ((RadioGroup) gpio.findViewById(group)).getCheckedRadioButtonId();
	}

	@Test
	public void radiosSetThePinsAndButtonsOpenTheHomeScreen() throws Exception {
		int mark = TestHost.boxLog().size();
		assertEquals(gpio.getString(R.string.setting_success), toast(R.id.radio1, null));
		// Both checks read the box log from the same mark, so each line must have come from these
		// clicks.
		TestHost.waitForBox(mark, "\"GPIO 14 OUT 1\" -> \"GPIO OK\"");
		assertEquals(R.id.radio1, checked(R.id.radioGroup1));
		assertEquals(gpio.getString(R.string.setting_success), toast(R.id.radio6, null));
		TestHost.waitForBox(mark, "STATE gpio22=0");
		assertEquals(R.id.radio6, checked(R.id.radioGroup3));

		for (int button : new int[] { R.id.functionButton, R.id.backButton }) {
			gpio.findViewById(button).performClick();
			assertEquals(FunctionActivity.class.getName(),
					shadowOf(gpio).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(gpio.isFinishing());
	}

	@Test
	public void aConnectionHearsTheReplyToEachOfItsSends() {
		List<String> replies = new ArrayList<>();
		// The box answers on 48899; the subclass records each reply in order.
		UDPConnection connection = new UDPConnection(Host.boxIp(), 48899) {
			@Override
			public void onResponse(String s) {
				replies.add(s);
			}
		};
		connection.send("GPIO 14 OUT 1");
		Host.waitFor("the first reply", 15000, () -> replies.size() == 1);
		connection.send("GPIO 99 OUT 1");
		Host.waitFor("the second reply", 15000, () -> replies.size() == 2);
		// Pin 14 is accepted and pin 99 refused, each reply heard by the same connection.
		assertEquals(List.of("GPIO OK", "GPIO NOK"), replies);
	}

	@Test
	public void anyOtherReplySaysWhyAndClearsThePin() throws Exception {
		// commit() writes at once, so the click below already uses the SILENT port.
		PreferenceManager.getDefaultSharedPreferences(gpio).edit().putString("udp_port", "" + SILENT).commit();
		// With SILENT held here the app's socket cannot take the port, which shows cmd_fail; the
		// port is freed after the toast.
		try (DatagramSocket taken = new DatagramSocket(SILENT)) {
			assertEquals(gpio.getString(R.string.cmd_fail), toast(R.id.radio1, null));
		}
		// -1 means no radio is checked: each failure clears the pin's radio.
		assertEquals(-1, checked(R.id.radioGroup1));

		// Sent to this machine, the app hears its own command.
		Host.pointAt("127.0.0.1");
		assertEquals(gpio.getString(R.string.unknown_response, "GPIO 16 OUT 1"), toast(R.id.radio3, null));
		assertEquals(-1, checked(R.id.radioGroup2));

		// The box takes every command this screen can send; a refusal comes from the test instead.
		TestHost.box();
		assertEquals(gpio.getString(R.string.setting_failure), toast(R.id.radio5, "GPIO NOK"));
		assertEquals(-1, checked(R.id.radioGroup3));

		// The box does not listen on SILENT, so this time no reply comes at all.
		assertEquals(gpio.getString(R.string.no_response), toast(R.id.radio2, null));
		assertEquals(-1, checked(R.id.radioGroup1));
	}
}
