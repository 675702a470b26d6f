/*
 * Hosts three tabs (music, GPIO and settings), each running its own activity, and lets horizontal
 * flings step between them. onCreate builds the tab specs, records the last tab index and gives
 * every tab indicator a fixed height. dispatchTouchEvent passes each touch to a GestureDetector
 * before the tabs see it. The onFling method of MyGestureDetector then reads the current tab and
 * moves one tab forward or back, wrapping at both ends.
 */
package com.quaridex.litetunestree;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

public class MainActivity extends TabActivity {
    /**
     * Pixel thresholds for a fling: at least 100 px of horizontal travel, at most 300 px of
     * vertical drift, and more than 200 px per second of horizontal speed.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 300;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private GestureDetector mGestureDetector;

    /**
     * Starts at 3, but onCreate overwrites it with the tab count minus one, which is 2 for the
     * three tabs added.
     */
    private static int maxTabIndex = 3;
    /**
     * Read from the TabHost at each fling, so a tab picked by a tap is where the fling steps from.
     */
    int currentView = 0;

    private TabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGestureDetector = new GestureDetector(MainActivity.this, new MyGestureDetector());
        mTabHost = getTabHost();

        // Tab for music
        TabSpec musictab = mTabHost.newTabSpec("play");
        // setting Title for the Tab
         musictab.setIndicator(this.getString(R.string.music));
        
        Intent musicIntent = new Intent(this, PlayerActivity.class);
        musictab.setContent(musicIntent);
 
        // Tab for GPIO
        TabSpec gpiotab = mTabHost.newTabSpec("gpio");      
        gpiotab.setIndicator(this.getString(R.string.gpio));
        Intent gpioIntent = new Intent(this, GpioActivity.class);
        gpiotab.setContent(gpioIntent);
       
        // Tab settings
        TabSpec settingtab = mTabHost.newTabSpec("setting");
        settingtab.setIndicator(this.getString(R.string.setting));
        Intent settingIntent = new Intent(this, SettingsActivity.class);
        settingtab.setContent(settingIntent);
              
        // Adding all TabSpec to TabHost
        mTabHost.addTab(musictab); // Adding music tab
        mTabHost.addTab(gpiotab); // Adding gpio tab
        mTabHost.addTab(settingtab); // Adding setting tab
        
        TabWidget tabWidget = getTabWidget();
        // Swipes wrap around between the first and the last tab
        maxTabIndex = tabWidget.getTabCount() - 1;
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            // LayoutParams height is in pixels, so 55 is not scaled for screen density.
            tabWidget.getChildTabViewAt(i).getLayoutParams().height = 55;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector.onTouchEvent(ev)) {
            // When the detector reports the event as consumed, the event is turned into a cancel
            // before dispatch, so the tab content drops the touch instead of treating it as a tap.
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            TabHost tabHost = getTabHost();
            currentView = tabHost.getCurrentTab();
            try {
                // A gesture that drifts more than 300 px vertically is not taken as a swipe.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // right to left swipe
                if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.i("test ", "right");
                    // A right-to-left swipe advances one tab; from the last tab, index 2, it wraps
                    // to 0.
                    if (currentView == maxTabIndex)
                        currentView = 0;
                    else
                        currentView = currentView + 1;
                    tabHost.setCurrentTab(currentView);
                } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.i("test ", "left");
                    // A left-to-right swipe steps back one tab; from tab 0 it goes to maxTabIndex.
                    if (currentView == 0)
                        currentView = maxTabIndex;
                    else
                        currentView = currentView - 1;
                    tabHost.setCurrentTab(currentView);
                }
            } catch (Exception e) {

            }
            // Returns false even after switching tabs; any exception thrown in the checks above is
            // dropped, and the method falls through to this return.
            return false;
        }
    }
}
