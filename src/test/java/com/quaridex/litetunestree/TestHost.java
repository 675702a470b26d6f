package com.quaridex.litetunestree;

import static org.junit.Assert.assertNotNull;

import org.teleal.cling.transport.StandInNetwork;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.Host;

/**
 * Test helpers: the box stand-in's address and log (tests run under stubs/wifibox/with-box.sh).
 */
final class TestHost {

	private TestHost() {
	}

	/** The box stand-in's address; also points the app's target_ip setting at it. */
	static String box() {
		String ip = System.getenv("BOX_IP");
		assertNotNull("run the tests under stubs/wifibox/with-box.sh", ip);
		Host.pointAt(ip);
		return ip;
	}

	static List<String> boxLog() {
		try {
			return Files.readAllLines(Paths.get(System.getenv("BOX_LOG")));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Stops a DLNA player's timers and resets what the DLNA tests share in one JVM. */
	static void leaveDlna(CDLNAView player) {
		if (player != null) {
			player.PollTimer.cancel();
			player.NextTimer.cancel();
			player.timer.cancel();
		}
		StandInNetwork.devices().forEach(StandInNetwork::leave);
		CUIData.getInstance().DLNADevice_Renderer = null;
		CUIData.getInstance().m_PlayerStatus = CUIData.getInstance().m_TimeTick = CUIData.getInstance().m_TotalTime = 0;
	}

	/** Waits, running the main looper, until a box log line after line {@code from} contains {@code text}. */
	static String waitForBox(int from, String text) {
		String[] found = new String[1];
		Host.waitFor("box log: " + text, 15000, () -> {
			List<String> log = boxLog();
			for (String line : log.subList(Math.min(from, log.size()), log.size())) {
				if (line.contains(text)) {
					found[0] = line;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
