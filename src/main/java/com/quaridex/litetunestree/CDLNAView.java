/*
 * Runs a UPnP media control point on Android: it binds to the Cling UPnP service, lists discovered
 * media servers, browses a server's content directory into a song and folder list, and drives the
 * renderer held in CUIData through AVTransport and RenderingControl actions. Starting a track is a
 * three-step chain. Control_Play sends Stop and posts message 2 after 500 ms, Control_Play2 waits
 * for the Stopping status and then sets the URI and posts message 3, and Control_Play3 sends Play.
 * A one-second poll timer posts message 1, which asks the renderer for its position and redraws
 * the time and seek bar. Near the end of a track ShowStatus posts message 4, which stops playback
 * and calls OnPlayFinished to choose the next row by play mode. Player state (renderer, status,
 * elapsed time, total time, volume) lives in the CUIData singleton, while the play index and the
 * folder path are fields of this activity.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.VerticalSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.support.avtransport.callback.GetCurrentTransportActions;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallback;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.SeekMode;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

public class CDLNAView extends Activity implements ViewSwitcher.ViewFactory
{
	private SeekBar mSeekBar ;
	private TextView mTimeView ;
	private TextView mTotalTimeView ;
	private Button mButtPrev, mButtPlay, mButtNext, mButtStop, mButtPlaySwitchMode  ;
	/**
	 * Local volume in the range 0 to 100 that the volume keys step from; onRefreshPlayerControl
	 * overwrites it with CUIData.m_Vol, so key presses continue from the last known renderer
	 * volume.
	 */
	private int mVolPos = 0 ;
	private int mSwitchCycle = 0 ;
	
	View.OnClickListener ButtNextListener;
	View.OnClickListener ButtPlayListener;
	View.OnClickListener ButtPlaySwitchModeListener;
	View.OnClickListener ButtPrevListener;
	View.OnClickListener ButtStopListener;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	private VerticalSeekBar.OnSeekBarChangeListener volumeBarListener;
	
	private ArrayAdapter<DeviceDisplay> listAdapter_Server;
	
	/* List of media items */
	private ListView listView_Media;
	
	private ArrayAdapter<ContentItem> contentListAdapter;

	/**
	 * Row index into contentListAdapter of the track last started; Prev, Next and OnPlayFinished
	 * step from it, and MyAdapter uses it to mark the playing row.
	 */
	public	int m_CurrentPlayIndex = 0 ;
	public  int m_ItemCount = 0 ;
	public 	int m_CurrentMediaServerIndex = -1 ;
	/**
	 * View adapter for listView_Media; it draws rows read by position from contentListAdapter, so
	 * it must be notified whenever that list or the play index changes.
	 */
	private MyAdapter m_ItemListAdapter ;
	
	/**
	 * URL handed to the renderer by Control_Play2; it is also compared with a row's resource URL
	 * so that only the real playing row gets the marker.
	 */
	private String m_URLToPlay ; 
	private String m_Artist = "" ;
	private String m_Album = "" ; 
	private int 	m_PlayMode = 0 ; //0:sequence, 1:repeat one, 2:random
	/**
	 * 1 while playback should keep running and advance at the end of a track; the Stop button sets
	 * it to 0, so a pending end-of-track message then does nothing.
	 */
	private int 	m_IsPlay = 0 ;
	/**
	 * Guard set once the end-of-track advance has been scheduled, so the one-second polls near the
	 * end do not queue several advances; message 4 clears it.
	 */
	private int 	m_IsNext = 0 ;
	/**
	 * Folder path used for going up: each entry pairs a container with the level one deeper than
	 * the level it was entered from, and createRootContainer seeds it with the root at level 1.
	 */
	private ArrayList<arrParentContainer>	m_arrContainer = new ArrayList<arrParentContainer>() ;
	/**
	 * Browse depth, 0 at the server root; a tapped folder raises it by one and the parent row
	 * lowers it by one.
	 */
	private int m_CurrentLevel = 0 ; 
	
	/**
	 * Three separate timers: NextTimer for the delayed end-of-track advance, PollTimer for the
	 * one-second status poll, and timer for the steps of the play chain.
	 */
	Timer NextTimer = new Timer() ;
	Timer PollTimer = new Timer() ;
	Timer timer = new Timer() ;
	/**
	 * Timer tasks run on background threads, so they only post a message code here; this handler
	 * belongs to the activity's main thread, and so every view update and UPnP call it triggers
	 * starts from the UI thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch(message.what)
			{
			case 1:                               // Poll Status
				Check_Status() ;
				ShowStatus() ;
				break;  
			case 2:                              // Play  2nd step
				Control_Play2() ;
				break ; 
			case 3:								// Play 3rd step
				Control_Play3() ;
				break ; 
				
			case 4:								//Next Item
				// Cleared first so that ShowStatus can schedule the advance again for the next
				// track, even when playback has been stopped.
				m_IsNext =0 ;
				if( m_IsPlay == 1 ) 
				{
					Control_Stop() ;
					Toast.makeText(CDLNAView.this, "Next", Toast.LENGTH_LONG).show();
					OnPlayFinished() ;
				}
				break ; 
			}	
			super.handleMessage(message);  
		}
	 };
	TimerTask monitorTask  = new TimerTask()
	{
	  public void run()
	  {
	   Message message = new Message() ;
	   message.what = 1;
	   handler.sendMessage(message);
	  }
	 };
	 TimerTask TaskPlay2 = new TimerTask()
	 {
		  public void run()
		  {
		   Message message = new Message() ;
		   message.what = 2;
		   handler.sendMessage(message);
		  }		  
	 } ;
	 
	 /**
	  * Lets other components ask for the advance to the next item by broadcasting the
	  * "onPlayFinished" action.
	  */
	 private BroadcastReceiver internalReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	if (intent.getAction().equals("onPlayFinished"))
	        	{
	        		OnPlayFinished() ; 
	        	}
	         }
	 };
	   
	 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Window features have to be requested before any content view is set, so this comes ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		listAdapter_Server = new ArrayAdapter<DeviceDisplay>(this, android.R.layout.simple_list_item_1);
		 contentListAdapter = new ArrayAdapter<ContentItem>(this, android.R.layout.simple_list_item_1);
		 // The list view shows MyAdapter, but the browse callbacks fill contentListAdapter;
		 // MyAdapter reads its rows and count from that adapter.
		 m_ItemListAdapter = new MyAdapter(this);
		 
		setContentView(R.layout.dlnaplay) ;
	
		listView_Media = ((ListView) findViewById(R.id.mediaList));
		listView_Media.setAdapter(m_ItemListAdapter);
		 
       
        // This will bind to the Cling UPnP Android Router
        getApplicationContext().bindService(
                new Intent(this, AndroidUpnpServiceImpl.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE
        );     
		
     mediaItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) 
			{
				// Below the root, row 0 is treated as the way up one level; at the root, row 0 is
				// an ordinary entry and takes the else branch.
				if( position == 0 && m_CurrentLevel > 0 )
				{
					ContentItem PItem = contentListAdapter.getItem(position);
					if( PItem.isContainer())
					{
						m_CurrentLevel -- ;
						Container parentContainer = null ; 
						int i;
						// The loop does not break, so the last entry stored at the new level
						// becomes the parent. Example: path [{1,root},{2,A},{3,B}] at level 2
						// going up gives level 1 and parent root.
						for( i = 0 ; i < m_arrContainer.size() ; i ++)
						{
							if( m_arrContainer.get(i).Level == m_CurrentLevel )
								parentContainer = m_arrContainer.get(i).container ;
						}
						// Drops the path entries deeper than the level being shown; in the example
						// above {3,B} is removed and {2,A} stays, so entering a folder again
						// starts from a consistent path.
						for( i = m_arrContainer.size() - 1 ; i >= 0 ; i -- )
						{
							if( m_arrContainer.get(i).Level > m_CurrentLevel + 1 )
							{
								m_arrContainer.remove(i) ;
							}
						}
						
						Log.v("Level", String.valueOf(m_CurrentLevel) );
						// Browses the container of the parent row and passes the looked-up parent
						// along, so the new listing can offer its own way up.
						upnpService.getControlPoint().execute(new ContentBrowseActionCallback(CDLNAView.this, PItem.getService(), PItem.getContainer(), contentListAdapter, parentContainer,m_ItemListAdapter));
					}
					else
					{
						ContentItem item = contentListAdapter.getItem(position);
						Log.v("playURI",item.getItem().getFirstResource().getValue());
						
					}
				}	
				else
				{
					ContentItem PItem = contentListAdapter.getItem(position);
					if( PItem.isContainer() )
					{
						// Going down: from level 0, tapping folder A makes the level 1, and the
						// entry stored at level 1 (the root) becomes A's parent for the browse.
						m_CurrentLevel ++ ; 
						Container parentContainer = null; 
						int i ; 
						for( i = 0 ; i < m_arrContainer.size() ; i ++ )
						{
							if( m_arrContainer.get(i).Level == m_CurrentLevel )
								parentContainer = m_arrContainer.get(i).container ; 
						}
						Log.v("Level", String.valueOf(m_CurrentLevel) );
						upnpService.getControlPoint().execute(new ContentBrowseActionCallback(CDLNAView.this, PItem.getService(), PItem.getContainer(), contentListAdapter, parentContainer,m_ItemListAdapter));
					
						// Records A at level 2, so that from inside A a further folder finds A as
						// its parent, and going up from there finds the root again.
						arrParentContainer pathEntry = new arrParentContainer() ;
						pathEntry.Level = m_CurrentLevel + 1 ; 
						pathEntry.container = PItem.getContainer() ; 
						m_arrContainer.add(pathEntry) ;
						
					}
					else
					{						
						// A track row: the index is stored before playing so that Prev, Next and
						// the row marker all work from this row.
						m_CurrentPlayIndex = position ; 
						ContentItem item = contentListAdapter.getItem(position);
						Log.v("playURI",item.getItem().getFirstResource().getValue());
						Class<DIDLObject.Property.UPNP.ARTIST> propertyClassArtist = DIDLObject.Property.UPNP.ARTIST.class; 
						Class<DIDLObject.Property.UPNP.ALBUM> propertyClassAlbum = DIDLObject.Property.UPNP.ALBUM.class; 
						if( item.getItem().getFirstPropertyValue(propertyClassArtist) != null )
						{
							 m_Artist = (item.getItem().getFirstPropertyValue(propertyClassArtist)).toString() ;
						}
						if( item.getItem().getFirstPropertyValue(propertyClassAlbum) != null )
						{
							m_Album = (item.getItem().getFirstPropertyValue(propertyClassAlbum)).toString() ;
						}
												
						// Stops the current track first and marks playback active, so the
						// end-of-track advance happens for this track as well.
						Control_Stop() ; 
						m_IsPlay = 1 ;
						Control_Play(item.getItem().getFirstResource().getValue());
						// Redraws the list so the playing marker moves to the newly chosen row.
						CDLNAView.this.runOnUiThread(new Runnable() {
		                    public void run() {
		                        m_ItemListAdapter.notifyDataSetChanged();
		                    }
		            });

					}
					
				}
				 
			}
		};
		listView_Media.setOnItemClickListener(mediaItemClickListener);
		
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onStatusChanged");
        intentFilter.addAction("onMsgBox");
        intentFilter.addAction("onPlayFinished");
       
        registerReceiver(internalReceiver, intentFilter);
        
		
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {       
        
            @Override       
            public void onStopTrackingTouch(SeekBar seekBar) 
            {       
                // The bar's maximum is the track length in seconds (set in ShowStatus), so the
                // progress value is a position in seconds; it is sent only when the drag ends.
                int tsecs = seekBar.getProgress();
        		Control_Seek2( tsecs ) ; 
            }       
            @Override       
            public void onStartTrackingTouch(SeekBar seekBar)
            {       
            }       
            @Override       
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
            {       
            }       
        };       
        
        
        volumeBarListener = new VerticalSeekBar.OnSeekBarChangeListener() {  
            
            @Override  
            public void onStopTrackingTouch(VerticalSeekBar vBar) 
            {  
            	// The bar's progress is sent as the renderer volume when the drag ends.
            	SetVolume( vBar.getProgress() ); 
            }  
            
            @Override  
            public void onStartTrackingTouch(VerticalSeekBar vBar) 
            {  
            }  
            
            @Override  
            public void onProgressChanged(VerticalSeekBar vBar, int progress, boolean fromUser) {  
            }  
        };
               
        
         ButtPrevListener = new View.OnClickListener() {
	            
	            public void onClick(View arg0) 
	            {  
	            	// Nothing to step to until a folder is listed.
	            	if( contentListAdapter.getCount() == 0 )
	            		return ;
	            	int tempIndex = m_CurrentPlayIndex ; 
	            	m_CurrentPlayIndex -- ;
	            	// Wraps from row 0 to the last row.
	            	if( m_CurrentPlayIndex < 0 )
	    			{
	    				m_CurrentPlayIndex = contentListAdapter.getCount() - 1   ;           			
	    			}
	            	
	        		// Stepping onto a folder or onto the parent row restores the old index and
	        		// plays nothing. Example: rows [parent, folder, songA] with songA playing at
	        		// index 2; Prev lands on index 1, a folder, so the index goes back to 2.
	        		ContentItem item = contentListAdapter.getItem(m_CurrentPlayIndex);
	        		if( item.isContainer() || item.IsParentItem() == true ) 
	        		{
	        			m_CurrentPlayIndex = tempIndex ; 
	        			return ; 
	        		}
	        		
	        		
	    			Log.v("playURI",item.getItem().getFirstResource().getValue());
	    			Class<DIDLObject.Property.UPNP.ARTIST> propertyClassArtist = DIDLObject.Property.UPNP.ARTIST.class; 
	    			Class<DIDLObject.Property.UPNP.ALBUM> propertyClassAlbum = DIDLObject.Property.UPNP.ALBUM.class; 
	    			if( item.getItem().getFirstPropertyValue(propertyClassArtist) != null )
	    			{
	    				 m_Artist = (item.getItem().getFirstPropertyValue(propertyClassArtist)).toString() ;
	    			}
	    			if( item.getItem().getFirstPropertyValue(propertyClassAlbum) != null )
	    			{
	    				m_Album = (item.getItem().getFirstPropertyValue(propertyClassAlbum)).toString() ;
	    			}
	    			Control_Stop() ; 
	    			// Marks playback active, as a tapped track does, so the track end advances.
	    			m_IsPlay = 1 ;
					Control_Play(item.getItem().getFirstResource().getValue());
					CDLNAView.this.runOnUiThread(new Runnable() {
	                    public void run() {
	                        m_ItemListAdapter.notifyDataSetChanged();
	                    }
	            });
	            }  
	        }; 
	        
	        
	         ButtNextListener = new View.OnClickListener() {
		            
		            public void onClick(View arg0)
		            {  
		            	 			
		            	if( contentListAdapter.getCount() == 0 )
		            		return ;
		            	// Same stepping as Prev, but forward, wrapping from the last row to row 0;
		            	// a folder or the parent row at the target cancels the step.
		            	int tempIndex = m_CurrentPlayIndex ; 
		            	m_CurrentPlayIndex ++ ;
		            	if( m_CurrentPlayIndex >= contentListAdapter.getCount() )
		    			{
		    				m_CurrentPlayIndex = 0  ;           			
		    			}
		            	
		        		ContentItem item = contentListAdapter.getItem(m_CurrentPlayIndex);
		        		if( item.isContainer() || item.IsParentItem() == true )
		        		{
		        			m_CurrentPlayIndex = tempIndex ; 
		        			return ; 
		        		}
		        			
		    			Log.v("playURI",item.getItem().getFirstResource().getValue());
		    			Class<DIDLObject.Property.UPNP.ARTIST> propertyClassArtist = DIDLObject.Property.UPNP.ARTIST.class; 
		    			Class<DIDLObject.Property.UPNP.ALBUM> propertyClassAlbum = DIDLObject.Property.UPNP.ALBUM.class; 
		    			if( item.getItem().getFirstPropertyValue(propertyClassArtist) != null )
		    			{
		    				 m_Artist = (item.getItem().getFirstPropertyValue(propertyClassArtist)).toString() ;
		    			}
		    			if( item.getItem().getFirstPropertyValue(propertyClassAlbum) != null )
		    			{
		    				m_Album = (item.getItem().getFirstPropertyValue(propertyClassAlbum)).toString() ;
		    			}
		    			Control_Stop() ; 
		    			m_IsPlay = 1 ;
						Control_Play(item.getItem().getFirstResource().getValue());
						CDLNAView.this.runOnUiThread(new Runnable() {
		                    public void run() {
		                        m_ItemListAdapter.notifyDataSetChanged();
		                    }
		            });
		    			
		            }  
		        }; 
		        
		     ButtPlayListener = new View.OnClickListener() {
		            
		            public void onClick(View arg0) 
		            {  
		            	// Toggles playback. While the renderer plays, it pauses. Otherwise it
		            	// either starts from the list through OnPlayFinished, when nothing has
		            	// been played since the last stop, or it resumes the loaded track with
		            	// Control_Play3.
		            	if( CUIData.getInstance().GetPlayerStatus() == CUIData.PlayStatus_enum.Playing )
		    			{
		    				Control_Pause();
		    			}	
		            	else 
		            	{
		            		if( m_IsPlay == 0 )
		            			OnPlayFinished() ;
		            		else
		            			Control_Play3() ; 
		            	}    			
		            	m_IsPlay = 1 ; 
		    			onRefreshPlayerControl() ;
		            }  
		        };
		     
		     ButtPlaySwitchModeListener = new View.OnClickListener() {
		            
		            public void onClick(View arg0) 
		            {  
		            	 // Cycles the mode 0 to 1 to 2 and back to 0; the refresh then shows the
		            	 // icon for the new mode.
		            	 if( m_PlayMode == 0 )
		            		 m_PlayMode = 1 ; 
		            	 else if ( m_PlayMode == 1 )
		            		 m_PlayMode = 2 ; 
		            	 else if ( m_PlayMode == 2 )
		            		 m_PlayMode = 0 ; 
		            	onRefreshPlayerControl();
		              } 
		        }; 
		     
		     ButtStopListener = new View.OnClickListener() {
		            
		            public void onClick(View arg0) 
		            {  
		            	// Clearing m_IsPlay makes a pending message 4 do nothing, and it makes the
		            	// next Play press pick a new item.
		            	m_IsPlay = 0 ; 
		    			Control_Stop() ;
		    			onRefreshPlayerControl();
		            }  
		        };
 		
			
		mTimeView   = (TextView)findViewById(R.id.textView_Time) ; 
		mTotalTimeView = (TextView)findViewById(R.id.textView_TotalTime) ; 
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);  
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);   
		((VerticalSeekBar) findViewById(R.id.volBar)).setOnSeekBarChangeListener(volumeBarListener);
		
		mButtPrev = (Button) findViewById(R.id.buttonPrev) ; 
		mButtPlay = (Button) findViewById(R.id.buttonPlay) ; 
		mButtNext = (Button) findViewById(R.id.buttonNext) ; 
		mButtStop = (Button) findViewById(R.id.buttonStop) ; 
		
	
		mButtPrev.setOnClickListener(ButtPrevListener);
		mButtPlay.setOnClickListener(ButtPlayListener);
		mButtNext.setOnClickListener(ButtNextListener);
		
		mButtPlaySwitchMode   = (Button) findViewById(R.id.buttPlaySwitchMode) ; 
		mButtPlaySwitchMode.setOnClickListener(ButtPlaySwitchModeListener);
		
		mButtStop.setOnClickListener(ButtStopListener);
		
		// Each button gets the shared touch listener, which tints its background while pressed.
		setButtonStateChangeListener(mButtPrev);
		setButtonStateChangeListener(mButtNext);
		setButtonStateChangeListener(mButtPlay);
		setButtonStateChangeListener(mButtStop);
		setButtonStateChangeListener(mButtPlaySwitchMode);
		
		setupAnimation();
		
		// Starts the status poll: first after 1 s, then every 1 s, each tick posting message 1 to
		// the handler.
		PollTimer.schedule(new TimerTask() 
		{
			  public void run() 
			  {
			   Message message = new Message() ;
			   message.what = 1;
			   handler.sendMessage(message);
			  }			  
		}, 1000, 1000);
	}
	
	 	@Override
	 	public void onStop()
	 	{
		 	super.onStop();
	 	}
	    
	 	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// The volume keys are consumed here and sent to the renderer's volume; other keys go to
		// the default handling. Returning true keeps the system from acting on the volume keys.
		boolean handled =true;
		
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP ) //UP
		{
			// Steps of 5, clamped to 0 to 100. Example: 98 plus 5 gives 103, which is clamped to
			// 100 and sent.
			mVolPos += 5  ;
			if( mVolPos > 100 ) 
				mVolPos = 100 ; 
			SetVolume( mVolPos ) ;
		}
		else if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ) //DOWN
		{
			mVolPos -= 5  ;
			if( mVolPos < 0 ) 
				mVolPos = 0 ; 
			SetVolume( mVolPos ) ;
		}
		else
		{
			handled = super.onKeyDown(keyCode, msg);
		}
	  	
    	return handled;
	}
	
	@Override
	public View makeView() 
	{
		// Factory for the ViewSwitcher interface: each child is a 16 sp TextView aligned to the
		// top and centred horizontally.
		TextView t = new TextView(this);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		t.setTextSize(16);
		return t;
	}

	private void setupAnimation()
	{
		Animation in = AnimationUtils.loadAnimation(this,android.R.anim.slide_in_left);
		in.setDuration(2000);
		
		Animation out = AnimationUtils.loadAnimation(this,android.R.anim.slide_out_right);
		out.setDuration(2000);
		
	}
	
	/**
	 * 4x5 colour matrices for ColorMatrixColorFilter; the released one is the identity, so it
	 * restores the normal look of the button.
	 */
	private static final float[] BUTTON_PRESSED = new float[] {
        1.1f, 0, 0, 0, -50,
        0, 1.1f, 0, 0, -50,
        0, 0, 1.1f , 0, -50,
        0, 0, 0, 1.5f, 0,
};
private static final float[] BUTTON_RELEASED = new float[] {
        1.0f, 0, 0, 0, 0,
        0, 1.0f, 0, 0, 0,
        0, 0, 1.0f , 0, 0,
        0, 0, 0, 1.0f, 0,
};
private static final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_PRESSED));
                        v.setBackgroundDrawable(v.getBackground());
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTON_RELEASED));
                        v.setBackgroundDrawable(v.getBackground());
                }
                // Returning false leaves the event unconsumed, so the button's click listener
                // still fires after the tint is applied.
                return false;
        }
};
public static void setButtonStateChangeListener(View v) {
        v.setOnTouchListener(touchListener);
}
	
private DeviceDisplay curServer = null ; 
public void ShowStatus()
{
	// Reads the values from the latest GetPositionInfo reply. Example: 65 s elapsed of 245 s shows
	// "01:05" and "04:05".
	int time = CUIData.getInstance().m_TimeTick ; 
	int   min  = time / 60 ;
	int   sec  = time % 60 ;
	
	int toltime = CUIData.getInstance().m_TotalTime ; 
	int   tolmin  = toltime / 60 ;
	int   tolsec  = toltime % 60 ; 
	
	String str = String.format("%02d:%02d",min,sec); 
	mTimeView.setText(str);
	
	String str1 = String.format("%02d:%02d",tolmin,tolsec); 
	mTotalTimeView.setText(str1);
	
	
	// Uses seconds as the units of the seek bar, which is what the seek listener relies on.
	mSeekBar.setMax(toltime);
	mSeekBar.setProgress(time);
	
	
	// Near the end of the track, schedule the move to the next item
	if( time > 3 && toltime - time < 3 && m_IsNext == 0 )
	{
		// Fires when fewer than 3 s remain and more than 3 s have been played. Example: total 240,
		// elapsed 238 gives 2 < 3, so the advance is scheduled; the elapsed check keeps a renderer
		// that reports 0 and 0 from triggering it.
		m_IsNext = 1 ; 
		// The advance comes 6 s later, which leaves the renderer time to finish the last seconds
		// of the track before it is stopped.
		NextTimer.schedule(new TimerTask() 
		{
			public void run() 
			{
				   Message message = new Message() ;
				   message.what = 4;
				   handler.sendMessage(message);
				  }			  
		}, 6000 ) ; 
	}
	
}
 

public void onRefreshPlayerControl()
{
	 // The body runs through runOnUiThread because this is also called from Cling action
	 // callbacks, which are not on the UI thread.
	 runOnUiThread(new Runnable() {        
         public void run() {
        	 
        	 int time = CUIData.getInstance().m_TimeTick ; 
        	 int   min  = time / 60 ;
        	 int   sec  = time % 60 ;
        	 
        	 int toltime = CUIData.getInstance().m_TotalTime ; 
        	 int   tolmin  = toltime / 60 ;
        	 int   tolsec  = toltime % 60 ; 
        	
        	 String str = String.format("%02d:%02d",min,sec); 
        	 mTimeView.setText(str);
        	
        	 String str1 = String.format("%02d:%02d",tolmin,tolsec); 
        	 mTotalTimeView.setText(str1);
        	
        	
        	 mSeekBar.setMax(toltime);
        	 mSeekBar.setProgress(time);
        	
             // Keeps the key-driven volume in step with the value last stored in CUIData.
             mVolPos = CUIData.getInstance().m_Vol ; 
             
             // The Play button's look follows the status in CUIData, so it changes when
             // Control_Play3, Control_Pause or a callback has updated that status.
             if( CUIData.getInstance().GetPlayerStatus() == CUIData.PlayStatus_enum.Playing ) 
             {
            	 mButtPlay.setBackgroundResource( R.drawable.playf ) ; 
             }
             else
            	 mButtPlay.setBackgroundResource( R.drawable.playa ) ; 
				

             if( m_PlayMode == 0 )
    			 mButtPlaySwitchMode.setBackgroundResource(R.drawable.playd) ; 
    		 else if ( m_PlayMode == 1 )
    			 mButtPlaySwitchMode.setBackgroundResource(R.drawable.playh) ; 
    		 else if ( m_PlayMode == 2 )
    			 mButtPlaySwitchMode.setBackgroundResource(R.drawable.playg) ; 
    		 
			mSwitchCycle ++ ; 

			if( mSwitchCycle == 5 ) 
			{
				
			}
			else if (mSwitchCycle == 10 )
			{
				mSwitchCycle = 0  ;		
			}
         }
        
	 });
	
}

private void Control_Play(String URL) 
{
	// The URL is stored before any check; Control_Play2 reads it when the renderer is ready.
	// Without a renderer, only the URL is stored and no play step is scheduled.
	m_URLToPlay = URL ; 
	if( CUIData.getInstance().DLNADevice_Renderer!= null ) 
	{

		Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("AVTransport"));
		Log.i("RenderDevice", CUIData.getInstance().DLNADevice_Renderer.toString() );
        // Stop is sent only when the status is not already Stopping; in both cases step 2 follows
        // 500 ms later.
        if (service != null&&CUIData.getInstance().GetPlayerStatus()!=CUIData.PlayStatus_enum.Stopping)
        {
        	
        	ActionCallback stopAction = new Stop(service) 
        	{ 
    		            @Override 
    		            public void failure(ActionInvocation invocation, 
    		                        UpnpResponse operation, 
    		                        String defaultMsg) { 
    		            } 
    		        };
    		        				
					upnpService.getControlPoint().execute(stopAction);
				
       }
        // Step 2 runs through message 2 on the handler, so it starts on the UI thread.
        timer.schedule(new TimerTask() 
		{
			  public void run() 
			  {
			   Message message = new Message() ;
			   message.what = 2;
			   handler.sendMessage(message);
			  }			  
		}, 500) ;
}	
}
		
	// Waits until the renderer reports Stopping before setting the URI
	public void Control_Play2() 
	{
		// While the status is anything other than Stopping this re-posts itself every 100 ms, with
		// no limit on the number of retries; nothing else happens in those rounds.
		if (CUIData.getInstance().GetPlayerStatus() != CUIData.PlayStatus_enum.Stopping)
		{
			timer.schedule(new TimerTask() 
			{
				  public void run() 
				  {
				   Message message = new Message() ;
				   message.what = 2;
				   handler.sendMessage(message);
				  }			  
			}, 100) ;
		}
		else if (m_URLToPlay != null && CUIData.getInstance().DLNADevice_Renderer != null)
		{
			// Reached only when the status is Stopping, a URL is set and a renderer is chosen.
			Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("AVTransport"));
			if( service != null )
			{
				// Sets the stored URL on the renderer's AVTransport; a failure is only logged, and
				// the Play step still follows.
				ActionCallback setAVTransportURIAction = new SetAVTransportURI(service, m_URLToPlay)  
				        {
	
					        @Override
					        public void failure(ActionInvocation invocation,UpnpResponse operation,String defaultMsg)
					        {
					        	Log.i("Failure", "SetAVTransportURI");
					        }
				        };
				        upnpService.getControlPoint().execute(setAVTransportURIAction);
					
				 // Play is sent 100 ms after the URI request has been queued.
				 timer.schedule(new TimerTask() 
				 {
					  public void run() 
					  {
						 Message message = new Message() ;
						 message.what = 3;
						 handler.sendMessage(message);
					  }			  
				 }, 100) ;	
				 		
			}	
		}	
}
	
	/**
	 * Third play step, also used by the Play button to resume. The status is set to 1 as soon as
	 * Play is queued, and the failure callback later overwrites it with -1. Without a renderer,
	 * nothing happens.
	 */
	public void Control_Play3() 
	{
		if( CUIData.getInstance().DLNADevice_Renderer == null )
			return ;
		Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("AVTransport"));
		if( service != null )
		{
			ActionCallback playAction = new Play(service) 
			{
		        @Override
		        public void failure(ActionInvocation invocation,UpnpResponse operation,String defaultMsg)
		        {
		        	Log.i("Failure", "Play");
		        	CUIData.getInstance().m_PlayerStatus = -1 ;             
		        }
	        };
			
			upnpService.getControlPoint().execute(playAction);
			CUIData.getInstance().m_PlayerStatus = 1  ;
			// Redraws the controls right away, so the Play button reflects the status just set.
			onRefreshPlayerControl() ;
		}	
	}
	
	private void Control_Pause()
	{
		// Requires a renderer with AVTransport; the status becomes 2 once Pause is queued, and a
		// failure reply later sets it to -1.
		if( CUIData.getInstance().DLNADevice_Renderer!= null ) 
		{
			Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("AVTransport"));
			if( service != null ) 
			{
				ActionCallback pauseAction = new Pause(service) 
				{
			            @Override
			            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) 
			            {
			            	CUIData.getInstance().m_PlayerStatus = -1 ;  
			            }
			     };
			     upnpService.getControlPoint().execute(pauseAction);
				 CUIData.getInstance().m_PlayerStatus = 2  ;
			}
		}	
	}
	private void Control_Stop()
	{
		if( CUIData.getInstance().DLNADevice_Renderer!= null ) 
		{
			Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("AVTransport"));
			if( service != null ) 
			{
				ActionCallback stopAction = new Stop(service)
				{
			            @Override
			            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) 
			            {
			            	CUIData.getInstance().m_PlayerStatus = -1 ;  
			            }
			     };
			     upnpService.getControlPoint().execute(stopAction);
				 // The status becomes 0 as soon as Stop is queued; the failure callback may later
				 // replace it with -1.
				 CUIData.getInstance().m_PlayerStatus = 0  ;
			}
		}	
	}
	private void Control_Seek(String seekpos)
	{
		if( CUIData.getInstance().DLNADevice_Renderer!= null ) 
		{
			Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("AVTransport"));
			if( service != null ) 
			{
				// Seeks by absolute time, with the target string passed through as given.
				ActionCallback seekAction = new Seek(service,SeekMode.ABS_TIME,seekpos)  
				{
			            @Override
			            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) 
			            {
			            }
			     };
			     upnpService.getControlPoint().execute(seekAction);
				
			}
		}	
	}
	
	private void Control_Seek2(int newpos)
	{
		if( CUIData.getInstance().DLNADevice_Renderer!= null ) 
		{
			Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("AVTransport"));
			if( service != null ) 
			{
				// Stores the new position at once, so the display jumps there before the next poll
				// answers, then formats the seconds as hh:mm:ss. Example: 3725 gives hour 1, min
				// (3725 - 3600) / 60 = 2, sec 5, so "01:02:05".
				CUIData.getInstance().m_TimeTick = newpos  ; 
				int   hour  = newpos /3600 ;
		    	int   min  = (newpos - hour * 3600)/60 ;
		    	int   sec  = newpos - hour * 3600 - min * 60 ;
		    	String t = String.format("%02d:%02d:%02d",hour,min,sec) ; 
				ActionCallback seekAction = new Seek(service, SeekMode.REL_TIME ,t )   
				{
			            @Override
			            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) 
			            {
			            }
			     };
			     upnpService.getControlPoint().execute(seekAction);
			
			}
		}	
	}
	public void Check_Status()
	{
		// Queries the renderer's position and transport actions. The replies come back through
		// callbacks after execute returns, so the ShowStatus call that follows in the handler
		// shows the values from an earlier poll.
		if( CUIData.getInstance().DLNADevice_Renderer!= null )
		{
			Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("AVTransport"));
			if( service != null ) 
			{
				ActionCallback getPositionInfoAction =
				        new GetPositionInfo(service) 
				        {
	
					        @Override
					        public void received( ActionInvocation actionInvocation,PositionInfo positionInfo) 
					        {
					        	// Duration and elapsed time are truncated to whole seconds and
					        	// written into CUIData for ShowStatus and onRefreshPlayerControl.
					        	CUIData.getInstance().m_TotalTime = (int)positionInfo.getTrackDurationSeconds() ; 
					        	CUIData.getInstance().m_TimeTick = (int)positionInfo.getTrackElapsedSeconds() ; 
					        }
	
					        @Override
					        public void failure(ActionInvocation invocation,UpnpResponse operation,String defaultMsg) 
					        {
					            // Do nothing, this action will be polled constantly
					        }
					  };
				upnpService.getControlPoint().execute(getPositionInfoAction);
	
				// Now get the current transport actions
				ActionCallback getCurrent = new GetCurrentTransportActions(service) 
				        {
	
					        @Override
					        public void received(ActionInvocation actionInvocation,TransportAction[] actions) 
					        {
					            List<TransportAction> currentActions = Arrays.asList(actions);
					            if (!currentActions.contains(TransportAction.Play)
					                    && !currentActions.contains(TransportAction.Stop)
					                    && !currentActions.contains(TransportAction.Pause))
					            {
					            	currentActions.contains(TransportAction.Next);
					            }
					        }
	
					        @Override
					        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) 
					        {
					            // Do nothing, this action will be polled constantly
					        	
					        }
					    };
					    upnpService.getControlPoint().execute(getCurrent);
			}
		}	
	}
	
	/**
	 * Advances by m_PlayMode. 0 takes the next row with wrap, 1 replays m_URLToPlay through
	 * Control_Play2, and 2 picks a random row. Landing on a folder or the parent entry restores
	 * the index and plays nothing, and so does an empty list in modes 0 and 2.
	 */
	public void OnPlayFinished()
	{
		// Repeat mode replays the stored URL and does not need the list; the other modes need at
		// least one row to choose from.
		if( m_PlayMode != 1 && contentListAdapter.getCount() == 0 )
			return ;
		if( m_PlayMode == 0 )
		{
			// Sequence mode: the next row, wrapping to row 0 past the end. Example: 5 rows, index
			// 4, so the next index is 5, which wraps to 0; if row 0 is the parent entry, the index
			// returns to 4 and nothing plays.
			int tempIndex = m_CurrentPlayIndex ; 
			m_CurrentPlayIndex ++ ;
			if( m_CurrentPlayIndex >= contentListAdapter.getCount() )
			{
				m_CurrentPlayIndex = 0  ;           			
			}
			
			ContentItem item = contentListAdapter.getItem(m_CurrentPlayIndex);
			if( item.isContainer() || item.IsParentItem() == true )
			{
				m_CurrentPlayIndex = tempIndex ; 
				return ; 
			}
			
			Log.v("playURI",item.getItem().getFirstResource().getValue());
			Class<DIDLObject.Property.UPNP.ARTIST> propertyClassArtist = DIDLObject.Property.UPNP.ARTIST.class; 
			Class<DIDLObject.Property.UPNP.ALBUM> propertyClassAlbum = DIDLObject.Property.UPNP.ALBUM.class; 
			if( item.getItem().getFirstPropertyValue(propertyClassArtist) != null )
			{
				 m_Artist = (item.getItem().getFirstPropertyValue(propertyClassArtist)).toString() ;
			}
			if( item.getItem().getFirstPropertyValue(propertyClassAlbum) != null )
			{
				m_Album = (item.getItem().getFirstPropertyValue(propertyClassAlbum)).toString() ;
			}
			Control_Play(item.getItem().getFirstResource().getValue());
			CDLNAView.this.runOnUiThread(new Runnable() {
	            public void run() {
	                m_ItemListAdapter.notifyDataSetChanged();
	            }
	        });
		}
		else if( m_PlayMode == 1 )
		{
			// Enters the play chain at step 2 with m_URLToPlay, so the same track is set and
			// played again without choosing a new row.
			Control_Play2() ;
		}
		else
		{
			int tempIndex = m_CurrentPlayIndex ; 
			// Random mode picks a row in 0 to count - 1. Example: 8 rows and Math.random() = 0.99
			// give 7.92, which is truncated to 7.
			m_CurrentPlayIndex = (int) (Math.random() * contentListAdapter.getCount()) ;
			// MyAdapter's count is the count of contentListAdapter, so this clamp keeps the index
			// below the same bound.
			if( m_CurrentPlayIndex >= m_ItemListAdapter.getCount() )
			{
				m_CurrentPlayIndex = m_ItemListAdapter.getCount() - 1  ;           			
			}
			
			ContentItem item = contentListAdapter.getItem(m_CurrentPlayIndex);
			if( item.isContainer() || item.IsParentItem() == true )
			{
				m_CurrentPlayIndex = tempIndex ; 
				return ; 
			}
			
			Log.v("playURI",item.getItem().getFirstResource().getValue());
			Class<DIDLObject.Property.UPNP.ARTIST> propertyClassArtist = DIDLObject.Property.UPNP.ARTIST.class; 
			Class<DIDLObject.Property.UPNP.ALBUM> propertyClassAlbum = DIDLObject.Property.UPNP.ALBUM.class; 
			if( item.getItem().getFirstPropertyValue(propertyClassArtist) != null )
			{
				 m_Artist = (item.getItem().getFirstPropertyValue(propertyClassArtist)).toString() ;
			}
			if( item.getItem().getFirstPropertyValue(propertyClassAlbum) != null )
			{
				m_Album = (item.getItem().getFirstPropertyValue(propertyClassAlbum)).toString() ;
			}
			Control_Play(item.getItem().getFirstResource().getValue());
			CDLNAView.this.runOnUiThread(new Runnable() {
	            public void run() {
	                m_ItemListAdapter.notifyDataSetChanged();
	            }
	        });
	
		}
	}
	
	private void GetVolume()
	{
		if( CUIData.getInstance().DLNADevice_Renderer!= null ) 
		{
			// Asks the renderer's RenderingControl for the current volume; nothing happens without
			// a renderer or that service.
			Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("RenderingControl"));
			if( service != null ) 
			{
		    	ActionCallback volActionCallback =
		                new GetVolume(service) {
	
		                    @Override
		                    public void received( ActionInvocation actionInvocation, int currentVolume) 
		                    {
		                    	// Stores the reply in CUIData, then refreshes, which also copies
		                    	// the volume into mVolPos for the keys.
		                    	CUIData.getInstance().m_Vol = currentVolume ; 
		                    	onRefreshPlayerControl()  ;
		                    }
	
		                    @Override
		                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) 
		                    {
		                    }
		                };
		                upnpService.getControlPoint().execute(volActionCallback);
			}
		}	
	}

    
	 private void SetVolume(int percent)
	 {
		 if( CUIData.getInstance().DLNADevice_Renderer!= null ) 
			{
			 
				Service service = CUIData.getInstance().DLNADevice_Renderer.getDevice().findService(new UDAServiceType("RenderingControl"));
				if( service != null ) 
				{
					// The value goes into CUIData before the request is sent, so the display and
					// the keys use it even if the renderer rejects it.
					CUIData.getInstance().m_Vol = percent  ;                 
					ActionCallback setVolAction = new SetVolume(service,percent) 
					{
		                @Override
		                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) 
		                {
		                	
		                }
		         	};
		         	upnpService.getControlPoint().execute(setVolAction);	 
				}
			}	
		 }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled timers run none of their pending tasks, so no poll, advance or play step
        // reaches the handler after teardown. The registry listener is removed before the service
        // is unbound, while upnpService is still usable.
        PollTimer.cancel();
        NextTimer.cancel();
        timer.cancel();
        unregisterReceiver(internalReceiver);
        if (upnpService != null) {
            upnpService.getRegistry().removeListener(registryListener);
        }
        getApplicationContext().unbindService(serviceConnection);
    }
    
    protected Container createRootContainer(Service service) {
        Container rootContainer = new Container();
        // "0" is the ContentDirectory root object id, so browsing this container lists the top
        // level of the server.
        rootContainer.setId("0");
        rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString());
        m_arrContainer.clear() ; 
        arrParentContainer pathEntry = new arrParentContainer() ; 
        // Starts a new folder path with the root at level 1 and resets the depth to 0, which
        // matches what the folder tap handler expects.
        pathEntry.Level = 1 ; 
        pathEntry.container = rootContainer ; 
        m_arrContainer.add(pathEntry) ; 
        m_CurrentLevel = 0 ; 
        return rootContainer;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() 
    {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	
        	// The binder of AndroidUpnpServiceImpl is used as the AndroidUpnpService; GetVolume
        	// does nothing here unless a renderer is already set in CUIData.
        	upnpService = (AndroidUpnpService) service;
        	
        	GetVolume() ; 
        	 
	        listAdapter_Server.clear();
	     
	        // Devices the registry already knows are fed through deviceAdded first; the listener
	        // then handles later arrivals, and search asks the network for the rest.
	        for (Device device : upnpService.getRegistry().getDevices()) 
	        {
	            ((BrowseRegistryListener) registryListener).deviceAdded(device);
	        }
	        
	        // Get ready for future device advertisements
	        upnpService.getRegistry().addListener(registryListener);
	        
	        // Probe the network for any device advertisements
	        upnpService.getControlPoint().search();
	          	
        }
        
        
        	public void onServiceDisconnected(ComponentName className) {
        		upnpService = null;
        	}
        	
        	
        };

        private RegistryListener registryListener = new BrowseRegistryListener();

        
        public class BrowseRegistryListener extends DefaultRegistryListener 
        {

            @Override
            public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
                deviceAdded(device);
            }

            @Override
            public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
            	CDLNAView.this.runOnUiThread(new Runnable() {
                    public void run() {
                    	Toast.makeText(
                            CDLNAView.this,
                            "Discovery failed of '" + device.getDisplayString() + "': "
                                    + (ex != null ? ex.toString() : "Couldn't retrieve device/service descriptors"),
                            Toast.LENGTH_LONG
                    ).show();

                    }
                });
            	
            	
                deviceRemoved(device);
                
                
            }

            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) 
            {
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

            public void deviceAdded(final Device device)
            {
                CDLNAView.this.runOnUiThread(new Runnable() {
                    public void run() {
                        DeviceDisplay d = new DeviceDisplay(device);
                      	Log.i("device", d.toString() ); 
                        // Matches device type strings such as
                        // "urn:schemas-upnp-org:device:MediaServer:1". The match must come after
                        // index 0, and MediaRenderer devices are left alone here.
                        if( d.getDevice().getType().toString().indexOf("MediaServer") > 0 )
                        {                    
                        	// Discovery can start before the server's services are known; it is
                        	// listed and browsed once it is added with its ContentDirectory.
                        	if( d.getDevice().findService(new UDAServiceType("ContentDirectory")) == null )
                        		return ;
		                    // Keeps CUIData's server list and the display adapter in the same
		                    // order: a known device is replaced at its old position, and a new one
		                    // is appended.
		                    int position = CUIData.getInstance().DLNADevice_MediaServer.indexOf(d);
		                    if (position >= 0) {
		                        // Device already in the list, re-set new value at same position
		                    	CUIData.getInstance().DLNADevice_MediaServer.remove(d);
		                    	CUIData.getInstance().DLNADevice_MediaServer.add(position, d);
		                    } else {
		                    	CUIData.getInstance().DLNADevice_MediaServer.add(d);
		                    }
		                    
		                    position = listAdapter_Server.getPosition(d);
		                    if (position >= 0) {
		                        // Device already in the list, re-set new value at same position
		                        listAdapter_Server.remove(d);
		                        listAdapter_Server.insert(d, position);
		                    } else {
		                        listAdapter_Server.add(d);
		                        // Each server new to the adapter is browsed from its root at once,
		                        // into contentListAdapter; createRootContainer resets the folder
		                        // path and depth at the same time.
		                        curServer = new DeviceDisplay(device);
		                        
					        	Service service = curServer.device.findService(new UDAServiceType("ContentDirectory"));
					        	upnpService.getControlPoint().execute(new ContentBrowseActionCallback(CDLNAView.this, service, createRootContainer(service), contentListAdapter,null,m_ItemListAdapter));
					        	
		                    }
		                    listAdapter_Server.notifyDataSetChanged();
		                   
		                }
                        else if (d.getDevice().getType().toString().indexOf("MediaRenderer") > 0 )
                        {
                        	
                        }
                    }
                });
               
               
            }

            public void deviceRemoved(final Device device) 
            {
                CDLNAView.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Adapter changes are made on the UI thread; the device is removed from
                        // the server display list.
                        listAdapter_Server.remove(new DeviceDisplay(device));
                    }
                });
                
            }
        }
        
        private View.OnClickListener listener1;
        private AdapterView.OnItemClickListener listener2;
          private AdapterView.OnItemClickListener mediaItemClickListener ; 
		
          /**
           * Holds the row's views in the row's tag, so recycled rows skip the findViewById
           * lookups.
           */
          public final class ViewHolder {
              public TextView title;
              public ImageView img;
              public ImageView icon ; 
          }
          
          /**
           * Draws the media list without owning data: the count and the row contents come from
           * contentListAdapter by position.
           */
          public class MyAdapter extends BaseAdapter {
              private LayoutInflater mInflater;
           

              public MyAdapter(Context context) {
                  mInflater = LayoutInflater.from(context);
              }

              @Override
              public int getCount() {              	
                 // Follows contentListAdapter, so the list length changes whenever a browse
                 // refills that adapter.
                 return contentListAdapter.getCount();
              }

              @Override
              public Object getItem(int position) {
                  // Rows are not read through this method; getView takes them from
                  // contentListAdapter.
                  return null;
              }

              @Override
              public long getItemId(int position) {
                  return position;
              }

              @Override
              public View getView(int position, View convertView, ViewGroup parent)
              {
                  ViewHolder holder;
                  if(convertView==null)
                  {
                      holder = new ViewHolder();
                      convertView=mInflater.inflate(R.layout.vlist3, null);
                      holder.img = (ImageView)convertView.findViewById(R.id.imageView1);
                      holder.title=(TextView)convertView.findViewById(R.id.songListTitle);                    
                      holder.icon = (ImageView)convertView.findViewById(R.id.imageView_icon);
                      convertView.setTag(holder);
                  }
                  else 
                  {
                      holder = (ViewHolder)convertView.getTag();
                  }
                  // Recycled rows may still show the playing marker from an earlier position, so
                  // it is hidden first and shown only for the playing row.
                  holder.img.setVisibility(View.INVISIBLE);
                  if( position < contentListAdapter.getCount() )
                  {
                	  if(contentListAdapter.getItem(position).IsParentItem() )		
                		 holder.icon.setBackgroundResource(R.drawable.arrow_left_icon);
                	  else if (contentListAdapter.getItem(position).isContainer() )
                	  	holder.icon.setBackgroundResource(R.drawable.folder_icon);
                	  else
                	  {                    //if the record is playing entry will have a different icon
                		// The marker needs both the index and the URL to match, so the same
                		// position in a different folder listing is not marked.
                		if ( position == m_CurrentPlayIndex && m_URLToPlay != null &&
                			 m_URLToPlay.equals(contentListAdapter.getItem(position).getItem().getFirstResource().getValue() ) )
                			 holder.img.setVisibility(View.VISIBLE);
						holder.icon.setBackgroundResource(R.drawable.music_library_icon);  
                	  }
                  	holder.title.setText(contentListAdapter.getItem(position).toString());
                  }
                  return convertView;
             
              }
          }
          /**
           * One entry of the folder path: a level number and the container that was opened at that
           * level.
           */
          private class arrParentContainer
    	   {    		   
    		   public int Level ; 
    		   public Container container ; 
    	   }
          
          /**
           * Null until onServiceConnected runs, and set back to null on disconnect; the browse,
           * play and volume calls use it without checking.
           */
          private AndroidUpnpService upnpService;




}
