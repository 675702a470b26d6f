/*
 * Keeps an ordered list of MusicFile entries and the index of the one playing, and picks the next
 * index according to the repeat mode. nextMusicIndex only computes an index from the one passed
 * in, while indexToNext and indexToPrevious move the playing index and wrap around at the ends.
 * getFilePath and getFileName read the entry at the playing index.
 */
package com.quaridex.litetunestree.media;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {

	private byte[] syn = new byte[1];

	private List<MusicFile> musicFiles = new ArrayList<MusicFile>();
	private int playing = 0;
	private int mode;

	public static final int REPEAT_NO = 0x01;
	public static final int REPEAT_ONE = 0x02;
	public static final int REPEAT_ALL = 0x03;
	
	public PlayerList() {
		
	}

	public int getPlaying() {
		return playing;
	}

	public void setPlaying(int playing) {
		this.playing = playing;
	}

	public int getMode() {

		return mode;
	}

	public void setMode(int mode) {

		this.mode = mode;
	}

	public void loadFile(MusicFile e) {

		musicFiles.add(e);
	}

	public void loadFile(List<MusicFile> e) {

		musicFiles.addAll(e);
	}
	
	public void reset() {
		
		musicFiles.clear();
		playing = 0;
	}
	
	public synchronized int nextMusicIndex(int currentIndex) {

		synchronized (syn) {

			int index = -1;

			// For example, with 3 files and current index 2, REPEAT_NO gives -1 and REPEAT_ALL
			// gives 0. Any other mode, including the default 0, gives -1.
			if(mode == PlayerList.REPEAT_NO) {

				if (currentIndex >= musicFiles.size() - 1) {
					index = -1;
				} else {
					index = currentIndex + 1;
				}

			} else if(mode == PlayerList.REPEAT_ONE) {

				index = currentIndex;

			} else if(mode == PlayerList.REPEAT_ALL) {

				if(currentIndex >= musicFiles.size() - 1) {
					index = 0;
				} else {
					index = currentIndex + 1;
				}
			}

			return index;
		}
	}
	
	public synchronized void indexToNext() {
		if(playing < musicFiles.size() - 1) {
			playing++;
		} else {
			playing = 0;
		}
	}

	public synchronized void indexToPrevious() {
		if(playing > 0) {
			playing--;
		} else {
			// On an empty list this sets the index to -1.
			playing = musicFiles.size() - 1;
		}
	}
	
	public String getFilePath() {
		return musicFiles.get(playing).getPath();
	}
	
	public String getFileName() {
		return musicFiles.get(playing).getName();
	}
}
