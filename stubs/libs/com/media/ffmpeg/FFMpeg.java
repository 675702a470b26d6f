// Stands in for the FFmpeg wrapper library (decodes PCM WAV only): FFMpeg stands for loading
// the native library, which this stand-in does not need.
package com.media.ffmpeg;

public class FFMpeg {

	public FFMpeg() {
	}
}
