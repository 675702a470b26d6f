// Stands in for the FFmpeg wrapper library (decodes PCM WAV only): receives decoded PCM, and
// size -1 once at the end.
package com.media.ffmpeg;

public interface FFMpegPlayerListener {

	public void onDecode(byte[] buffer, int size);
}
