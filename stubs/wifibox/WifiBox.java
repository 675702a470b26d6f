// Stand-in for the Wi-Fi audio/GPIO box the app controls: the UDP command protocol of
// util/Constants (SOUND, GPIO, DATA relays, FFAA LED/timer) and the TCP PCM/WAV sinks that
// PlayerActivity (TCPConnection) and AudioTrackActivity write to. Written from those callers.
// Run it with `java WifiBox.java [udpPort [tcpPort...]]` (defaults 48899, 48898 40000), normally
// through with-box.sh. Every line it logs goes to stdout and is flushed at once.

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiBox {

	/** The rates Constants lists. */
	private static final Set<Integer> RATES = Set.of(8000, 16000, 32000, 44100, 48000);
	/** A speaker pulls the stream in slices of this many milliseconds. */
	private static final int SLICE_MS = 20;

	private static final Pattern LRCLK = Pattern.compile("SOUND LRCLK (\\d+)");
	private static final Pattern GPIO = Pattern.compile("GPIO (14|16|22) OUT ([01])");
	private static final Pattern RELAY = Pattern.compile("DATA  DELAY 0([1-6]) (ON|OFF)");
	private static final Pattern LED_MODE = Pattern.compile("FFAA MODE CHOICE (\\d\\d) BB");
	private static final Pattern TIMER = Pattern.compile("FFAA TIME (\\d\\d) BB");

	// State the commands set.
	private static volatile int rate = 44100;
	private static boolean soundStarted;
	private static final int[] gpio = new int[23];
	private static final boolean[] relays = new boolean[7];
	private static boolean ledOn;
	private static String ledMode = "none";
	private static String timer = "none";

	public static void main(String[] args) throws Exception {
		int udpPort = args.length > 0 ? Integer.parseInt(args[0]) : 48899;
		List<Integer> tcpPorts = new ArrayList<>();
		for (int i = 1; i < args.length; i++)
			tcpPorts.add(Integer.parseInt(args[i]));
		if (tcpPorts.isEmpty())
			tcpPorts = List.of(48898, 40000);

		DatagramSocket udp = new DatagramSocket(udpPort);
		for (int port : tcpPorts) {
			ServerSocket server = new ServerSocket(port);
			new Thread(() -> accept(server, port)).start();
		}
		log("READY udp " + udpPort + " tcp " + tcpPorts);

		byte[] buf = new byte[1024];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			udp.receive(packet);
			String cmd = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			List<String> changes = new ArrayList<>();
			String reply = handle(cmd, changes);
			InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
			log("UDP from " + from.getAddress().getHostAddress() + ":" + from.getPort() + " \"" + cmd
					+ "\" -> " + (reply == null ? (cmd.startsWith("FFAA") ? "no reply" : "unknown, no reply")
							: "\"" + reply + "\""));
			for (String change : changes)
				log("STATE " + change);
			if (reply != null) {
				byte[] out = reply.getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(out, out.length, from));
			}
		}
	}

	/**
	 * Carries out one command on the state, adds "name=value" for each value it sets to changes,
	 * and returns the reply, or null when the box does not answer.
	 */
	private static synchronized String handle(String cmd, List<String> changes) {
		Matcher m;
		if (cmd.startsWith("SOUND")) {
			if ((m = LRCLK.matcher(cmd)).matches() && RATES.contains(Integer.parseInt(m.group(1)))) {
				rate = Integer.parseInt(m.group(1));
				changes.add("rate=" + rate);
			} else if (cmd.equals("SOUND START") || cmd.equals("SOUND STOP")) {
				soundStarted = cmd.equals("SOUND START");
				changes.add("sound=" + (soundStarted ? "started" : "stopped"));
			} else {
				return "SOUND NOK";
			}
			return "SOUND OK";
		}
		if (cmd.startsWith("GPIO")) {
			if (!(m = GPIO.matcher(cmd)).matches())
				return "GPIO NOK";
			int pin = Integer.parseInt(m.group(1));
			gpio[pin] = Integer.parseInt(m.group(2));
			changes.add("gpio" + pin + "=" + gpio[pin]);
			return "GPIO OK";
		}
		if (cmd.startsWith("DATA")) {
			if (!(m = RELAY.matcher(cmd)).matches())
				return "GPIO NOK";
			int relay = Integer.parseInt(m.group(1));
			relays[relay] = m.group(2).equals("ON");
			changes.add("relay" + relay + "=" + (relays[relay] ? "on" : "off"));
			return "GPIO OK";
		}
		if (cmd.equals("FFAA MODE START BB") || cmd.equals("FFAA MODE STOP BB")) {
			ledOn = cmd.equals("FFAA MODE START BB");
			changes.add("led=" + (ledOn ? "on" : "off"));
		} else if ((m = LED_MODE.matcher(cmd)).matches()) {
			ledMode = m.group(1);
			changes.add("ledmode=" + ledMode);
		} else if ((m = TIMER.matcher(cmd)).matches()) {
			timer = m.group(1);
			changes.add("timer=" + timer);
		}
		return null;
	}

	private static void accept(ServerSocket server, int port) {
		while (true) {
			try {
				Socket socket = server.accept();
				new Thread(() -> play(socket, port)).start();
			} catch (Exception e) {
				log("TCP " + port + " accept failed: " + e);
				return;
			}
		}
	}

	/**
	 * Takes the stream as a speaker would: each slice it reads the bytes that stereo 16-bit
	 * audio at the current rate plays in that slice, then waits for the next slice.
	 */
	private static void play(Socket socket, int port) {
		String from = socket.getInetAddress().getHostAddress();
		log("TCP " + port + " from " + from + ": connected");
		long total = 0;
		try (socket; InputStream in = socket.getInputStream()) {
			byte[] buf = new byte[48000 * 4 * SLICE_MS / 1000];
			long next = System.nanoTime();
			int n = 0;
			while (n >= 0) {
				int slice = rate * 4 * SLICE_MS / 1000;
				for (int got = 0; got < slice && (n = in.read(buf, 0, slice - got)) >= 0; got += n)
					total += n;
				next += SLICE_MS * 1_000_000L;
				long wait = next - System.nanoTime();
				if (wait > 0)
					Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
				else
					next = System.nanoTime();
			}
		} catch (Exception e) {
			log("TCP " + port + " from " + from + ": " + e);
		}
		log("TCP " + port + " from " + from + ": " + total + " bytes");
	}

	private static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}
}
