/*
 * Plays one file over a TCP connection by wrapping a DecoderTransfer whose callbacks pass start
 * and progress to a PlayerListener and post completion to an Android Handler. The state field
 * controls what each call may do: prepare() sets PREPARE and builds the transfer, play() needs at
 * least PREPARE, and pause, resume and stop move between PLAY, PAUSE and STOP. setTCPConnection
 * has to come after prepare(), because it hands the connection only to a transfer that already
 * exists. The control methods lock both the instance and syn.
 */
package com.quaridex.litetunestree.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quaridex.litetunestree.net.TCPConnection;
import com.quaridex.litetunestree.util.Constants;

public class Player {

	private static final String TAG = "WifiMediaPlayer | Player";
	private static final String KEY_THREAD = "KEY_THREAD";

	public static final int PREPARE = 0x01;
	public static final int PAUSE = 0x02;
	public static final int PLAY = 0x03;
	public static final int STOP = 0x04;
	public static final int PREPARE1 = 0x05;

	private DecoderTransfer transfer;
	private TCPConnection connection;

	private PlayerListener listener;

	private byte[] syn = new byte[1];
	private int state = 0x00;

	private String musicFile;
	private int progress;
	private boolean startWithProgress; 

	/**
	 * This runs on the looper of the thread that created the Player. The transfer travels in the
	 * message, and its stopWith selects the branch: a manual stop is only logged, a network error
	 * goes to the listener, and any other value (0 after start) counts as a normal end.
	 */
	private Handler transferHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			DecoderTransfer thread = (DecoderTransfer) msg.getData().getSerializable(KEY_THREAD);

			if(thread.getStopWith() == DecoderTransfer.STOP_WITH_MANUAL) {

				Log.d(TAG, "DecoderTransfer.STOP_WITH_MANUAL");

			} else if(thread.getStopWith() == DecoderTransfer.STOP_WITH_NETWORK_ERROR) {

				Log.d(TAG, "DecoderTransfer.STOP_WITH_NETWORK_ERROR");
				if(listener != null) {
					listener.onNetworkChanged(PlayerListener.STATE_EXCEPTION);
				}
			} else {

				onCompleted();
			}
		};
	};

	private void onCompleted() {

		if(listener != null) {
			listener.onCompleted();
		}
	}

	public Player(Context c) {

	}

	public void setFilePath(String filePath) {

		musicFile = filePath;
	}

	public int getState() {

		return state;
	}

	public void setListener(PlayerListener listener) {

		this.listener = listener;
	}

	public void enablePlayOffsetProgress(boolean startWithProgress) {

		this.startWithProgress = startWithProgress;
	}

	public void setProgress(int progress) {

		this.progress = progress;
	}

	public synchronized void prepare() {

		state = PREPARE;
		transfer = createDecoderTransfer(musicFile);
	}

	public int getSampleRate() {

		return transfer != null ? transfer.getSampleRate() : Constants.Sample_rate_44100;
	}

	public void setSampleRate(int sampleRate) {

		if(transfer != null) {
			transfer.setReSampleRate(sampleRate);
		}
	}

	public void setTCPConnection(TCPConnection connection) {

		this.connection = connection;

		if(transfer != null) {
			transfer.setTCPConnection(this.connection);
		}
	}
	
	public synchronized boolean play() {

		boolean result = false;

		synchronized (syn) {

			Log.i(TAG, "play()");
			Log.i(TAG, "state: " + state);

			// The check passes for PREPARE, PAUSE, PLAY, STOP and PREPARE1, so calling play after
			// stop starts the transfer again.
			if(state >= PREPARE) {
				if(transfer.start()) {
					if(startWithProgress == true) {
						// The seek comes after start() because the transfer reads its byte rate
						// there, and the seek needs that rate to convert the percent into a byte
						// position.
						transfer.seekTo(progress);
					}
					state = PLAY;
					result = true;
				}
			}
		}
		return result;
	}

	public synchronized void seekTo(int percent) {

		synchronized (syn) {

			Log.i(TAG, "seekTo:" + percent);

			if(state == PLAY && transfer != null) {
				transfer.seekTo(percent);
			}
			// The percent is saved even when not playing, so a later play or resume with
			// startWithProgress can seek to it.
			progress = percent;
		}
	}

	public synchronized void pause() {

		synchronized (syn) {

			if(state == PLAY && transfer != null) {
				transfer.pause();
				state = PAUSE;
			}
		}
	}

	public synchronized void resume() {

		synchronized (syn) {

			if(state == PAUSE && transfer != null) {
				if(startWithProgress == true) {
					transfer.seekTo(progress);
					// The saved offset is applied only on the first resume.
					startWithProgress = false;
				}
				transfer.resume();
				state = PLAY;
			}
		}
	}

	public synchronized void stop() {

		synchronized (syn) {

			if(state == PLAY || state == PAUSE) {
				if(transfer != null) {
					transfer.stop();
				}
				state = STOP;
			}
		}
	}

	public void releaseFFmpegNativeResource() {

		synchronized (syn) {

			// Native resources are released only while idle, prepared or stopped, never under a
			// playing or paused transfer.
			if(state == 0x00 || state == PREPARE || state == STOP) {
				if(transfer != null) {
					transfer.release();
				}
			}
		}
	}

	public DecoderTransfer createDecoderTransfer(String musicFile) {

		return new DecoderTransfer(musicFile) {

			private static final long serialVersionUID = -1711461506933916406L;

			@Override
			public void onStart() {

				if(listener != null) {
					listener.onStart();
				}
			}

			@Override
			public void onProgressChange(int progress) {

				if(listener != null) {
					listener.onProgressChanged(progress);
				}
			}

			@Override
			public void onComplete(int result) {

				Log.d(TAG, "DecoderTransfer onComplete:" + result);

				Bundle data = new Bundle();
				// The transfer sends itself, so the handler can read its stopWith; this is why
				// DecoderTransfer is Serializable.
				data.putSerializable(KEY_THREAD, this);

				Message msg = transferHandler.obtainMessage(); 
				msg.setData(data);

				transferHandler.sendMessage(msg); 
			}
		};	
	}
}
