/*
 * Lists the device's audio files from the media store and streams the chosen track to a remote
 * sound device, with play, pause, stop, previous, next, seek and repeat-mode controls. Callbacks
 * from the Player and the TCPConnection go through one PlayerListener, which posts message codes
 * to mPlayerHandler, so UI changes happen in handleMessage. Playback starts through a fixed chain:
 * start(), then the sample-rate command, then SOUND_START, then a TCP connect on a new thread,
 * then PREPARE_COMPLETED, and only then play(). The flags started, pause and showable are shared
 * by the click handlers, the list and seek-bar listeners and the handler.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quaridex.litetunestree.media.MusicFile;
import com.quaridex.litetunestree.media.Player;
import com.quaridex.litetunestree.media.PlayerList;
import com.quaridex.litetunestree.media.PlayerListener;
import com.quaridex.litetunestree.net.SoundCommand;
import com.quaridex.litetunestree.net.TCPConnection;
import com.quaridex.litetunestree.net.UDPConnection;
import com.quaridex.litetunestree.util.Constants;
import com.quaridex.litetunestree.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends Activity implements OnClickListener {

	/**
	 * Message codes posted to mPlayerHandler by mListener; each one has its own case in
	 * createPlayerHandler.
	 */
	private static final int PREPARE_FAILED = 1;
	private static final int PREPARE_COMPLETED = 2;
	private static final int START = 3;
	private static final int PROGRESS_CHANGED = 4;
	private static final int COMPLETE = 5;
	private static final int NETWORK_WARNING = 6;
	private static final int NETWORK_EXCEPTION = 7;
	private static final int NETWORK_WARNING_CLEAR = 8;

	static final String TAG = "WifiMediaPlayer | PlayerActivity";

	private Button mPreviousButton;
	private Button mPlayButton;
	private Button mStopButton;
	private Button mNextButton;
	private Button mModeButton;
	private ProgressBar mProgressBar;
	private SeekBar mSeekBar;
	private TextView mMsgTextView;
	private ListView mMusicListView;
	private MusicListAdapter mAdapter;

	/**
	 * Backs both the list adapter and mPlayerList; loadAudioData clears and refills it.
	 */
	private List<MusicFile> mMusicFiles = new ArrayList<MusicFile>();

	private ContentResolver mContentResolver;
	private PlayerList mPlayerList;
	private Player mPlayer;
	private TCPConnection mConnection;

	/**
	 * Counts Mode button clicks, and the count modulo 3 picks the repeat mode. It starts at 0, so
	 * the first click gives 1, which is REPEAT_ONE.
	 */
	private int mode;

	private PowerManager mPowerManager;
	private WakeLock mWakeLock;

	private WifiManager mWifiManager;
	private WifiLock mWifiLock;
	private Handler mPlayerHandler;

	private PlayerListener mListener;
	private Intent intent;

	/**
	 * When false, progress callbacks post nothing. It is cleared while the seek bar is dragged and
	 * on every stop, and set again by most clicks.
	 */
	private boolean showable = true;
	/**
	 * True while paused or idle. It picks the Play button image and the pause-or-resume branch.
	 */
	private boolean pause = true;
	/**
	 * Set only after play() succeeds in PREPARE_COMPLETED. While false, Play begins a new session
	 * instead of toggling pause.
	 */
	private boolean started = false;
	/**
	 * Written by the listener on its own call and read later by the handler for PROGRESS_CHANGED.
	 */
	private int progress;

	// -1 means the sample rate is calculated from the file.
	private int settingSampleRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		// Views must exist before loadAudioData, which enables or disables mPlayButton and
		// mSeekBar.
		setupViews();

		intent = new Intent();
		mContentResolver = getContentResolver();
		mPlayerHandler = createPlayerHandler();
		mPlayerList = new PlayerList();

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
				"WifiMediaPlayer | wifi always activies.");
		// Because the lock is not reference counted, onResume may acquire it many times and the
		// single release in onDestroy still frees it.
		mWifiLock.setReferenceCounted(false);

		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"WifiMediaPlayer | PlayerActivity never to sleep");
		mWakeLock.setReferenceCounted(false);

		// Turns every player and connection event into a handler message. Some events start on a
		// background thread, since connect() runs on a new Thread.
		if (mListener == null) {
			mListener = new PlayerListener() {

				@Override
				public void onProgressChanged(int progress) {
					// The value is stored even when showable is false, so the field always holds
					// the latest position.
					PlayerActivity.this.progress = progress;
					if (showable) {
						mPlayerHandler.sendEmptyMessage(PROGRESS_CHANGED);
					}
				}

				@Override
				public void onCompleted() {
					mPlayerHandler.sendEmptyMessage(COMPLETE);
				}

				@Override
				public void onStart() {
					Log.d(TAG, String.format("Start playing %d.%s ...",
							mPlayerList.getPlaying(), mPlayerList.getFilePath()));
					mPlayerHandler.sendEmptyMessage(START);
				}

				@Override
				public void onNetworkChanged(int state) {
					// The three states map to warning shown, warning cleared and network failure.
					switch (state) {
					case PlayerListener.STATE_WARNING_OCCUR:
						mPlayerHandler.sendEmptyMessage(NETWORK_WARNING);
						break;
					case PlayerListener.STATE_WARNING_CLEAR:
						mPlayerHandler.sendEmptyMessage(NETWORK_WARNING_CLEAR);
						break;
					case PlayerListener.STATE_EXCEPTION:
						mPlayerHandler.sendEmptyMessage(NETWORK_EXCEPTION);
						break;

					default:
						break;
					}
				}

				@Override
				public void onPrepared(boolean prepared) {
					mPlayerHandler.sendEmptyMessage(prepared ? PREPARE_COMPLETED
							: PREPARE_FAILED);
				}
			};
		}

		// Built once per activity with the IP and TCP port read at creation, so a later change to
		// those settings reaches it only on the next onCreate.
		if (mConnection == null) {
			mConnection = new TCPConnection(Utils.getInstance().getIp(this),
					Utils.getInstance().getTcpPort(this)) {

				@Override
				public void onConnectionChanged(int connection) {
					// A lost connection is a network failure, the connect result is the prepare
					// result, and a network exception shows or clears the warning.
					switch (connection) {
					case CONNECTION_LOST:
						mListener.onNetworkChanged(PlayerListener.STATE_EXCEPTION);
						break;
					case CONNECTION_CREATE_FAIL:
						mListener.onPrepared(false);
						break;
					case CONNECTION_CREATE_SUCCESS:
						mListener.onPrepared(true);
						break;
					case CONNECTION_EXCEPTION_OCCUR:
						mListener.onNetworkChanged(PlayerListener.STATE_WARNING_OCCUR);
						break;
					case CONNECTION_EXCEPTION_CLEAR:
						mListener.onNetworkChanged(PlayerListener.STATE_WARNING_CLEAR);
						break;
					default:
						break;
					}
				}
			};
		}

		// Load music info.
		loadAudioData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the ones matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.load_music);
		menu.add(Menu.NONE, 1, 1, R.string.about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			loadAudioData();
			break;
		case 1:
			about();
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Stop skips the showable reset, so a stopped session posts no more progress.
		if (v == mStopButton) {
			// Stop
			stopButtonClicked();
		} else {
			// Clicked others.
			showable = true; // Reset showable.
			if (v == mPlayButton) {
				// A new session first sends SOUND_STOP over UDP to reset the device. start() runs
				// from the response, whatever its text.
				if (!started) {
					showProgressBar(true);
					Log.d(TAG, "Send UDP: SOUND_STOP");
					new UDPConnection(Utils.getInstance().getIp(this), Utils
							.getInstance().getUdpPort(this)) {

						@Override
						public void onResponse(String response) {
							Log.i(TAG, "Response(SOUND_STOP): " + response);
							start();
						}
					}.send(Constants.SOUND_STOP);
				} else {
					// Pause/Resume
					pauseResume();
				}
			} else if (v == mPreviousButton) {
				previousNext(false);
			} else if (v == mNextButton) {
				previousNext(true);
			} else if (v == mModeButton) {
				// Example: mode 5 after a click gives 5 % 3 = 2, which is REPEAT_ALL.
				mode++;
				if (mode % 3 == 0) {
					switchPlayMode(PlayerList.REPEAT_NO, R.drawable.button_repeat_no);
				} else if (mode % 3 == 1) {
					switchPlayMode(PlayerList.REPEAT_ONE, R.drawable.button_repeat_one);
				} else if (mode % 3 == 2) {
					switchPlayMode(PlayerList.REPEAT_ALL, R.drawable.button_repeat_all);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One release undoes any number of acquires because both locks are non-counted.
		mWifiLock.release();
		mWakeLock.release();
	}

	@Override
	protected void onResume() {
		activateWifi();
		// Read on each resume, so a changed setting applies to the next start, COMPLETE or long
		// click.
		settingSampleRate = Utils.getInstance()
				.getSettingSampleRate(this);
		Log.d(TAG,"settingSampleRate: " + settingSampleRate);
		super.onResume();
	}

	private void about() {
		PackageManager pm = PlayerActivity.this.getPackageManager();
		// Kept when the package lookup throws.
		String versionName = "Unknown";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(this).setTitle(R.string.about)
				.setMessage(getString(R.string.version, versionName))
				.setPositiveButton(R.string.ok, null).create().show();
	}

	private Player createPlayer() {
		Player player = new Player(this);
		// Sets the repeat mode on mPlayerList from the saved setting, not on the player.
		mPlayerList
				.setMode(Utils.getInstance().getPlayerMode(PlayerActivity.this));
		player.setListener(mListener);
		return player;
	}

	private Handler createPlayerHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case PREPARE_COMPLETED:
					// Reached through start(), then the sample rate command, then SOUND START,
					// then the TCP connect, then CONNECTION_CREATE_SUCCESS. Only a successful play()
					// marks playback as started.
					if (mPlayer.play()) {
						enableButtons(true);
						Utils.getInstance().setPlaying(
								PlayerActivity.this, true);

						pause = false;
						mPlayButton
								.setBackgroundResource(R.drawable.button_pause);
						started = true; // Tag: music is started.
						showProgressBar(false);
					} else {
						// A failed play() takes the same teardown as a network failure, but with
						// the error text.
						toast(R.string.error);
						stopButtonClicked(getString(R.string.error), false);
					}
					break;

				case START: // Start music.
					updateMessage(getString(R.string.playing_music,
							mPlayerList.getFileName()));
					mMusicListView.setSelection(mPlayerList.getPlaying());
					mAdapter.selectItem(mPlayerList.getPlaying());
					mAdapter.notifyDataSetInvalidated();
					break;
				case PROGRESS_CHANGED:
					mSeekBar.setProgress(progress);
					break;
				case COMPLETE:
					// nextMusicIndex gives -1 when the repeat mode allows no further track. With a
					// computed rate the next file goes through stop(), which renegotiates the
					// rate. With a fixed rate it plays on the open connection.
					int playing = mPlayerList.nextMusicIndex(mPlayerList
							.getPlaying());
					if (playing != -1) {
						mPlayerList.setPlaying(playing);
						if (settingSampleRate == -1) {
							stop();
						} else {
							start4FixedSampleRate();
						}
					} else {
						stopButtonClicked(R.string.playing_is_end);
					}
					break;
				case NETWORK_WARNING:
					showProgressBar(true);
					break;
				case NETWORK_WARNING_CLEAR:
					showProgressBar(false);
					break;
				// Network loss and a failed connect are handled the same way: a toast, then a stop
				// without the success toast.
				case NETWORK_EXCEPTION:
					toast(R.string.network_fail);
					stopButtonClicked(getString(R.string.network_fail), false);
					break;
				case PREPARE_FAILED:
					toast(R.string.network_fail);
					stopButtonClicked(getString(R.string.network_fail), false);
					break;
				}
			}
		};
	}

	private void enableButtons(boolean enable) {
		mPreviousButton.setEnabled(enable);
		mNextButton.setEnabled(enable);
		mModeButton.setEnabled(enable);
	}

	/**
	 * Linear scan that returns the first index whose entry equals path, or -1 when none does.
	 */
	private int indexInMusicFiles(String path) {
		int index = -1;
		for (int i = 0; i < mMusicFiles.size(); i++) {
			if (mMusicFiles.get(i).equals(path)) {
				index = i;
				break;
			}
		}
		return index;
	}

	private void loadAudioData() {
		// Takes every row of external audio with no filter. Each row becomes a MusicFile with its
		// display name, its path and a default rate of 44100.
		Cursor cursor = mContentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		mMusicFiles.clear();
		if (cursor != null && cursor.getCount() > 0) {
			mPlayButton.setEnabled(true);
			mSeekBar.setEnabled(true);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MusicFile mf = new MusicFile(
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)),
						cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Media.DATA)),
						Constants.Sample_rate_44100);
				mMusicFiles.add(mf);
				cursor.moveToNext();
			}
			cursor.close();
			// All is OK.
			mAdapter = new MusicListAdapter(this, mMusicFiles);
			mMusicListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			// With no player yet, the list is simply reloaded. The return also skips the
			// files-found toast on that path.
			if (mPlayer == null) {
				mPlayerList.reset();
				mPlayerList.loadFile(mMusicFiles);
				return;
			} else if (mPlayer.getState() == Player.PLAY) {
				// Pausing lets the list be swapped under a running track. If the track's path is
				// still in the new list, its new index is kept and play resumes; otherwise
				// playback stops.
				mPlayer.pause();

				String currentPlay = mPlayerList.getFilePath();
				int indexNew = indexInMusicFiles(currentPlay);
				if (indexNew != -1) {
					mPlayerList.reset();
					mPlayerList.loadFile(mMusicFiles);
					mPlayerList.setPlaying(indexNew);
					mAdapter.selectItem(indexNew);
					mAdapter.notifyDataSetInvalidated();
					mPlayer.resume();
				} else {
					stopButtonClicked();
					mPlayerList.reset();
					mPlayerList.loadFile(mMusicFiles);
				}
			} else {
				stopButtonClicked();
				mPlayerList.reset();
				mPlayerList.loadFile(mMusicFiles);
			}
			toast(getString(R.string.find_supported_files, mAdapter.getCount()));
		} else {
			// Music file are not found.
			if (cursor != null) {
				cursor.close();
			}
			mPlayerList.reset();
			mPlayButton.setEnabled(false);
			mSeekBar.setEnabled(false);
			stopButtonClicked(getString(R.string.not_find_supported_files),
					false);
			if (mAdapter != null) {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
			toast(R.string.not_find_supported_files);
		}

	}

	private void pauseResume() {
		if (pause) {
			mPlayer.resume();
		} else {
			mPlayer.pause();
		}

		// The message uses pause from before the toggle. If it was true, the track has just
		// resumed, so "playing" is shown.
		updateMessage(pause ? getString(R.string.playing_music,
				mAdapter.getItem(mPlayerList.getPlaying())
						.getName()) : getString(R.string.pause_music,
				mAdapter.getItem(mPlayerList.getPlaying())
						.getName()));
		pause = !pause;
		mPlayButton.setBackgroundResource(pause ? R.drawable.button_play
				: R.drawable.button_pause);
	}

	private void previousNext(boolean next) {
		if (mPlayer != null) {
			// While playing, the new index is played at once. Otherwise the paused track is stopped,
			// the selection moves, and offset progress is disabled, so Play starts the selected
			// track at 0.
			if (mPlayer.getState() == Player.PLAY) {
				if (next) {
					mPlayerList.indexToNext();
				} else {
					mPlayerList.indexToPrevious();
				}
				// stop() sends SOUND_STOP and then start(), which works out the rate for the new
				// file.
				if (settingSampleRate == -1) {
					stop();
				} else {
					mPlayer.stop();
					start4FixedSampleRate();
				}
			} else {
				mPlayer.stop();
				mConnection.close();
				started = false;
				if (next) {
					mPlayerList.indexToNext();
				} else {
					mPlayerList.indexToPrevious();
				}
				mPlayer.enablePlayOffsetProgress(false);
				mSeekBar.setProgress(0);
				updateMessage(getString(
						R.string.song,
						mAdapter.getItem(mPlayerList.getPlaying())
								.getName()));
			}
		} else {
			// With no player yet, only the selection moves; Play later starts that index.
			if (next) {
				mPlayerList.indexToNext();
			} else {
				mPlayerList.indexToPrevious();
			}
			mSeekBar.setProgress(0);
			updateMessage(getString(
					R.string.song,
					mAdapter.getItem(mPlayerList.getPlaying())
							.getName()));
		}
	}

	private void releaseFFmpegNativeResource() {
		if (mPlayer != null) {
			Log.d(TAG, "Release ffmpeg player native resource.");
			mPlayer.releaseFFmpegNativeResource();
		}
	}

	/**
	 * Sends SOUND_LRCLK formatted with the rate. SOUND_START follows on success and on failure
	 * alike, so a rejected rate does not block playback.
	 */
	private void sendSampleRateCMD(int sampleRate) {
		new SoundCommand(PlayerActivity.this, String.format(
				Constants.SOUND_LRCLK, sampleRate),
				R.string.cmd_sample_rate_fail,
				R.string.cmd_sample_rate_no_response,
				R.string.cmd_sample_rate_unknown_response) {

			@Override
			public void onSuccess() {
				sendSoundStartCMD();
			}

			@Override
			public void onFail() {
				sendSoundStartCMD();
			}
		}.send();
	}

	/**
	 * On success, connect() runs on a new thread and its result returns through
	 * onConnectionChanged as PREPARE_COMPLETED or PREPARE_FAILED. On failure, the UI goes back to
	 * idle.
	 */
	private void sendSoundStartCMD() {
		new SoundCommand(PlayerActivity.this, Constants.SOUND_START,
				R.string.cmd_start_fail, R.string.cmd_start_no_response,
				R.string.cmd_start_unknown_response) {

			@Override
			public void onSuccess() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mConnection.connect();
					}
				}).start();
			}

			@Override
			public void onFail() {
				setPlayerToInitState();
			}
		}.send();
	}

	/**
	 * Resets the UI to idle and releases the native player resource. It neither closes the
	 * connection nor sends SOUND_STOP.
	 */
	private void setPlayerToInitState() {
		showable = false; // Stop showing playback progress.
		pause = true;
		Utils.getInstance().setPlaying(PlayerActivity.this, false);
		releaseFFmpegNativeResource();
		showProgressBar(false);
		enableButtons(false);
		mSeekBar.setProgress(0);
		mPlayButton.setBackgroundResource(R.drawable.button_play);
		updateMessage(getString(R.string.song,
				mAdapter.getItem(mPlayerList.getPlaying())));
	}

	private void setupViews() {
		mMsgTextView = (TextView) findViewById(R.id.textView1);
		mMusicListView = (ListView) findViewById(R.id.listView1);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mPreviousButton = (Button) findViewById(R.id.button1);
		mPlayButton = (Button) findViewById(R.id.button2);
		mNextButton = (Button) findViewById(R.id.button3);
		mStopButton = (Button) findViewById(R.id.button4);
		mModeButton = (Button) findViewById(R.id.button5);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

		mMusicListView.requestFocusFromTouch();

		mPreviousButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		mModeButton.setOnClickListener(this);

		mMusicListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent,
							View view, int position, long id) {
						// The index is set first, because every start path below reads the file
						// path from mPlayerList.
						mPlayerList.setPlaying(position);
						showable = true; // Reset showable.
						if (mPlayer != null) {
							// With a computed rate, the device rate is always renegotiated through
							// stop(). With a fixed rate and the player playing or paused, the file
							// plays directly. In any other state it takes the full start().
							if (settingSampleRate == -1) {
								stop();
							} else {
								if (mPlayer.getState() == Player.PLAY
										|| mPlayer.getState() == Player.PAUSE) {
									mPlayer.stop();
									start4FixedSampleRate();
								} else {
									start();
								}
							}
						} else {
							start();
						}
						return true;
					}
				});
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// While playing, the seek goes straight to the player. Otherwise the position is
				// kept as an offset for the next play.
				if (mPlayer != null) {
					// Send seekTo message to ffmpeg.
					if (mPlayer.getState() == Player.PLAY) {
						mPlayer.seekTo(mSeekBar.getProgress());
					} else {
						// Call play offset progress, the it will continue to play
						// music.
						mPlayer.enablePlayOffsetProgress(true);
						mPlayer.setProgress(mSeekBar.getProgress());
					}
				}
				showable = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops progress updates so the thumb is not moved under the user's finger.
				showable = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	private void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Throws away any current player and builds a new one, so each call starts from a fresh
	 * Player. The file's own rate is read only after prepare() on the new path. With a computed
	 * rate, calculateSampleRate turns it into the rate sent to the device.
	 */
	private void start() {
		showProgressBar(true);
		if (mPlayer != null) {
			mPlayer.pause();
			mPlayer.stop();
			mPlayer = null;
		}
		// Always true at this point, because the block above sets mPlayer to null.
		if (mPlayer == null) {
			mPlayer = createPlayer();
		}

		mPlayer.setFilePath(mPlayerList.getFilePath());

		// Init play.
		mPlayer.prepare();
		// Set network connection.
		mPlayer.setTCPConnection(mConnection);

		// If sample rate undetermined, then use system calculated value.
		int sampleRate;
		if (settingSampleRate == -1) {
			sampleRate = Utils.getInstance().calculateSampleRate(
					mPlayer.getSampleRate());
		} else {
			// Use fixed sample rate.
			sampleRate = settingSampleRate;
		}
		mPlayer.setSampleRate(sampleRate);
		sendSampleRateCMD(sampleRate);
	}

	/**
	 * Reuses the current player and connection and sends no device commands, because a fixed rate
	 * needs no renegotiation. play() runs right here instead of waiting for PREPARE_COMPLETED.
	 */
	private void start4FixedSampleRate() {
		showProgressBar(true);
		if (mPlayer == null) {
			mPlayer = createPlayer();
		}
		mPlayer.setFilePath(mPlayerList.getFilePath());

		// Init play.
		mPlayer.prepare();
		// Set network connection.
		mPlayer.setTCPConnection(mConnection);

		// Use fixed sample rate.
		mPlayer.setSampleRate(settingSampleRate);

		if (mPlayer.play()) {
			showProgressBar(false);
		} else {
			stopButtonClicked(R.string.error);
		}
	}

	/**
	 * Restarts rather than ending. It closes the connection, stops the player and sends
	 * SOUND_STOP. On success it re-enters start() and the whole command chain; on failure it
	 * resets to idle.
	 */
	private void stop() {
		showProgressBar(true);
		mSeekBar.setProgress(0);
		started = false;
		mConnection.close();
		mPlayer.pause();
		mPlayer.stop();

		new SoundCommand(PlayerActivity.this, Constants.SOUND_STOP,
				R.string.cmd_stop_fail, R.string.cmd_stop_no_response,
				R.string.cmd_stop_unknown_response) {
			@Override
			public void onSuccess() {
				start();
			}

			@Override
			public void onFail() {
				setPlayerToInitState();
			}
		}.send();
	}

	/**
	 * The default message is the current list item, shown with the success toast.
	 */
	private void stopButtonClicked() {
		stopButtonClicked(getString(
				R.string.song,
				mAdapter.getItem(mPlayerList.getPlaying())), true);
	}

	private void stopButtonClicked(int msg) {
		stopButtonClicked(msg, true);
	}

	private void stopButtonClicked(int msg, boolean showToast) {
		stopButtonClicked(getString(msg), showToast);
	}

	/**
	 * Every stop overload ends here. It resets the flags, closes the connection and rewinds the
	 * player offset to 0. The progress bar stays visible until the SOUND_STOP reply arrives and
	 * onResponse hides it. The success toast is shown only when showToast is true.
	 */
	private void stopButtonClicked(String msg, final boolean showToast) {
		showProgressBar(true);
		started = false;
		showable = false;
		pause = true;
		Utils.getInstance().setPlaying(PlayerActivity.this, false);
		mConnection.close();
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.enablePlayOffsetProgress(false);
			mPlayer.setProgress(0);
		}
		enableButtons(false);
		mSeekBar.setProgress(0);
		mPlayButton.setBackgroundResource(R.drawable.button_play);
		updateMessage(msg);
		new SoundCommand(PlayerActivity.this, Constants.SOUND_STOP,
				R.string.cmd_stop_fail, R.string.cmd_stop_no_response,
				R.string.cmd_stop_unknown_response) {
			@Override
			public void onSuccess() {
				if (showToast) {
					toast(R.string.cmd_stop_success);
				}
			}

			@Override
			public void onResponse(String response) {
				showProgressBar(false);
			}
		}.send();
	}

	private void switchPlayMode(int mode, int bitmapRes) {
		mPlayerList.setMode(mode);
		// The mode is saved, so createPlayer applies it again to the next player.
		Utils.getInstance().setPlayerMode(this, mode);
		mModeButton.setBackgroundResource(bitmapRes);
	}

	void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	private void updateMessage(int res) {
		mMsgTextView.setText(res);
	}

	private void updateMessage(String msg) {
		mMsgTextView.setText(msg);
	}

	/**
	 * When WiFi is off, only a toast is shown and neither lock is taken. Otherwise the sleep
	 * policy is set to never, and both locks are held until onDestroy.
	 */
	private void activateWifi() {
		boolean wifiEnable = mWifiManager.isWifiEnabled();
		if (!wifiEnable) {
			toast(R.string.wifi_unenable);
		} else {
			Settings.System.putInt(getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_NEVER);
			mWifiLock.acquire();
			mWakeLock.acquire();
		}
	}
}
