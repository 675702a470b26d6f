/*
 * Shows the app's settings screen: sample-rate mode, fixed sample rate, target IP, TCP and UDP
 * ports, and a link to the system Wi-Fi settings. The activity is the change listener for every
 * editable preference. It refreshes their summaries, and when the fixed rate changes it sends a
 * UDP command and puts the old rate back if the device does not answer OK. Click listeners attach
 * text watchers that enable the dialog's OK button only for a valid port or IPv4 address. Each
 * onResume schedules a one-shot timer that, 3.5 seconds later, refreshes the Wi-Fi summary on the
 * main thread. onPause cancels that timer.
 */
package com.quaridex.litetunestree;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.quaridex.litetunestree.net.UDPConnection;
import com.quaridex.litetunestree.util.Constants;
import com.quaridex.litetunestree.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	private final static String TAG = "WifiMediaPlayer | SettingsActivity";
	//keys
	public final static String KEY_SAMPLE_OPTIONS = "sample_options";
	public final static String KEY_FIXED_SAMPLE = "fixed_sample";
	public final static String KEY_TARGET_IP = "target_ip";
	public final static String KEY_TCP_PORT = "tcp_port";
	public final static String KEY_UDP_PORT = "udp_port";
	private final static String KEY_WIFI_ENABLE = "wifi_enable";
	
	private ListPreference mSampleOptionsListPreference;
	private ListPreference mFixedSampleListPreference;
	private Preference mWifiEnablePreference;
	private EditTextPreference mHostIpEditTextPreference;
	private EditTextPreference mTcpEditTextPreference;
	private EditTextPreference mUdpEditTextPreference;
	private WifiManager mWifiManager;
	
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.set_preference_main);
		setupViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Both the timer and its task are null after onPause, so each resume builds new ones. A
		// cancelled Timer or TimerTask cannot be scheduled again.
		if(mTimer == null){
			mTimer = new Timer();
		}
		
		if(mTimerTask == null){
			mTimerTask = new TimerTask() {
				
				// The Handler is created here, during onResume on the main thread, so
				// handleMessage runs on the main thread even though run() is called on the Timer's
				// thread.
				private Handler handler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						//when we come back from WifiSettingsActivity, we need to update the summary of this preference
						mWifiEnablePreference.setSummary(mWifiManager.isWifiEnabled()? R.string.wifi_on : R.string.wifi_off);
					}
					
				};
				
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			};
		}
		
		if(mTimer != null && mTimerTask != null){
			// One-shot: the summary is refreshed once, 3500 ms after each resume, not repeatedly.
			mTimer.schedule(mTimerTask, 3500);
		}
		
		// Summaries are rebuilt on every resume because playback state and stored values may have
		// changed while the screen was hidden.
		setupSampleListPreferences();
		displayPreference(mHostIpEditTextPreference);
		displayPreference(mTcpEditTextPreference);
		displayPreference(mUdpEditTextPreference);
	}
	
	private void setupViews(){
		//init references
		mSampleOptionsListPreference = (ListPreference)findPreference(KEY_SAMPLE_OPTIONS);
		mFixedSampleListPreference = (ListPreference)findPreference(KEY_FIXED_SAMPLE);
		mWifiEnablePreference = findPreference(KEY_WIFI_ENABLE);
		// The Wi-Fi entry has no value of its own; clicking it opens the system Wi-Fi settings
		// through this intent.
		mWifiEnablePreference.setIntent(new Intent(Settings.ACTION_WIFI_SETTINGS));
		mHostIpEditTextPreference = (EditTextPreference)findPreference(KEY_TARGET_IP);
		mTcpEditTextPreference = (EditTextPreference)findPreference(KEY_TCP_PORT);
		mUdpEditTextPreference = (EditTextPreference)findPreference(KEY_UDP_PORT);
		
		//set listeners
		mSampleOptionsListPreference.setOnPreferenceChangeListener(this);
		mFixedSampleListPreference.setOnPreferenceChangeListener(this);
		mHostIpEditTextPreference.setOnPreferenceChangeListener(this);
		mTcpEditTextPreference.setOnPreferenceChangeListener(this);
		mUdpEditTextPreference.setOnPreferenceChangeListener(this);
		
		mHostIpEditTextPreference.setOnPreferenceClickListener(createOnPreferenceClickListener4HostIp());
		mTcpEditTextPreference.setOnPreferenceClickListener(createOnPreferenceClickListener(mTcpEditTextPreference));
		mUdpEditTextPreference.setOnPreferenceClickListener(createOnPreferenceClickListener(mUdpEditTextPreference));
	}
	
	/**
	 * Builds a click listener for a port field. The watcher disables OK unless the whole text
	 * parses as an integer from 0 to 65535.
	 */
	private Preference.OnPreferenceClickListener createOnPreferenceClickListener(final EditTextPreference editTextPreference){
		Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
			// The watcher of the last dialog, replaced at each click so watchers do not pile up.
			private TextWatcher watcher;

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The EditText and dialog are fetched on every click, so the watcher always acts
				// on the OK button of the dialog now open.
				final EditText editText = editTextPreference.getEditText();
				final AlertDialog dialog = (AlertDialog) editTextPreference.getDialog();
				editText.removeTextChangedListener(watcher);
				watcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Checking in both beforeTextChanged and onTextChanged keeps the button up
						// to date. For example, "8080" enables OK, while "70000" or an empty field
						// (which makes Integer.valueOf throw) disables it.
						try{
							int num = Integer.valueOf(editText.getText().toString());
							if(num >= 0 && num <= 65535){
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							} else {
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
							}
						} catch(Exception e){
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						try{
							int num = Integer.valueOf(editText.getText().toString());
							if(num >= 0 && num <= 65535){
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							} else {
								dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
							}
						} catch(Exception e){
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
					}
					
					@Override
					public void afterTextChanged(Editable s) {}
				};
				editText.addTextChangedListener(watcher);
				// Returning false lets the preference's normal click handling run as usual.
				return false;
			}
		};
		
		return listener;
	}
	
	/**
	 * The same pattern as the port listener, but it checks the trimmed text with isIp.
	 */
	private Preference.OnPreferenceClickListener createOnPreferenceClickListener4HostIp(){
		Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
			private TextWatcher watcher;

			@Override
			public boolean onPreferenceClick(Preference preference) {
				final EditText editText = mHostIpEditTextPreference.getEditText();
				final AlertDialog dialog = (AlertDialog) mHostIpEditTextPreference.getDialog();
				editText.removeTextChangedListener(watcher);
				watcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if(isIp(editText.getText().toString().trim())){
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
						} else {
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						if(isIp(editText.getText().toString().trim())){
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
						} else {
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
					}
					
					@Override
					public void afterTextChanged(Editable s) {}
				};
				editText.addTextChangedListener(watcher);
				return false;
			}
		};
		
		return listener;
	}
	
	/**
	 * Shows the stored string as the summary, or the "unknown" text if the key has never been
	 * saved.
	 */
	private void displayPreference(Preference preference){
		SharedPreferences prefs = preference.getSharedPreferences();
		preference.setSummary(prefs.getString(preference.getKey(), getString(R.string.unknown)));
	}
	
    private boolean isIp(String ip){
    	String[] tmps = ip.split("\\.");
		if(tmps.length == 4) {
			for(int i = 0; i < tmps.length; ++i){
				try{
					Integer value = Integer.valueOf(tmps[i]);
					if(value > 255 || value < 0){
						return false;
					}
				} catch(Exception e){
					e.printStackTrace();
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
    }
	
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		if(pref == mSampleOptionsListPreference){
			// The first entry value stands for the fixed-rate mode, so only that choice enables
			// the fixed-rate list.
			if(newValue.toString().equals(mSampleOptionsListPreference.getEntryValues()[0])){
				mFixedSampleListPreference.setEnabled(true);
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[0]);
			} else {
				mFixedSampleListPreference.setEnabled(false);
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[1]);
			}
		} else if(pref == mFixedSampleListPreference){
			pref.setSummary(newValue.toString());
			// getValue() still holds the previous rate here because the new value is saved only
			// after this listener returns. That previous value is passed as oldRate for rollback.
			sendSampleRateCmd(Integer.valueOf(mFixedSampleListPreference.getValue()), Integer.valueOf(newValue.toString()));
		} else if(pref == mHostIpEditTextPreference || pref == mTcpEditTextPreference || pref == mUdpEditTextPreference){
			pref.setSummary(newValue.toString());
		}
		return true;
	}
	
	private void setupSampleListPreferences(){
		// The default "-1" matches neither entry value, so a never-saved option shows "unknown"
		// and leaves the fixed-rate list disabled.
		String sampleOptions = mSampleOptionsListPreference.getSharedPreferences().getString(KEY_SAMPLE_OPTIONS, "-1");
		boolean isPlaying = Utils.getInstance().isPlaying(this);
		// While playing, both lists are locked so the rate cannot change mid-stream, but their
		// summaries are still shown.
		if(isPlaying){
			mSampleOptionsListPreference.setEnabled(false);
			mFixedSampleListPreference.setEnabled(false);
			if(sampleOptions.equals(mSampleOptionsListPreference.getEntryValues()[0])){
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[0]);
			} else if(sampleOptions.equals(mSampleOptionsListPreference.getEntryValues()[1])){
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[1]);
			} else {
				mSampleOptionsListPreference.setSummary(getString(R.string.unknown));
			}
		} else {
			mSampleOptionsListPreference.setEnabled(true);
			if(sampleOptions.equals(mSampleOptionsListPreference.getEntryValues()[0])){
				mFixedSampleListPreference.setEnabled(true);
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[0]);
			} else if(sampleOptions.equals(mSampleOptionsListPreference.getEntryValues()[1])){
				mFixedSampleListPreference.setEnabled(false);
				mSampleOptionsListPreference.setSummary(mSampleOptionsListPreference.getEntries()[1]);
			} else {
				mFixedSampleListPreference.setEnabled(false);
				mSampleOptionsListPreference.setSummary(getString(R.string.unknown));
			}
		}
		displayPreference(mFixedSampleListPreference);
	}
	
	/**
	 * The progress dialog cannot be cancelled. Every branch of onResponse dismisses it, so the
	 * response (OK, NOK, timeout, send failure or anything else) is what closes it.
	 */
	private void sendSampleRateCmd(final int oldRate, int newRate){
		Log.i(TAG, String.format(Constants.SOUND_LRCLK, newRate));
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.setting_sample_rate, newRate));
		progressDialog.setCancelable(false);
		UDPConnection connection = new UDPConnection(Utils.getInstance().getIp(this), Utils.getInstance().getUdpPort(this)){
			@Override
			public void onResponse(String content) {
				Log.i(TAG, "onResponse: "+content);
				if(Constants.SOUND_OK.equals(content)){
					progressDialog.dismiss();
					toast(R.string.setting_success);
				} else {
					//set previous value
					mFixedSampleListPreference.setValue(String.valueOf(oldRate));
					displayPreference(mFixedSampleListPreference);
					
					if(Constants.SOUND_NOK.equals(content)){
						progressDialog.dismiss();
						toast(R.string.setting_failure);
					} else if(Constants.TIME_OUT.equals(content)){
						progressDialog.dismiss();
						toast(R.string.no_response);
					} else if(Constants.SEND_FAIL.equals(content)){
						progressDialog.dismiss();
						toast(R.string.cmd_fail);
					} else {
						progressDialog.dismiss();
						Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.unknown_response, content), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		// The dialog is shown before sending so it is already up when a response arrives.
		progressDialog.show();
		connection.send(String.format(Constants.SOUND_LRCLK, newRate));
	}
	
	private void toast(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	
	
	@Override
	public void onPause() {
		// The Wi-Fi refresh is cancelled when leaving the screen, and both fields are set to null
		// so onResume creates fresh objects.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
		super.onPause();
	}

	public void onDestroy(Bundle savedInstanceState) {
		// Performs the same timer cleanup as onPause.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
}
