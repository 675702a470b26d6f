/*
 * Sends one text command over UDP to the target address and UDP port read from settings, then
 * reports the reply through hooks that callers override. The five-argument constructor sorts
 * replies: SOUND_OK calls onSuccess, and any other reply calls onFail. A timeout or an
 * unrecognised reply also shows a toast. The two-argument constructor only forwards each reply to
 * onResponse. Callers subclass, override the hooks they need and then call send; replies arrive
 * through the connection's Handler.
 */
package com.quaridex.litetunestree.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.quaridex.litetunestree.util.Constants;
import com.quaridex.litetunestree.util.Utils;

public class SoundCommand {

	private static final String TAG = Constants.TAG + "SoundCommand";

	private UDPConnection udpConnection;
	private Context context;
	private String cmd;

	/**
	 * @param fail_string_res
	 *            In fact, this param is useless. Don't set.
	 */
	public SoundCommand(Context context, String cmd, int fail_string_res,
			int timeout_res, int unknown_res) {

		this.context = context;
		this.cmd = cmd;
		// Address and port are read once, here, so a settings change after construction does not
		// affect this command.
		this.udpConnection = new UDPConnection(Utils.getInstance().getIp(
				context), Utils.getInstance().getUdpPort(context)) {
			@Override
			public void onResponse(String s) {
				Log.i(TAG, "Response(" + SoundCommand.this.cmd + "): " + s);
				SoundCommand.this.onResponse(s);
				if (s.equals(Constants.SOUND_OK)) {
					onSuccess();
				} else {
					onFail();
					// SOUND_NOK and SEND_FAIL only reach onFail, with no toast.
					if (!s.equals(Constants.SOUND_NOK)
							&& !s.equals(Constants.SEND_FAIL)) {
						if (s.equals(Constants.TIME_OUT)) {
							toast(timeout_res);
						} else {
							// unknown_res must be a format string, because getString(res, s)
							// inserts the raw reply text into it.
							Toast.makeText(SoundCommand.this.context,
									SoundCommand.this.context.getString(
											unknown_res, s), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		};
	}

	/**
	 * Only forwards the response to {@link #onResponse(String)}; no
	 * success/fail handling.
	 */
	public SoundCommand(Context context, String cmd) {

		this.context = context;
		this.cmd = cmd;
		this.udpConnection = new UDPConnection(Utils.getInstance().getIp(
				context), Utils.getInstance().getUdpPort(context)) {
			@Override
			public void onResponse(String s) {
				Log.i(TAG, "Response(" + SoundCommand.this.cmd + "): " + s);
				SoundCommand.this.onResponse(s);
			}
		};
	}

	public void send() {
		Log.i(TAG, "Send command: " + cmd);
		udpConnection.send(cmd);
	}

	private void toast(int text_res) {
		Toast.makeText(context, text_res, Toast.LENGTH_SHORT).show();
	}

	public void onResponse(String s) {
	}

	public void onSuccess() {
	}

	public void onFail() {
	}
}
