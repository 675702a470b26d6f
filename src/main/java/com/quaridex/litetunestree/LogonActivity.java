/*
 * Activity that only runs the base onCreate and sets no layout or views.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.os.Bundle;

public class LogonActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
