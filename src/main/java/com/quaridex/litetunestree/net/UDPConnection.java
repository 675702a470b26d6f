/*
 * Sends one datagram per send call and passes its single reply, a timeout or a send failure to the
 * abstract onResponse as a string. Each send binds a new DatagramSocket to the local port that
 * matches the remote port and starts a receiver thread on it. That thread's timer closes the
 * socket after 12 s. The receiver, the timer and the failure path all report through sendMsg to a
 * Handler, so onResponse runs on the Looper thread that constructed the object.
 */
package com.quaridex.litetunestree.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import com.quaridex.litetunestree.util.Constants;

public abstract class UDPConnection {

	private static final String TAG = Constants.TAG + "UDPConnection";

	private static final String MSG = "MSG";

	private String ip;
	private int port;

	private Handler handler;

	public UDPConnection(String ip, int port) {
		this.port = port;
		this.ip = ip;
		this.handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				onResponse(msg.getData().getString(MSG));
			}
		};
	}

	protected int getPort() {
		return port;
	}

	protected void setPort(int port) {
		this.port = port;
	}

	protected String getIp() {
		return ip;
	}

	protected void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * The string is encoded with the platform default charset.
	 */
	public synchronized boolean send(String s) {
		return send(s.getBytes());
	}

	public synchronized boolean send(byte[] bytes) {
		Log.d("", String.format("Send udp socket to %s:%d.", ip, port));
		DatagramSocket sock = null;
		boolean flag = false;
		try {

			// While a previous send's socket is still open, which can last up to 12 s, binding the
			// same port fails and the catch reports SEND_FAIL.
			sock = new DatagramSocket(port);

			DatagramPacket packet = new DatagramPacket(bytes, 0, bytes.length,
					InetAddress.getByName(ip), port);

			new Thread(new ReceiveRunnable(sock)).start();

			sock.send(packet);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				sock.close();
			} catch (Exception e1) {
			}
			sendMsg(Constants.SEND_FAIL);
			
		}
		// True means only that the datagram was handed to the socket; the reply comes later
		// through onResponse.
		return flag;
	}

	private class ReceiveRunnable implements Runnable {

		private DatagramSocket socket;
		private DatagramPacket packet;
		private Boolean received;
		private Timer timer;
		private TimerTask timeoutTask;
		private TimerTask closeTask;

		public ReceiveRunnable(DatagramSocket socket) {
			this.socket = socket;

			// A reply longer than 1024 bytes is cut to its first 1024 bytes.
			packet = new DatagramPacket(new byte[1024], 1024);
			this.received = false;
			// Each send gets its own timer and tasks, since a TimerTask can be scheduled only once.
			timer = new Timer();
			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					synchronized (received) {
						try {
							ReceiveRunnable.this.socket.close();
						} catch (Exception e) {
						}
						if (!received)
							sendMsg(Constants.TIME_OUT);
					}
				}
			};

			// A second close at 12.2 s, which sends no message, then the timer's thread ends.
			closeTask = new TimerTask() {
				@Override
				public void run() {
					synchronized (received) {
						try {
							ReceiveRunnable.this.socket.close();
						} catch (Exception e) {
						}
					}
					timer.cancel();
				}
			};
		}

		@Override
		public void run() {
			try {

				// At 12 s the socket is closed, which ends the blocked receive with an
				// IOException; TIME_OUT is posted only if no reply was recorded.
				timer.schedule(timeoutTask, 12000);
				timer.schedule(closeTask, 12200);
				socket.receive(packet);
				synchronized (received) {
					received = true;
					String s = new String(packet.getData(), packet.getOffset(),
							packet.getLength());
					try {
						socket.close();
					} catch (Exception e) {
					}
					// After a reply, the tasks at 12 s and 12.2 s still run; their close does
					// nothing and received stops TIME_OUT.
					sendMsg(s);
				}
			} catch (IOException e) {
				Log.d(TAG, "UDP socket is closed by timer.");
			}
		}
	}

	/**
	 * The string travels in a Bundle under MSG, and handleMessage reads it back on the Handler's
	 * thread.
	 */
	private void sendMsg(String s) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString(MSG, s);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 网络响应。参数如下：<br>
	 * 发生了异常：SEND_FAIL; 连接超时：TIME_OUT; 正常响应 s
	 */
	public abstract void onResponse(String s);
}
