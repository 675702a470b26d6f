// Stands in for the FFmpeg wrapper library (decodes PCM WAV only): thrown when a file cannot be
// decoded.
package com.media.ffmpeg;

public class FFMpegException extends Exception {

	private static final long serialVersionUID = 1L;

	public FFMpegException(String message) {
		super(message);
	}
}
