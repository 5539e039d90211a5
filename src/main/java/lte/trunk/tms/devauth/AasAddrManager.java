/*
 * Finds a reachable authentication server address and hands it to the IServerAddrObtain callback
 * on a dedicated handler thread. getServerAddress2 first tries resolving the fixed domain through
 * tryServerAddrFromDomain, which repeats the timed lookup in getAASIpFromDomain. Failing that, it
 * builds a candidate list from stored settings and the UserDataHelper IP list and starts one TCP
 * probe thread per candidate. mValidUdcAddr and mValidUdcs are shared between those threads and
 * are checked and set under mLock, and a delayed NO_AVAILABLE_IP_INLIST message falls back to the
 * domain before the callback fires. getServerAddress3 is a blocking variant that returns the first
 * reachable stored address directly.
 */
package lte.trunk.tms.devauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.TdDiagnose;
import lte.trunk.tms.common.db.UserDataHelper;
import lte.trunk.tms.common.utils.DataStoreUtils;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;

public class AasAddrManager {
    public final static String AAS_DOMAIN = "sso.vendor.example"; // 域名
    public final static String AAS_DEFAULT_PORT = "8013"; // AAS服务器端口

    /**
     * Handler message codes: Query_UDC_Version hands mValidUdcAddr to the callback,
     * NO_AVAILABLE_IP_INLIST forwards to TRY_DOMAIN_FINALLY, and TRY_DOMAIN_FINALLY makes one last
     * domain attempt and then posts Query_UDC_Version.
     */
    public final static int Query_UDC_Version = 1;
    public final static int NO_AVAILABLE_IP_INLIST = 2;
    public final static int TRY_DOMAIN_FINALLY = 3;
    /**
     * dnsType values as read from the "STORE_T1701" key; a missing key gives
     * DNS_TYPE_DEFAULT_RETRY.
     */
    private final static String DNS_TYPE_FIXED = "1"; // 固定域名
    private final static String DNS_TYPE_USER_SET = "2"; // 终端手动配置
    private final static String DNS_TYPE_DEFAULT_RETRY = "0"; // 默认模式
    private final static String NET_IOPS = "2"; // 前端双网模式设置为IOPS
    /**
     * Per-attempt timeout in ms for the first, short pass of tryServerAddrFromDomain, whatever
     * timeout the caller passes.
     */
    private final static int TIMEOUT_QCI = 300; // 第一次手动获取ip用短时间
    /**
     * Written only by getServerAddress3: true when DeviceHelper.isTDTerminal() holds and no stored
     * address exists.
     */
    private boolean mSettingIpIsEmpty;
    /**
     * Written by the resolve thread and read by the waiting caller; both are reset at the start of
     * each lookup so an earlier result is not returned.
     */
    private InetAddress mInetAddress = null;
    private String mResolvedIp = null;

    /**
     * Lets the resolve thread wake the caller of getAASIpFromDomain as soon as an address is
     * found, instead of making it wait out the full timeout.
     */
    private ReentrantLock mThreadLock = new ReentrantLock();
    private Condition mCondition = mThreadLock.newCondition();
    /**
     * The chosen server address; null or empty means none is chosen yet, and the waiting probe
     * threads poll it to stop early.
     */
    private String mValidUdcAddr = null;
    /**
     * One flag per probe thread index; a probe that is not the first candidate sets its slot to 1
     * once its TCP check succeeds, and chooseLatestValidServer picks the lowest flagged slot.
     */
    private int[] mValidUdcs = { 0, 0, 0, 0, 0, 0, 0, 0 };
    private IServerAddrObtain mServerAddrObtain = null;
    private TdDiagnose mTdDiagnose = null;
    private Context mContext = null;
    private HandlerThread mThread = null;
    private Handler mHandler = null;
    /**
     * Set to true only here and never cleared, so each instance sends the address-prompt broadcast
     * at most once.
     */
    private boolean mIsPopInPub = false;
    /**
     * Guards the check-then-set of mValidUdcAddr so only one probe thread can claim it.
     */
    private final Object mLock = new Object();
	/**
	 * Read from storage at the start of getServerAddress2; the handler and
	 * buildIpListFromRecordAndSettings consult it later in the same round.
	 */
	private String dnsType = null;

    /**
     * Runs on "ServerAddr_thread", so the callback and the blocking final domain attempt both run
     * off the thread that called getServerAddress2.
     */
    class ServerAddrHandler extends Handler {

		public ServerAddrHandler(Looper looper) {
			super(looper);
		}

		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Query_UDC_Version:
                    MyLog.i(TAG, "handleMessage rsv Query_UDC_Version ");
                    if (mServerAddrObtain != null) {
                        mServerAddrObtain.onServerAddrObtained(mValidUdcAddr);
                    }
                    break;
                case NO_AVAILABLE_IP_INLIST:
                    MyLog.i(TAG, "handleMessage rsv NO_AVAILABLE_IP_INLIST ");
                    // Arrives at once when the candidate list is empty, or 3500 ms after probing
                    // starts unless a winning probe removed it.
                    sendEmptyMessage(TRY_DOMAIN_FINALLY);
                    break;
                case TRY_DOMAIN_FINALLY:
                    MyLog.i(TAG, "handleMessage rsv TRY_DOMAIN_FINALLY ");
                    // In IOPS mode the domain is skipped, so the callback gets whatever
                    // mValidUdcAddr already holds, possibly null. Otherwise one 300 ms pass plus
                    // one 3000 ms pass run, and tryServerAddrFromDomain sets mValidUdcAddr itself.
                    if(!(NET_IOPS.equals(dnsType))){
                    	tryServerAddrFromDomain(1, 3000);
                    }
                	// Posted after the domain attempt so the callback sees its result.
                	sendEmptyMessage(Query_UDC_Version);
                	break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 构造函数
     * 从域名获取ip地址的死循环功能虽然已经换到新线程中执行，但仍然有可能阻塞主线程，因此需要传入一个新线程中工作。
     * @param serverAddrObtain
     * @param context
     */
    public AasAddrManager(IServerAddrObtain serverAddrObtain, Context context) {
        mServerAddrObtain = serverAddrObtain;
        mTdDiagnose = TDDeviceLogin.getDiagnose();
        mContext = context;
        // getLooper() waits until the started thread has prepared its looper, so start() must come
        // before the handler is built.
        mThread = new HandlerThread("ServerAddr_thread");
        mThread.start();
        mHandler = new ServerAddrHandler(mThread.getLooper());
    }

    /**
     * AAS的DNS解析函数，从域名获得解析好的ip地址
     * @param hostName
     * @param timeoutms
     * @return AAs的ip地址
     */
    public String getAASIpFromDomain(final String hostName, int timeoutms) {
        mInetAddress = null;
        mResolvedIp = null;
        MyLog.i(TAG, "getAASIpFromDomain begin");
        // InetAddress.getByName takes no timeout, so it runs on its own thread and the caller
        // bounds the wait with the condition.
        Thread resolveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mInetAddress = InetAddress.getByName(hostName);
                    mResolvedIp = mInetAddress.getHostAddress();
                    // Signals only on success; on UnknownHostException nothing signals, so the
                    // caller waits the full timeout and returns null.
                    mThreadLock.lock(); // 获取到了ip,发出信号告诉主线程
                    mCondition.signal();
                    mThreadLock.unlock();
                } catch (UnknownHostException e) {
                    if (mTdDiagnose != null) {
                        mTdDiagnose.diagnoseDns(false);
                        MyLog.e(TAG, "getAASAddrFromDomain : " + e.getStackTrace());
                    }
                }
            }
        }, "resolve thread");

        // The lock is taken before the thread starts, so the resolver's lock() cannot succeed
        // until await() releases it; without this, a fast signal could fire before the wait and be
        // lost.
        mThreadLock.lock();
        resolveThread.start();

        try {
            // Returns on signal or timeout; the result is whatever mResolvedIp holds at that
            // moment.
            mCondition.await(timeoutms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            MyLog.e(TAG, "getAASAddrFromDomain await: " + e);
        }
        mThreadLock.unlock();

        // A lookup still running after the timeout is interrupted; this call has already decided
        // its result from the field read below.
        if (resolveThread.isAlive()) {
            resolveThread.interrupt();
        }

        return mResolvedIp;
    }

    /**
     * 用户自定义的ip+port
     * @return
     */
    private String getServerFromUserSet() {
        String server = null;
        String aasAddr = null;
        // get system setting aas adr.
        aasAddr = DataStoreUtils.getString("STORE_SM_SERVER_ADDRESS", null);
        // An empty stored address triggers the one-time prompt and yields null, so the caller
        // leaves that slot out of the list.
        if (TextUtils.isEmpty(aasAddr)) {
            MyLog.i(TAG, "the saved aasIp/aasPort is not correct! popUpAasAdrActivity");
            popUpAasAdrActivity(mContext);
            return null;
        }

        MyLog.i(TAG, "custom AAS address: " + SensitiveInfo.toSafeText(aasAddr));
        server = aasAddr;
        if (mTdDiagnose != null) {
            mTdDiagnose.diagnoseDns(true);
        }
        return server;
    }

    /**
     * Broadcasts an update request that only receivers holding "lte.trunk.permission.UPDATE_UI"
     * can get; it does nothing when context is null.
     */
    private void popUpAasAdrActivity(Context context) {
        MyLog.i(TAG, "enter popUpAasAdrActivity()");
        if (null == context) {
            MyLog.e(TAG, "context is null!");
            return;
        }
        if (!mIsPopInPub) {
            Intent intent = new Intent("lte.trunk.action.AASADDR_ACTIVITY_UPDATE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent, "lte.trunk.permission.UPDATE_UI");
            MyLog.i(TAG, "Custom AAS address is not valid, pop up the setting interface.");
            mIsPopInPub = true;
        } else {
            MyLog.i(TAG, "has poped already, not pop again.");
        }
    }

    /**
     * Builds the probe list in priority order: the custom address, then the second stored IP, then
     * filtered entries from the UserDataHelper IP list. In IOPS mode it returns the first two
     * only.
     */
    private ArrayList<String> buildIpListFromRecordAndSettings() {
        ArrayList<String> ips = new ArrayList<String>();
        String addrInSetting = getServerFromUserSet();
        String addrInSetting2 = DataStoreUtils.getString("STORE_SM_PNNA_SERVER_IP_2", null);

        // 手动配置的域名加到第一个位置
        if (!TextUtils.isEmpty(addrInSetting)) {
        	 ips.add(addrInSetting);
        }

        // 手动配置的ip加到第二个位置
        if (!TextUtils.isEmpty(addrInSetting2)) {
            ips.add(addrInSetting2);
        }
        MyLog.i(TAG, "dnsType: " + dnsType + " addrInSetting:" + SensitiveInfo.toSafeText(addrInSetting)
                + " addrInSetting2:" + SensitiveInfo.toSafeText(addrInSetting2));

        if (NET_IOPS.equals(dnsType)) {
            return ips;
        }

        // 获取IP列表
        UserDataHelper userDataHelper = new UserDataHelper();
        List<String> serverList = userDataHelper.getIpList();

        if (serverList != null) {
            // netState stays 0 unless this is a TD terminal, so on other devices only entries
            // whose type is not "2" survive the filter below.
            Integer netState = 0;
            if (DeviceHelper.isTDTerminal()){
            	netState = TmoManager.getDefault().getTrunkFailState();
            }
            for (String server : serverList) {
            	// Skips empty entries, entries equal to either stored setting, and any entry
            	// containing "sso".
            	boolean isValidIp = !TextUtils.isEmpty(server) && !server.equals(addrInSetting) && !server.equals(addrInSetting2) && !server.contains("sso");
				MyLog.i(TAG, "isValidIp: " + isValidIp + " netState: " + netState + " server:" + SensitiveInfo.toSafeText(server));
				if(!isValidIp){
					continue;
				}
				int index = server.indexOf("@");
				if (index != -1) {
					String serverIp = server.substring(0, index);
					if (!serverIp.equals(addrInSetting) && !serverIp.equals(addrInSetting2)) {
						String ipType = server.substring(index + 1);
						MyLog.i(TAG, "ipType: " + ipType + " serverIp:" + SensitiveInfo.toSafeText(serverIp));
						if (NET_IOPS.equals(netState.toString()) && NET_IOPS.equals(ipType)) {
							MyLog.i(TAG, "NET_IOPS ipType: " + ipType + " serverIp:" + SensitiveInfo.toSafeText(serverIp));
							ips.add(serverIp);
						} else if (!(NET_IOPS.equals(netState.toString())) && !(NET_IOPS.equals(ipType))) {
							MyLog.i(TAG, "others ipType: " + ipType + " serverIp:" + SensitiveInfo.toSafeText(serverIp));
							ips.add(serverIp);
						}
					} else {
						MyLog.i(TAG, "serverIp equals addrInSetting");
					}
				} else {
					// Entries without a suffix are kept, except on a TD terminal whose radio
					// solution type is 1.
					if (DeviceHelper.isTDTerminal()){
						int solutionType = RadioModeManager.getInstance().getSolutionType();
						if(1 == solutionType ){
							MyLog.i(TAG, "Not have ipType, 3gpp mode.");
						}else{
							ips.add(server);
						}
					} else {
						ips.add(server);
					}
				}
			}
        }

        return ips;
    }


    /**
     * 获取服务器地址
     */
    public void getServerAddress2() {
        // Clears the previous round's result and probe flags before new probe threads can read
        // them.
        mValidUdcAddr = null;
        for(int i = 0; i < 8; i++) {
            mValidUdcs[i] = 0;
        }

        dnsType = DataStoreUtils.getString("STORE_T1701", DNS_TYPE_DEFAULT_RETRY);
        // The domain is tried first when LTE is connected or no custom address is stored, unless
        // in IOPS mode; fixed mode always tries it. For example, dnsType "2" on LTE goes straight
        // to the list.
        boolean isLteOrIpInvalid = (NetHelper.isLTENetworkConnected(mContext) || isSettingIpInvalidOrEmpty());
		MyLog.i(TAG, "isLteOrIpInvalid: "+ isLteOrIpInvalid + " dnsType: " + dnsType);
        if ((isLteOrIpInvalid && !NET_IOPS.equals(dnsType)) || DNS_TYPE_FIXED.equals(dnsType)) {
            // Worst case 2×300 ms plus 2×8000 ms, about 16.6 s, spent on this caller's thread
            // before falling back.
            String smserver = tryServerAddrFromDomain(2, 8000);
            if (!TextUtils.isEmpty(smserver)) {
            	DeviceLoginData.mIsDnsFail = false;
                MyLog.i(TAG, "aas_setting_ip is empty,but aas_domain_ip is valid");
                mValidUdcAddr = smserver;
                mHandler.sendEmptyMessage(Query_UDC_Version);
                return;
            } else {
            	DeviceLoginData.mIsDnsFail = true;
            }
        }

        if (DNS_TYPE_FIXED.equals(dnsType)) {
            MyLog.i(TAG, "DNS_TYPE_FIXED,aas_domain_ip is invalid");
            // Fixed mode never falls back to the list; mValidUdcAddr is still null here, so the
            // callback receives null.
            mHandler.sendEmptyMessage(Query_UDC_Version);
            return;
        }
        ArrayList<String> ips = buildIpListFromRecordAndSettings();
        if (ips.isEmpty()) {
            mHandler.sendEmptyMessage(NO_AVAILABLE_IP_INLIST);
            return;
        }
        // Watchdog: if no probe has claimed an address within 3500 ms, the domain fallback runs;
        // whichever probe wins removes this message.
        mHandler.sendEmptyMessageDelayed(NO_AVAILABLE_IP_INLIST, 3500);
        int index = 0;
        String priorServer = null;
        if (ips.size() > 0) {
        	priorServer = ips.get(0);
        }
        // Every candidate is probed at the same time; the first list entry has priority whenever
        // it is reachable.
        for (final String server : ips) {
            MyLog.i(TAG, "ips[" + index + "] = " + SensitiveInfo.toSafeText(server));
            // Copied into a final local because the anonymous thread class can capture only
            // effectively final values.
            final String prior = priorServer;
            new Thread("linkTest thread" + index) {
                public void run() {
                    String threadName = getName();
                    // Recovers this thread's index from the last character of its name, e.g.
                    // "linkTest thread3" gives 3.
                    int threadIndex = Integer.parseInt(threadName.substring(threadName.length() - 1));
                    if (NetHelper.isServerTcpConnected(server)) {
                    	// The first candidate claims the address at once. Any other candidate
                    	// marks its slot and waits up to 30×100 ms, about 3 s, giving the first
                    	// candidate time to win.
                    	if(server.equals(prior)){
                    		chooseFirstValidServer();
                    	}else{
	                        // The wait ends early as soon as any thread has claimed mValidUdcAddr.
	                        for (int i = 0; i < 30 && TextUtils.isEmpty(mValidUdcAddr); i++) {
	                            if (mValidUdcs[threadIndex] == 0) {
	                                mValidUdcs[threadIndex] = 1;
	                            }
	                            Log.i(TAG, SensitiveInfo.toSafeText(server) + " wait for times: " + i);
	                            try {
	                                Thread.sleep(100);
	                            } catch (InterruptedException e) {}
	                        }
	                        chooseLatestValidServer(threadIndex);
                    	}
                    }
					return;
                }

                // Under mLock, finds the lowest slot flagged 1, and only the thread owning that
                // slot claims the address. For example, with slots 2 and 4 flagged, thread 4 drops
                // its server while thread 2 claims its own.
                private void chooseLatestValidServer(int threadIndex) {
                    synchronized (mLock) {
                        if (TextUtils.isEmpty(mValidUdcAddr)) {
                            for(int i = 0; i < 8; i++) {
                                if (mValidUdcs[i] == 1) {
                                    if (threadIndex == i) {
                                        mValidUdcAddr = server;
                                        // The watchdog is removed before the callback so the
                                        // domain fallback cannot run after a winner is chosen.
                                        mHandler.removeMessages(NO_AVAILABLE_IP_INLIST);
                                        mHandler.sendEmptyMessage(Query_UDC_Version);
                                        Log.i(TAG, "prior server[" + SensitiveInfo.toSafeText(mValidUdcAddr) + "] choosed! index = " + i);
                                    } else {
                                        Log.i(TAG, "server[" + SensitiveInfo.toSafeText(server) + "] droped! index = " + i);
                                    }
                                    break;
                                }
                            }
                        } else {
                            Log.i(TAG, "prior server[" + SensitiveInfo.toSafeText(mValidUdcAddr) + "] was in used, drop " + SensitiveInfo.toSafeText(server));
                        }
                    }
                }
                // Claims the address for the first candidate unless another thread already has.
                private void chooseFirstValidServer(){
                	synchronized (mLock) {
                        if (TextUtils.isEmpty(mValidUdcAddr)) {
                            mValidUdcAddr = server;
                            mHandler.removeMessages(NO_AVAILABLE_IP_INLIST);
                            mHandler.sendEmptyMessage(Query_UDC_Version);
                        } else {
                            Log.i(TAG, "prior server[" + SensitiveInfo.toSafeText(mValidUdcAddr) + "] was in used, drop " + SensitiveInfo.toSafeText(server));
                        }
                    }
                }
            }.start();
            index++;
        }
    }

    /**
     * Reads the stored custom address without prompting, unlike getServerFromUserSet.
     */
    private boolean isSettingIpInvalidOrEmpty() {
        boolean isInvalidOrEmpty = false;
        String smserver = getServerFromUserSetPub();

        if (TextUtils.isEmpty(smserver)){
        	isInvalidOrEmpty = true;
        }
        return isInvalidOrEmpty;
    }

    /**
     * Resolves the fixed domain in two passes and returns "ip:port" with the default port, or
     * null. For example, (2, 8000) runs up to two 300 ms attempts, then up to two 8000 ms
     * attempts. It also sets mValidUdcAddr on the paths that reach the end.
     */
    public String tryServerAddrFromDomain(int retryTimes, int timeoutms) {
        String aasIp = null;
        String aasPort = AAS_DEFAULT_PORT;
        String smserver = null;

        for (int i = 0; i < retryTimes; i++) {
            aasIp = getAASIpFromDomain(AAS_DOMAIN, TIMEOUT_QCI);
            MyLog.i(TAG, "getAASIpFromDomain QCI " + TIMEOUT_QCI + "ms, ip = " + SensitiveInfo.toSafeText(aasIp));
            if(!TextUtils.isEmpty(aasIp)) {
                break;
            }
        }
        if (TextUtils.isEmpty(aasIp)) {
            for (int i = 0; i < retryTimes; i++) {
                aasIp = getAASIpFromDomain(AAS_DOMAIN, timeoutms);
                if(!TextUtils.isEmpty(aasIp)) {
                    break;
                }
            }
        }

        MyLog.i(TAG, "getAASIpFromDomain finished, ip = " + SensitiveInfo.toSafeText(aasIp));
        if (!TextUtils.isEmpty(aasIp)) {
            smserver = NetHelper.catIpAndPort(aasIp, aasPort);
            if (DeviceHelper.isTDTerminal()) {
                mTdDiagnose.diagnoseDns(true);
            }
            // A loopback answer stores network version "2.1"; non-TD terminals then get null, and
            // TD terminals keep the loopback address.
            if("127.0.0.1".equals(aasIp)) {
                DataStoreUtils.setString("RUNTIME_KEY_EAPP_VER", "AAServer/2.1");
                DataStoreUtils.saveNetVersion2DC("2.1");
                if (!DeviceHelper.isTDTerminal()) {
                    MyLog.e(TAG, "aas_domain return 127.0.0.1, aas_setting_ip is invalid!");
                    return null;
                } else {
                    MyLog.i(TAG, "this is a VER2.1 network!");
                }
            } else {
                // On LTE the resolved address is accepted without probing; on other networks it
                // must also pass a TCP connection test.
                if (NetHelper.isLTENetworkConnected(mContext)){
                    MyLog.i(TAG, "this is a LTE connection");
                } else {
                    MyLog.i(TAG, "this is a PublicNet/WIFI connection");
                    if (!NetHelper.isServerTcpConnected(smserver)) {
                        MyLog.i(TAG, "aas_domain_ip is invalid,try aas_setting_ip");
                        return null;
                    }
                }
            }
        } else {
            if (DeviceHelper.isTDTerminal()) {
                mTdDiagnose.diagnoseDns(false);
            }
        }
        // Reached on success, on the TD loopback case, or with null when resolution failed.
        mValidUdcAddr = smserver;
        return smserver;
    }

    public String getServerFromUserSetPub() {
        return DataStoreUtils.getString("STORE_SM_SERVER_ADDRESS", null);
    }

    /**
     * Blocking variant that returns the address instead of using the callback. On a TD terminal
     * with LTE connected it uses only the domain; otherwise it returns the first stored address
     * that passes a TCP test, or null.
     */
    public String getServerAddress3() {
    	String smserver = null;
        // Cleared under mLock so a probe thread from getServerAddress2 cannot be halfway through
        // claiming it.
        synchronized(mLock) {
            mValidUdcAddr = null;
        }
        if (DeviceHelper.isTDTerminal() && NetHelper.isLTENetworkConnected(mContext)) {
            smserver = tryServerAddrFromDomain(2, 8000);
            if(!TextUtils.isEmpty(smserver)) {
                MyLog.i(TAG, "getServerAddress lte network,aas_domain_ip is valid");
            } else {
                MyLog.e(TAG, "getServerAddress lte network,but aas_domain_ip is invalid");
            }
            return smserver;
        }

        ArrayList<String> ips = buildIpListFromSettingsAndPnna();
		/*
		 * 在setting中，但保存的aasIp/aasPort均为空的情况,弹出输入ip框.
		 * */
        if(DeviceHelper.isTDTerminal() && ips.isEmpty()) {
            MyLog.i(TAG, "the saved aasIp and pnna server are both null! popUpAasAdrActivity");
            popUpAasAdrActivity(mContext);
            mSettingIpIsEmpty = true;
            return null;
        }

        mSettingIpIsEmpty = false;
        // Probes one address at a time in list order, so an unreachable early entry delays later
        // ones.
        for (String server : ips) {
            if (NetHelper.isServerTcpConnected(server)) {
                return server;
            }
        }

        return null;
    }

    /**
     * Collects the three stored addresses in priority order, skipping empties and duplicates. For
     * example, if the second setting equals the first, the list holds the first and the pnna
     * address only.
     */
    private ArrayList<String> buildIpListFromSettingsAndPnna() {
        ArrayList<String> ips = new ArrayList<String>();
        String addrInSetting = DataStoreUtils.getString("STORE_SM_SERVER_ADDRESS", null);
        String addrInSetting2 = DataStoreUtils.getString("STORE_SM_PNNA_SERVER_IP_2", null);
        String pnnaAddr=DataStoreUtils.getString("STORE_SM_PNNA_UDC_SERVER", null);

		// 手动配置的域名加到第一个位置
        if (!TextUtils.isEmpty(addrInSetting)) {
            ips.add(addrInSetting);
        }
		// 手动配置的ip加到第二个位置
        if (!TextUtils.isEmpty(addrInSetting2) && !addrInSetting2.equals(addrInSetting)) {
            ips.add(addrInSetting2);
        }
		// pnna中下发的ip加到第3个位置
        if (!TextUtils.isEmpty(pnnaAddr) && !pnnaAddr.equals(addrInSetting) && !pnnaAddr.equals(addrInSetting2)) {
            ips.add(pnnaAddr);
        }

        return ips;
    }

    /**
     * Called on "ServerAddr_thread" with the chosen address, which may be null when nothing was
     * reachable.
     */
    public interface IServerAddrObtain {
        public void onServerAddrObtained(String serverAddr);
    }

    private static final String TAG = "SM";
}
