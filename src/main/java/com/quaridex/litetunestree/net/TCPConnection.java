/*
 * Holds one TCP socket to ip:port, writes blocks of bytes to it and reports connection events
 * through the abstract onConnectionChanged. connect must run first to create the socket and its
 * buffered output; transmitData then writes and flushes under writeLock. The checker from
 * checker() runs a one-second timer that compares the current time with the time field stamped by
 * writes. After 30 s idle it raises a network exception, and after 60 s it closes the socket and
 * reports CONNECTION_LOST. The time and isNetworkException fields are shared between the writing
 * thread and the timer thread.
 */
package com.quaridex.litetunestree.net;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import com.quaridex.litetunestree.util.Constants;

public abstract class TCPConnection {

	/**
	 * 客户socket连接断开
	 */
	public static final int CONNECTION_LOST = 1;

	/**
	 * 客户socket连接失败
	 */
	public static final int CONNECTION_CREATE_FAIL = 2;

	/**
	 * 客户socket连接成功
	 */
	public static final int CONNECTION_CREATE_SUCCESS = 3;

	/**
	 * 网络异常
	 */
	public static final int CONNECTION_EXCEPTION_OCCUR = 4;

	/**
	 * 网络异常清理
	 */
	public static final int CONNECTION_EXCEPTION_CLEAR = 5;

	/**
	 * Return codes of transmitData, separate from the CONNECTION_* event codes passed to
	 * onConnectionChanged.
	 */
	public static final int COMPLETED_OK = 1;
	public static final int COMPLETED_NOK = 2;
	public static final int COMPLETED_CLOSED = 3;

	public static final String WRITE_ERROR = "WRITE_ERROR";
	public static final String NO_RESPONSE = "NO_RESPONSE";

	/**
	 * Tag
	 */
	private static final String TAG = Constants.TAG + "TCPConnection";

	private BufferedOutputStream output;
	private Socket socket;
	private Timer timer;
	private Timer connectionChecker;
	private TimerTask task;

	private int port;
	private String ip;
	/**
	 * One-byte arrays used only as monitors: writeLock guards connect and transmitData, and syn
	 * guards the checker's start and pause.
	 */
	private byte[] writeLock = new byte[1];
	private byte[] syn = new byte[1];

	/**
	 * Timestamp of the latest write start or end, or of the checker's start; the checker measures
	 * idle time from it.
	 */
	private long time;
	private boolean isNetworkException;

	private boolean closed;

	public TCPConnection(String ip, int port) {
		this.port = port;
		this.ip = ip;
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
	 * 传输阻塞数据<br>
	 * 
	 * @param data
	 *            连续的字节序列
	 * @return 发送成功：COMPLETED_OK；已关闭或网络异常：COMPLETED_NOK；
	 *         发送出错且连接已关闭：COMPLETED_CLOSED
	 */
	public synchronized int transmitData(byte[] data, int offset, int len) {
		synchronized (writeLock) {
			if (closed)
				return COMPLETED_NOK;
			try {
				// Stamping before and after the write means a write that blocks for more than 30 s
				// looks idle to the checker, and a finished write restarts the idle clock.
				time = System.currentTimeMillis();
				output.write(data, offset, len);
				output.flush();
				time = System.currentTimeMillis();
				// While the checker's exception flag is set, a successful write still returns
				// COMPLETED_NOK; the next tick clears the flag, because time was just stamped.
				return isNetworkException ? COMPLETED_NOK : COMPLETED_OK;
			} catch (Exception e) {
				e.printStackTrace();
				// close() sets closed, so a write that fails after close returns COMPLETED_CLOSED;
				// any other failure returns COMPLETED_NOK.
				return closed ? COMPLETED_CLOSED : COMPLETED_NOK;
			}
		}
	}

	public TCPConnectionChecker checker() {
		return new TCPConnectionChecker();
	}

	public void connect() {
		synchronized (writeLock) {
			try {
				socket = new Socket();
				// Connect timeout is 5000 ms; on failure only CONNECTION_CREATE_FAIL is reported
				// and closed keeps its earlier value.
				socket.connect(new InetSocketAddress(ip, port), 5000);
				output = new BufferedOutputStream(socket.getOutputStream());
				// The success callback runs before closed is cleared, so a write issued from
				// inside it still sees the closed value from before connect.
				onConnectionChanged(CONNECTION_CREATE_SUCCESS);
				closed = false;
			} catch (Exception e) {
				e.printStackTrace();
				onConnectionChanged(CONNECTION_CREATE_FAIL);
			}
		}
	}

	public void close() {
		if (connectionChecker != null) {
			connectionChecker.cancel();
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		output = null;
		closed = true;
		Log.d(TAG, "connection is closed.");
	}

	private void networkException() {
		isNetworkException = true;
		onConnectionChanged(CONNECTION_EXCEPTION_OCCUR);
	}

	private void clearNetworkException() {
		onConnectionChanged(CONNECTION_EXCEPTION_CLEAR);
		isNetworkException = false;
	}

	/**
	 * 连接状态变化时调用此方法。参数如下：<br>
	 * 连接断开：1; &nbsp;&nbsp;&nbsp;&nbsp;建立连接失败：2; &nbsp;&nbsp;&nbsp;&nbsp;
	 * 建立连接成功：3 ;&nbsp;&nbsp;&nbsp;&nbsp; 网络异常：4; &nbsp;&nbsp;&nbsp;&nbsp;
	 * 网络异常清除：5;
	 */
	public abstract void onConnectionChanged(int reason);

	/**
	 * Only checker() can create one, and each instance drives the outer connection's single timer
	 * field.
	 */
	public class TCPConnectionChecker {
		private TCPConnectionChecker() {
		}

		public void start() {
			synchronized (syn) {
				// Drops a timer that close() or CONNECTION_LOST cancelled, or one already running,
				// since neither can be scheduled again.
				pause();
				isNetworkException = false;
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						// Example ticks: a write 10 s ago with the flag set clears it; 45 s idle
						// raises the exception once, guarded by the flag; 60 s or more closes the
						// socket, cancels this timer and reports CONNECTION_LOST.
						long current = System.currentTimeMillis();
						long interval = current - time;
						if (interval < 30 * 1000 && isNetworkException) {
							clearNetworkException();
						}
						if (interval >= 30 * 1000 && interval < 1 * 60 * 1000) {
							if (!isNetworkException)
								networkException();
						} else if (interval >= 1 * 60 * 1000) {
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							timer.cancel();
							onConnectionChanged(CONNECTION_LOST);
						}
					}
				};
				// close() cancels the timer through this reference without needing the checker
				// object.
				connectionChecker = timer;
				// Restarts the idle clock, so a pause longer than 60 s does not count as idle time
				// after start or resume.
				time = System.currentTimeMillis();
				timer.schedule(task, 0, 1 * 1000);
			}
		}

		/**
		 * timer and task are always created together, so the null check on timer also covers task.
		 */
		public void pause() {
			synchronized (syn) {
				if (connectionChecker != null) {
					connectionChecker.cancel();
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
					task.cancel();
					task = null;
				}
			}
		}

		/**
		 * Builds a new timer and task and restarts the idle clock and the exception flag.
		 */
		public void resume() {
			start();
		}

		public void stop() {
			pause();
		}
	}
}
