// Stands in for the FFmpeg wrapper library (decodes PCM WAV only): reads the RIFF/WAVE header and,
// on its own thread, converts the data to 16-bit little-endian PCM at the set channel count and
// re-sample rate (linear), delivered in chunks to the listener and ended by a size of -1.
package com.media.ffmpeg;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class FFMpegPlayer {

	private static final int CHUNK = 8192;

	private final Object lock = new Object();
	private FFMpegPlayerListener listener;
	private RandomAccessFile file;
	private String path;
	private int channels = 2;
	private int fileChannels;
	private int fileRate;
	private int bits;
	private int reSampleRate;
	private long dataOffset;
	private long frames;
	private long outFrames;
	// The next output frame to decode.
	private long next;
	private boolean paused;
	private Thread thread;

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public void setDataSource(String path) throws IOException {
		this.path = path;
		file = new RandomAccessFile(path, "r");
	}

	public void setListener(FFMpegPlayerListener listener) {
		this.listener = listener;
	}

	public void prepare() throws IOException, FFMpegException {
		file.seek(0);
		String riff = tag();
		file.readInt();
		if (!riff.equals("RIFF") || !tag().equals("WAVE")) {
			throw new FFMpegException("not a WAV file: " + path);
		}
		int format = 0;
		long pos = 12;
		long size;
		while (true) {
			file.seek(pos);
			String id = tag();
			size = le32();
			if (id.equals("fmt ")) {
				format = le16();
				fileChannels = le16();
				fileRate = (int) le32();
				file.skipBytes(6);
				bits = le16();
			} else if (id.equals("data")) {
				dataOffset = pos + 8;
				size = Math.min(size, file.length() - dataOffset);
				break;
			}
			pos += 8 + size + (size & 1);
		}
		if (format != 1 || fileChannels < 1 || (bits != 8 && bits != 16)) {
			throw new FFMpegException("not a PCM WAV file: " + path);
		}
		frames = size / (fileChannels * bits / 8);
	}

	public int getDuration() {
		return (int) (frames * 1000 / fileRate);
	}

	public int getFileSampleRate() {
		return fileRate;
	}

	public void setReSampleRate(int sampleRate) {
		reSampleRate = sampleRate;
	}

	public int getBytePerSec() {
		return outRate() * channels * 2;
	}

	public void start() {
		synchronized (lock) {
			outFrames = frames * outRate() / fileRate;
			next = 0;
			paused = false;
			thread = new Thread(this::decode, "FFMpegPlayer");
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Moves the read position to {@code percent} percent of the file's frames. */
	public void seekTo(int percent) {
		synchronized (lock) {
			next = frames * percent / 100 * outRate() / fileRate;
		}
	}

	public void pause() {
		synchronized (lock) {
			paused = true;
		}
	}

	public void resume() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}

	public void stop() {
		synchronized (lock) {
			thread = null;
			lock.notifyAll();
		}
	}

	public void release() {
		synchronized (lock) {
			thread = null;
			lock.notifyAll();
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private int outRate() {
		return reSampleRate > 0 ? reSampleRate : fileRate;
	}

	private void decode() {
		Thread self = Thread.currentThread();
		try {
			while (true) {
				byte[] buffer;
				synchronized (lock) {
					while (paused && thread == self) {
						lock.wait();
					}
					if (thread != self) {
						return;
					}
					if (next >= outFrames) {
						break;
					}
					int n = (int) Math.min(CHUNK / (channels * 2), outFrames - next);
					buffer = convert(next, n);
					next += n;
				}
				listener.onDecode(buffer, buffer.length);
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return;
		}
		listener.onDecode(new byte[0], -1);
	}

	// Output frame j is taken at input position j * fileRate / outRate, between its two neighbours.
	private byte[] convert(long k, int n) throws IOException {
		int rate = outRate();
		int frameBytes = fileChannels * bits / 8;
		long first = k * fileRate / rate;
		long last = Math.min(frames - 1, (k + n - 1) * fileRate / rate + 1);
		byte[] in = new byte[(int) (last - first + 1) * frameBytes];
		file.seek(dataOffset + first * frameBytes);
		file.readFully(in);
		byte[] out = new byte[n * channels * 2];
		int o = 0;
		for (int j = 0; j < n; j++) {
			long at = (k + j) * fileRate;
			int i = (int) (at / rate - first);
			int i2 = (int) Math.min(i + 1, last - first);
			double f = (double) (at % rate) / rate;
			for (int c = 0; c < channels; c++) {
				int v = (int) Math.round(sample(in, i, c) * (1 - f) + sample(in, i2, c) * f);
				out[o++] = (byte) v;
				out[o++] = (byte) (v >> 8);
			}
		}
		return out;
	}

	// Mono output averages the file's channels; other counts repeat the file's channels in turn.
	private double sample(byte[] in, int frame, int c) {
		if (channels == 1) {
			double sum = 0;
			for (int fc = 0; fc < fileChannels; fc++) {
				sum += sample16(in, frame, fc);
			}
			return sum / fileChannels;
		}
		return sample16(in, frame, c % fileChannels);
	}

	private int sample16(byte[] in, int frame, int c) {
		int p = (frame * fileChannels + c) * bits / 8;
		return bits == 8 ? ((in[p] & 0xff) - 128) << 8 : (in[p] & 0xff) | (in[p + 1] << 8);
	}

	private String tag() throws IOException {
		byte[] b = new byte[4];
		file.readFully(b);
		return new String(b, StandardCharsets.US_ASCII);
	}

	private int le16() throws IOException {
		return Short.reverseBytes(file.readShort()) & 0xffff;
	}

	private long le32() throws IOException {
		return Integer.reverseBytes(file.readInt()) & 0xffffffffL;
	}
}
