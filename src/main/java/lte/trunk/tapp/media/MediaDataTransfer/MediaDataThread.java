/*
 * Runs a blocking UDP receive loop for one media socket on its own thread, counting packets and
 * timeouts and passing each datagram or timeout to subclass hooks. start() spawns the thread,
 * whose run() enters onSocketDataProc, which calls onSocketInit once and then onSocketReceived or
 * onSocketTimeout for each receive. The Bundle flags pick the receive timeout and label every log
 * line. stop() and release() end the loop, which rechecks the running flag and interrupt status
 * each time a receive returns.
 */
package lte.trunk.tapp.media.MediaDataTransfer;

import android.os.Bundle;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Set;

import lte.trunk.tapp.media.IMediaSocket;
import lte.trunk.tapp.media.MediaHandler;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.RtpDataUtils;

/**
 * 抽象类，不同语音、视频、单播组播的收包线程的处理不同
 */
public abstract class MediaDataThread implements Runnable {
	private String tag = null;
	private long id = -1;
	private IMediaSocket mSocket = null;
	private Thread mThread = null;
	protected String mSocketIndex = null;
	
	//视频NAT相关的定时器参数，如果有定时器是一样的，写在这里
	//心跳时长
	private static final int NAT_HEART_BEAT_PERIOD = 2000;
	//第一个包到达前消息触发的同时发心跳
	private static final int NAT_FIRST_PACKET_PERIOD = 100;
	//收包后一般的心跳发送间隔
	private static final int NAT_COMMON_HEART_BEAT_PERIOD = 100;
	/**
	 * Elapsed-realtime stamp of the last received packet; it is -1 until the first packet and
	 * again after stop(), so subclasses can tell whether anything has arrived yet.
	 */
	protected long lastPacketReceivedTimeMs = -1;
	
	//统计本线程每个socket的收包情况
    private SocketReceiveInfo mRcvInfo = new SocketReceiveInfo();
	
	//作为DataThread所服务的SockeId
	private class Attributes{
		boolean isAudio = false;
		boolean isRtp = false;
		boolean isMulticast = false;
		/**
		 * Label such as "audio rtcp port", with word order following the bundle's key iteration;
		 * absent keys add no word, and a null bundle leaves it null so toString yields "default
		 * port".
		 */
		private StringBuilder mInfo = null;
		
		public Attributes() {
		}
		
		public Attributes(Bundle bundle){
			setParameters(bundle);
		}
		
		public void setParameters(Bundle bundle){
			if(bundle == null) return;
			
			StringBuilder info = new StringBuilder();
			Set<String> keySet = bundle.keySet();
			for(String key : keySet){
				switch(key){
				case BOOL_KEY_ISAUDIO:
					isAudio = bundle.getBoolean(BOOL_KEY_ISAUDIO);
					info.append(isAudio ? "audio " : "video ");
					break;
				case BOOL_KEY_ISRTP:
					isRtp = bundle.getBoolean(BOOL_KEY_ISRTP);
					info.append(isRtp ? "rtp " : "rtcp ");
					break;
				case BOOL_KEY_ISMULTICAST:
					isMulticast = bundle.getBoolean(BOOL_KEY_ISMULTICAST);
					info.append(isMulticast ? "multicast " : "unicast ");
					break;
				}
			}
			synchronized(this){
				info.append("port");
				mInfo = info;
			}
		}
		
		@Override
		public String toString() {
			StringBuilder tmpInfo;
			synchronized(this){
				tmpInfo = mInfo;
			}
			return tmpInfo != null ? tmpInfo.toString() : "default port";
		}
	}
	private Attributes mAttributes = new Attributes();
	
	private boolean isRunning(){
		synchronized(this){
			return mIsRunning;
		}
	}
	private boolean mIsRunning = false;
	
	protected boolean isAudio(){
		return mAttributes.isAudio;
	}
	
	protected boolean isRtp(){
		return mAttributes.isRtp;
	}
	
	protected boolean isMulticast(){
		return mAttributes.isMulticast;
	}
	
	protected IMediaSocket getSocket(){
		synchronized (this) {
			return mSocket;
		}
	}
	
	/**
	 * Reports the socket's current timeout in ms for the statistics line; it returns 0 when the
	 * socket has been released or the query throws.
	 */
	private int getSocketTimeoutValue(){
		int timeoutValue = 0;
		IMediaSocket  socket = getSocket();
		if(socket == null) return 0;
		
		try{
		      timeoutValue = socket.getSoTimeout();
		}catch(SocketException e){
			MediaLog.e(tag, "getSocketTimeoutValue, getSoTimeout exception");
		}
		return timeoutValue;
	}
	
	protected abstract void onSocketInit();
	protected abstract void onSocketReceived(DatagramPacket packet);
	protected abstract void onSocketTimeout();
	
	private void onSocketDataProc(){
		final int defaultThreadPriority = android.os.Process.THREAD_PRIORITY_URGENT_AUDIO;
		final int unicastTimeout = 100;
		final int multicastTimeout = NAT_HEART_BEAT_PERIOD;
		final int maxDatagramSize = 2000;
		long lastNetRecvMsgTime = -1;
		
		MediaLog.i(tag, "onSocketDataProc, "+mAttributes+" start");
		
		IMediaSocket mediaSocket = getSocket();
		if(mediaSocket == null){
			MediaLog.e(tag, "onSocketDataProc, "+mAttributes+", socket is null");
			return;
		}
		android.os.Process.setThreadPriority(defaultThreadPriority);
		
		// One 2000-byte buffer and packet are reused for every receive, so onSocketReceived must
		// copy any bytes it keeps before it returns.
		final byte[] buffer = new byte[maxDatagramSize];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

		/**
		 * 由于接收消息超时可用于单播地址NAT的心跳，所以设成100毫秒
		 */
		lastNetRecvMsgTime = -1;
		lastPacketReceivedTimeMs = -1;

		this.onSocketInit();
		try {
			// Unicast waits 100 ms and multicast 2000 ms, so onSocketTimeout fires about every 100
			// ms of unicast silence; if this call fails, the loop still runs with whatever timeout
			// the socket already had.
			mediaSocket.setSoTimeout(isMulticast() ? multicastTimeout : unicastTimeout);
		} catch (SocketException e) {
			MediaLog.e(tag, "onSocketDataProc, socket.setSoTimeout "+mAttributes+" err, SocketException:" + e.getMessage());
		}

		while(isRunning() && !Thread.interrupted()) {
			if (mediaSocket.isClosed()) {
				MediaLog.e(tag, "onSocketDataProc, "+mAttributes+", socket closed.");
				break;
			}

			try {
				// Blocks until a datagram arrives or the timeout expires; the running flag is only
				// checked again after this returns, so stop() takes effect within about one
				// timeout period.
				mediaSocket.receive(packet);
			} catch (SocketTimeoutException e) {
				mRcvInfo.statisticTimeout();
				this.onSocketTimeout();
				continue;
			} catch (IOException ex) {
				// Any other I/O error ends the loop, but mIsRunning stays true, so start() does
				// nothing until stop() has been called.
				MediaLog.e(tag, "onSocketDataProc, ERR "+mAttributes+", receive ex:" + ex.getMessage());
				break;
			}
			
			//处理收到的包
			this.mRcvInfo.statisticRcvPacket(buffer);
			this.onSocketReceived(packet);
			
            /**stat statistics info*/
			long nowMs = SystemClock.elapsedRealtime();
			// Logs once on the first packet and then at most every 4 s: packets at 0, 1000 and
			// 4100 ms log at 0 and 4100 only.
			if (lastNetRecvMsgTime < 0) {
				lastNetRecvMsgTime = nowMs;
				MediaLog.i(tag, "onSocketDataProc, attributes:"+mAttributes+", receive first packet from remote");
			} else if (Math.abs(nowMs - lastNetRecvMsgTime) >= 4000) {
				lastNetRecvMsgTime = nowMs;
				MediaLog.i(tag, "onSocketDataProc, "+mAttributes+", "+mRcvInfo);
			}

			//记录收包时间
			lastPacketReceivedTimeMs = nowMs;

			//收到报文后将socket标记为活动
			mediaSocket.setActive(true);
		}
		MediaLog.i(tag, "onSocketDataProc, "+mAttributes+", "+mRcvInfo);
	}
	
	/**
	 * Shared by all instances and guarded by MediaHandler's class lock; the first thread built
	 * gets id 0, which gives tag "Data_Thread_0" and thread name "thread-data-0".
	 */
	private static long sThreadIndex = 0;
	private static long makeThreadIndex(){
		synchronized(MediaHandler.class) {
			return sThreadIndex++;
		}
	}

	public MediaDataThread(IMediaSocket targetSocket, String socketIndex, Bundle attribute){
		this.mSocket = targetSocket;
		this.mSocketIndex = socketIndex;
		this.id = makeThreadIndex();
		setParameters(attribute);
		this.tag = "Data_Thread_" + id;
	}

	/**
	 * Does nothing while already running; stop() clears mThread, so a later start() spawns a fresh
	 * thread on the same socket.
	 */
	public synchronized void start(){
		if(mIsRunning)
			return;
		mIsRunning = true;
		if(mThread == null) {
			mThread = new Thread(this, "thread-data-" + id);
	        mThread.start();
		}
	}

	public synchronized void stop(){
		if(mIsRunning == false)
			return;
		
        if(mThread != null){
        	// The interrupt and the cleared flag both make the loop exit at its next check; the
        	// old thread is not joined and may still be inside a receive when stop() returns.
        	mThread.interrupt();
        	mThread = null;
        }
        
        mIsRunning = false;
        
        this.lastPacketReceivedTimeMs = -1;
	}

	public synchronized void release(){
		// The loop keeps the socket reference it read at startup, so clearing mSocket does not cut
		// short a receive in progress; later getSocket calls, such as the statistics timeout, see
		// null.
		this.stop();
		this.mSocket = null;
		this.mSocketIndex = null;
	}
	
	public void setParameters(Bundle bundle){
		if(bundle == null){
			MediaLog.i(tag, "setParameters, illegal paras");
			return;
		}
		mAttributes = new Attributes(bundle);
	}

	//attribute, type: boolean, True means audio data, might be RTP/RTCP;
	//False means video data, might be RTP/RTCP 
	public static final String BOOL_KEY_ISAUDIO = "is_audio"; 
	//attribute, type: boolean, True means RTP, False means RTCP
	public static final String BOOL_KEY_ISRTP = "is_rtp";
	//attribute, type: boolean, True means multicast, False means unicast
	public static final String BOOL_KEY_ISMULTICAST = "is_multicast";
	
	@Override
	public void run(){
		this.onSocketDataProc();
	}

	@Override
	public String toString(){
		return tag + ", attributes:" + mAttributes;
	}
	
	private class SocketReceiveInfo{
		private long packetNum = 0;
		private long timeoutNum = 0;
		private long srNum = 0;
		private long rrNum = 0;
		private long tbcpNum = 0;
		
		void statisticTimeout(){
			timeoutNum++;
		}
		
		public void statisticRcvPacket(byte[] buffer){
			packetNum++;
			// The receive loop never passes null, so every packet, RTP ones included, is
			// classified by RTCP type; toString shows these counts only for RTCP sockets.
			if(isRtp() && buffer == null)
				return;
			
			switch(RtpDataUtils.getRTCPType(buffer)){
			case 200: // RTCP SR
				{
					srNum++;
				}
				break;
			case 201: // RTCP RR
				{
					rrNum++;
				}
				break;
			case 204: // RTCP APP (TBCP)
				{
					tbcpNum++;
				}
				break;
			default:
				break;
			}
		}
		
		@Override
	    public String toString(){
			StringBuilder statisticInfo = new StringBuilder();
	    	statisticInfo.append("allRcvPacketNum:").append(packetNum);
	    	statisticInfo.append(", timeoutNum:").append(timeoutNum);
	    	statisticInfo.append(", timeoutValue(ms):").append(MediaDataThread.this.getSocketTimeoutValue());
	    	if(!isRtp()){
	    		statisticInfo.append(", srNum:").append(srNum);
		    	statisticInfo.append(", rrNum:").append(rrNum);
	    		statisticInfo.append(", tbcpNum:").append(tbcpNum);
	    	}
	    	
	    	return statisticInfo.toString();
	    }
	}
}
