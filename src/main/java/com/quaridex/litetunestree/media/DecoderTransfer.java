/*
 * Decodes one audio file with the FFMpegPlayer and sends each decoded buffer over a TCPConnection,
 * turning the bytes sent into a percent of progress. The constructor prepares the player and
 * installs a listener whose onDecode callback does all sending, progress tracking and end
 * reporting; start() then reads the byte rate, starts the connection checker and starts the
 * player. The public control methods and that callback share the stopWith and canTransmit fields:
 * stop() sets stopWith so that the next buffer ends the transfer, and canTransmit keeps later
 * buffers from being sent. Subclasses get the outcome through onStart, onProgressChange and
 * onComplete.
 */
package com.quaridex.litetunestree.media;

import com.media.ffmpeg.FFMpeg;
import com.media.ffmpeg.FFMpegException;
import com.media.ffmpeg.FFMpegPlayer;
import com.media.ffmpeg.FFMpegPlayerListener;
import com.quaridex.litetunestree.net.TCPConnection;
import com.quaridex.litetunestree.util.Constants;

import java.io.IOException;
import java.io.Serializable;

public abstract class DecoderTransfer implements Serializable {

	private static final long serialVersionUID = 5278751546154482480L;
	private static final String TAG = "WifiMediaPlayer | FileTransferThread";
	
	public static final int STOP_WITH_MANUAL = 1;
	public static final int STOP_WITH_NETWORK_ERROR = 2;

	public static final int START_WITH_POSITION = 1;
	public static final int START_WITH_PROGRESS = 2;
	
	public static final int RESULT_STOP_WITH_MANUAL = 1;
	public static final int RESULT_STOP_WITH_NETWORK_ERROR = 2;
	public static final int RESULT_INNER_EXCEPTION = 3;
	public static final int RESULT_OK = 4;
	
	private FFMpegPlayer ffmpegPlayer;
	private TCPConnection connection;

	private String file;
	private long position;
	private int bytePerSec;
	private int duration;
	private int progress;	
	private int lastProgress;
	
	private int stopWith;
	private int sendResult;

	private boolean playerPrepared;
	private boolean canTransmit;
	private TCPConnection.TCPConnectionChecker checker;
	
	public void setTCPConnection(TCPConnection connection) {
		this.connection = connection;
	}
	
	public String getFile() {
		return file;
	}
	
	public void setFile(String file) {
		this.file = file;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		// Turns a percent into a byte offset as percent/100 × seconds × bytes per second; for
		// example 50, a duration of 200000 ms and 176400 B/s give 17640000. Before start() the
		// byte rate is still 0, so position becomes 0.
		this.position = (long) (progress * 0.01 * (duration / 1000f) * bytePerSec);
	}
	
	public int getProgress() {
		return progress;
	}
	
	public int getStopWith() {
		return stopWith;
	}
	
	public DecoderTransfer(String file) {
		this.file = new String(file);
		this.position = 0;
		this.progress = 0;
		this.sendResult = 0;

		this.playerPrepared = false;
		this.canTransmit = true;
	
		try {
	
			@SuppressWarnings("unused")
			FFMpeg mpeg = new FFMpeg();
			
			ffmpegPlayer = new FFMpegPlayer();

			ffmpegPlayer.setChannels(2);
			ffmpegPlayer.setDataSource(file);
			
			ffmpegPlayer.setListener(new FFMpegPlayerListener() {
				
				@Override
				public void onDecode(byte[] buffer, int size) {
					
					// A size of -1 marks the end of decoding. A transfer that already reported its
					// end (stop, network error, send failure) does not report it again.
					if (size == -1) {
						if (!canTransmit) {
							return;
						}
						//正常播放结束了
						try {
							// The checker stops before completion is reported, so connection
							// monitoring ends together with the transfer.
							checker.stop();

							onComplete(RESULT_OK);
						} catch(Exception e1) {
							
							// If reporting the end throws, a manual stop is still reported as OK,
							// and anything else is reported as an inner error.
							if(stopWith == STOP_WITH_MANUAL) {
								//手动被停止
								checker.stop();
								
								onComplete(RESULT_OK);
							} else {
								//未知的错误
								checker.stop();

								onComplete(RESULT_INNER_EXCEPTION);
							}
						}
						return;
					}
		
					try {
						if(canTransmit) {
							// A manual stop takes effect on the next decoded buffer, which is
							// dropped instead of sent.
							if(stopWith == STOP_WITH_MANUAL) {
								//手动被停止
								checker.stop();

								onComplete(RESULT_OK);
								canTransmit = false;
								return;
							}
							
							sendResult = connection.transmitData(buffer, 0, size);

							// COMPLETED_OK means the buffer was sent, and COMPLETED_CLOSED ends the
							// transfer as OK. Any other value is a network error.
							if (sendResult == TCPConnection.COMPLETED_OK) {

								position += size;
								// Percent = bytes × 100000 / bytes per second / duration in ms;
								// for example 17640000 × 100000 / 176400 / 200000 gives 50. The
								// math is done in long because position is long.
								progress = (int) (position * 100000 / bytePerSec / duration);

								// Listeners are called only when the whole percent changes, not
								// for every buffer.
								if (lastProgress != progress) {
									onProgressChange(progress);
									lastProgress = progress;
								}

							} else if(sendResult == TCPConnection.COMPLETED_CLOSED){
								checker.stop();

								onComplete(RESULT_OK);
								canTransmit = false;
							} else {
								//TCP的连接出现错误
								checker.stop();

								// Set before onComplete, so its handler reads the network error.
								stopWith = STOP_WITH_NETWORK_ERROR;
								onComplete(RESULT_STOP_WITH_NETWORK_ERROR);
								
								canTransmit = false;
							}
						}
					} catch (Exception e) {
						
						if(stopWith == STOP_WITH_MANUAL) {
							//手动被停止
							checker.stop();

							onComplete(RESULT_OK);
						} else {
							//未知的错误
							checker.stop();

							onComplete(RESULT_INNER_EXCEPTION);
						}
						// Reported once; later buffers are dropped.
						canTransmit = false;
					}
				}
			});

			ffmpegPlayer.prepare();
			duration = ffmpegPlayer.getDuration();
			// This is reached only if prepare and getDuration did not throw, and every control
			// method checks this flag.
			playerPrepared = true;
		} catch (FFMpegException e) {
			// A failure is only printed, so the object stays unprepared and start() returns false.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	int getSampleRate() {
		return playerPrepared == true ? ffmpegPlayer.getFileSampleRate() : Constants.Sample_rate_44100;
	}
	
	void setReSampleRate(int sampleRate) {
		
		if(playerPrepared == true) {
			ffmpegPlayer.setReSampleRate(sampleRate);
		}
	}
	
	/**
	 * setTCPConnection() must be called first, because the connection's checker is started here.
	 * Returns false if the file failed to prepare. A start after stop() transmits again.
	 */
	public boolean start() {
		
		boolean result = false;
		
		if(playerPrepared == true) {
			// Clearing stopWith keeps an earlier manual stop from ending the new run on its first
			// buffer.
			stopWith = 0;
			canTransmit = true;
			
			// The progress math divides by this rate, so it has to be read before the player
			// produces buffers.
			bytePerSec = ffmpegPlayer.getBytePerSec();
			
			// Each start takes a new checker, and pause, resume and stop act on it.
			checker = connection.checker();
			checker.start();
			ffmpegPlayer.start();
			
			onStart();
			result = true;
		}
		
		return result;
	}
	
	public void seekTo(int percent) {

		if(playerPrepared == true) {
			setProgress(percent);
			// setProgress runs first, so position matches the new spot and later progress counts
			// on from there.
			ffmpegPlayer.seekTo(percent);
		}
	}

	public void pause() {
		
		if(playerPrepared == true) {
			checker.pause();
			ffmpegPlayer.pause();
		}
	}

	public void resume() {
		
		if(playerPrepared == true) {
			ffmpegPlayer.resume();
			checker.resume();
		}
	}

	public void stop() {

		// stopWith is set even when the player is unprepared; the end is reported later by the
		// decode callback, not here.
		stopWith = STOP_WITH_MANUAL;

		if(playerPrepared == true) {
			checker.stop();
			ffmpegPlayer.stop();
		}
	}

	public void release() {
		
		if(playerPrepared == true) {
			ffmpegPlayer.release();
		}
	}
	
	
	public abstract void onComplete(int result);
	public abstract void onProgressChange(int progress);
	public abstract void onStart();
}
