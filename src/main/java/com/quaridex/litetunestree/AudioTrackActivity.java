/*
 * Streams a WAV file from external storage to a TCP listener on port 40000 at the IP address
 * returned by Utils. When the activity is created, a background thread opens the socket and hands
 * it, with the file path, to ReadingWAV. ReadingWAV opens both streams in its constructor. Its run
 * method skips a 112-byte prefix, copies the rest in chunks through the shared buffer, and then
 * closes the streams. The remaining lifecycle callbacks only call through to Activity.
 */
package com.quaridex.litetunestree;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.quaridex.litetunestree.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class AudioTrackActivity extends Activity{

    private static final String TAG = "AudioTrackActivity";

    /**
     * Each chunk sent to the socket is at most this many bytes, and ReadingWAV reuses this one
     * array for every read.
     */
    private byte[] buffer = new byte[16000];

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        final String ip = Utils.getInstance().getIp(this);
        // The socket connects on its own thread, since Android does not allow network I/O on the
        // main thread. If the connection fails, nothing is sent.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Socket socket = new Socket(ip , 40000);
                    // run is called directly rather than on a new thread, so the copy happens on
                    // the thread that opened the socket.
                    new ReadingWAV("/mnt/sdcard/love_is_you_me.wav", socket).run();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ReadingWAV implements Runnable {

        private BufferedInputStream inputStream ;
        private BufferedOutputStream outputStream;
        private String  filePath;
        private Socket socket;


        /**
         * Each stream is opened separately; a failure prints the stack trace and leaves only that
         * field null.
         */
        private ReadingWAV(String filePath, Socket socket) {
            this.filePath = filePath;
            this.socket = socket;
            try {
                outputStream = new BufferedOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream = new BufferedInputStream(new FileInputStream(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets only the input stream, leaving the socket, output stream and file path unset.
         */
        private ReadingWAV (InputStream mInputStream) {
            inputStream = new BufferedInputStream(mInputStream);
        }

        @Override
        public void run() {

            int tmp;
            try {
                // The first 112 bytes of the file are never sent. If the file could not be opened
                // or the skip fails, the socket is closed and nothing is sent.
                if (inputStream == null) {
                    socket.close();
                    return;
                }
                inputStream.skip(112);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    inputStream.close();
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return;
            }
            try {
                // read returns -1 at end of file, which ends the loop; the last chunk may be
                // shorter than the buffer, so only tmp bytes are written.
                while ((tmp = inputStream.read(buffer)) > 0) {
                    Log.d(TAG,System.currentTimeMillis()+"start");

                    outputStream.write(buffer ,0 , tmp);
                    // Flushing after each chunk sends it at once instead of holding it until the
                    // BufferedOutputStream's own buffer fills.
                    outputStream.flush();

                    Log.d(TAG,System.currentTimeMillis()+"end");
                }
                Log.d(TAG,System.currentTimeMillis()+"finish");
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                inputStream.close();
                // Closing the socket's output stream also closes the socket.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
