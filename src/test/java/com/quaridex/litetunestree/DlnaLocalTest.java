/*
 * Robolectric tests that drive the home screen and the DLNA player against a renderer on the test
 * network, checking the actions the renderer logs. Before each test, host() writes three 6 s
 * tracks, registers their folder as music and binds the UPnP service; tearDown leaves DLNA through
 * the player field, which stays null in tests that never open the player. openPlayer reaches the
 * player the way a user does, and the small helpers read the player's views or filter the
 * renderer's action log into URIs or commands.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wireme.mediaserver.ContentTree;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.transport.StandInNetwork;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import standin.Host;
import standin.MediaStoreStandIn;
import standin.RendererStandIn;

/**
 * Publishing the phone's music, finding renderers, opening the player, playing and the play modes,
 * with the app publishing a folder of three 6 s WAVs (A, B, C).
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaLocalTest {

	private static final File MUSIC = new File("target/dlna-music").getAbsoluteFile();
	private final RendererStandIn renderer = new RendererStandIn("Kitchen");
	private AndroidUpnpService upnp;
	private CDLNAView player;

	@Before
	public void host() throws Exception {
		Host.pointAt("127.0.0.1");
		Host.setWifiAddress("127.0.0.1");
		MUSIC.mkdirs();
		for (String name : new String[] { "A", "B", "C" })
			MediaStoreStandIn.writeWav(new File(MUSIC, name + ".wav"), 8000, 1, 8, 6);
		// Registered after all three are written, so the published list holds A, B and C.
		MediaStoreStandIn.register(MUSIC);
		upnp = Host.bindUpnp();
	}

	@After
	public void tearDown() {
		TestHost.leaveDlna(player);
	}

	private static FunctionActivity home() {
		return Robolectric.buildActivity(FunctionActivity.class).setup().get();
	}

	private static String url(String title) {
		// Finds a published track by title in the root container and returns its first resource's
		// URL; null when no title matches.
		for (Item i : ContentTree.getRootNode().getContainer().getItems())
			if (i.getTitle().equals(title)) return i.getFirstResource().getValue();
		return null;
	}

	@Test
	public void publishesTheMusicAndFindsRenderers() throws Exception {
		StandInNetwork.join(renderer.getDevice());
		FunctionActivity home = home();
		// List.copyOf takes a snapshot, so later network changes cannot alter what is checked.
		List<Device> devices = List.copyOf(upnp.getRegistry().getDevices());
		assertTrue(devices.contains(renderer.getDevice()));
		// The app's own media server shows up as a LocalDevice next to the remote renderer.
		assertTrue(devices.stream().anyMatch(d -> d instanceof LocalDevice && d.getType().toString().contains("MediaServer")));
		assertEquals(List.of("A", "B", "C"), ContentTree.getRootNode().getContainer().getItems().stream()
				.map(Item::getTitle).collect(Collectors.toList()));
		assertEquals(3, (int) ContentTree.getRootNode().getContainer().getChildCount());
		// B's resource is audio-item-2 over HTTP on the loopback address, at whatever port the app
		// chose.
		assertTrue(url("B").matches("http://127\\.0\\.0\\.1:\\d+/audio-item-2"));
		// Reading the URL back proves the app serves the file byte for byte.
		try (InputStream in = new URL(url("B")).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(MUSIC, "B.wav").toPath()), in.readAllBytes());
		}

		// The swap happens on the network only; Refresh must make the registry drop the departed
		// renderer and find the new one, while the app's own server remains.
		RendererStandIn other = new RendererStandIn("Hall");
		StandInNetwork.leave(renderer.getDevice());
		StandInNetwork.join(other.getDevice());
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Refresh", menu.getItem(0).getTitle());
		home.onOptionsItemSelected(menu.getItem(0));
		devices = List.copyOf(upnp.getRegistry().getDevices());
		assertFalse(devices.contains(renderer.getDevice()));
		assertTrue(devices.contains(other.getDevice()));
		assertTrue(devices.stream().anyMatch(d -> d instanceof LocalDevice));
	}

	@Test
	public void opensThePlayerOnceARendererIsFound() {
		FunctionActivity home = home();
		home.findViewById(R.id.Button04).performClick();
		// With no renderer known, Button04 starts nothing and no renderer is chosen.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertNull(CUIData.getInstance().DLNADevice_Renderer);

		StandInNetwork.join(renderer.getDevice());
		shadowOf(home).clickMenuItem(0);
		home.findViewById(R.id.Button04).performClick();
		assertEquals(CDLNAView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The chosen renderer is kept in the CUIData singleton, the field DlnaNasTest fills
		// directly before building the player.
		assertSame(renderer.getDevice(), CUIData.getInstance().DLNADevice_Renderer.getDevice());

		// Once the renderer has gone, the button opens nothing again.
		StandInNetwork.leave(renderer.getDevice());
		shadowOf(home).clickMenuItem(0);
		home.findViewById(R.id.Button04).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void playerButtonsWaitForATrackListAndARenderer() {
		player = Robolectric.buildActivity(CDLNAView.class).setup().get();
		// Play is pressed first and last with no renderer and no list; none of the presses may
		// throw or add rows.
		for (int button : new int[] { R.id.buttonPlay, R.id.buttonNext, R.id.buttonPrev, R.id.buttonPlay })
			player.findViewById(button).performClick();
		// Running queued main-thread work lets anything posted by the clicks land before the count
		// is read.
		shadowOf(player.getMainLooper()).idle();
		assertEquals(0, list().getAdapter().getCount());
	}

	/** Opens the player as the app does: home screen, renderer found, Button04. */
	private void openPlayer() {
		StandInNetwork.join(renderer.getDevice());
		FunctionActivity home = home();
		home.findViewById(R.id.Button04).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		player = Robolectric.buildActivity(CDLNAView.class, next).setup().get();
		// The rows arrive asynchronously from the app's own server, so the test waits for all
		// three.
		Host.waitFor("the published tracks", 5000, () -> list().getAdapter().getCount() == 3);
	}

	private ListView list() {
		return player.findViewById(R.id.mediaList);
	}

	private void tap(int row) {
		// performItemClick needs a row view; a fresh one from the adapter is enough.
		list().performItemClick(list().getAdapter().getView(row, null, list()), row, row);
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private int art(int id) {
		// The resource id the view's background was loaded from, which tells which artwork is
		// shown.
		return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private List<String> uris() {
		// substring(18) drops the 18-character prefix, SetAVTransportURI and its space, leaving
		// the URI.
		return renderer.getActions().stream().filter(a -> a.startsWith("SetAVTransportURI "))
				.map(a -> a.substring(18)).collect(Collectors.toList());
	}

	private List<String> commands() {
		// Dropping the Get actions, the player's polling queries, leaves the commands in the order
		// sent.
		return renderer.getActions().stream().filter(a -> !a.startsWith("Get")).collect(Collectors.toList());
	}

	private void waitState(String state) {
		Host.waitFor("renderer " + state, 5000, () -> renderer.getState().equals(state));
	}

	private void keys(int code, int times) {
		for (int i = 0; i < times; i++)
			player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void playsATappedTrackOnTheRenderer() {
		openPlayer();
		tap(1);
		waitState(RendererStandIn.PLAYING);
		// A tap sends Stop, the new URI and Play, in that order.
		assertEquals(List.of("Stop", "SetAVTransportURI " + url("B"), "Play"), commands());
		assertEquals(url("B"), renderer.getUri());
		// The renderer fetched the whole file, so the stream was served to its end.
		assertEquals(new File(MUSIC, "B.wav").length(), renderer.getBytesRead());
		// Times compare as mm:ss text, which sorts the same as the time.
		Host.waitFor("the position shown", 5000, () -> text(R.id.textView_TotalTime).equals("00:06")
				&& text(R.id.textView_Time).compareTo("00:01") >= 0);
		SeekBar seek = player.findViewById(R.id.seekBar1);
		assertEquals(6, seek.getMax());
		assertTrue(seek.getProgress() >= 1);

		player.findViewById(R.id.buttonPlay).performClick();
		waitState(RendererStandIn.PAUSED_PLAYBACK);
		assertEquals(R.drawable.playa, art(R.id.buttonPlay));
		player.findViewById(R.id.buttonPlay).performClick();
		waitState(RendererStandIn.PLAYING);
		assertEquals(R.drawable.playf, art(R.id.buttonPlay));

		// A 200-pixel track between the paddings puts x 100 at half the 6 s range, hence the seek
		// to 00:00:03.
		seek.layout(0, 0, 200 + seek.getPaddingLeft() + seek.getPaddingRight(), 40);
		touch(seek, MotionEvent.ACTION_DOWN, seek.getPaddingLeft() + 100, 20);
		touch(seek, MotionEvent.ACTION_UP, seek.getPaddingLeft() + 100, 20);
		Host.waitFor("the seek", 5000, () -> commands().contains("Seek REL_TIME 00:00:03"));
		assertTrue(renderer.getElapsedMillis() >= 3000);

		// Each key step is 5 on the renderer: from 50, one up gives 55 and two down give 45.
		keys(KeyEvent.KEYCODE_VOLUME_UP, 1);
		Host.waitFor("volume 55", 5000, () -> renderer.getVolume() == 55);
		keys(KeyEvent.KEYCODE_VOLUME_DOWN, 2);
		Host.waitFor("volume 45", 5000, () -> renderer.getVolume() == 45);
		// The keys stop at 100 and at 0, so one step back from either end leaves 95 or 5.
		keys(KeyEvent.KEYCODE_VOLUME_UP, 12);
		keys(KeyEvent.KEYCODE_VOLUME_DOWN, 1);
		Host.waitFor("volume 95", 5000, () -> renderer.getVolume() == 95);
		keys(KeyEvent.KEYCODE_VOLUME_DOWN, 20);
		keys(KeyEvent.KEYCODE_VOLUME_UP, 1);
		Host.waitFor("volume 5", 5000, () -> renderer.getVolume() == 5);
		View vol = player.findViewById(R.id.volBar);
		// Laid out 200 high, so a move to y 60 is 30% down from the top, matching the volume of 70
		// awaited below.
		vol.layout(0, 0, 40, 200);
		touch(vol, MotionEvent.ACTION_DOWN, 20, 100);
		touch(vol, MotionEvent.ACTION_MOVE, 20, 60);
		touch(vol, MotionEvent.ACTION_UP, 20, 60);
		Host.waitFor("volume 70", 5000, () -> renderer.getVolume() == 70);

		player.findViewById(R.id.buttonStop).performClick();
		waitState(RendererStandIn.STOPPED);
		assertEquals(R.drawable.playa, art(R.id.buttonPlay));
	}

	@Test
	public void playModesCycleAndTheTrackEndAdvancesByMode() {
		openPlayer();
		View mode = player.findViewById(R.id.buttPlaySwitchMode);
		tap(0);
		waitState(RendererStandIn.PLAYING);
		// The first click selects repeat one, so A's end sends A's URI again.
		mode.performClick();
		assertEquals(R.drawable.playh, art(R.id.buttPlaySwitchMode));
		Host.waitFor("repeat one", 20000, () -> uris().size() == 2);
		assertEquals(List.of(url("A"), url("A")), uris());

		// The second click selects random play; the next URI may be any of the three.
		mode.performClick();
		assertEquals(R.drawable.playg, art(R.id.buttPlaySwitchMode));
		Host.waitFor("a random track", 20000, () -> uris().size() == 3);
		assertTrue(List.of(url("A"), url("B"), url("C")).contains(uris().get(2)));
		mode.performClick();
		assertEquals(R.drawable.playd, art(R.id.buttPlaySwitchMode));

		// The advance is due once the screen shows the last seconds; Stop must cancel it.
		Host.waitFor("the track's end", 10000, () -> text(R.id.textView_Time).compareTo("00:04") >= 0);
		player.findViewById(R.id.buttonStop).performClick();
		// Seven seconds passes the end of the 6 s track, so an advance still pending would have
		// sent a fourth URI.
		long until = System.currentTimeMillis() + 7000;
		Host.waitFor("the advance's time", 9000, () -> System.currentTimeMillis() > until);
		assertEquals(3, uris().size());
		assertEquals(RendererStandIn.STOPPED, renderer.getState());
	}
}
