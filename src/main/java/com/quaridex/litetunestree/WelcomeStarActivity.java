/*
 * Plays a splash animation, then moves on to FunctionActivity. A Timer posts message 1 every 200
 * ms to a Handler on the UI thread, and each message shows the next background frame from w1 to
 * w11. A separate thread sleeps 2.5 s, stops the timer, starts FunctionActivity and finishes this
 * activity.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeStarActivity extends Activity implements Runnable {
	private Thread thread;
	private Intent intent;
	private LinearLayout lnLayout;
	/**
	 * Index of the next frame; it is only touched on the UI thread by the handler.
	 */
	private int frame ;
	private Display display;
	private Timer mTimer=null;
	private TimerTask mTimerTask=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.main);
		lnLayout = (LinearLayout) findViewById(R.id.background);
		frame = 0;	
		// Created in onCreate, so it is bound to the main looper. Background changes therefore run
		// on the UI thread, while the timer thread only posts messages.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
			      switch(msg.what){
			              case 1:
			            	  // After frame passes 10 no case matches, so w11 stays while frame
			            	  // keeps counting.
			            	  switch(frame){
			            		  case 0:
			            			  lnLayout.setBackgroundResource(R.drawable.w1);
			            			  break;
			            		  case 1:
			            			  lnLayout.setBackgroundResource(R.drawable.w2);
			            			  break;
			            		  case 2:
			            			  lnLayout.setBackgroundResource(R.drawable.w3);
			            			  break;
			            		  case 3:
			            			  lnLayout.setBackgroundResource(R.drawable.w4);
			            			  break;
			            		  case 4:
			            			  lnLayout.setBackgroundResource(R.drawable.w5);
			            			  break;
			            		  case 5:
			            			  lnLayout.setBackgroundResource(R.drawable.w6);
			            			  break;
			            		  case 6:
			            			  lnLayout.setBackgroundResource(R.drawable.w7);
			            			  break;
			            		  case 7:
			            			  lnLayout.setBackgroundResource(R.drawable.w8);
			            			  break;
			            		  case 8:
				            		  lnLayout.setBackgroundResource(R.drawable.w9);
				            		  break;
			            		  case 9:
				            		  lnLayout.setBackgroundResource(R.drawable.w10);
				            		  break;
			            		  case 10:
				            		  lnLayout.setBackgroundResource(R.drawable.w11);
				            		  break;
			            	  }
			            	  frame++;
			            	  break;
			            }       
			      super.handleMessage(msg);

			}
		};
		mTimer = new Timer();
	    mTimerTask = new TimerTask() {  
	        @Override  
	        public void run() {  
	            Message message = new Message();  
	            message.what = 1;  
	            handler.sendMessage(message);  
	        }  
	    };  
	    // The first tick comes at 200 ms and then every 200 ms, so the 2.5 s wait gives roughly
	    // twelve ticks, enough to reach w11.
	    mTimer.schedule(mTimerTask, 200, 200); 

	   
		// The wait runs off the UI thread so that the handler can keep animating during it.
		thread = new Thread(this);
		thread.start();
	}	
	
	public void run() {
		try{
			Thread.sleep(2500); 
			 // Cancelling stops further ticks, but messages already queued may still be handled
			 // before the activity closes.
			 mTimer.cancel();
		        mTimer = null;
		        mTimerTask.cancel();
		        mTimerTask = null;
			intent = new Intent();
			intent.setClass(WelcomeStarActivity.this, FunctionActivity.class);
			startActivity(intent); 
		}catch (InterruptedException e) {
			System.out.println("线程出错了！！！");
			Log.i("Thread", "线程出错了");
			e.printStackTrace(); 
		}  
		// Reached on both paths; after an interruption the activity closes without starting
		// FunctionActivity.
		this.finish();
		
	}
}
