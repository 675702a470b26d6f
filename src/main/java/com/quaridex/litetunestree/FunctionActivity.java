/*
 * Drives a remote device by sending short text commands over UDP, publishes the phone's audio
 * library as a UPnP media server, and shows a countdown read from shared preferences. The power
 * and mode buttons set CmdString and then start a ClientThread. Each thread copies that string and
 * sends it through one shared socket. A bound UPnP service feeds device events to
 * BrowseRegistryListener, which keeps the renderer list on the UI thread, and the music button
 * opens CDLNAView with the first renderer in that list. A one-second Timer posts to a main-thread
 * Handler, which recomputes the countdown from stored start time and duration.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.ColorMatrixColorFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quaridex.litetunestree.net.SoundCommand;
import com.quaridex.litetunestree.util.Constants;
import com.quaridex.litetunestree.util.Utils;
import com.wireme.mediaserver.ContentNode;
import com.wireme.mediaserver.ContentTree;
import com.wireme.mediaserver.MediaServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

/**
 * Lives until onDestroy, which also ends the whole process.
 */
public class FunctionActivity extends Activity
{
	private Button powerButton;
	private Button ledButton;
	private Button musicButton;
	private Button timeButton;

	private TextView TimeDisp;
	/**
	 * Copied from preferences on each tick; set to 0 locally when the duration type is unknown or
	 * the countdown has run out, but the stored value is left alone.
	 */
	private int timerenable = 0;
	/**
	 * Selects the countdown length in TimerExec: 1, 2, 3, 4 and 5 mean 1, 2, 4, 8 and 12 hours.
	 */
	private int timertype = 0;
	/**
	 * Index of the next mode command to send, cycling 0 to 11; the power button resets it to 1.
	 */
	private int count = 1;
	private boolean bLedOn = false;

	/**
	 * Reused for both activity launches; each click only changes its target class before starting
	 * it.
	 */
	private Intent intent;
	/**
	 * Created lazily by the first ClientThread and then shared by all later sends.
	 */
	private DatagramSocket dSocket = null;
	/**
	 * Hand-off slot between the command builders and ClientThread, which copies it when
	 * constructed.
	 */
	private String CmdString;
    private SharedPreferences sp;
    /**
     * Static, so the content tree is filled at most once per process, even if the activity is
     * created again.
     */
    static private boolean serverPrepared = false;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private AndroidUpnpService upnpService = null;
    private ArrayAdapter<DeviceDisplay> listRenderAdapter;
    private MediaServer mediaServer;
    /**
     * Set to the most recently added renderer and not cleared on removal, which is why the music
     * button also checks the list size.
     */
    private DeviceDisplay curRender = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_activity);
        intent = new Intent();
        
        powerButton = (Button)this.findViewById(R.id.Button02);
        ledButton = (Button)this.findViewById(R.id.Button03);
        musicButton = (Button)this.findViewById(R.id.Button04);
        timeButton = (Button)this.findViewById(R.id.Button05);
        TimeDisp = (TextView)this.findViewById(R.id.textView1);
        
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Fills the countdown text at once instead of leaving it blank until the first timer tick.
        TimerExec();
        
        // Never attached to a view here; it only holds the discovered renderers, and the music
        // button reads item 0.
        listRenderAdapter = new ArrayAdapter<DeviceDisplay>(this, android.R.layout.simple_list_item_1);
        
        // Bound through the application context, and unbound through the same context in
        // onDestroy.
        getApplicationContext().bindService(
                    new Intent(this, AndroidUpnpServiceImpl.class),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
            );
        
        ledButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Log.w("imageView", "imageView被点击了");  

                // Sends the command for the current index before advancing it, so after the power
                // button the first press sends CHOICE 02.
                SendLedCtrlCmd(count);

                // Wraps after 11: pressing at count 11 sends CHOICE 12, and count becomes 12 and
                // then 0, so the next press sends CHOICE 01.
                count++;
				if ( count > 11 ) { count = 0; }
				// Picks the background from the index that the next press will send.
				if ( count < 1 ) ledButton.setBackgroundResource(R.drawable.btnc);
				else if ( count < 2 ) ledButton.setBackgroundResource(R.drawable.btnf);
				else if ( count < 3 ) ledButton.setBackgroundResource(R.drawable.btnck);
				else if ( count < 4 ) ledButton.setBackgroundResource(R.drawable.btncl);
				else if ( count < 5 ) ledButton.setBackgroundResource(R.drawable.btncz);
				else if ( count < 6 ) ledButton.setBackgroundResource(R.drawable.btncx);
				else if ( count < 7 ) ledButton.setBackgroundResource(R.drawable.btncc);
				else if ( count < 8 ) ledButton.setBackgroundResource(R.drawable.btar);
				else if ( count < 9 ) ledButton.setBackgroundResource(R.drawable.btnq);
				else if ( count < 10 ) ledButton.setBackgroundResource(R.drawable.btaw);
				else if ( count < 11 ) ledButton.setBackgroundResource(R.drawable.btae);
				else if ( count < 12 ) ledButton.setBackgroundResource(R.drawable.btnch);
			}
        });
        
        powerButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Log.w("powerButton", "powerButton被点击了");  
				// Either way the mode index returns to 1 and the mode button to its first image
				// before START or STOP is sent.
				if ( bLedOn )
				{
					powerButton.setBackgroundResource(R.drawable.btneh);
					bLedOn = false;
	                count = 1;
	                ledButton.setBackgroundResource(R.drawable.btnc);
	                SendLedStartCmd(bLedOn);
				}
				else
				{
					powerButton.setBackgroundResource(R.drawable.btnen);
					bLedOn = true;
	                count = 1;
					ledButton.setBackgroundResource(R.drawable.btnc);
	                SendLedStartCmd(bLedOn);
				}
			}
        });
        
        musicButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Log.w("musicButton", "musicButton被点击了");  
				
				if(curRender != null && listRenderAdapter.getCount() > 0){
					// The renderer opened is always list item 0; the click does nothing until a
					// renderer was found, nor once every renderer has gone.
					DeviceDisplay d = new DeviceDisplay(listRenderAdapter.getItem(0).getDevice());
					// Passes the chosen renderer to CDLNAView through the shared CUIData
					// singleton, not through the intent.
					CUIData.getInstance().DLNADevice_Renderer = d;
		   		     intent.setClass(FunctionActivity.this, CDLNAView.class);
	    			 startActivity(intent);
				}

			}
        });
        
        timeButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Log.w("timeButton", "timeButton被点击了");  
				
				 intent.setClass(FunctionActivity.this, SetTimeActivity.class);
			     startActivity(intent);
			}
		});
        
       	// Gives all four buttons the same press-darkening touch effect; their click listeners
       	// still fire.
       	setButtonStateChangeListener(powerButton);
       	setButtonStateChangeListener(musicButton);
       	setButtonStateChangeListener(timeButton);
       	setButtonStateChangeListener(ledButton);
	}
    
    @Override  
    public void onResume() {
    	super.onResume();

    	// Refreshes the display straight away on return, for example from SetTimeActivity, and
    	// then restarts the one-second tick.
    	TimerExec();
    	TimerRun();
    }
    
    //定时器
    protected void TimerRun()
    {
    	// A cancelled Timer cannot schedule again, and a TimerTask runs only once per schedule, so
    	// both are dropped and rebuilt on every resume.
    	if (mTimer != null) {
    		mTimer.cancel();
    		mTimer = null;
    		mTimerTask.cancel();
    		mTimerTask = null;
    	}
    	
    	if (mTimer == null) {
    		mTimer = new Timer();
    	}
    	
    	if (mTimerTask == null) {
    		mTimerTask = new TimerTask() {
    			// Created when TimerRun builds the task, which happens on the main thread from
    			// onResume, so TimerExec and its TextView update run on the UI thread, not on the
    			// Timer thread.
    			Handler handler = new Handler() {
    				@Override
    				public void handleMessage(Message msg) {
    					super.handleMessage(msg);
    					TimerExec();
    				}
    			};

    			@Override
    			public void run() {
    				handler.sendEmptyMessage(0);
    			}
    		};
    	}
    	
    	// First tick comes 1 second after scheduling, and then one comes every second.
    	if(mTimer != null && mTimerTask != null )
    		mTimer.schedule(mTimerTask, 1000, 1000);
    }
    
    protected void TimerExec()
    {
    	// Reads the start time and duration type from preferences on every tick, so a new setting
    	// shows within a second.
    	timerenable = sp.getInt("timerenable",0);
    	timertype = sp.getInt("timertype",0);
    	Time nt = new Time();
    	nt.setToNow();
    	
    	Time st = new Time();
    	// Time months are zero-based, which is why both format strings add 1 to the month.
    	st.year = sp.getInt("year",2012);
    	st.month = sp.getInt("month",5);
    	st.monthDay = sp.getInt("monthDay",18);
    	st.hour = sp.getInt("hour",0);
    	st.minute = sp.getInt("minute",0);
    	st.second = sp.getInt("second",0);

	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    Date dt1 = null;
	    try {
	        // Both times go through the same text pattern and parser, so their difference uses one
	        // time zone and ignores the Time objects' own zone fields.
	        String str = String.format("%d/%02d/%02d %02d:%02d:%02d", st.year, st.month + 1, st.monthDay, st.hour, st.minute, st.second);
	        dt1 = sdf.parse(str);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    Date dt2 = null;
	    try {
	        String str = String.format("%d/%02d/%02d %02d:%02d:%02d", nt.year, nt.month + 1, nt.monthDay, nt.hour, nt.minute, nt.second);
	        dt2 = sdf.parse(str);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }

	    Long ut1 = dt1.getTime();
	    Long ut2 = dt2.getTime();
	    // Milliseconds from now back to the stored start, negative once the start has passed.
	    Long timeP = ut1-ut2;

    	Long sec = timeP/1000;
    	
		// Example: start 10:00:00, now 10:30:00, type 2: timeP is -1800000, so sec is -1800 + 7200
		// = 5400, shown as 01:30:00.
		switch ( timertype )
		{
		  case 1 : 
			  //1 hour
			  sec += 3600;
			  break;
		  case 2 :
			  //2 hours
			  sec += 3600*2;
			  break;
		  case 3 :
			  //4 hours
			  sec += 3600*4;
			  break;
		  case 4 :
			  //8 hours
			  sec += 3600*8;
			  break;
		  case 5 :
			  //12 hours
			  sec += 3600*12;
			  break;
		  // Type 0 or any unknown value turns the countdown off for this tick.
		  default :
			  timerenable = 0;
			  break;
		}

		if ( timerenable == 1 )
		{
	        // At zero or below the text is cleared; nothing is sent to the device from here.
	        if (sec <= 0)
	        {
	        	timerenable = 0;
	        	TimeDisp.setText("");
	        }
	        else
	        {
				// Hours are not capped at 24; 90061 seconds shows as 25:01:01.
				String str = String.format("%02d:%02d:%02d", sec/3600, ((sec%3600)/60), (sec%60));
				TimeDisp.setText(str); 
	        }
		}
		else
		{
			TimeDisp.setText(""); 
		}
    }
    
	//按键按下去的时候做相应的颜色变换   
    public static void setButtonStateChangeListener(View v)  
    {  
    	// The listener is static and shared, so it holds no reference to any one activity.
    	v.setOnTouchListener(touchListener);  
    }  
    
    /**
     * Colour matrix that scales red, green and blue by 1.1, subtracts 50 from each, and scales
     * alpha by 1.5, which shifts the button darker.
     */
    private static final float[] BUTTON_PRESSED = new float[] { 1.1f, 0, 0, 0, -50, 0, 1.1f, 0, 0, -50, 0, 0, 1.1f, 0, -50, 0, 0, 0, 1.5f, 0 };  
    /**
     * Identity matrix that restores the drawable's normal colours.
     */
    private static final float[] BUTTON_RELEASED = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };  
      
    /**
     * Tints the view's current background drawable on press and resets it on release; other
     * actions, such as cancel, leave the tint as it was.
     */
    private static final View.OnTouchListener touchListener = new View.OnTouchListener()  
    {  
        @Override  
        public boolean onTouch(View v, MotionEvent event)  
        {  
            if (event.getAction() == MotionEvent.ACTION_DOWN)  
            {  
            	v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_PRESSED));  
            	v.setBackgroundDrawable(v.getBackground());
            }  
            else if (event.getAction() == MotionEvent.ACTION_UP)  
            {  
            	v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_RELEASED));  
            	v.setBackgroundDrawable(v.getBackground());
            }  
            // Returning false leaves the event unconsumed, so the view still handles it and the
            // click listeners still run.
            return false;  
        }  
    }; 
    
    public FunctionActivity() 
    {
    }

    /**
     * Sends one command as a single UDP datagram, then the thread ends. Failures are only printed,
     * and nothing is retried or reported to the user.
     */
    public class ClientThread implements Runnable
    {
		// Taken when the thread is created, so a command set before it runs does not replace it.
		private final String cmd = CmdString;

		public void run() 
		{
			try 
			{
				// Bound once to local port 4567 and reused; creating a second socket on the same
				// port would fail while this one is open, so two threads never both create it.
				synchronized (FunctionActivity.this) {
					if (dSocket == null) dSocket = new DatagramSocket(4567);
				}
				// The target address and port come from Utils on every send, so a changed setting
				// takes effect with the next command.
				InetAddress serverAddress = InetAddress.getByName(Utils.getInstance().getIp(FunctionActivity.this));
				byte[] data = cmd.getBytes();
				//创建 DatagramPacket
				DatagramPacket packet = new DatagramPacket(data,data.length,serverAddress,Utils.getInstance().getUdpPort(FunctionActivity.this));
				dSocket.send(packet);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
    }
    
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // Runs on the main thread once the UPnP service is bound, and again if it reconnects.
            upnpService = (AndroidUpnpService) service;

            // Only the first connection of this activity instance creates the server;
            // prepareMediaServer also guards itself with the static flag.
            if(mediaServer == null){
                try {
                    mediaServer = new MediaServer(getLocalIpAddress());
                    upnpService.getRegistry().addDevice(mediaServer.getDevice());
                    
                    prepareMediaServer();	//流媒体服务准备
                } catch (Exception e) {
                    // If the media server cannot start, the phone's music is not published, but
                    // renderers are still listed and searched for.
                    e.printStackTrace();
                }
            }
            // Replays devices the registry already knows before adding the listener, so renderers
            // found earlier still appear in the list.
            listRenderAdapter.clear();
            for (Device dev : upnpService.getRegistry().getDevices()) {
            	((BrowseRegistryListener) registryListener).deviceAdded(dev);
            }

            upnpService.getRegistry().addListener(registryListener);

            // Starts a network search; replies arrive later through the listener callbacks.
            upnpService.getControlPoint().search();
        }

        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
        }
    };
    
    /**
     * Sends every add and remove callback to deviceAdded or deviceRemoved. These run on registry
     * threads, so both methods post their work to the UI thread, where the adapter is changed.
     */
    public class BrowseRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        		deviceAdded(device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
            deviceRemoved(device);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            deviceAdded(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            deviceRemoved(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            deviceAdded(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            deviceRemoved(device);
        }

        /**
         * Only renderers are kept; other device types are logged and ignored.
         */
        public void deviceAdded(final Device device) {
            runOnUiThread(new Runnable() {
                public void run() {
	                DeviceDisplay d = new DeviceDisplay(device);
	                device.getDetails();
	                Log.i("DeviceType",device.getType().toString());
	                // Matches on the type's string form, such as
	                // urn:schemas-upnp-org:device:MediaRenderer:1, where the name comes after the
	                // prefix.
	                if(d.getDevice().getType().toString().indexOf("MediaRenderer") > 0){
		                // getPosition finds a match with equals, so whether a re-announced device
		                // replaces its entry in place depends on how DeviceDisplay compares.
		                int position = listRenderAdapter.getPosition(d);
		                if (position >= 0) {
		                    // Device already in the list, re-set new value at same position
		                	listRenderAdapter.remove(d);
		                	listRenderAdapter.insert(d, position);
		                } else {
		                	listRenderAdapter.add(d);
		                	// Only newly listed renderers become curRender; refreshing an existing
		                	// entry leaves it unchanged.
		                	curRender = new DeviceDisplay(device);
		                }
	                }
	                else if(d.getDevice().getType().toString().indexOf("MediaServer") > 0){
	                }
            }
            });
        }

        /**
         * Removal also finds the entry with equals on a new DeviceDisplay wrapper.
         */
        public void deviceRemoved(final Device device) {
            runOnUiThread(new Runnable() {
                public void run() {
                	listRenderAdapter.remove(new DeviceDisplay(device));
                }
            });
        }
    }
    
    private InetAddress getLocalIpAddress() throws UnknownHostException {
    	WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		int ipAddress = wifiInfo.getIpAddress();   
		
		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));   
		return InetAddress.getByName(ip);
    }
    
    private void prepareMediaServer(){
    	
		// The flag is set even when no audio is found, so an empty library is not queried again in
		// this process.
		if ( serverPrepared ) return;

        ContentNode rootNode = ContentTree.getRootNode();

        String[] MEDIA_COLUMNS = new String[] {
            MediaStore.Audio.Media._ID,        //0
            MediaStore.Audio.Media.TITLE,      //1
            MediaStore.Audio.Media.DATA,       //2
            MediaStore.Audio.Media.ARTIST,     //3
            MediaStore.Audio.Media.MIME_TYPE,  //4
            MediaStore.Audio.Media.SIZE,       //5
            MediaStore.Audio.Media.DURATION,   //6
            MediaStore.Audio.Media.ALBUM       //7
        };            
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        Cursor mediaCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MEDIA_COLUMNS, null, null, null);

        if (mediaCursor.moveToFirst()) {
            do {
            	// Item ids take the form audio-item-<MediaStore id>; the same string is both the
            	// URL path and the ContentTree key.
            	String id = "audio-item-" + mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID));

            	String title = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            	String creator = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            	String filePath = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            	String mimeType = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
            	long size = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            	long duration = mediaCursor.getLong(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            	String album = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            	

            	// Splits the MIME type at the first slash, so audio/mpeg becomes type audio and
            	// subtype mpeg.
            	Res res = new Res(new MimeType(mimeType.substring(0,mimeType.indexOf('/')), mimeType.substring(mimeType.indexOf('/') + 1)), size, "http://" + mediaServer.getAddress() + "/" + id);
            	// Converts milliseconds to H:M:S without zero padding, so 245000 ms becomes 0:4:5.
            	res.setDuration(duration/3600000 +":"+ duration%3600000/60000+":"+ duration%60000/1000 );
            	  
            	// Every track is added with parent id 2 and credits its artist as both creator and
            	// performer.
            	MusicTrack musicTrack = new MusicTrack(id, "2", title, creator, album, new PersonWithRole(creator, "Performer"), res);
            	rootNode.getContainer().addItem(musicTrack);
            	// The child count is raised by hand after each add, so it matches the number of
            	// tracks added.
            	rootNode.getContainer().setChildCount(rootNode.getContainer().getChildCount() + 1);
            	
            	// Keeps the file path together with the track under its id in the content tree.
            	ContentTree.addNode(id, new ContentNode(id, musicTrack, filePath));
            }while (mediaCursor.moveToNext());
        }
        serverPrepared = true;
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (upnpService != null) {
            upnpService.getRegistry().removeListener(registryListener);
        }
        // Unbinds even if the service never connected, since the bind was requested in onCreate.
        getApplicationContext().unbindService(serviceConnection);
        
    	if (mTimer != null) {
    		mTimer.cancel();
    		mTimer = null;
    		mTimerTask.cancel();
    		mTimerTask = null;
    	}
    	
        // Ends the whole process, which also stops the UPnP service, the socket and the static
        // serverPrepared flag.
        System.exit(0);
    }
    
    private RegistryListener registryListener = new BrowseRegistryListener();

	public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is the only one onOptionsItemSelected handles.
        menu.add(0, 0, 0, "Refresh")
                .setIcon(android.R.drawable.ic_menu_search);
        return true;
    }
	
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                if (upnpService != null) {
                    // Manually search for devices
                    upnpService.getRegistry().removeAllRemoteDevices();
                    upnpService.getControlPoint().search();
                }
                break;
        }
        // Returns false even after handling the refresh item.
        return false;
    }

    private void SendLedCtrlCmd(int cmdidx)
    {
        // Sends index + 1 padded to two digits: index 8 gives CHOICE 09 and index 9 gives CHOICE
        // 10.
        if ( cmdidx < 9 )	//single digit command
        {
            CmdString = String.format("FFAA MODE CHOICE 0%d BB", cmdidx+1);
        }
        else	//double digit command
        {
            CmdString = String.format("FFAA MODE CHOICE %d BB", cmdidx+1);
        }

		// Each command gets its own thread, so sends do not block the UI thread but may go out in
		// a different order.
		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
    }

    private void SendLedStartCmd(boolean bon)
    {
    	if ( bon )
    		CmdString = "FFAA MODE START BB";
    	else
    	{
    		CmdString = "FFAA MODE STOP BB";

    		// Stopping also turns off the stored countdown, so the next tick clears the display.
    		SharedPreferences.Editor editr = sp.edit();
    		editr.putInt("timerenable", 0); 
    		editr.commit();
    	}

		Thread clientThread = new Thread(new ClientThread());
		clientThread.start();
    }

    private void StopSoundCmd()
    {
        // Sends the stop sound command through SoundCommand, giving the string ids of its failure,
        // timeout and unknown-reply messages; the success and reply callbacks are left empty.
        new SoundCommand(this, Constants.SOUND_STOP,
                R.string.cmd_stop_fail, R.string.cmd_stop_no_response, R.string.cmd_stop_unknown_response){
            @Override
            public void onSuccess() {
            }

            @Override
            public void onResponse(String response) {

            }
        }.send();

    }
}
