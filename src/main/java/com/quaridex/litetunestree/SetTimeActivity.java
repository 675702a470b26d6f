/*
 * Lets the user start one of five run-timer presets on a networked device and sends the matching
 * command over UDP. Each preset button's click listener swaps all five button images so only the
 * chosen one shows its selected image, then calls SetRunTimer. SetRunTimer saves the preset and
 * the current local time to the default shared preferences, builds the command string and starts a
 * ClientThread. ClientThread sends the command from one shared socket, which onDestroy closes.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quaridex.litetunestree.util.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SetTimeActivity extends Activity {

	private SharedPreferences sp;
	private String CmdString;
	private Button btnSet1;
	private Button btnSet2;
	private Button btnSet3;
	private Button btnSet4;
	private Button btnSet5;
	
	/**
	 * Created on the first send and reused for every later command from this activity, always
	 * bound to local port 4566; closed in onDestroy, so the next timer screen can bind it.
	 */
	private DatagramSocket dSocket = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.time_activity);
		 InitializeViews();
		 sp = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dSocket != null)
			dSocket.close();
	}
	
    /**
     * A 4x5 ColorMatrix: each of R, G and B becomes 1.1 times itself minus 50, which darkens the
     * button while pressed, and alpha is scaled by 1.5.
     */
    private static final float[] BUTTON_PRESSED = new float[] { 1.1f, 0, 0, 0, -50f, 0, 1.1f, 0, 0, -50f, 0, 0, 1.1f, 0, -50, 0, 0, 0, 1.5f, 0 };  
    /**
     * The identity matrix, which restores the drawable's own colours when the finger lifts.
     */
    private static final float[] BUTTON_RELEASED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };  
		
	 private static final View.OnTouchListener touchListener = new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	                v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_PRESSED));  
	                v.setBackgroundDrawable(v.getBackground());  
	            } else if (event.getAction() == MotionEvent.ACTION_UP) {  
	            	 v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_RELEASED));  
	                 v.setBackgroundDrawable(v.getBackground());  
	             }

	        	// Returning false leaves the event unconsumed, so the click listeners set in
	        	// InitializeViews still fire.
	        	return false;
	        }
	 };

	 /**
	  * All buttons share the one static listener, which holds no per-button state.
	  */
	 public static void setButtonStateChangeListener(View button) {  
	        button.setOnTouchListener(touchListener);
	 }

	    
	 private void InitializeViews() {
	        btnSet1 = (Button) findViewById(R.id.Setbutton1);
	        btnSet2 = (Button) findViewById(R.id.Setbutton2);
	        btnSet3 = (Button) findViewById(R.id.Setbutton3);
	        btnSet4 = (Button) findViewById(R.id.Setbutton4);
	        btnSet5 = (Button) findViewById(R.id.Setbutton5);	
	        
	        setButtonStateChangeListener(btnSet1);
	        setButtonStateChangeListener(btnSet2);
	        setButtonStateChangeListener(btnSet3);
	        setButtonStateChangeListener(btnSet4);
	        setButtonStateChangeListener(btnSet5);
	        
	        btnSet1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each preset listener sets its own button to the "b" image and the other four
					// to "a", so exactly one preset looks selected.
					btnSet1.setBackgroundResource(R.drawable.hour1b);
					btnSet2.setBackgroundResource(R.drawable.hour2a);
					btnSet3.setBackgroundResource(R.drawable.hour4a);
					btnSet4.setBackgroundResource(R.drawable.hour8a);
					btnSet5.setBackgroundResource(R.drawable.hour12a);
					SetRunTimer(1);
				}
			});
	      
	        btnSet2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnSet1.setBackgroundResource(R.drawable.hour1a);
					btnSet2.setBackgroundResource(R.drawable.hour2b);
					btnSet3.setBackgroundResource(R.drawable.hour4a);
					btnSet4.setBackgroundResource(R.drawable.hour8a);
					btnSet5.setBackgroundResource(R.drawable.hour12a);
					SetRunTimer(2);
				}
			});
	      
	        btnSet3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnSet1.setBackgroundResource(R.drawable.hour1a);
					btnSet2.setBackgroundResource(R.drawable.hour2a);
					btnSet3.setBackgroundResource(R.drawable.hour4b);
					btnSet4.setBackgroundResource(R.drawable.hour8a);
					btnSet5.setBackgroundResource(R.drawable.hour12a);					
					SetRunTimer(3);
				}
			});
	      
	        btnSet4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnSet1.setBackgroundResource(R.drawable.hour1a);
					btnSet2.setBackgroundResource(R.drawable.hour2a);
					btnSet3.setBackgroundResource(R.drawable.hour4a);
					btnSet4.setBackgroundResource(R.drawable.hour8b);
					btnSet5.setBackgroundResource(R.drawable.hour12a);					
					SetRunTimer(4);
				}
			});
	      
	        btnSet5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnSet1.setBackgroundResource(R.drawable.hour1a);
					btnSet2.setBackgroundResource(R.drawable.hour2a);
					btnSet3.setBackgroundResource(R.drawable.hour4a);
					btnSet4.setBackgroundResource(R.drawable.hour8a);
					btnSet5.setBackgroundResource(R.drawable.hour12b);					
					SetRunTimer(5);
				}
			});
	    }	
	
	 /**
	  * tm is the preset number from 1 to 5. The start time is saved beside the preset, presumably
	  * so other code can measure elapsed time. Time.month is 0-based, so January is stored as 0.
	  */
	 private void SetRunTimer(int tm){
		 Time t  = new Time();
	 	 t.setToNow();  
	 	 SharedPreferences.Editor editr = sp.edit();
	 	 editr.putInt("timerenable", 1);
	 	 editr.putInt("timertype", tm);
	 	 editr.putInt("year", t.year);
	 	 editr.putInt("month", t.month);
	 	 editr.putInt("monthDay", t.monthDay);
	 	 editr.putInt("hour", t.hour);
	 	 editr.putInt("minute", t.minute);
	 	 editr.putInt("second", t.second);
	 	 // commit writes synchronously, so the values are on disk before the command is sent.
	 	 editr.commit();
	 	 // The device index is zero-based: tm = 3 gives "FFAA TIME 02 BB".
	 	 CmdString = String.format("FFAA TIME 0%d BB", tm-1);  
	 	 // The send runs on its own thread because Android does not allow network calls on the
	 	 // main thread.
	 	 Thread clientThread = new Thread(new ClientThread());
		 clientThread.start(); 
	 }
	 
	 public class ClientThread implements Runnable {

			// Taken when the thread is created, so a preset tapped before it runs does not
			// replace this one's command.
			private final String cmd = CmdString;

			@Override
			public void run() {
				try {	
						// Locking on the activity stops two quickly started threads from both
						// creating a socket, since the second bind to port 4566 would fail.
						synchronized (SetTimeActivity.this) {
							if (dSocket == null)
								dSocket = new DatagramSocket(4566);
						}
						
						// Target IP and UDP port are looked up again on every send, so changes
						// made in settings take effect on the next command.
						InetAddress serverAddress = InetAddress.getByName(Utils.getInstance().getIp(SetTimeActivity.this));
						
						// getBytes uses the platform default charset; the command is plain ASCII.
						byte[] data = cmd.getBytes();
						
						DatagramPacket packet = new DatagramPacket(data, data.length,
								serverAddress, Utils.getInstance().getUdpPort(SetTimeActivity.this));
						
						dSocket.send(packet);
					
				} catch (Exception e) {
					// A failed send is only logged: the saved preferences stay as written and
					// nothing is retried.
					e.printStackTrace();
				}
			}
		}
}
