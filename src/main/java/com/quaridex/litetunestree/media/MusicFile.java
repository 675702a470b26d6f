package com.quaridex.litetunestree.media;

/**
 * One track of the player list: its display name, file path and sample rate. A track equals
 * another track with the same path, and also the path itself as a String.
 */
public class MusicFile {

	private String name;
	private String path;
	private int sampleRate;

	public MusicFile(String name, String path, int sampleRate) {
		this.name = name;
		this.path = path;
		this.sampleRate = sampleRate;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MusicFile) {
			return path.equals(((MusicFile) o).path);
		}
		return path.equals(o);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
