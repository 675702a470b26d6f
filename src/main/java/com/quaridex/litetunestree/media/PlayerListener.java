/*
 * Callbacks that a Player reports to; onNetworkChanged receives one of the STATE_ constants, and
 * STATE_EXCEPTION is sent when a transfer ends on a network error.
 */
package com.quaridex.litetunestree.media;

/**
 * 播放器开始播放的监听
 * 监听目前的连接状态
 *
 */
public interface PlayerListener {
	
	public static final int STATE_WARNING_OCCUR = 0x01;
	public static final int STATE_WARNING_CLEAR = 0x02;
	
	public static final int STATE_EXCEPTION = 0x03;
	
	public void onProgressChanged(int progress);
	public void onPrepared(boolean result);
	public void onCompleted();
	public void onStart();
	public void onNetworkChanged(int warningWith);
}
