/*
 * Keeps XMPP connections in a map keyed by connection id and shares each one among modules that
 * attach and detach by name, disconnecting and dropping a connection only once no module uses it.
 * init must run first, since it sets the context, registers the broadcast receivers and builds the
 * DelayedConnectionCheck that connect and disconnect depend on; fini undoes that. connect passes
 * through DelayedConnectionCheck.preConnect, which queues modules for up to 10 seconds until the
 * id counts as available. schedulePing registers one heartbeat task for all connections, and each
 * timeout broadcasts ACTION_SEND_HEARTPING so the receiver pings every authenticated connection.
 * Public methods and the outer receiver lock this instance.
 */
package lte.trunk.tapp.platform.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;
import lte.trunk.tapp.sdk.xmpp.IXmppListener;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

public class ConnectionManager {
	private static final String TAG = "XMPP";
	/**
	 * Heartbeat cycle used when the login result reports no NAT; it is passed to registHeartbeat,
	 * and the log prints it in seconds.
	 */
	private static final long DFT_CYCLE = 900L;
	private AlarmManager mAlarmManager;
    private Context mContext;

    private String mHeartBeatTaskId = null;
    private HeartBeatManager mHeartBeatManager = null;
    private MyHeartBeatListener myHeartBeatListener = null;
    /**
     * True while a heartbeat task is registered; schedulePing and cancelPing use it so only one
     * task exists at a time.
     */
    private Boolean mPingEnable = false;

    // keyed by connection id
    private Map<String, TappXmppConnection> map = new HashMap<String, TappXmppConnection>();
    /**
     * Cycle of the registered heartbeat task; the timeout handler compares the freshly read cycle
     * with it to decide whether to re-register.
     */
    private long mXmppHeartCycle = DFT_CYCLE;

    public synchronized void init(Context context){
    	MyLog.i(TAG,"ConnectionManager init");
        mHeartBeatManager = HeartBeatManager.getInstance(context);
        myHeartBeatListener = new MyHeartBeatListener();
        mContext = context;
        TAppAndroidSmackInitializer.init(mContext);

        mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

                            // 注册广播事件
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("lte.trunk.tapp.action.LOCAL_IP_CHANGED");
                            filter.addAction(ACTION_SEND_HEARTPING);
                            // Only senders holding this permission can deliver the IP-change and
                            // heartbeat-ping actions to mReceiver.
                            mContext.registerReceiver(mReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        
                            // create the delayed connection check modle.
                            delayedConnectionCheck = new DelayedConnectionCheck();
                            // Registers the delayed-connection receiver; scheduleTimer later reads
                            // the outer mContext, so mContext must be set before this runs.
                            delayedConnectionCheck.init(mContext);
    }

    /**
     * fini must follow init: unregisterReceiver throws if the receiver was never registered, and
     * delayedConnectionCheck is null before init.
     */
    public synchronized void fini(){
    	MyLog.i(TAG,"ConnectionManager fini");
                if(mReceiver!=null){
                	mContext.unregisterReceiver(mReceiver);
                }
                delayedConnectionCheck.fini(mContext);
    }

    
    /**
     * create xmpp connection
     * 
     * @param xmppHost
     * @return connectionId
     */
    public String createConnection(String xmppHost, int xmppPort, String userName, String password) {
                            // Same as createConnectionEx with token authentication off.
                            return createConnectionEx(xmppHost,xmppPort,userName,password, false);
                        }

    /**
     * create xmpp connection ex
     * 
     * @param xmppHost
     * @return connectionId
     */
    public synchronized String createConnectionEx(String xmppHost, int xmppPort, String userName, String password, boolean isTokenMode) {
                            // Returns the id of a connection to the same host and port when the
                            // username and password also match; if only the host and port match,
                            // that connection is disconnected but its entry stays in the map and a
                            // new connection is created. Empty host, username or password returns
                            // null.
                            MyLog.i(TAG,"createConnectionEx xmppHost:" + LogUtils.toSafeText(xmppHost)+",xmppPort:"+LogUtils.toSafeText(""+xmppPort)+" ,isTokenMode = "+isTokenMode);
                            if (TextUtils.isEmpty(xmppHost) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                        MyLog.e(TAG,"createConnectionEx fail, xmppHost|userName|password is null");
                    		return null;
                    	}

                            // 已经存在，直接返回
                    	for (TappXmppConnection tconn : map.values()) {
                    		// For example, with a connection to host h on port p for user a with
                    		// password x, a call with (h, p, a, x) returns the old id, while (h,
                    		// p, a, y) disconnects the old one and returns a new id.
                    		if (tconn != null && tconn.getXmppHost().equals(xmppHost)&&(tconn.getXmppPort()==xmppPort)) {

                                    String connectionId = tconn.getConnectionId();
                                    MyLog.i(TAG,"createConnectionEx,connection is already existed,connectld=" + connectionId);
                                    if (userName.equals(tconn.getUserName()) && password.equals(tconn.getPwd())) {
                                        return connectionId;
                                    } else {
                                    	tconn.disconnectAsync();
                                    }
                                    
                    		}
                    	}
                    	
                            // 创建XMPP连接
                    	MyLog.i(TAG,"creat new connection for:" + LogUtils.toSafeText(xmppHost)+":"+ LogUtils.toSafeText(""+xmppPort));
                    		// The id is generated by the connection object itself and becomes the
                    		// map key.
                    		TappXmppConnection connection = new TappXmppConnection(mContext, this, xmppHost, xmppPort, userName, password);

                            connection.setXmppTokenAuthMode(isTokenMode);
                            String connectionId = connection.getConnectionId();

                    	map.put(connectionId, connection);
                    	MyLog.i(TAG,"create connection connectionld:" + connectionId);

                    	return connectionId;
                    }
    
    
    /**
     * 连接xmpp，可能由DelayedConnectionCheck延迟连接
     *
     * @param connectionId xmpp连接ID
     * @param userId 
     * @return
     */
    public synchronized boolean connect(String connectionId, String userId) {
        // Returns true whenever the id is known, even if the connection is deferred; connectAsync
        // and attachUser run only when preConnect allows it, otherwise the module is queued and
        // connect is called again later by connectAllWaitedModule.
        if (TextUtils.isEmpty(connectionId) || TextUtils.isEmpty(userId)) {
        	MyLog.i(TAG,"connectionId|userId is null,return false");
            return false;
        }
        
        MyLog.i(TAG,"connect connectionld:" + connectionId+",useld="+LogUtils.toSafeText(userId));
        TappXmppConnection xmppConnection = map.get(connectionId);
        if (xmppConnection != null) {
        	MyLog.i(TAG,"find it to connect...");
            // preConnect can call connect for other queued modules on this same thread before
            // returning; this works because the monitor is reentrant.
            if (delayedConnectionCheck.preConnect(connectionId, userId)) {
                // The connection is started before the user is attached, and both happen only on
                // this path.
                xmppConnection.connectAsync();
        		MyLog.i(TAG,"connect complete");
                xmppConnection.attachUser(userId);
            }
        		
        } else {
        	MyLog.w(TAG,"find nothing to connect,need to create it first!");
        		return false;
        	}
        
        // An unknown id returns false, meaning createConnection must be called first.
        return true;
    }
    
    /**
     * 解除模块对连接的使用，无人使用时断开连接
     * 
     * @param connectionId xmpp连接ID
     * @param moduleName 
     * @return
     */
    public synchronized boolean disconnect(String connectionId, String moduleName) {
        	// Returns true when the id is known, whether or not the connection is actually closed;
        	// an empty id or module name returns false.
        	MyLog.i(TAG,"disconnect connectionld:" + connectionId+",moduleName="+moduleName);
        if (TextUtils.isEmpty(connectionId) || TextUtils.isEmpty(moduleName)) {
        	MyLog.i(TAG,"connectionId|moduleName is null,return false");
                return false;
            }
        	
                // Drops the module from the delayed wait list first, so a pending timer cannot
                // connect it after it has left.
                delayedConnectionCheck.disconnect(connectionId, moduleName);
        	TappXmppConnection xmppConnection = map.get(connectionId);
        	if (xmppConnection != null) {
                	MyLog.i(TAG,"find it to disconnect...");
                        xmppConnection.detachUser(moduleName);
                        MyLog.i(TAG,"detach success for module:" + moduleName);
        		// The map entry is removed together with the disconnect, so later calls with this
        		// id fail until a new connection is created.
        		if(xmppConnection.isUnused()){// 只无人使用时，真正的断开xmpp
        			MyLog.i(TAG,"the xmpp connection["+connectionId+"] is unused,now to disconnect");
        			xmppConnection.disconnectAsync();
        			
        			map.remove(connectionId);
        			MyLog.i(TAG,"disconnect complete");
        		}else{
        			MyLog.d(TAG,"disconnect complete,xmppConnection is still in use.");
        		}
        	} else {
        		MyLog.w(TAG,"find nothing to disconnect");
        		return false;
        	}
        	
        	return true;
    }
    
    /**
     * add listener
     * 
     * @param connectionId
     * @param listener
     * @return
     */
    public synchronized boolean addListener(String connectionId, IXmppListener listener) {
        	// The id is not checked for emptiness; an unknown or null id just misses the HashMap
        	// and returns false.
        	if (listener == null) {
        		MyLog.i(TAG,"listener is null,return false");
        		return false;
        	}
        	
        	TappXmppConnection xmppConnection = map.get(connectionId);
        	if (xmppConnection != null) {
                	MyLog.i(TAG,"connectionld:" + connectionId+",add Listener...");
                        xmppConnection.addListener(listener);
        	} else {
        		MyLog.w(TAG,"connectionld:" + connectionId+",not connect to add Listener");
        		return false;
        	}
        	
        	return true;
    }
    
    /**
     * remove listener
     * 
     * @param connectionId
     * @param listener
     * @return
     */
    public synchronized boolean removeListener(String connectionId, IXmppListener listener) {
        	if (listener == null) {
        		MyLog.i(TAG,"listener is null,return false");
        		return false;
        	}
        	
        	TappXmppConnection xmppConnection = map.get(connectionId);
        	if (xmppConnection != null) {
                	MyLog.i(TAG,"connectionld:" + connectionId+"remove Listener...");
        		xmppConnection.removeListener(listener);
        	} else {
        		MyLog.w(TAG,"connectionld:" + connectionId+"not connect to remove Listener");
        		return false;
        	}
        	
        	return true;
    }
    
    /**
     * send packet
     * 
     * @param connectionId
     * @param message
     * @return
     */
    public synchronized boolean sendMessage(String connectionId, XmppPacket message) {
        	if (TextUtils.isEmpty(connectionId)) {
        		MyLog.i(TAG,"connectionId is null,return false");
        		return false;
        	}
        	
        	if (message == null) {
        		MyLog.i(TAG,"message is null,return false");
        		return false;
        	}
        	
        	TappXmppConnection xmppConnection = map.get(connectionId);
        	if (xmppConnection != null) {
                	MyLog.i(TAG,"connectionld:" + connectionId+",send Message...");
        		xmppConnection.sendMessage(message);
        	} else {
        		MyLog.w(TAG,"connectionld:" + connectionId+",not connect to send Message");
        		return false;
        	}
        	
        	return true;
    }
    
    /**
     * send IQPacket
     * 
     * @param connectionId
     * @param message
     * @return
     */
    public synchronized XmppPacket sendIQMessage(String connectionId, XmppPacket message) {
        	// Returns the reply from a synchronous IQ exchange, or null for empty input or an
        	// unknown id; the call runs while holding this manager's monitor, so other
        	// synchronized calls and the outer receiver wait for it to finish.
        	if (TextUtils.isEmpty(connectionId)) {
        		MyLog.i(TAG,"connectionId is null,return null");
        		return null;
        	}
        	
        	if (message == null) {
        		MyLog.i(TAG,"message is null,return null");
        		return null;
        	}
        	
        	TappXmppConnection xmppConnection = map.get(connectionId);
        	if (xmppConnection != null) {
                MyLog.i(TAG,"connectionld:" + connectionId+"send Message...");
                return xmppConnection.sendIQMessageSync(message);
        	} else {
                MyLog.w(TAG,"connectionld:" + connectionId+"not connect to send Message");
                return null;
        	}
    }

    @Deprecated
    public synchronized void resetUserInfo(String connectionId, String userName, String password) {
        	try {
            	MyLog.i(TAG,"connect connectionld:" + connectionId+",userName="+LogUtils.toSafeText(userName));
		} catch (Exception e) {
	        	MyLog.e(TAG,"Exception:",e);
		}
        	TappXmppConnection xmppConnection = map.get(connectionId);
        	if (xmppConnection != null) {
        		MyLog.i(TAG,"find it to connect...");
        		xmppConnection.resetUserInfo(userName, password);
        	} else {
        		MyLog.w(TAG,"find nothing to connect,need to create it first!");
        	}
        }

        /**
         * True only for a known connection that reports it is authenticated.
         */
        public synchronized boolean isLinkAvaliable(String connectionId) {
        	TappXmppConnection xmppConnection = map.get(connectionId);
        	if (xmppConnection != null) {
                	MyLog.i(TAG,"connectionld:" + connectionId+"send Message...");
        		return xmppConnection.isAuthenticated();
        	} else {
        		MyLog.w(TAG,"connectionld:" + connectionId+"not connect to send Message");
        		return false;
        	}
    }
    
    /**
     * The cycle is recomputed on every call, but a task is registered only when none exists;
     * connectionId is used only in the log, since one task serves all connections.
     */
    public synchronized void schedulePing(String connectionId) {
    	MyLog.i(TAG,"schedulePing for [XMPP:"+connectionId+"]");
    	String uriXmppHeartCycle;
    	// Behind NAT the cycle is read from key T1007 of cm_tapp_config with a default of 240;
    	// otherwise it is DFT_CYCLE.
    	boolean isNat = NetworkManager.getNatFromLoginResult();
    	if(isNat) {
    		MyLog.i(TAG,"isNat is true!");
    		uriXmppHeartCycle = DataManager.getUriFor("cm_tapp_config", "T1007");
    		mXmppHeartCycle = DataManager.getDefaultManager().getInt(uriXmppHeartCycle, 240);
    	} else {
    		MyLog.i(TAG,"isNat is false!");
    	    mXmppHeartCycle = DFT_CYCLE;
    	}
    	
    	if(mPingEnable) {
    		MyLog.i(TAG,"Ping is already register to HeartBeatController!");
    		return;
    	}
		
		// The listener's timeout drives the pings; the returned task id is kept so the task can
		// later be unregistered or replaced.
		String m_HeartBeatTaskId = mHeartBeatManager.registHeartbeat(myHeartBeatListener, mXmppHeartCycle);
		MyLog.i(TAG,"taskid :"+LogUtils.toSafeText(m_HeartBeatTaskId));
		mHeartBeatTaskId = m_HeartBeatTaskId;
		mPingEnable = true;
		MyLog.i(TAG,"Ping registered to HeartBeatController!!["+mXmppHeartCycle+"s]!");
    }
    
    /**
     * The heartbeat task is kept as long as any connection in the map is authenticated, so a call
     * for one connection stops pings only when none is authenticated.
     */
    public synchronized void cancelPing(String connectionId) {
    	MyLog.i(TAG,"cancelPing for [XMPP:"+connectionId+"]");
    	if(!mPingEnable) {
    		MyLog.i(TAG,"cancelping Ping is already unregister to HeartBeatController!");
    		return;
    	}
    	
    	for(TappXmppConnection conn: map.values()) {
    		if(conn.isAuthenticated()){
    			MyLog.i(TAG,"cancel ping ignore,[XMPP:"+conn.getConnectionId()+"] is still alive!");
    			return;
    		}
    	}

    	if(!mPingEnable) {
    		MyLog.i(TAG,"Ping is already unregister to HeartBeatController!");
    		return;
    	}
    			
    	// Unregisters by the stored task id, which the timeout handler may have replaced after a
    	// cycle change.
    	mHeartBeatManager.unregistHeartBeat(mHeartBeatTaskId);
		MyLog.i(TAG,"taskid["+LogUtils.toSafeText(mHeartBeatTaskId)+"] is unregister!");
		mPingEnable = false;
		MyLog.i(TAG,"Ping is unregistered to HeartBeatController!");
	}

        public synchronized String getFrom(String connectionId) {
            TappXmppConnection xmppConnection = map.get(connectionId);
            if (xmppConnection != null) {
                MyLog.i(TAG,"connectionld:" + connectionId+"getFrom...");
                return xmppConnection.getFrom();
            } else {
                MyLog.w(TAG,"connectionld:" + connectionId+" connection is null.");
                return null;
            }
        }

        /**
         * Sent by MyHeartBeatListener on each heartbeat timeout and handled by mReceiver.
         */
        private static final String ACTION_SEND_HEARTPING = "lte.trunk.tapp.action.ACTION_SEND_HEARTPING";


        private DelayedConnectionCheck delayedConnectionCheck;

        // reconnects on local IP change and sends heart pings.
        private BroadcastReceiver mReceiver = new BroadcastReceiver() {
                // Runs on the main thread of the registering context and takes the manager's lock
                // before touching the map.
                @Override public void onReceive(Context context, Intent intent) {
                    if ("lte.trunk.tapp.action.LOCAL_IP_CHANGED".equals(intent.getAction())) {
                        MyLog.i(TAG,"receive ACTION_LOCAL_IP_CHANGED intent.");
                        // The lock keeps the map from changing under the iteration through
                        // synchronized methods such as createConnectionEx or disconnect.
                        synchronized (ConnectionManager.this) {
                            for (TappXmppConnection tconn : map.values()) {
                                // Only unauthenticated connections are restarted after an IP
                                // change; authenticated ones are left alone.
                                if (tconn != null && !tconn.isAuthenticated()) {
                                    tconn.connectAsync();
                                    MyLog.i(TAG,"reconnect ,connectld=" + tconn.getConnectionId());
                                }
                            }
                        }
                    } else if (ACTION_SEND_HEARTPING.equals(intent.getAction())) {
                        synchronized (ConnectionManager.this) {
                        	MyLog.i(TAG,"XMPP heart ping triggled!");
                        	for (TappXmppConnection tconn : map.values()) {
                        		// Only authenticated connections are pinged; others are waiting
                        		// for a reconnect.
                        		if(tconn.isAuthenticated()) {
                        			tconn.sendPingAsyn();
                        		}
                        	}
                        }
                    }
                }
            };

        // holds module connections back until the connection id is available.
        class DelayedConnectionCheck {
            /**
             * Alarm broadcast action; its extra KEY_CONNECTION_ID names the connection whose
             * queued modules should now connect.
             */
            private static final String ACTION_DELAYED_CONNECTION = "lte.trunk.tapp.action.ACTION_DELAYED_CONNECTION";
            private static final String XMPP_USER_ID = "SmsMms";
            private static final String KEY_CONNECTION_ID = "KEY_CONNECTION_ID";

            /**
             * Ids whose modules may connect at once; an id is added when the user XMPP_USER_ID
             * connects or when queued modules are released, and it can appear more than once
             * because add does not check for duplicates.
             */
            private ArrayList<String> availableConnectionIds = new ArrayList<String>();
            /**
             * Connection id to the ids of the modules queued for it; a list is removed as a whole
             * when its modules are released.
             */
            private HashMap<String, ArrayList<String>> waitedConnectionMap = new HashMap<String, ArrayList<String>>();

            /**
             * At most one pending alarm per connection id; its presence makes scheduleTimer return
             * early.
             */
            private HashMap<String, PendingIntent> waitedPendingIntentMap = new HashMap<String, PendingIntent>();

            /**
             * Incremented before each use, so every PendingIntent gets its own request code,
             * starting with 2.
             */
            private int requestCode = 1;

            // connects the waiting modules when the delay timer fires.
            private BroadcastReceiver mReceiver = new BroadcastReceiver() {
                    // Not synchronized on the manager here; the connect calls made for each module
                    // take the lock themselves.
                    @Override public void onReceive(Context context, Intent intent) {
                        if (ACTION_DELAYED_CONNECTION.equals(intent.getAction())) {
                            String connectionId = intent.getStringExtra(KEY_CONNECTION_ID);
                            MyLog.i(TAG,"receive ACTION_DELAYED_CONNECTION intent. connectionId=" + connectionId);
                            connectAllWaitedModule(connectionId);
                        }
                    }
                };

            /**
             * Uses the same sender permission as the outer receiver.
             */
            public void init(Context context) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_DELAYED_CONNECTION);
                context.registerReceiver(mReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
            }

            /**
             * Cancels the alarm of every id that still has a queue, then clears all state, so no
             * queued module connects after fini.
             */
            public void fini(Context context) {
                if(mReceiver!=null){
                    context.unregisterReceiver(mReceiver);
                }
                // cancelTimer changes only waitedPendingIntentMap, so iterating
                // waitedConnectionMap here is not disturbed.
                for(Map.Entry<String, ArrayList<String>> entry:waitedConnectionMap.entrySet()){
                    cancelTimer(entry.getKey());
                }
                waitedConnectionMap.clear();
                waitedPendingIntentMap.clear();
                availableConnectionIds.clear();
            }

            // return true if really to connect.
            public boolean preConnect(String connectionId, String userId) {
                // make sure that the connectionId is available.
                // use try-connect, but no timer to trig.
                if (XMPP_USER_ID.equalsIgnoreCase(userId)) {
                    // The user XMPP_USER_ID, compared ignoring case, marks the id available, so it
                    // connects at once and releases anyone queued on the id.
                    availableConnectionIds.add(connectionId);
                }

                // retry-connect, use timer to trig.
                if (availableConnectionIds.contains(connectionId)) {
                    // Example: module A connects first and is queued with a 10 s alarm; then
                    // XMPP_USER_ID connects, the id becomes available, the alarm is cancelled, A's
                    // queue is released and connect(id, A) runs, and finally XMPP_USER_ID itself
                    // connects.
                    ArrayList<String> userIds = waitedConnectionMap.get(connectionId);
                    if (userIds != null) {
                        userIds.remove(userId);
                    }
                    // Removing the caller from the queue first keeps connectAllWaitedModule from
                    // connecting it a second time.
                    connectAllWaitedModule(connectionId);
                    MyLog.i(TAG,"preConnect true");
                    return true;
                } else {
                    // Unavailable id: the module is queued and false is returned, so connect does
                    // not start the connection yet.
                    ArrayList<String> userIds = waitedConnectionMap.get(connectionId);
                    if (userIds == null) {
                        userIds = new ArrayList<String>();
                        waitedConnectionMap.put(connectionId, userIds);
                    }

                    // The alarm starts only with the first queued module; later modules reuse it
                    // because scheduleTimer returns early, so the 10 seconds count from the first.
                    userIds.add(userId);
                    // 10 seconds to trig to connect.
                    scheduleTimer(connectionId, 10 * 1000);
                }

                return false;
            }

            /**
             * Acts only when a queue exists; an id whose queue was already released keeps its
             * available status.
             */
            public void disconnect(String connectionId, String userId) {
                MyLog.i(TAG,"disconnect connectionId=" + connectionId);
                ArrayList<String> userIds = waitedConnectionMap.get(connectionId);
                if (userIds != null) {
                    userIds.remove(userId);
                    // When the last queued module leaves, the id loses its available status and
                    // its alarm is cancelled.
                    if (userIds.size() <= 0) {
                        availableConnectionIds.remove(connectionId);
                        cancelTimer(connectionId);
                    }
                }
            }

            /**
             * triggerAtMillis is a delay, not an absolute time; it is added to elapsedRealtime and
             * the alarm wakes the device.
             */
            private void scheduleTimer(String connectionId, long triggerAtMillis) {
                MyLog.i(TAG,"scheduleTimer connectionId=" + connectionId);
                PendingIntent pintent = waitedPendingIntentMap.get(connectionId);
                if (pintent != null) {
                    return;
                }

                AlarmManager am = (AlarmManager)(mContext.getSystemService(Context.ALARM_SERVICE));
                // For the 10 * 1000 delay, the alarm fires 10 seconds after this call on the
                // elapsed-realtime clock, which also counts time in sleep.
                long retryTime = SystemClock.elapsedRealtime() + triggerAtMillis;

                Intent i = new Intent(ACTION_DELAYED_CONNECTION);
                i.putExtra(KEY_CONNECTION_ID, connectionId);
                // FLAG_ONE_SHOT together with a fresh request code gives each alarm its own
                // single-use PendingIntent.
                pintent = PendingIntent.getBroadcast(mContext.getApplicationContext(), ++requestCode, i, PendingIntent.FLAG_ONE_SHOT);
                waitedPendingIntentMap.put(connectionId, pintent);
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, retryTime, pintent);
            }

            /**
             * Removes the map entry even if no intent was stored, so a later scheduleTimer can
             * always arm a new alarm.
             */
            private void cancelTimer(String connectionId) {
                PendingIntent pintent = waitedPendingIntentMap.get(connectionId);
                if (pintent != null) {
                    MyLog.i(TAG,"cancelTimer connectionId=" + connectionId);
                    AlarmManager am = (AlarmManager)(mContext.getSystemService(Context.ALARM_SERVICE));
                    // Both the PendingIntent and the alarm are cancelled.
                    pintent.cancel();
                    am.cancel(pintent);
                }

                waitedPendingIntentMap.remove(connectionId);
            }

            // connects every module waiting on this connection id.
            void connectAllWaitedModule(String connectionId) {
                // Cancels the alarm first so it cannot fire again for modules that are about to be
                // connected now.
                cancelTimer(connectionId);
                ArrayList<String> userIds = waitedConnectionMap.get(connectionId);
                // The queue is removed and the id marked available before the loop, so each nested
                // connect passes preConnect at once, finds no queue, and does not change the list
                // being iterated.
                waitedConnectionMap.remove(connectionId);
                if (userIds != null && userIds.size() > 0) {
                    MyLog.i(TAG,"cconnectAllModule size" + userIds.size());
                    // If the alarm fires with an empty or missing queue, the id is not marked
                    // available.
                    availableConnectionIds.add(connectionId);
                    for (String userId : userIds) {
                        connect(connectionId, userId);
                    }
                }
            }
        }

        /**
         * Heartbeat callback: each timeout triggers one round of pings, then the cycle is checked
         * again and the task is replaced if the cycle has changed.
         */
        private class MyHeartBeatListener extends IHeartBeatListener.Stub{
        	@Override
        	public void timeout() throws RemoteException
            {
            	// The broadcast is delivered to mReceiver, which pings every authenticated
            	// connection.
            	Intent actionIntent = new Intent(ACTION_SEND_HEARTPING);
            	mContext.sendBroadcast(actionIntent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
            	MyLog.i(TAG,"HeartBeat time out, send broadcast:ACTION_SEND_HEARTPING");
            	String uriPeroid;

            	// Example: if T1007 changes from 240 to 120 behind NAT, the next timeout
            	// unregisters the 240 task and registers one with 120.
            	boolean isNat = NetworkManager.getNatFromLoginResult();
                if(isNat) {
                	 long m_XmppHeartCycle;
                	 uriPeroid = DataManager.getUriFor("cm_tapp_config",
                             "T1007");
                	 m_XmppHeartCycle = DataManager.getDefaultManager()
                         .getInt(uriPeroid, 240);
                	 // The re-registered task keeps this listener, so the ping loop continues with
                	 // the new cycle.
                	 if(m_XmppHeartCycle != mXmppHeartCycle) {
                		 MyLog.i(TAG,"Heart Beat Period is changed!"+mXmppHeartCycle+"s -> "+m_XmppHeartCycle+"s!");
                         mXmppHeartCycle = m_XmppHeartCycle;
                     	 mHeartBeatManager.unregistHeartBeat(mHeartBeatTaskId);
                     	 mHeartBeatTaskId = mHeartBeatManager.registHeartbeat(myHeartBeatListener, m_XmppHeartCycle);
                	 }
                } else {
                	MyLog.i(TAG,"isNat is false!");
                	// Without NAT, a cycle left from a NAT setting, such as 240, is switched back
                	// to DFT_CYCLE, 900, by re-registering.
                	if(DFT_CYCLE != mXmppHeartCycle) {
                		mXmppHeartCycle = DFT_CYCLE;
                		mHeartBeatManager.unregistHeartBeat(mHeartBeatTaskId);
                      	mHeartBeatTaskId = mHeartBeatManager.registHeartbeat(myHeartBeatListener, mXmppHeartCycle);
                	}
                }
            }
        }
}
