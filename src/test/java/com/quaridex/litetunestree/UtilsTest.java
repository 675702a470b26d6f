/*
 * Checks how Utils reads the box address, ports and sample-rate choice from the default shared
 * preferences, with fallbacks, and how it rounds a rate to a standard one.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quaridex.litetunestree.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Utils utils = Utils.getInstance();

	/**
	 * commit writes at once, so the next Utils call reads the new value.
	 */
	private void store(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	@Test
	public void addressAndPortsComeFromTheSettingsWithTheirDefaults() {
		// Robolectric gives each test a fresh application with empty preferences, so these are the
		// defaults.
		assertEquals("10.10.10.254", utils.getIp(context));
		assertEquals(48899, utils.getUdpPort(context));
		assertEquals(48898, utils.getTcpPort(context));

		store(SettingsActivity.KEY_TARGET_IP, "127.0.0.1");
		store(SettingsActivity.KEY_UDP_PORT, "5000");
		store(SettingsActivity.KEY_TCP_PORT, "6000");
		assertEquals("127.0.0.1", utils.getIp(context));
		assertEquals(5000, utils.getUdpPort(context));
		assertEquals(6000, utils.getTcpPort(context));
	}

	@Test
	public void settingSampleRateFollowsTheSampleOption() {
		assertEquals("nothing stored: fixed option, default rate", 44100, utils.getSettingSampleRate(context));
		store(SettingsActivity.KEY_FIXED_SAMPLE, "16000");
		assertEquals(16000, utils.getSettingSampleRate(context));
		store(SettingsActivity.KEY_FIXED_SAMPLE, "fast");
		// A fixed rate that does not parse falls back to 44100 rather than failing.
		assertEquals("unparseable fixed rate", 44100, utils.getSettingSampleRate(context));
		store(SettingsActivity.KEY_SAMPLE_OPTIONS, "2");
		// Option "2" overrides the fixed rate and returns -1, meaning the rate comes from the
		// file.
		assertEquals("rate from the file", -1, utils.getSettingSampleRate(context));
		store(SettingsActivity.KEY_SAMPLE_OPTIONS, "7");
		assertEquals("unknown option", 44100, utils.getSettingSampleRate(context));
	}

	@Test
	public void calculatedRateIsTheNearestStandardRate() {
		assertEquals(32000, utils.calculateSampleRate(32000));
		// 22050 is 6050 from 16000 and 9950 from 32000, so 16000 wins; 46000 is 1900 from 44100
		// against 2000 from 48000.
		assertEquals(16000, utils.calculateSampleRate(22050));
		assertEquals(44100, utils.calculateSampleRate(46000));
		assertEquals("a tie goes to the higher rate", 16000, utils.calculateSampleRate(12000));
		// Rates above the highest standard rate come back as 48000.
		assertEquals(48000, utils.calculateSampleRate(96000));
	}
}
