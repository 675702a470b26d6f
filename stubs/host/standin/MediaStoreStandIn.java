// Stands in for Android's MediaStore provider (authority "media", audio table): lists the .wav
// files of one folder as audio rows. Host side only: tests and the start runner register it.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.media.ffmpeg.FFMpegException;
import com.media.ffmpeg.FFMpegPlayer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

	private static final List<String> COLUMNS = Arrays.asList("_id", "title", "_display_name", "_data",
			"artist", "album", "mime_type", "_size", "duration");

	private File folder;

	/** Registers a stand-in for authority "media" (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) over {@code folder}. */
	public static MediaStoreStandIn register(File folder) {
		MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		provider.folder = folder;
		return provider;
	}

	/** Writes a PCM WAV file holding a 440 Hz tone at half scale. {@code bits} is 8 or 16. */
	public static void writeWav(File f, int sampleRate, int channels, int bits, double seconds) throws IOException {
		int frames = (int) (sampleRate * seconds);
		int bytes = bits / 8;
		int dataSize = frames * channels * bytes;
		ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		b.put(ascii("RIFF")).putInt(36 + dataSize).put(ascii("WAVE"));
		b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) channels).putInt(sampleRate)
				.putInt(sampleRate * channels * bytes).putShort((short) (channels * bytes)).putShort((short) bits);
		b.put(ascii("data")).putInt(dataSize);
		for (int i = 0; i < frames; i++) {
			double v = 0.5 * Math.sin(2 * Math.PI * 440 * i / sampleRate);
			for (int c = 0; c < channels; c++) {
				if (bits == 8) {
					b.put((byte) (128 + Math.round(v * 127)));
				} else {
					b.putShort((short) Math.round(v * 32767));
				}
			}
		}
		Files.write(f.toPath(), b.array());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Null when the folder does not exist (no volume); otherwise one row per .wav file, by name. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!folder.isDirectory()) {
			return null;
		}
		String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(columns);
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".wav"));
		Arrays.sort(files);
		long id = 0;
		for (File f : files) {
			String name = f.getName();
			Object[] all = { ++id, name.substring(0, name.length() - 4), name, f.getAbsolutePath(), "<unknown>",
					folder.getName(), "audio/x-wav", f.length(), duration(f) };
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = all[COLUMNS.indexOf(columns[i])];
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	// Read from the WAV header by the FFmpeg stand-in; 0 when the file is not PCM WAV.
	private static long duration(File f) {
		FFMpegPlayer player = new FFMpegPlayer();
		try {
			player.setDataSource(f.getPath());
			player.prepare();
			return player.getDuration();
		} catch (IOException | FFMpegException e) {
			return 0;
		} finally {
			player.release();
		}
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
