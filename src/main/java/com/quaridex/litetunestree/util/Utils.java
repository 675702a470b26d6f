/*
 * Reads and writes app settings in the default SharedPreferences and maps sample rates to standard
 * values. The target address and ports are stored as strings and parsed on every call. Player mode
 * and the playing flag are also stored as strings and fall back to 1 and false when reading fails.
 * getSettingSampleRate turns the chosen option into a rate, and calculateSampleRate snaps any rate
 * to the nearest of five standard ones.
 */
package com.quaridex.litetunestree.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaridex.litetunestree.R;

/**
 * Lazy holder singleton. getInstance always returns the same object.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * The JVM initialises this holder only on the first getInstance call, and only once.
	 */
	private static class UtilsInner {
		static Utils utils = new Utils();
	}

	public static Utils getInstance() {
		return UtilsInner.utils;
	}

	/**
	 * Address and ports as stored by the settings screen, or the default_* strings when unset.
	 */
	public String getIp(Context context) {
		return getSetting(context, "target_ip", R.string.default_target_ip);
	}

	public int getUdpPort(Context context) {
		// There is no catch here, so a stored port that is not a number throws
		// NumberFormatException to the caller.
		return Integer.valueOf(getSetting(context, "udp_port", R.string.default_udp_port));
	}

	public int getTcpPort(Context context) {
		return Integer.valueOf(getSetting(context, "tcp_port", R.string.default_tcp_port));
	}

	/**
	 * The resource default applies only when the key is absent from preferences.
	 */
	private String getSetting(Context context, String key, int defaultRes) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				key, context.getString(defaultRes));
	}

	private static final String PLAYER_MODE = "PLAYER_MODE";

	/**
	 * Get player mode from preferences, 1 by default.
	 */
	public int getPlayerMode(Context context) {
		int mode;
		try {
			mode = Integer.valueOf(PreferenceManager
					.getDefaultSharedPreferences(context).getString(
							PLAYER_MODE, "1"));
		} catch (Exception e) {
			mode = 1;
			e.printStackTrace();
		}
		return mode;
	}

	public void setPlayerMode(Context context, int mode) {
		try{
		// commit writes synchronously, and the mode is stored as decimal text, so 2 becomes "2",
		// which getPlayerMode parses back.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PLAYER_MODE, mode + "").commit();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取设置选项中设置的采样率
	 * 
	 * @return 固定采样率选项返回设置的采样率；选项为"2"时返回-1；其他返回44100
	 */
	public int getSettingSampleRate(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default option is the first entry of sample_options_values. "1" reads fixed_sample,
		// whose default is entry 3 of fixed_sample_options; any other option except "2" keeps
		// 44100.
		String sample = preferences.getString("sample_options", context
				.getResources().getStringArray(R.array.sample_options_values)[0]);
		int rate = Constants.Sample_rate_44100;

		if (sample.equals("1")) {
			sample = preferences.getString("fixed_sample", context
					.getResources().getStringArray(
							R.array.fixed_sample_options)[3]);
			try {
				// Text that is not a number leaves the rate at 44100.
				rate = Integer.valueOf(sample);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (sample.equals("2")) {
			rate = -1;
		}

		return rate;
	}

	private static final int[] SAMPLE_RATES = { Constants.Sample_rate_8000,
			Constants.Sample_rate_16000, Constants.Sample_rate_32000,
			Constants.Sample_rate_44100, Constants.Sample_rate_48000 };

	/**
	 * 计算最接近的标准采样率
	 */
	public int calculateSampleRate(int rate) {
		// A rate that is already standard is returned unchanged.
		if (indexOf(SAMPLE_RATES, rate) != -1)
			return rate;
		int index = 0;
		int range = Math.abs(SAMPLE_RATES[0] - rate);
		for (int i = 1; i < SAMPLE_RATES.length; i++) {
			int tmp = Math.abs(SAMPLE_RATES[i] - rate);
			// Because of <=, the higher rate wins a tie: 24000 is 8000 from both 16000 and 32000,
			// so it returns 32000, while 46000 returns 44100.
			if (tmp <= range) {
				index = i;
				range = tmp;
			}
		}
		return SAMPLE_RATES[index];
	}

	/**
	 * 在数组中搜索目标值第一次出现处的索引
	 * 
	 * @param array
	 *            待检测数组
	 * @param target
	 *            目标值
	 * @return 正值：索引；-1：数组中不存在该目标值；
	 */
	public int indexOf(int[] array, int target) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == target) {
				return i;
			}
		}
		return -1;
	}

	private static final String PLAYER_IS_PLAYING = "PLAYER_IS_PLAYING";

	public boolean isPlaying(Context context) {
		boolean isPlaying;
		try {
			// Boolean.valueOf gives true only for "true" in any case, and false for any other
			// text, without throwing.
			isPlaying = Boolean.valueOf(PreferenceManager
					.getDefaultSharedPreferences(context).getString(
							PLAYER_IS_PLAYING, "false"));
		} catch (Exception e) {
			isPlaying = false;
			e.printStackTrace();
		}
		return isPlaying;
	}

	public void setPlaying(Context context, boolean isPlaying) {
		try{
		// The flag is stored as "true" or "false", the text isPlaying reads back.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PLAYER_IS_PLAYING, isPlaying + "").commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
