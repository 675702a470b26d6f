// Stand-in for the UPnP library's PositionInfo: a track's duration and elapsed time from the
// "H:MM:SS" strings of a GetPositionInfo reply.
package org.teleal.cling.support.model;

public class PositionInfo {

	private final String trackDuration;
	private final String relTime;

	public PositionInfo(String trackDuration, String relTime) {
		this.trackDuration = trackDuration;
		this.relTime = relTime;
	}

	public long getTrackDurationSeconds() {
		return seconds(trackDuration);
	}

	public long getTrackElapsedSeconds() {
		return seconds(relTime);
	}

	private static long seconds(String hms) {
		String[] p = hms.split(":");
		return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + (long) Double.parseDouble(p[2]);
	}
}
