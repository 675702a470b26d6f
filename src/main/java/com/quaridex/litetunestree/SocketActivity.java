/*
 * Shows six sockets, each with an on image and an off image, and remembers which side was last
 * tapped. A tap sends a UDP on/off command to the address and port that Utils supplies. It then
 * swaps the two drawables so the tapped image shows socket_on, and commits the new state to the
 * "SOCKETSTATE" preferences. On creation the stored states are read back to repaint the sockets.
 * While the screen is resumed with Wi-Fi enabled, a Wi-Fi lock is held, and it is released in
 * onDestroy.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaridex.litetunestree.net.UDPConnection;
import com.quaridex.litetunestree.util.Constants;
import com.quaridex.litetunestree.util.Utils;

public class SocketActivity extends Activity implements View.OnClickListener {
	static final String TAG = "WifiMediaPlayer | PlayerActivity";
	private ImageView on_im1, on_im2, on_im3, on_im4, on_im5, on_im6,
			off_im1, off_im2, off_im3, off_im4, off_im5, off_im6;
	/**
	 * Opened in defaultSocketState; onClick writes through it, so that method must have run before
	 * the first tap, which onCreate guarantees.
	 */
	private SharedPreferences socketState;
	private Intent intent;
	private WifiManager mWifiManager;
	/**
	 * Not reference counted, so the acquire repeated on every resume is undone by the single
	 * release in onDestroy.
	 */
	private WifiManager.WifiLock mWifiLock;
	/**
	 * Filled once from preferences at creation and not changed by onClick; the committed
	 * preference is what survives a restart.
	 */
	private boolean socketState1=false, socketState2=false, socketState3=false,
			socketState4=false, socketState5=false, socketState6=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.socket_activity);
		// initWidget must come first, because defaultSocketState sets drawables on the views it
		// looks up.
		initWidget();
		defaultSocketState();

	}

	/**
	 * Each branch sends the command first, then repaints the pair and stores the state. For
	 * example, tapping off_im3 sends false for uid 3, shows socket_on on off_im3 and socket_off on
	 * on_im3, and stores socketState3 as false. Views other than the twelve images fall through
	 * with no effect.
	 */
	public void onClick(View v) {
		if (v == on_im1) {
			SocketCtrlCmd(true, 1);
			on_im1.setImageResource(R.drawable.socket_on);
			off_im1.setImageResource(R.drawable.socket_off);
			// commit writes synchronously on the UI thread, so the state is saved before the
			// handler returns; its boolean result is ignored.
			socketState.edit().putBoolean("socketState1", true).commit();
		} else if (v == on_im2) {
			SocketCtrlCmd(true, 2);
			on_im2.setImageResource(R.drawable.socket_on);
			off_im2.setImageResource(R.drawable.socket_off);
			socketState.edit().putBoolean("socketState2", true).commit();
		} else if (v == on_im3) {
			SocketCtrlCmd(true, 3);
			on_im3.setImageResource(R.drawable.socket_on);
			off_im3.setImageResource(R.drawable.socket_off);
			socketState.edit().putBoolean("socketState3", true).commit();
		} else if (v == on_im4) {
			SocketCtrlCmd(true, 4);
			on_im4.setImageResource(R.drawable.socket_on);
			off_im4.setImageResource(R.drawable.socket_off);
			socketState.edit().putBoolean("socketState4", true).commit();
		} else if (v == on_im5) {
			SocketCtrlCmd(true, 5);
			on_im5.setImageResource(R.drawable.socket_on);
			off_im5.setImageResource(R.drawable.socket_off);
			socketState.edit().putBoolean("socketState5", true).commit();
		} else if (v == on_im6) {
			SocketCtrlCmd(true, 6);
			on_im6.setImageResource(R.drawable.socket_on);
			off_im6.setImageResource(R.drawable.socket_off);
			socketState.edit().putBoolean("socketState6", true).commit();
		} else if (v == off_im1) {
			SocketCtrlCmd(false, 1);
			on_im1.setImageResource(R.drawable.socket_off);
			off_im1.setImageResource(R.drawable.socket_on);
			socketState.edit().putBoolean("socketState1", false).commit();
		} else if (v == off_im2) {
			SocketCtrlCmd(false, 2);
			on_im2.setImageResource(R.drawable.socket_off);
			off_im2.setImageResource(R.drawable.socket_on);
			socketState.edit().putBoolean("socketState2", false).commit();
		} else if (v == off_im3) {
			SocketCtrlCmd(false, 3);
			on_im3.setImageResource(R.drawable.socket_off);
			off_im3.setImageResource(R.drawable.socket_on);
			socketState.edit().putBoolean("socketState3", false).commit();
		} else if (v == off_im4) {
			SocketCtrlCmd(false, 4);
			on_im4.setImageResource(R.drawable.socket_off);
			off_im4.setImageResource(R.drawable.socket_on);
			socketState.edit().putBoolean("socketState4", false).commit();
		} else if (v == off_im5) {
			SocketCtrlCmd(false, 5);
			on_im5.setImageResource(R.drawable.socket_off);
			off_im5.setImageResource(R.drawable.socket_on);
			socketState.edit().putBoolean("socketState5", false).commit();
		} else if (v == off_im6) {
			SocketCtrlCmd(false, 6);
			on_im6.setImageResource(R.drawable.socket_off);
			off_im6.setImageResource(R.drawable.socket_on);
			socketState.edit().putBoolean("socketState6", false).commit();
		} 
	} 

	private void initWidget() {
		intent = new Intent();
		// wifi
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// WIFI_MODE_FULL keeps the radio fully active while the lock is held.
		mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"WifiMediaPlayer | wifi always activies.");
		mWifiLock.setReferenceCounted(false);
		// socket switch

		on_im1= (ImageView)this.findViewById(R.id.on_im1);
		on_im2= (ImageView)this.findViewById(R.id.on_im2);
		on_im3= (ImageView)this.findViewById(R.id.on_im3);
		on_im4= (ImageView)this.findViewById(R.id.on_im4);
		on_im5= (ImageView)this.findViewById(R.id.on_im5);
		on_im6= (ImageView)this.findViewById(R.id.on_im6);
		off_im1= (ImageView)this.findViewById(R.id.off_im1);
		off_im2= (ImageView)this.findViewById(R.id.off_im2);
		off_im3= (ImageView)this.findViewById(R.id.off_im3);
		off_im4= (ImageView)this.findViewById(R.id.off_im4);
		off_im5= (ImageView)this.findViewById(R.id.off_im5);
		off_im6= (ImageView)this.findViewById(R.id.off_im6);
		
		on_im1.setOnClickListener(this);
		on_im2.setOnClickListener(this);
		on_im3.setOnClickListener(this);
		on_im4.setOnClickListener(this);
		on_im5.setOnClickListener(this);
		on_im6.setOnClickListener(this);
		off_im1.setOnClickListener(this);
		off_im2.setOnClickListener(this);
		off_im3.setOnClickListener(this);
		off_im4.setOnClickListener(this);
		off_im5.setOnClickListener(this);
		off_im6.setOnClickListener(this);

	}  
	
	/**
	 * Keys that were never written read as false. Only sockets stored as on are repainted, so the
	 * rest keep whatever drawables the layout gives them.
	 */
	private void defaultSocketState(){
		socketState = getSharedPreferences("SOCKETSTATE", MODE_PRIVATE);
		socketState1 = socketState.getBoolean("socketState1", false);
		socketState2 = socketState.getBoolean("socketState2", false);
		socketState3 = socketState.getBoolean("socketState3", false);
		socketState4 = socketState.getBoolean("socketState4", false);
		socketState5 = socketState.getBoolean("socketState5", false);
		socketState6 = socketState.getBoolean("socketState6", false);
		if(socketState1){
			on_im1.setImageResource(R.drawable.socket_on);
			off_im1.setImageResource(R.drawable.socket_off);
		}
		if(socketState2){
			on_im2.setImageResource(R.drawable.socket_on);
			off_im2.setImageResource(R.drawable.socket_off);
		}
		if(socketState3){
			on_im3.setImageResource(R.drawable.socket_on);
			off_im3.setImageResource(R.drawable.socket_off);
		}
		if(socketState4){
			on_im4.setImageResource(R.drawable.socket_on);
			off_im4.setImageResource(R.drawable.socket_off);
		}
		if(socketState5){
			on_im5.setImageResource(R.drawable.socket_on);
			off_im5.setImageResource(R.drawable.socket_off);
		}
		if(socketState6){
			on_im6.setImageResource(R.drawable.socket_on);
			off_im6.setImageResource(R.drawable.socket_off);
		}
	}

	private void activateWifi() {
		boolean wifiEnable = mWifiManager.isWifiEnabled();
		// With Wi-Fi off the user only gets a toast and no lock is taken; the next resume checks
		// again.
		if (!wifiEnable) {
			toast(R.string.wifi_unenable);
		} else {
			// Sets the system Wi-Fi sleep policy to never before taking the lock, so the radio is
			// asked to stay on both system-wide and by this activity.
			Settings.System.putInt(this.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_NEVER);
			mWifiLock.acquire();
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, on every resume and not just the first.
		activateWifi();
		super.onResume();
	}

	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWifiLock.release();
	}
	/**
	 * Creates a new UDPConnection per command, with the IP and port looked up from Utils on every
	 * call. Whatever response arrives, known or not, leaves the images and stored state unchanged.
	 */
	private void SocketCtrlCmd(boolean bOn,int uid)
	{
		UDPConnection connect = new UDPConnection(Utils.getInstance().getIp(this),Utils.getInstance().getUdpPort(this)) {
			@Override
			public void onResponse(String response) {
				if(response.equals(Constants.GPIO_OK) ||
				   response.equals(Constants.GPIO_NOK) ||
				   response.equals(Constants.TIME_OUT) ||
				   response.equals(Constants.SEND_FAIL))
				{
					return;
				}
			}
		};
		if(bOn){
			// The uid is placed after a literal 0, so uid 6 gives "DATA  DELAY 06 ON"; a two-digit
			// uid would produce three digits.
			connect.send(String.format("DATA  DELAY 0%d ON",uid));
		}
		else{
			// For uid 3 this sends "DATA  DELAY 03 OFF", with two spaces after DATA.
			connect.send(String.format("DATA  DELAY 0%d OFF",uid));
		}
	}
}
