/*
 * Shared constants: a log tag prefix, text commands and the exact replies expected over UDP, GPIO
 * pins and levels, standard sample rates, and the SEND_FAIL and TIME_OUT markers that
 * UDPConnection creates locally.
 */
package com.quaridex.litetunestree.util;

public final class Constants {
	
	/**
	 * Tag of logs.
	 */
	public static final String TAG = "WifiMediaPlayer | ";
	
	/**
	 * file transfer buffer size
	 */
	public static final int FILE_TRANSFER_BUFFER_SIZE = 1024 * 128;
	
	
	/**
	 * GPIO high signal
	 */
	public static final int GPIO_HIGH = 1;
	
	/**
	 * GPIO low signal
	 */
	public static final int GPIO_LOW = 0;
	
	/**
	 * Pin numbers fill the first %d of GPIO_OUT_SET, so formatting with PIN_16 and GPIO_HIGH gives
	 * "GPIO 16 OUT 1".
	 */
	public static final int PIN_16 = 16;
	public static final int PIN_14 = 14;
	public static final int PIN_22 = 22;
	
	/**
	 * gpio out set command format.<br>
	 * The parameters are number of pin and number of signal.
	 */
	public static final String GPIO_OUT_SET = "GPIO %d OUT %d";
	
	public static final String GPIO_OK = "GPIO OK";
	public static final String GPIO_NOK = "GPIO NOK";
	
	/**
	 * Takes one integer; for example, String.format with 44100 gives "SOUND LRCLK 44100".
	 */
	public static final String SOUND_LRCLK = "SOUND LRCLK %d";
	public static final String SOUND_START = "SOUND START";
	public static final String SOUND_STOP = "SOUND STOP";
	/**
	 * SoundCommand compares replies to these with equals, so case and spacing must match exactly.
	 */
	public static final String SOUND_OK = "SOUND OK";
	public static final String SOUND_NOK = "SOUND NOK";
	
	/**
	 * Utils.SAMPLE_RATES lists these in ascending order, and calculateSampleRate relies on that
	 * order when two rates are equally close.
	 */
	public static final int Sample_rate_8000 = 8000;
	public static final int Sample_rate_16000 = 16000;
	public static final int Sample_rate_32000 = 32000;
	public static final int Sample_rate_44100 = 44100;
	public static final int Sample_rate_48000 = 48000;
	
	
	/**
	 * UDPConnection hands these to onResponse for a failed send or for no reply within 12 s; a
	 * device reply with the same text would look the same.
	 */
	public static final String SEND_FAIL = "SEND_FAIL";
	public static final String TIME_OUT = "TIME_OUT";
	
	/**
	 * Each pair differs only in the final ON or OFF, and the number 01 to 06 sits in the middle of
	 * the string.
	 */
	public static final String ON_01 = "DATA  DELAY 01 ON";
	public static final String OFF_01 = "DATA  DELAY 01 OFF";
	
	public static final String ON_02 = "DATA  DELAY 02 ON";
	public static final String OFF_02 = "DATA  DELAY 02 OFF";
	
	public static final String ON_03 = "DATA  DELAY 03 ON";
	public static final String OFF_03 = "DATA  DELAY 03 OFF";
	
	public static final String ON_04 = "DATA  DELAY 04 ON";
	public static final String OFF_04 = "DATA  DELAY 04 OFF";
	
	public static final String ON_05 = "DATA  DELAY 05 ON";
	public static final String OFF_05 = "DATA  DELAY 05 OFF";
	
	public static final String ON_06 = "DATA  DELAY 06 ON";
	public static final String OFF_06 = "DATA  DELAY 06 OFF";
}
