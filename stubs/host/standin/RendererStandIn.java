// Stands in for a DLNA media renderer on the network: a MediaRenderer device whose AVTransport and
// RenderingControl keep real state. It fetches the media of each URI it is given (http from the
// app's MediaServer, or file:) and learns the duration from the WAV header; elapsed time runs on
// the wall clock while playing. Host side only: tests and the start runner join it.
package standin;

import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;

public class RendererStandIn {

	public static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT", STOPPED = "STOPPED",
			PLAYING = "PLAYING", PAUSED_PLAYBACK = "PAUSED_PLAYBACK";

	private final RemoteDevice device;
	private final List<String> actions = new ArrayList<>();
	private String uri;
	private String state = NO_MEDIA_PRESENT;
	private long durationMs;
	private long positionMs;	// elapsed when not playing, elapsed at startedAt when playing
	private long startedAt;
	private long bytesRead;
	private int volume = 50;

	public RendererStandIn(String friendlyName) {
		device = new RemoteDevice(new UDADeviceType("MediaRenderer"), friendlyName,
				new Service(new UDAServiceType("AVTransport"), this::avTransport),
				new Service(new UDAServiceType("RenderingControl"), this::renderingControl));
	}

	public RemoteDevice getDevice() {
		return device;
	}

	private synchronized void avTransport(ActionInvocation inv) throws Exception {
		update();
		String done = inv.getActionName();
		switch (done) {
		case "SetAVTransportURI":
			load((String) inv.getInput("CurrentURI"));
			done += " " + uri;
			break;
		case "Play":
			if (uri == null) throw new ActionException(701, "Transition not available");
			if (!state.equals(PLAYING)) {
				startedAt = System.currentTimeMillis();
				state = PLAYING;
			}
			break;
		case "Pause":
			if (!state.equals(PLAYING)) throw new ActionException(701, "Transition not available");
			positionMs = elapsedMs();
			state = PAUSED_PLAYBACK;
			break;
		case "Stop":
			positionMs = 0;
			state = uri == null ? NO_MEDIA_PRESENT : STOPPED;
			break;
		case "Seek":
			long target = seconds((String) inv.getInput("Target")) * 1000;
			if (uri == null || target > durationMs) throw new ActionException(711, "Illegal seek target");
			positionMs = target;
			startedAt = System.currentTimeMillis();
			done += " " + inv.getInput("Unit") + " " + inv.getInput("Target");
			break;
		case "GetPositionInfo":
			inv.setOutput("TrackDuration", hms(durationMs));
			inv.setOutput("RelTime", hms(elapsedMs()));
			break;
		case "GetCurrentTransportActions":
			inv.setOutput("Actions", state.equals(PLAYING) ? "Pause,Stop,Seek"
					: state.equals(PAUSED_PLAYBACK) ? "Play,Stop,Seek" : state.equals(STOPPED) ? "Play,Seek" : "");
			break;
		default:
			throw new ActionException(401, "Invalid Action");
		}
		performed(done);
	}

	private synchronized void renderingControl(ActionInvocation inv) throws Exception {
		String done = inv.getActionName();
		switch (done) {
		case "GetVolume":
			inv.setOutput("CurrentVolume", String.valueOf(volume));
			break;
		case "SetVolume":
			int v = Integer.parseInt((String) inv.getInput("DesiredVolume"));
			if (v < 0 || v > 100) throw new ActionException(402, "Invalid Args");
			volume = v;
			done += " " + v;
			break;
		default:
			throw new ActionException(401, "Invalid Action");
		}
		performed(done);
	}

	// Fetches the whole media and reads the RIFF/WAVE header's byte rate and data size.
	private void load(String newUri) throws Exception {
		byte[] media;
		try (InputStream in = URI.create(newUri).toURL().openStream()) {
			media = in.readAllBytes();
		}
		ByteBuffer b = ByteBuffer.wrap(media).order(ByteOrder.LITTLE_ENDIAN);
		if (media.length < 12 || !new String(media, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
				|| !new String(media, 8, 4, StandardCharsets.US_ASCII).equals("WAVE"))
			throw new ActionException(714, "Illegal MIME-type");
		long byteRate = 0, dataSize = 0;
		for (int p = 12; p + 8 <= media.length; p += 8 + ((b.getInt(p + 4) + 1) & ~1)) {
			String id = new String(media, p, 4, StandardCharsets.US_ASCII);
			if (id.equals("fmt ")) byteRate = b.getInt(p + 16);
			if (id.equals("data")) {
				dataSize = Math.min(b.getInt(p + 4) & 0xffffffffL, media.length - p - 8);
				break;
			}
		}
		uri = newUri;
		bytesRead = media.length;
		durationMs = dataSize * 1000 / byteRate;
		positionMs = 0;
		state = STOPPED;
	}

	// Playback stops at the end of the track.
	private void update() {
		if (state.equals(PLAYING) && elapsedMs() >= durationMs) {
			state = STOPPED;
			positionMs = 0;
			performed("end of track");
		}
	}

	private long elapsedMs() {
		return state.equals(PLAYING) ? positionMs + System.currentTimeMillis() - startedAt : positionMs;
	}

	private void performed(String action) {
		actions.add(action);
		System.out.println("renderer: " + action);
	}

	private static String hms(long ms) {
		long s = ms / 1000;
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static long seconds(String hms) {
		String[] p = hms.split(":");
		return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
	}

	/** Every action carried out, in order ("Play", "Seek REL_TIME 00:01:05", "SetVolume 40", "GetPositionInfo", ...). */
	public synchronized List<String> getActions() {
		return new ArrayList<>(actions);
	}

	public synchronized String getUri() {
		return uri;
	}

	/** NO_MEDIA_PRESENT, STOPPED, PLAYING or PAUSED_PLAYBACK. */
	public synchronized String getState() {
		update();
		return state;
	}

	public synchronized long getElapsedMillis() {
		update();
		return elapsedMs();
	}

	public synchronized int getVolume() {
		return volume;
	}

	/** Bytes read from the current URI. */
	public synchronized long getBytesRead() {
		return bytesRead;
	}
}
