/*
 * Robolectric tests of the DLNA player with a NAS media server on the test network serving a
 * folder tree of Intro at the top, a1 and a2 in Album and d1 in Album/Disc 2. host() builds that
 * tree, joins the NAS and a renderer, chooses the renderer in CUIData before the player is built,
 * and waits for the root listing. rows() renders each row and reduces it to its icon's resource
 * name, title and playing marker, so the expected arrays read like the screen.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.transport.StandInNetwork;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.Host;
import standin.MediaStoreStandIn;
import standin.NasStandIn;
import standin.RendererStandIn;

/** Browsing, next and previous, and the rules of browsing, with the NAS stand-in as the only media server. */
@RunWith(RobolectricTestRunner.class)
public class DlnaNasTest {

	private static final File NAS = new File("target/dlna-nas").getAbsoluteFile();
	private static final String UP = "arrow_left_icon: [上一层目录]";
	/**
	 * Folder titles carry a leading space, as a container's ContentItem label does, while track
	 * titles have none.
	 */
	private static final String[] ROOT = { "folder_icon: Album", "music_library_icon:Intro" };
	private static final String[] ALBUM = { UP, "folder_icon: Disc 2", "music_library_icon:a1", "music_library_icon:a2" };
	private final RendererStandIn renderer = new RendererStandIn("Kitchen");
	private AndroidUpnpService upnp;
	private ActivityController<CDLNAView> screen;
	private CDLNAView player;

	@Before
	public void host() throws Exception {
		new File(NAS, "Album/Disc 2").mkdirs();
		for (String track : new String[] { "Intro", "Album/a1", "Album/a2", "Album/Disc 2/d1" })
			MediaStoreStandIn.writeWav(new File(NAS, track + ".wav"), 8000, 1, 8, 6);
		Host.pointAt("127.0.0.1");
		upnp = Host.bindUpnp();
		StandInNetwork.join(new NasStandIn("NAS", NAS).getDevice());
		StandInNetwork.join(renderer.getDevice());
		CUIData.getInstance().DLNADevice_Renderer = new DeviceDisplay(renderer.getDevice());
		screen = Robolectric.buildActivity(CDLNAView.class).setup();
		player = screen.get();
		// The player browses the NAS by itself; seeing the root rows proves it found the server.
		waitRows(ROOT);
	}

	@After
	public void tearDown() {
		TestHost.leaveDlna(player);
	}

	private ListView list() {
		return player.findViewById(R.id.mediaList);
	}

	/** Each row as "icon:title", with " *" when it shows the playing marker. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			View row = list().getAdapter().getView(i, null, list());
			// The icon is the resource id its background was loaded from, turned into the
			// resource's entry name.
			int icon = shadowOf(row.findViewById(R.id.imageView_icon).getBackground()).getCreatedFromResId();
			rows.add(row.getResources().getResourceEntryName(icon) + ":"
					+ ((TextView) row.findViewById(R.id.songListTitle)).getText()
					+ (row.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE ? " *" : ""));
		}
		return rows;
	}

	private void waitRows(String... expected) {
		Host.waitFor("rows " + Arrays.toString(expected), 5000, () -> rows().equals(Arrays.asList(expected)));
	}

	private void tap(int row) {
		list().performItemClick(list().getAdapter().getView(row, null, list()), row, row);
	}

	private List<String> uris() {
		return renderer.getActions().stream().filter(a -> a.startsWith("SetAVTransportURI "))
				.map(a -> a.substring(18)).collect(Collectors.toList());
	}

	private void playing(String track) {
		// The NAS serves the files where they were written, so a playing track's URI is that
		// file's file: URI.
		String uri = new File(NAS, track + ".wav").toURI().toString();
		Host.waitFor("playing " + track, 5000,
				() -> uri.equals(renderer.getUri()) && renderer.getState().equals(RendererStandIn.PLAYING));
	}

	/** Down two folders and back up level by level, through the parent rows. */
	@Test
	public void browsesTheNasFolders() {
		// Album is root row 0, Disc 2 is Album's row 1, and row 0 of each folder below the root is
		// the way back up.
		tap(0);
		waitRows(ALBUM);
		tap(1);
		waitRows(UP, "music_library_icon:d1");
		tap(0);
		waitRows(ALBUM);
		tap(0);
		waitRows(ROOT);

		// A server whose ContentDirectory is not known yet is neither listed nor browsed.
		int servers = CUIData.getInstance().DLNADevice_MediaServer.size();
		StandInNetwork.join(new RemoteDevice(new UDADeviceType("MediaServer"), "Starting NAS"));
		// A fresh search lets the app hear of the newcomer before the rows and the server count
		// are checked.
		upnp.getControlPoint().search();
		waitRows(ROOT);
		assertEquals(servers, CUIData.getInstance().DLNADevice_MediaServer.size());
	}

	@Test
	public void closingThePlayerStopsItsPollingAndLetsGoOfTheService() {
		// Counted before closing, so only the player's own unbind is measured.
		int unbound = shadowOf(Host.app()).getUnboundServiceConnections().size();
		screen.pause().stop().destroy();
		assertEquals(unbound + 1, shadowOf(Host.app()).getUnboundServiceConnections().size());
		int servers = CUIData.getInstance().DLNADevice_MediaServer.size();
		StandInNetwork.join(new NasStandIn("NAS 2", NAS).getDevice());
		upnp.getControlPoint().search();
		// Polls are the GetPositionInfo actions; their count must not grow once the player is
		// gone.
		long polls = renderer.getActions().stream().filter(a -> a.startsWith("GetPositionInfo")).count();
		// 2.5 s of wall time passes, in which neither a poll nor a newly listed server may appear.
		long until = System.currentTimeMillis() + 2500;
		Host.waitFor("polls that must not come", 3500, () -> System.currentTimeMillis() > until);
		assertEquals(polls, renderer.getActions().stream().filter(a -> a.startsWith("GetPositionInfo")).count());
		assertEquals(servers, CUIData.getInstance().DLNADevice_MediaServer.size());
	}

	@Test
	public void nextAndPreviousStopAtFoldersAndTheTrackEndPlaysTheNext() {
		tap(0);
		waitRows(ALBUM);
		tap(2);
		playing("Album/a1");
		player.findViewById(R.id.buttonPrev).performClick();	// row 1 is a folder: nothing
		player.findViewById(R.id.buttonNext).performClick();
		playing("Album/a2");
		// The star is on a2, the fourth row, now playing.
		waitRows(UP, ALBUM[1], ALBUM[2], ALBUM[3] + " *");
		player.findViewById(R.id.buttonNext).performClick();	// wraps to the parent row: nothing
		player.findViewById(R.id.buttonStop).performClick();	// a track played after a Stop still advances
		player.findViewById(R.id.buttonPrev).performClick();
		playing("Album/a1");
		// Three URIs so far: a1, a2, then a1 again after Stop.
		assertEquals(3, uris().size());

		// Left alone, a1 reaches its 6 s end and the next row, a2, is sent as the fourth URI.
		Host.waitFor("the next track at the end", 20000, () -> uris().size() == 4);
		playing("Album/a2");
	}

	@Test
	public void contentItemsAreEqualByIdAndLabelledByKind() {
		// Services with empty invocation handlers are enough to build items; nothing is invoked.
		Service one = new Service(new UDAServiceType("ContentDirectory"), inv -> { });
		Service two = new Service(new UDAServiceType("ContentDirectory"), inv -> { });
		Container live = new Container();
		live.setId("0/Live");
		live.setTitle("Live");
		Container again = new Container();
		again.setId("0/Live");
		MusicTrack song = new MusicTrack("0/Song.wav", "0", "Song", null, null, null);

		// Equality goes by id: the service, the title and the parent flag all differ here, yet the
		// items are equal.
		assertEquals(new ContentItem(live, one, false), new ContentItem(again, two, true));
		assertNotEquals(new ContentItem(live, one, false), new ContentItem(song, one));
		assertEquals(" Live", new ContentItem(live, one, false).toString());
		assertEquals(" [上一层目录]", new ContentItem(live, one, true).toString());
		assertEquals("Song", new ContentItem(song, one).toString());
	}

	@Test
	public void playerStatusMapsCodesZeroToFourElseError() {
		// expected[code + 1] is the status for each code from -1 to 5: 0 to 4 name the five
		// states, and -1 and 5 both give Error.
		CUIData.PlayStatus_enum[] expected = { CUIData.PlayStatus_enum.Error, CUIData.PlayStatus_enum.Stopping,
				CUIData.PlayStatus_enum.Playing, CUIData.PlayStatus_enum.Pausing, CUIData.PlayStatus_enum.Loading,
				CUIData.PlayStatus_enum.Buffering, CUIData.PlayStatus_enum.Error };
		for (int code = -1; code <= 5; code++) {
			CUIData.getInstance().m_PlayerStatus = code;
			assertEquals("code " + code, expected[code + 1], CUIData.getInstance().GetPlayerStatus());
		}
	}
}
