/*
 * Shows three pairs of radio buttons, each setting one GPIO pin high or low on a remote device
 * over UDP, plus two buttons that open FunctionActivity and close this screen. setupViews binds
 * the views and routes every click to onClick, which maps the clicked button to a pin and a state
 * and calls sendGPIOCommand. That method formats the command, shows a blocking progress dialog,
 * sends the command through a UDPConnection to the address and port read from Utils, and handles
 * the reply in onResponse. Any reply other than success clears that pin's radio group, so the
 * screen does not show a level that was not confirmed.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quaridex.litetunestree.net.UDPConnection;
import com.quaridex.litetunestree.util.Constants;
import com.quaridex.litetunestree.util.Utils;

public class GpioActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "WifiMediaPlayer | GpioActivity";

    private RadioButton mGpio14HighButton, mGpio14LowButton, mGpio16HighButton, mGpio16LowButton,
                        mGpio22HighButton, mGpio22LowButton;
    private RadioGroup mGpio14RadioGroup, mGpio16RadioGroup, mGpio22RadioGroup;
    private Button functionButton, backButton;
    /**
     * Shared by both navigation branches of onClick; each of those clicks replaces it with a fresh
     * Intent.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpio);

        setupViews();
    }

    @Override
    public void onClick(View v) {
        // The starting values 0 and -1 mean no GPIO button was clicked, so clicks on the two
        // navigation buttons send nothing.
        int gpio = 0, state = -1;
        if(v == mGpio14HighButton) {
            gpio = Constants.PIN_14;
            state = Constants.GPIO_HIGH;
        } else if(v == mGpio14LowButton) {
            gpio = Constants.PIN_14;
            state = Constants.GPIO_LOW;
        } else if(v == mGpio16HighButton) {
            gpio = Constants.PIN_16;
            state = Constants.GPIO_HIGH;
        } else if(v == mGpio16LowButton) {
            gpio = Constants.PIN_16;
            state = Constants.GPIO_LOW;
        } else if(v == mGpio22HighButton) {
            gpio = Constants.PIN_22;
            state = Constants.GPIO_HIGH;
        } else if(v == mGpio22LowButton) {
            gpio = Constants.PIN_22;
            state = Constants.GPIO_LOW;
        } 
		else if (v == functionButton)
		{
			intent=new Intent();
			intent.setClass(GpioActivity.this, FunctionActivity.class);
			startActivity(intent);
			// finish removes this screen from the back stack after FunctionActivity is started.
			finish();
		} 
		else if (v == backButton)
		{
			intent=new Intent();
			intent.setClass(GpioActivity.this, FunctionActivity.class);
			startActivity(intent);
			finish();
		}
        if(gpio != 0 && state != -1) {
            sendGPIOCommand(gpio, state);
        }
    }
    
    private void setupViews() {
		intent = new Intent();
		functionButton = (Button) findViewById(R.id.functionButton);
		backButton = (Button) findViewById(R.id.backButton);
        mGpio14HighButton = (RadioButton) findViewById(R.id.radio1);
        mGpio14LowButton = (RadioButton) findViewById(R.id.radio2);
        mGpio16HighButton = (RadioButton) findViewById(R.id.radio3);
        mGpio16LowButton = (RadioButton) findViewById(R.id.radio4);
        mGpio22HighButton = (RadioButton) findViewById(R.id.radio5);
        mGpio22LowButton = (RadioButton) findViewById(R.id.radio6);
        mGpio14RadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mGpio16RadioGroup = (RadioGroup) findViewById(R.id.radioGroup2);
        mGpio22RadioGroup = (RadioGroup) findViewById(R.id.radioGroup3);

        // Each radio button gets a click listener rather than its group getting a checked-change
        // listener, so tapping a button that is already checked still resends the command.
        mGpio14HighButton.setOnClickListener(this);
        mGpio14LowButton.setOnClickListener(this);
        mGpio16HighButton.setOnClickListener(this);
        mGpio16LowButton.setOnClickListener(this);
        mGpio22HighButton.setOnClickListener(this);
        mGpio22LowButton.setOnClickListener(this);
		functionButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

    private void sendGPIOCommand(final int pin, int state) {
        // The same format string builds both the logged text and the sent command, so the log
        // shows exactly what goes out.
        Log.i(TAG, String.format(Constants.GPIO_OUT_SET, pin, state));

        final ProgressDialog p = new ProgressDialog(this);
        p.setMessage(getString(R.string.setting_gpio, pin, state == Constants.GPIO_HIGH ? getString(R.string.high) : getString(R.string.low)));
        // Not cancelable, so the dialog stays up until one of the branches in onResponse dismisses
        // it.
        p.setCancelable(false);
        // The host and port are looked up on every send, so a changed address is used by the next
        // command.
        UDPConnection udpConn = new UDPConnection(Utils.getInstance().getIp(this), Utils.getInstance().getUdpPort(this)) {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse: " + response);
                int toastId = -1;
                if (response.equals(Constants.GPIO_OK)) {
                    toastId = R.string.setting_success;
                } else {
                    // Any reply except GPIO_OK unchecks the pin's group because the chosen level
                    // was not confirmed; for example, a TIME_OUT for pin 16 leaves neither its
                    // high nor its low button checked.
                    clearCheck(pin);
                    if (response.equals(Constants.GPIO_NOK)) {
                        toastId = R.string.setting_failure;
                    } else if (response.equals(Constants.TIME_OUT)) {
                        toastId = R.string.no_response;
                    } else if (response.equals(Constants.SEND_FAIL)) {
                        toastId = R.string.cmd_fail;
                    } else {
                        // Unknown replies show their raw text and return early, so toast is never
                        // called with the -1 placeholder.
                        p.dismiss();
                        Toast.makeText(GpioActivity.this, GpioActivity.this.getString(R.string.unknown_response, response), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                p.dismiss();
                toast(toastId);
            }
        };
        p.show();
        udpConn.send(String.format(Constants.GPIO_OUT_SET, pin, state));
    }

    private void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a pin constant to its radio group; a pin that matches no case leaves radio null, and
     * nothing is cleared.
     */
    private void clearCheck(int pin) {
        RadioGroup radio = null;
        switch (pin) {
            case Constants.PIN_14:
                radio = mGpio14RadioGroup;
                break;
            case Constants.PIN_16:
                radio = mGpio16RadioGroup;
                break;
            case Constants.PIN_22:
                radio = mGpio22RadioGroup;
                break;
        }
        if (radio != null) {
            radio.clearCheck();
        }
    }

}
