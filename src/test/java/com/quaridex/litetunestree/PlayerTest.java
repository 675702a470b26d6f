/*
 * Robolectric tests of PlayerActivity, Player and TCPConnection streaming MediaStore WAVs to the
 * box and reading the outcome back from the box log. open() waits for earlier streams to end,
 * builds the screen and notes where the log stood, so box() and streams() see only this screen's
 * lines. until() steps the main looper one task at a time so that short-lived states such as a
 * marked row can be caught, while idleFor() just lets wall time pass. Settings go into default
 * SharedPreferences before open() builds the screen.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaridex.litetunestree.media.Player;
import com.quaridex.litetunestree.media.PlayerList;
import com.quaridex.litetunestree.media.PlayerListener;
import com.quaridex.litetunestree.net.TCPConnection;
import com.quaridex.litetunestree.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Host;
import standin.MediaStoreStandIn;

/**
 * PlayerActivity streams the MediaStore's tracks to the box stand-in. The socket buffers take
 * about a megabyte of a stream at once, so where a test acts while the decoder still sends, the track
 * is 20 s (3.84 MB at 48000 Hz) and the decoder waits on the box.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * A fresh music folder for each test, deleted afterwards by the rule.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File music;
	private PlayerActivity player;
	private int mark;

	@Before
	public void host() throws Exception {
		TestHost.box();
		music = tmp.newFolder("music");
		MediaStoreStandIn.register(music);
	}

	private void wav(String name, int rate, double seconds) throws Exception {
		MediaStoreStandIn.writeWav(new File(music, name), rate, 1, 8, seconds);
	}

	private static void set(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString(key, value).commit();
	}

	/** Opens the screen once the box has taken every earlier stream; box() reads from here. */
	private void open() {
		// Zeroed first so streams() waits for every stream in the log, those of a screen opened
		// earlier in the same test included.
		mark = 0;
		streams();
		player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		mark = TestHost.boxLog().size();
	}

	private void click(int id) {
		// Checks the control is enabled first, so a click on a disabled one fails the test instead
		// of doing nothing.
		assertTrue(player.findViewById(id).isEnabled());
		player.findViewById(id).performClick();
	}

	private String text() {
		return ((TextView) player.findViewById(R.id.textView1)).getText().toString();
	}

	private int bar() {
		return ((SeekBar) player.findViewById(R.id.seekBar1)).getProgress();
	}

	private int art(int id) {
		return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private ListView list() {
		return player.findViewById(R.id.listView1);
	}

	private boolean marked(int row) {
		View view = list().getAdapter().getView(row, null, list());
		// Unmarked rows get a transparent background, colour 0.
		return ((ColorDrawable) view.getBackground()).getColor() != 0;
	}

	private static String toast() {
		// valueOf turns a missing toast into the text null, so the equals checks never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper one message at a time until the condition holds, so passing states are seen. */
	private static void until(String what, BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// With nothing queued it parks for 1 ms so background threads can post; otherwise it
			// runs exactly one task before checking again.
			if (looper.isIdle()) {
				LockSupport.parkNanos(1_000_000);
			} else {
				looper.runOneTask();
			}
		}
	}

	/** Waits for the box's answer to the SOUND STOP a stop sends (it hides the progress bar). */
	private void answered() {
		until("the box to answer", () -> player.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
	}

	private static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Given a second more than the wait itself, so the helper never times out first.
		Host.waitFor("time to pass", ms + 1000, () -> System.currentTimeMillis() > end);
	}

	/** What the regex finds in the box log's lines since the screen opened, in order. */
	private List<String> box(String regex) {
		List<String> found = new ArrayList<>();
		List<String> log = TestHost.boxLog();
		for (String line : log.subList(mark, log.size())) {
			// Only the first match in each line is kept.
			Matcher m = Pattern.compile(regex).matcher(line);
			if (m.find()) {
				found.add(m.group());
			}
		}
		return found;
	}

	/** Waits until every stream since the screen opened has ended on the box; their byte counts. */
	private List<String> streams() {
		// A stream on 48898 logs a connected line and, once it ends, a byte count; equal counts
		// mean none is open.
		until("streams to end", () -> box("48898.*bytes").size() == box("48898.*connected").size());
		// The lookahead keeps only the number before the word bytes.
		return box("\\d+(?= bytes)");
	}

	@Test
	public void playsTheListToTheEndOnTheBox() throws Exception {
		set("fixed_sample", "16000");
		wav("a.wav", 8000, 1);
		wav("b.wav", 8000, 0.5);
		open();
		assertEquals(2, list().getCount());
		assertEquals("b.wav", ((TextView) list().getAdapter().getView(1, null, list())).getText().toString());

		click(R.id.button2);
		until("a playing", () -> text().equals("Playing: a.wav") && marked(0));
		until("a at 100%", () -> bar() == 100);
		until("b playing", () -> text().equals("Playing: b.wav") && marked(1) && !marked(0));
		until("end", () -> text().equals("Playlist finished") && bar() == 0);
		assertEquals(R.drawable.button_play, art(R.id.button2));
		// a and b together are 1.5 s; at 16000 Hz and 4 bytes per stereo 16-bit frame that is
		// 96000 bytes, all in one stream.
		assertEquals("1.5 s at 16000 Hz, stereo 16-bit", List.of("96000"), streams());
		// One stop, one rate and one start come before the stream, and one stop after it ends.
		assertEquals(List.of("SOUND STOP\" -> \"SOUND OK", "SOUND LRCLK 16000\" -> \"SOUND OK", "SOUND START\" -> \"SOUND OK",
				"connected", "SOUND STOP\" -> \"SOUND OK", "96000 bytes"), box("SOUND.*OK|connected|\\d+ bytes"));
	}

	@Test
	public void aTrackTooShortToTimeEndsOnceAndTheNextPlaysWhole() throws Exception {
		set("fixed_sample", "16000");
		wav("a.wav", 8000, 0.0005);
		wav("b.wav", 8000, 0.5);
		open();
		click(R.id.button2);
		until("b playing", () -> text().equals("Playing: b.wav"));
		until("end", () -> text().equals("Playlist finished"));
		// a has 0.0005 × 8000 = 4 frames and b 4000; doubled to 16000 Hz that is 8008 frames of 4
		// bytes, 32032 bytes, so each track went out once and whole.
		assertEquals("4 and 4000 frames at 16000 Hz, stereo 16-bit", List.of("32032"), streams());
	}

	/** A stopped player plays its track again, and the connection's checker starts again after a close. */
	@Test
	public void playerAndCheckerStartAgain() throws Exception {
		wav("a.wav", 8000, 0.5);
		// The change handler does nothing, so only the checker's starts are exercised.
		TCPConnection connection = new TCPConnection(Host.boxIp(), 48898) {
			@Override
			public void onConnectionChanged(int reason) {
			}
		};
		connection.connect();
		TCPConnection.TCPConnectionChecker checker = connection.checker();
		checker.start();
		checker.start();
		connection.close();
		connection.connect();
		checker.start();

		// An array, so the anonymous listener can count completions.
		int[] completed = { 0 };
		Player player = new Player(Host.app());
		player.setListener(new PlayerListener() {
			public void onProgressChanged(int progress) {
			}

			public void onPrepared(boolean result) {
			}

			public void onCompleted() {
				completed[0]++;
			}

			public void onStart() {
			}

			public void onNetworkChanged(int warningWith) {
			}
		});
		player.setFilePath(new File(music, "a.wav").getPath());
		player.prepare();
		player.setTCPConnection(connection);
		player.setSampleRate(16000);
		assertTrue(player.play());
		player.stop();
		assertTrue(player.play());
		// The 0.5 s track ends well within the 15 s allowed.
		Host.waitFor("the track's end", 15000, () -> completed[0] == 1);
		connection.close();
	}

	@Test
	public void pauseResumeAndSeekMoveTheStream() throws Exception {
		set("fixed_sample", "48000");
		wav("long.wav", 8000, 20);
		// 20 s × 48000 Hz × 4 bytes per frame = 3,840,000 bytes, the whole stream.
		long length = 20 * 48000 * 4;
		open();
		click(R.id.button2);
		until("playing", () -> text().equals("Playing: long.wav") && bar() > 0);

		click(R.id.button2);
		assertEquals("Paused: long.wav", text());
		assertEquals(R.drawable.button_play, art(R.id.button2));
		// 300 ms lets sends in flight settle; the 500 ms after must then leave the bar where it
		// was.
		idleFor(300);
		int paused = bar();
		idleFor(500);
		assertEquals("no stream while paused", paused, bar());

		click(R.id.button2);
		assertEquals("Playing: long.wav", text());
		assertEquals(R.drawable.button_pause, art(R.id.button2));
		until("stream resumed", () -> bar() > paused);

		// A drag while paused sets where Play resumes (here where it paused, so the byte count
		// below holds); a later pause and Play resumes where that pause left off.
		SeekBar seekBar = player.findViewById(R.id.seekBar1);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		click(R.id.button2);
		idleFor(300);
		int dragged = bar();
		drag.onStartTrackingTouch(seekBar);
		drag.onStopTrackingTouch(seekBar);
		click(R.id.button2);
		// The bar is a percentage, so 5 points is one second of the 20 s track.
		until("a second past the drag point", () -> bar() > dragged + 5);
		click(R.id.button2);
		idleFor(300);
		int pausedAgain = bar();
		click(R.id.button2);
		until("resumed where it paused, not at the drag point", () -> {
			// Asserting inside the condition fails at once if the bar is ever seen below the pause
			// point, as it would be had play restarted at the drag point.
			assertTrue(bar() + " after a pause at " + pausedAgain, bar() >= pausedAgain);
			return bar() > pausedAgain;
		});

		idleFor(300); // the buffers refill at once after a pause; then the box sets the pace
		int sent = bar();
		drag.onStartTrackingTouch(seekBar);
		// Set between the start and the stop of the drag, 95 is the point the seek goes to.
		seekBar.setProgress(95);
		drag.onStopTrackingTouch(seekBar);
		until("progress past 95%", () -> bar() > 95);
		until("end", () -> text().equals("Playlist finished"));
		long bytes = Long.parseLong(streams().get(0));
		// At least sent + 5 percent of the length, at most 20 points above sent: with sent at 40
		// that is 45 to 60 percent, 1,728,000 to 2,304,000 bytes.
		assertTrue(bytes + " bytes: what was sent before the seek (" + sent + "% or a little more) and the last 5%",
				bytes >= length * (sent + 5) / 100 && bytes <= length * (sent + 20) / 100);
	}

	@Test
	public void modeButtonDecidesWhatPlaysAtATracksEnd() throws Exception {
		set("sample_options", "2");
		wav("a.wav", 11025, 0.5);
		wav("b.wav", 22050, 0.5);
		open();
		click(R.id.button2);
		until("a playing", () -> text().equals("Playing: a.wav"));
		click(R.id.button5);
		assertEquals(R.drawable.button_repeat_one, art(R.id.button5));
		assertEquals(PlayerList.REPEAT_ONE, Utils.getInstance().getPlayerMode(player));
		// Each play logs one LRCLK line, so counting them counts plays.
		until("a again", () -> box("LRCLK \\d+").size() == 2);
		click(R.id.button5);
		assertEquals(R.drawable.button_repeat_all, art(R.id.button5));
		assertEquals(PlayerList.REPEAT_ALL, Utils.getInstance().getPlayerMode(player));
		until("b, then a again", () -> box("LRCLK \\d+").size() == 4);
		click(R.id.button5);
		assertEquals(R.drawable.button_repeat_no, art(R.id.button5));
		assertEquals(PlayerList.REPEAT_NO, Utils.getInstance().getPlayerMode(player));
		until("end", () -> text().equals("Playlist finished"));
		// a goes out at 8000 and b at 16000: a twice under repeat one, then b and a under repeat
		// all, then b to the end once repeat is off, five streams in all.
		assertEquals("nearest standard rates of 11025 and 22050 Hz",
				List.of("LRCLK 8000", "LRCLK 8000", "LRCLK 16000", "LRCLK 8000", "LRCLK 16000"), box("LRCLK \\d+"));
		assertEquals(5, streams().size());
	}

	@Test
	public void nextPreviousLongPressStopAndTheMenu() throws Exception {
		set("fixed_sample", "48000");
		wav("a.wav", 8000, 20);
		wav("b.wav", 8000, 20);
		wav("c.wav", 8000, 20);
		open();
		// button3 steps forward and button1 back, wrapping at both ends: a to b, back through a to
		// c, then forward round to a.
		click(R.id.button3);
		assertEquals("Song: b.wav", text());
		click(R.id.button1);
		click(R.id.button1);
		assertEquals("Song: c.wav", text());
		click(R.id.button3);
		assertEquals("Song: a.wav", text());

		// A long press plays the row at once.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 2);
		until("c playing", () -> text().equals("Playing: c.wav") && marked(2));
		click(R.id.button1);
		until("b playing", () -> text().equals("Playing: b.wav") && marked(1));
		int stops = box("SOUND STOP").size();
		// Stop returns the bar to 0 and keeps b chosen, with Next turned off right after.
		click(R.id.button4);
		assertEquals(0, bar());
		assertEquals("Song: b.wav", text());
		assertFalse(player.findViewById(R.id.button3).isEnabled());
		until("stop answered", () -> toast().equals("Stopped"));
		assertEquals(stops + 1, box("SOUND STOP").size());
		// c and b, played back to back, went out over one stream with the rate sent once.
		assertEquals("one stream, the rate set once", 1, streams().size());
		assertEquals(List.of("LRCLK 48000"), box("LRCLK \\d+"));

		int before = bar(); // where the last progress before the stop left it
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		until("a playing after a stop, its progress shown", () -> text().equals("Playing: a.wav") && bar() != before);
		click(R.id.button2);
		click(R.id.button3);
		assertEquals("Song: b.wav", text());
		click(R.id.button2);
		until("b streamed anew after a pause and Next", () -> text().equals("Playing: b.wav") && box("48898.*connected").size() == 3);
		click(R.id.button4);
		answered();

		wav("d.wav", 8000, 1);
		// Menu item 0 rescans the music folder.
		player.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals("Found 4 supported files", toast());
		assertEquals(4, list().getCount());
		answered();
		// With every file gone, a rescan empties the list and turns Play off.
		for (File f : music.listFiles())
			f.delete();
		player.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals("No supported music files found", toast());
		assertEquals(0, list().getCount());
		assertFalse(player.findViewById(R.id.button2).isEnabled());
		answered();

		player.onOptionsItemSelected(new RoboMenuItem(1));
		String version = player.getPackageManager().getPackageInfo(player.getPackageName(), 0).versionName;
		assertEquals("Version " + version, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aBrokenOrRefusedStreamOrAFailedStartStopsThePlay() throws Exception {
		set("fixed_sample", "48000");
		wav("a.wav", 8000, 20);
		open();
		click(R.id.button2);
		until("playing", () -> text().equals("Playing: a.wav") && bar() > 0);
		String ip = Host.boxIp();
		// The kernel aborts the stream's connection, as a network fault would.
		assertEquals(0, new ProcessBuilder("ss", "-K", "dst", ip, "dport", "=", ":48898")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
		until("broken stream", () -> toast().equals("Network failure") && text().equals("Network failure"));
		answered();
		streams();
		// The box logs the reset once.
		assertEquals(List.of("Connection reset"), box("Connection reset"));

		// Pointed at loopback, the app hears its own SOUND START, an unknown response.
		Host.pointAt("127.0.0.1");
		click(R.id.button2);
		until("start refused", () -> toast().equals("Start: unknown response SOUND START"));
		assertEquals("Song: a.wav", text());
		// A refused start leaves the idle screen: spinner hidden, play art, mode button off.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(R.drawable.button_play, art(R.id.button2));
		assertFalse(player.findViewById(R.id.button5).isEnabled());

		Host.pointAt(ip);
		set("tcp_port", "48897");
		// With tcp_port 48897 the START reaches the box but no stream ever connects, as the log
		// checks show.
		open();
		click(R.id.button2);
		until("refused stream", () -> toast().equals("Network failure") && text().equals("Network failure"));
		assertEquals(List.of("SOUND START"), box("SOUND START"));
		assertEquals(List.of(), box("connected"));
		answered();
	}
}
