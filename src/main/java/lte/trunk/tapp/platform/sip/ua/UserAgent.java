/*
 * Runs the terminal's SIP user agent. It owns a SipProvider bound to the local IP and port, and
 * keeps a table of up to four call lines that listen for incoming calls. Calls are placed,
 * accepted, refused and hung up by Call-ID. It also builds SDP bodies, sends REGISTER with digest
 * retries, sends option requests and opens SUBSCRIBE dialogs. Callbacks registered in the
 * constructor respond to changes of local IP, user name, port, SIP mode and server address by
 * rebuilding URLs, the provider or the listening lines, or by registering again. Before requests
 * go out, checkRealmIp and restartSipProvide refresh the server address and the transport and port
 * held in the shared static SipStack fields.
 */
package lte.trunk.tapp.platform.sip.ua;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.platform.sip.IPdpContextListener;
import lte.trunk.tapp.platform.sip.SipCompatibilityManagement;
import lte.trunk.tapp.platform.sip.SipEngine;
import lte.trunk.tapp.platform.sip.SipServiceData;
import lte.trunk.tapp.platform.sip.codecs.Codec;
import lte.trunk.tapp.platform.sip.codecs.Codecs;
import lte.trunk.tapp.platform.sip.ua.mcptt.PdpContextManager;
import lte.trunk.tapp.platform.sip.ua.mcptt.XmlParser;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SubscribeInfo;
import lte.trunk.tapp.sip.net.IpAddress;
import lte.trunk.tapp.sip.sdp.AttributeField;
import lte.trunk.tapp.sip.sdp.BandwidthField;
import lte.trunk.tapp.sip.sdp.InfoTitleField;
import lte.trunk.tapp.sip.sdp.MediaField;
import lte.trunk.tapp.sip.sdp.SessionDescriptor;
import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.authentication.DigestAuthentication;
import lte.trunk.tapp.sip.sip.call.Call;
import lte.trunk.tapp.sip.sip.call.ExtendedCall;
import lte.trunk.tapp.sip.sip.call.SdpTools;
import lte.trunk.tapp.sip.sip.dialog.SubscriberDialog;
import lte.trunk.tapp.sip.sip.header.AuthorizationHeader;
import lte.trunk.tapp.sip.sip.header.CSeqHeader;
import lte.trunk.tapp.sip.sip.header.CallIdHeader;
import lte.trunk.tapp.sip.sip.header.ExpiresHeader;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.header.ProxyAuthenticateHeader;
import lte.trunk.tapp.sip.sip.header.ProxyAuthorizationHeader;
import lte.trunk.tapp.sip.sip.header.RequestLine;
import lte.trunk.tapp.sip.sip.header.ViaHeader;
import lte.trunk.tapp.sip.sip.header.WwwAuthenticateHeader;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.message.MessageFactory;
import lte.trunk.tapp.sip.sip.message.SipResponses;
import lte.trunk.tapp.sip.sip.message.SipWarnings;
import lte.trunk.tapp.sip.sip.provider.SipProvider;
import lte.trunk.tapp.sip.sip.provider.SipStack;
import lte.trunk.tapp.sip.sip.transaction.TransactionClient;
import lte.trunk.tapp.sip.tools.LogMine;
import lte.trunk.terminal.configuration.ConfigurationManager;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.common.utils.NetHelper;

/**
 * Protected fields and locks are visible to subclasses. Several public operations, such as refer,
 * preConstructGpEsReferMessage and the subscribe helpers, only log here and return fixed values.
 */
public class UserAgent {
    private static final String TAG = "SIP";
    public static final String PRIVATE_SESSION_TYPE = "private";
    public static final String PREARRANGED_SESSION_TYPE = "prearranged";
    public static final String AMBIENT_SESSION_TYPE = "ambient-listening";
    public static final String SUBSCRIBE_TYPE_AFFILIATED_GROUP = "subscribeAffiliatedGroup";
    public static final String SUBSCRIBE_TYPE_CONFIG_FILE = "subscribeConfigFile";
    public static final String SUBSCRIBE_TYPE_GROUP_FILE = "subscribeGroupFile";
    /**
     * Caps digest retries in processAuthenticationResponse. register resets mRegAttempts to 0 and
     * each retry increments it, so the counter goes 0→1→2→3 and at most three authenticated
     * re-sends follow one register call.
     */
    protected static final int MAX_ATTEMPTS = 3;
    /**
     * Size of the line table. addAllListenCall and checkCalls fill mCalls up to four entries, and
     * addCall evicts a line once four are present.
     */
    private static final int MAX_CALL_LINES = 4;
    /**
     * Body kinds used to pick boundaries and Content-Type strings in getBoundaryString,
     * getContentTypeStringForRefer and getContentTypeString. Only TYPE_WITEN uses WITEN_BOUNDARY;
     * TYPE_MCPTT uses MCPTT_BOUNDARY.
     */
    private static final int TYPE_WITEN = 4;
    private static final String WITEN_BOUNDARY = "witen_boundary";
    protected static final String MCPTT_BOUNDARY = "3gpp_boundary";
    protected static final int TYPE_SDP = 1;
    protected static final int TYPE_XML = 2;
    protected static final int TYPE_MCPTT = 3;
    protected static final int TYPE_E2EE = 5;
    /**
     * Every Content-Type line built from these ends in CRLF, so updateContentType can add one more
     * CRLF to close the part header before the body.
     */
    private static final String CONTENT_TYPE_APPLICATION = "Content-Type: application/";
    private static final String CONTENT_TYPE_SDP = CONTENT_TYPE_APPLICATION + "sdp\r\n";
    private static final String CONTENT_TYPE_E2EE = "Content-Type: txt/e2ee\r\n";
    /**
     * Event sink handed to every ExtendedCall, TransactionClient and SubscriberDialog built here.
     * This class never assigns it beyond the null default; addRegListen, accept and stopMwi check
     * it for null first.
     */
    protected UserAgentListener mUaListener = null;

    /**
     * Guards reads and writes of mCalls. removeAndCheckcall holds it across removal and refill,
     * and Java monitors are reentrant, so the nested helpers that lock it again do not block.
     */
    private final Object mCallsLock = new Object();
    protected final Object mListeningStatusLock = new Object();

    protected final Object mGroupSelectCallIdLock = new Object();
    /**
     * Current REGISTER transaction. register terminates the previous one before replacing it, and
     * processAuthenticationResponse replaces it with the authenticated retry.
     */
    protected TransactionClient mRegTrans = null;
    /**
     * Slot for general option requests from begintoSendOption. Unlike the kick-off slots it has no
     * lock, and a new request overwrites the reference without terminating the earlier
     * transaction.
     */
    private TransactionClient TClient = null;
    private TransactionClient TClientPoc = null;
    private TransactionClient TClientReId = null;
    private TransactionClient TClientKickPoc = null;

    /**
     * Only reached through getTClientEncrypt and setTClientEncrypt. begintoSendOptionforEncrypt
     * terminates the previous value before storing a new one, and optionTerminate sets it back to
     * null.
     */
    private TransactionClient TClientEncrypt = null;
    /**
     * Each kick-off slot has its own lock, so the terminate-then-replace in begintoSendOption and
     * the termination in optionTerminate never interleave on the same slot.
     */
    private final Object TClientKickPocLock = new Object();

    private TransactionClient TClientKickVideo = null;
    private final Object TClientKickVideoLock = new Object();
    private TransactionClient TClientKickVoip = null;
    private final Object TClientKickVoipLock = new Object();
    private TransactionClient TClientKickVoipVideo = null;
    private final Object TClientKickVoipVideoLock = new Object();

    /**
     * Stays -1 until register first passes its address checks. From then on it counts
     * authentication retries against MAX_ATTEMPTS.
     */
    protected int mRegAttempts = -1;
    /**
     * Feature tags added through addTypes. register checks it for the talkburst, video, srtp,
     * rra-ability and voip tags to build the Contact feature parameters.
     */
    protected Vector<String> flags = new Vector<String>();
    protected UserAgentProfile userProfile;
    protected SipServiceData mDataIns;
    protected String mLocalIp;
    protected SipProvider mSipProvider;

    /**
     * Refreshed from VersionUtil at every register call; a version below 400 drops the poc feature
     * tags.
     */
    protected VersionUtil.ProductVersion mEAppVersion = null;
    /**
     * Filled by subscribe under the dialog's Call-ID, read by refreshSubscription and emptied
     * entry by entry by removeSubscriberDialog. The type map next to it is only read in this
     * class.
     */
    protected ConcurrentHashMap<String, SubscriberDialog> mSubscriberDialogMap = new ConcurrentHashMap<String, SubscriberDialog>();
    protected ConcurrentHashMap<String, String> mSubscriberDialogType = new ConcurrentHashMap<String, String>();
    /**
     * Call-IDs of SFN requests in the order they were sent. The remove helpers drop a matched ID
     * together with every ID before it.
     */
    protected List<String> mSfnLocationCallIdList = new ArrayList<String>();
    protected List<String> mSfnListeningStatusCallIdList = new ArrayList<String>();
    protected List<String> mSfnGroupSelectCallIdList = new ArrayList<String>();
    /**
     * Each SFN transaction slot has its own lock. sfnReportLocation terminates and replaces the
     * location slot, and mcpttSipMessageTerminate terminates three of these slots.
     */
    protected TransactionClient TClientSFNSeletionGroup = null;
    protected final Object TClientSFNSeletionGroupLock = new Object();
    protected TransactionClient TClientSFNLocation = null;
    protected final Object TClientSFNLocationLock = new Object();
    protected TransactionClient TClientSFNListeningStatus = null;
    protected final Object TClientSFNListeningStatusLock = new Object();
    protected TransactionClient TClientSFNPublish = null;
    protected final Object TClientSFNPublishLock = new Object();

    /**
     * Maps the Call-ID of an outgoing call placed by call() to its call type. removeCall drops the
     * entry, cleanAllCall clears the map, and getCallTypeByCallId returns -1 for an unknown ID.
     */
    private HashMap<String, Integer> mCallIdAndTypes = new HashMap<String, Integer>();

    /**
     * Call-IDs of CellidReport options and of loop options, recorded in begintoSendOption, exposed
     * through live getters and emptied by clearAllCallIdList.
     */
    private List<String> mCellIdReportCallIdList = new ArrayList<String>();
    private List<String> mIsLoopOptionCallIdList = new ArrayList<String>();

    /**
     * The tail of the last CellidReport Call-Info, starting at "cellid", or null. It is reset to
     * null before each CellidReport is parsed, so a report without that marker clears the previous
     * value.
     */
    private String mCellId = null;

    private static final String ICSI = "\"urn:urn-7:3gpp-service.ims.icsi.mmtel\"";
    
    /**
     * Server host. updateVidoServerAddr and the server-address callback write it, checkRealmIp
     * resolves it, and userProfile.mRealm is always set to the same value alongside it.
     */
    private String mEAppAddr;
    /**
     * Holds "host:port" as read in updateSipCoreServer, then split into host and port. A port of
     * -1 means not parsed yet, which setSipCore and checkSipCore treat as missing.
     */
    private String mSipCoreAddr = null;		
    private String mSipCoreHostAddr = null;
    private int mSipCorePortAddr = -1;
    private String mSipMod;

    /**
     * "BtruncOnly" by default. "3GPPOnly" lets setSipCore redirect the destination to the SIP
     * core. restartSipProvide picks TCP only in BtruncOnly mode with SIP mode "1".
     */
    private String mSolutionMode = "BtruncOnly";
    /**
     * When true, the transport is TLS and the server port read in updateVidoServerAddr and openQos
     * is raised by one.
     */
    private boolean sipIsEncrypt = false;

    /**
     * Line table of StoreCall entries. State 2 is given to lines created for listen(), state 1 to
     * outgoing and accepted calls, and cleanAllCall also handles state 3.
     */
    private List<StoreCall> mCalls;

    /**
     * Set to "auth" when the last challenge carried qop options, otherwise null. register reuses
     * it with mNextNonce to pre-compute an Authorization header.
     */
    protected String qop;
    /**
     * When non-null, register adds an Authorization header before sending. This class only sets it
     * to null, in the constructor.
     */
    public String mNextNonce;

    protected SipCompatibilityManagement mSipCompatibilityManagement = null;
    /**
     * Carries the QoS bearer requests made by openQos and closeQos and the PDP-context state
     * queried through the methods near the end of the file.
     */
    protected PdpContextManager mPdpContextManager= new PdpContextManager();

    private SharedPreferences mLocalSolutionModeSharePref;
    /**
     * Starts false and is changed only by onSetAbility. It matters only when a video offer has no
     * codec and the call type is 2.
     */
    private boolean isSuportH265;

    /**
     * Builds the profile from SipServiceData, picks the transport and reads the server address
     * before SipStack.initSipStack and the first SipProvider are created. The realm, port and
     * transport are therefore in place when the provider starts. It then registers one data-change
     * callback per key.
     */
    public UserAgent(final SipServiceData data_ins)
    {



        mSipCompatibilityManagement = new SipCompatibilityManagement();
        mLocalSolutionModeSharePref = RuntimeEnv.appContext.getSharedPreferences("solutionmodepreferences", 0);
        isSuportH265 = false;

        MyLog.i(TAG, "Set H265 Ability: isSuportH265 = false");

        mDataIns = data_ins;
        mCalls = new ArrayList<StoreCall>(MAX_CALL_LINES);

        userProfile = new UserAgentProfile();
        userProfile.mUserName = mDataIns.getUserName();
        MyLog.i(TAG, "userProfile.username = " + Utils.toSafeText(userProfile.mUserName));
        userProfile.mPassWord = "";

        mEAppAddr = mDataIns.getEappAddr();
        userProfile.mRealm = mEAppAddr;
        userProfile.mPort = mDataIns.getSipLocalPort();
        // The q-value is passed unchanged into every option and REGISTER request built from this
        // profile.
        userProfile.mQvalue = "1.00";
        userProfile.mMmtel = false;
        userProfile.mPub = false;


        mLocalIp = mDataIns.getLocalIp();
        mSipMod = mDataIns.getSipModFromDC();
        MyLog.i(TAG, "UserAgent.mSipMod = " + mSipMod);


        MyLog.i(TAG, "userProfile.mLocalIp = " + Utils.toSafeText(mLocalIp));
        MyLog.i(TAG, "userProfile.port = " + Utils.toSafeText(Integer.toString(userProfile.mPort)));
        MyLog.i(TAG, "userProfile.realm = " + Utils.toSafeText(userProfile.mRealm));

        sipIsEncrypt = mDataIns.getSipEncryptSwitch();
        MyLog.i(TAG, "sipIsEncrypt = " + sipIsEncrypt);

        // The transport is chosen here from the encryption switch alone. restartSipProvide may
        // later switch between tls, tcp and udp.
        if (sipIsEncrypt)
        {
            SipStack.DEFAULT_TRANSPORT_PROTOCOLS = new String[] { "tls" };
        }
        else
        {
            SipStack.DEFAULT_TRANSPORT_PROTOCOLS = new String[] { "udp" };
        }


        // Runs before the provider exists, so mEAppAddr, the realm, the shared server port and the
        // URLs are already set when the provider is built.
        updateVidoServerAddr();



        SipStack.initSipStack();
        // The provider is always created. Transport starts and listening lines are built only when
        // a local IP is already known; otherwise the key 0 callback does this once a valid IP
        // arrives.
        mSipProvider = new SipProvider(mLocalIp, userProfile.mPort);
        if (mLocalIp != null) {
            MyLog.i(TAG, "UserAgent mLocalIp is valid:" + Utils.toSafeText(mLocalIp));
            mSipProvider.setHostIpAddress(mLocalIp);
            mSipProvider.startSipTrasport();

            addAllListenCall();
        }

        // No nonce is cached at start, so the first REGISTER goes out without an Authorization
        // header and relies on a challenge.
        mNextNonce = null;
        qop = null;

        SipServiceData.StringDataChangedCallback callback = new SipServiceData.StringDataChangedCallback() {
            @Override
            public void onChanged(Object newValue) {
                String value = (String) newValue;
                String old_local_ip = mLocalIp;
                mLocalIp = value;

                mSipProvider.setViaAddress(mLocalIp);
                updateURL();

                if (mLocalIp != null && !"127.0.0.1".equals(mLocalIp)) {
                    if (!mLocalIp.equals(old_local_ip)) {
                        MyLog.i(TAG, "UserAgent onIpChanged to valid");

                        // Transport is stopped and the host reset before rebinding, so the
                        // restarted transport listens on the new address.
                        mSipProvider.stopTrasport();
                        mSipProvider.setHostIpAddress(null);
                        mSipProvider.setHostIpAddress(mLocalIp);
                        mSipProvider.startSipTrasport();

                        addAllListenCall();
                    }
                } else {
                    MyLog.i(TAG, "UserAgent onIpChanged to invalid");
                    mSipProvider.stopTrasport();
                    mSipProvider.setHostIpAddress(null);
                }


            }
        };
        mDataIns.regDataChangedCallback(0, callback);

        // Key 1 delivers the user name. A null or empty value keeps the old name, but the URLs are
        // rebuilt either way. A null value leaves the lines alone.
        SipServiceData.StringDataChangedCallback t = new SipServiceData.StringDataChangedCallback() {
            @Override
            public void onChanged(Object newValue) {
                String value = (String) newValue;
                String oldUserName = userProfile.mUserName;

                if (!TextUtils.isEmpty(value)) {
                    userProfile.mUserName = value;
                }


                MyLog.i(TAG, "username changed," +
                        Utils.toSafeText(oldUserName) + ">>>" + Utils.toSafeText(value));

                updateURL();

                if (value == null)
                {
                    MyLog.i(TAG, "tun is null,clear all call");
                } else {
                    // Example: old name "1001" and new "1001" with lines present returns early. A
                    // new name "1002", or "1001" with an empty table, rebuilds all four listening
                    // lines with the fresh URLs.
                    if (value.equals(oldUserName) && getCallListSize() != 0)
                        return;

                    MyLog.i(TAG, "get tun,add all call");
                    addAllListenCall();
                }
            }
        };
        mDataIns.regDataChangedCallback(1, t);


        // Key 5 delivers the local SIP port as text. An unchanged port only refreshes the URLs. A
        // changed port closes all calls, pauses, halts the old provider, builds a new one on the
        // new port, rebuilds the lines and registers again.
        SipServiceData.StringDataChangedCallback sipLocalPortCallback = new SipServiceData.StringDataChangedCallback() {

            @Override
            public void onChanged(Object newValue) {
                String value = (String) newValue;
                MyLog.i(TAG, "SIPLOCALPORT changed,new = " + Utils.toSafeText(value));
                int oldSipLocalPort = userProfile.mPort;
                userProfile.mPort = Integer.parseInt(value);
                updateURL();
                MyLog.i(TAG, "SIPLOCALPORT changed,oldSipLocalPort = " + Utils.toSafeText(Integer.toString(oldSipLocalPort)));

                if (oldSipLocalPort == userProfile.mPort) {
                    return;
                }

                // Calls are closed first, then the thread pauses 300 ms before the old provider is
                // halted. An interrupt only cuts the pause short.
                cleanAllCall();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    MyLog.i(TAG, "Thread sleep " + e);
                }

                uaHalt();
                // The old provider was halted above, and the replacement is bound to the new
                // userProfile.mPort.
                mSipProvider = new SipProvider(mLocalIp, userProfile.mPort);
                if (mLocalIp != null) {
                    MyLog.i(TAG, "UserAgent mLocalIp is valid:" + Utils.toSafeText(mLocalIp));
                    mSipProvider.stopTrasport();
                    mSipProvider.setHostIpAddress(null);
                    mSipProvider.setHostIpAddress(mLocalIp);
                    mSipProvider.startSipTrasport();
                    addAllListenCall();
                }

                // The POC registration flag is cleared before register is requested, so the engine
                // treats the next registration as fresh.
                SipEngine.getInstance().setPocRegisterState(false);
                SipEngine.getInstance().register();
            }
        };

        mDataIns.regDataChangedCallback(5, sipLocalPortCallback);

        // Key 6 only logs. The TLS decision is read from the encryption switch later, in
        // restartSipProvide.
        SipServiceData.StringDataChangedCallback sipOnTlsCallback = new SipServiceData.StringDataChangedCallback() {
            @Override
            public void onChanged(Object newValue) {
                MyLog.i(TAG, "SIPONTLS switch changed,new = " + newValue);

			}
		};
 		mDataIns.regDataChangedCallback(6, sipOnTlsCallback);
		
		// Key 7 delivers the SIP mode. mSipMod always takes the new value, but nothing else
		// happens when TLS is on, when the new mode is null or equals the old one ignoring case,
		// or when isEappVersionBiggerThan400 is false.
		SipServiceData.StringDataChangedCallback sipModCallback = new SipServiceData.StringDataChangedCallback() {
			
			@Override
			public void onChanged(Object newValue) {
				MyLog.i(TAG, "SIPMOD switch changed,new = " + newValue);
				
				String oldSipMod = mSipMod;
				mSipMod = (String) newValue;

				MyLog.i(TAG, "SIPMOD switch changed,oldSipMod = " + oldSipMod);

				MyLog.i(TAG, "SIPMOD switch changed,sipIsEncrypt = " + sipIsEncrypt);

				// With TLS on, restartSipProvide picks TLS whatever the mode, so a mode change
				// would not alter the transport.
				if (sipIsEncrypt)
				{
					MyLog.i(TAG, "SIPMOD is in Encrypt mod, return");
					return;
				}
				

				if (mSipMod != null && !mSipMod.equalsIgnoreCase(oldSipMod))
				{
					if (!mSipCompatibilityManagement.isEappVersionBiggerThan400())
					{
						MyLog.i(TAG, " ==  onSipModChanged mEAppVer is null or small than 4.0, return");
						return;
					}

					// The SIP mode decides between TCP and UDP in restartSipProvide. Calls are
					// closed, then after a 200 ms pause the engine registers again, which goes
					// through that transport choice.
					cleanAllCall();
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						MyLog.i(TAG, " == Thread sleep error");
					}
					SipEngine.getInstance().setPocRegisterState(false);
					SipEngine.getInstance().register();
				}
			}
		};
 		mDataIns.regDataChangedCallback(7, sipModCallback);
		

        // Key 3 delivers a ServerAddress. A null value closes all calls and keeps the old host.
        // Otherwise the host becomes both mEAppAddr and the realm, and its port is written
        // straight into the shared SipStack.VIDEO_SERVER_SIP_PORT.
        SipServiceData.StringDataChangedCallback t3 = new SipServiceData.StringDataChangedCallback() {
            @Override
            public void onChanged(Object newValue) {

                ServerAddress serverAddress = (ServerAddress) newValue;
                if (serverAddress == null) {
                    MyLog.e(TAG, "video server Addr onDataChanged, serverAddress=null");
                    cleanAllCall();
                    return;
                }
                String mNewEappAddr = serverAddress.getHostname();
                MyLog.i(TAG, "video server Addr onDataChanged: " + Utils.toSafeText(mNewEappAddr));

                String old = mEAppAddr;
                mEAppAddr = mNewEappAddr;
                userProfile.mRealm = mEAppAddr;
				

                SipStack.VIDEO_SERVER_SIP_PORT = serverAddress.getPort();
                MyLog.i(TAG, "video_server_sip_port onDataChanged: " + Utils.toSafeText(String.valueOf(serverAddress.getPort())));
                updateURL();

                // A ServerAddress with a null hostname also closes all calls, after the realm,
                // port and URLs have already been updated.
                if (mEAppAddr == null) {
                    cleanAllCall();
                    return;
                }

                // Only a changed host is resolved again. If DNS fails, the provider keeps its
                // previous destination address. The listening lines are rebuilt in both cases so
                // they carry the new realm.
                if (!mEAppAddr.equals(old)) {
                    try {
                        mSipProvider.mValidDestIpaddr = IpAddress.getByName(mEAppAddr);
                        MyLog.i(TAG, "mEAppAddr:" + Utils.toSafeText(mEAppAddr)
                                + " valid_dest_ipaddr:" + Utils.toSafeText(mSipProvider.mValidDestIpaddr.toString()));
                    } catch (UnknownHostException e) {
                        MyLog.w(TAG, "can not get ip from dns, mEAppAddr:" + Utils.toSafeText(mEAppAddr));
                        if (mSipProvider.mValidDestIpaddr == null)
                        {
                            MyLog.e(TAG, "InetAddress.getByName(" + Utils.toSafeText(mEAppAddr) + ") fail, and invalid");
                        }

                    }
                    addAllListenCall();
                }
            }
        };
        mDataIns.regDataChangedCallback(3, t3);

        // Key 4 toggles LogMine output.
        SipServiceData.StringDataChangedCallback convSwitch = new SipServiceData.StringDataChangedCallback() {
            @Override
            public void onChanged(Object newValue) {
                LogMine.setSwitch((Boolean) newValue);
            }
        };
        mDataIns.regDataChangedCallback(4, convSwitch);

    }


    /**
     * Duplicates are rejected: returns false and leaves the tag list unchanged when the tag is
     * already present.
     */
    public boolean addTypes(String type) {
        if (flags.contains(type)) {
            return false;
        }
        flags.add(type);
        MyLog.i(TAG, "add Types:" + type);
        MyLog.i(TAG, "all Types :" + this.getFlags());

        return true;
    }

    /**
     * Returns false when the tag is absent; otherwise removes it and returns true.
     */
    public boolean removeTypes(String type) {
        if (flags.contains(type)) {
            flags.remove(type);
            MyLog.i(TAG, "removeTypes Types:" + type);
            MyLog.i(TAG, "all Types :" + this.getFlags());
            return true;
        }
        return false;
    }

    public boolean ishasTypes(String type) {
        return flags.contains(type);
    }

    /**
     * Joins the tags with a trailing separator, for example ["+g.altania.voip",
     * "+g.altania.video"] gives "+g.altania.voip;+g.altania.video;".
     */
    public String getFlags() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < flags.size(); i++) {
            sb.append(flags.get(i));
            sb.append(";");
        }
        return sb.toString();
    }

    public int getFlagsize() {
        return flags.size();
    }

    public void clearFlags() {
        MyLog.i(TAG, "removeTypes all Types");
        flags.clear();
    }

    /**
     * Rebuilds the three profile URLs from the current user, local IP, port and realm. It reads
     * the IP from mDataIns rather than mLocalIp. Example: user "1001" and realm "srv" give from
     * "1001@srv" and options target "99999999@srv".
     */
    protected void updateURL() {
        userProfile.mContactUrl = userProfile.mUserName + "@" + mDataIns.getLocalIp() + ":"
                + userProfile.mPort + ";" + "transport=" + userProfile.mPort;
        userProfile.mFromUrl = userProfile.mUserName + "@" + userProfile.mRealm;
        userProfile.mOptionsToUrl = "99999999" + "@" + userProfile.mRealm;
    }

	public void addSipListen(ISipListener listener) {
		
	}
    public void addAllListenCallforSipEngie() {
        addAllListenCall();
    }

    /**
     * Locks so the size read is consistent with concurrent add and remove calls.
     */
    protected int getCallListSize() {
        synchronized (mCallsLock) {
            return mCalls.size();
        }
    }

    /**
     * Returns null outside the table bounds; cleanAllCall relies on this to end its loop.
     */
    private StoreCall getCallObj(int ix) {
        synchronized (mCallsLock) {
            if (ix < 0 || ix >= mCalls.size())
                return null;
            else
                return mCalls.get(ix);
        }
    }

    private void addCallObj(StoreCall sobj) {
        synchronized (mCallsLock) {
            mCalls.add(sobj);
        }
    }

    private void rmvCallObj(StoreCall sobj) {
        synchronized (mCallsLock) {
            mCalls.remove(sobj);
        }
    }

    /**
     * Builds a fresh set of four listening lines. It does nothing unless local IP, user name and
     * realm are set and the IP is not loopback.
     */
    protected void addAllListenCall() {
        if (mLocalIp == null || "127.0.0.1".equals(mLocalIp)
                || userProfile.mUserName == null || userProfile.mRealm == null) {
            MyLog.i(TAG, "addAllListenCall not all para is valid");
            return;
        }

        MyLog.i(TAG, "addAllListenCall userProfile.realm = " + Utils.toSafeText(userProfile.mRealm)
                + "; MAX_CALL_LINES " + MAX_CALL_LINES);

        int listSize = getCallListSize();

        // Existing lines are closed first, so the table never holds more than four lines and old
        // lines never keep stale URLs.
        if (listSize > 0) {
            cleanAllCall();
        }

        Call call = null;
        StoreCall sCall;

        for (int i = 0; i < MAX_CALL_LINES; i++) {

            call = new ExtendedCall(mSipProvider, userProfile.mFromUrl, userProfile.mContactUrl,
                    userProfile.mUserName, userProfile.mRealm, "", mUaListener);

            call.listen();

            // Lines made for incoming calls are stored in state 2. addCall may evict a line in
            // this state when the table is full.
            sCall = new StoreCall(call, 2);
            addCallObj(sCall);
        }
    }

    public void addRegListen(IRegisterListener regListener) {
        if (mUaListener == null) {
            MyLog.e(TAG, "regListen mUaListener is null");
            return;
        }
        mUaListener.addRegListen(regListener);
    }

    /**
     * Adds an outgoing call line in state 1. With fewer than four lines it simply appends. With a
     * full table it evicts one idle line, cancels it and appends the new line at the end. If
     * nothing can be evicted it returns null.
     */
    public StoreCall addCall(Call call) {
        synchronized (mCallsLock) {
            StoreCall sNewCall = new StoreCall(call, 1);

            StoreCall s = null;

            // Diagnostic dump of each line's state and Call-ID before a line is chosen.
            for (int i = 0; i < mCalls.size(); i++) {
                s = mCalls.get(i);
                MyLog.i(TAG, "addCall,show call index:" + i + (null == s ? ", call = null" : (", state:" + s.mState + " callId: " + Utils.toSafeText(s.getCallId()) + ", isTrying =" + (null == s.mCall ? ",call = null" : s.mCall.isStatusInTrying()))));
            }

            if (mCalls.size() >= MAX_CALL_LINES) {
                int i = 0;
                StoreCall sCall = null;
                for (i = MAX_CALL_LINES - 1; i >= 0; i--) {
                    // && binds tighter than ||, so a line qualifies when its call is null, or when
                    // it has no Call-ID and is not in trying state. The scan runs from index 3
                    // down to 0.
                    if ((mCalls.get(i).mCall == null)
                            || (mCalls.get(i).getCallId() == null) && (mCalls.get(i).mCall.isStatusInTrying() == false)) {
                        sCall = mCalls.get(i);
                        break;
                    }
                }

                if (null == sCall) {
                    // Fallback: the highest-index line in state 2, whatever its Call-ID.
                    for (i = MAX_CALL_LINES - 1; i >= 0; i--) {
                        if (mCalls.get(i).mState == 2) {
                            sCall = mCalls.get(i);
                            break;
                        }
                    }
                }

                // i still holds the index where the scan stopped. Example: four lines all with
                // Call-IDs, only index 2 in state 2; index 2 is cancelled and removed, and the new
                // line becomes index 3.
                if (sCall != null) {
                    MyLog.i(TAG, "remove a old call index:" + i
                            + " callId:" + Utils.toSafeText(sCall.getCallId())
                            + " and add a new call callId:" + Utils.toSafeText(sNewCall.getCallId()));
                    sCall.mCall.cancel();
                    mCalls.remove(i);
                    mCalls.add(sNewCall);

                    return sNewCall;
                } else {
                    // A null return makes call() abort before sending anything.
                    return null;
                }


            } else {
                mCalls.add(sNewCall);

                return sNewCall;
            }
        }
    }

    /**
     * Removes the first line whose Call-ID equals the call's, without cancelling it. The call-type
     * entry is dropped before the table is searched, so it goes even when no line matches. A null
     * call or Call-ID returns false.
     */
    private boolean removeCall(Call call) {
        String callId = null;

        if (null == call) {
            MyLog.i(TAG, "removeCall, ERR, call is null");
            return false;
        }

        callId = call.getCallId();
        if (callId == null) {
            MyLog.i(TAG, "removeCall, ERR, callId is null");
            return false;
        }
        removeCallIdAndType(callId);

        synchronized (mCallsLock) {

            StoreCall s;
            for (int i = 0; i < mCalls.size(); i++) {
                s = mCalls.get(i);
                MyLog.i(TAG, "removeCall, address i :" + i + ", state:" + s.mState + " callid:" + Utils.toSafeText(s.getCallId()));
            }

            int i = 0;
            for (i = 0; i < mCalls.size(); i++) {
                s = mCalls.get(i);
                String temp = s.getCallId();
                if (temp != null && temp.equals(callId)) {
                    MyLog.i(TAG, "removeCall i: " + i + ", state:" + s.mState + ", callId:" + Utils.toSafeText(s.getCallId()));
                    try {
                        mCalls.remove(s);
                    } catch (Exception e) {
                        MyLog.i(TAG, "removeCall, i=" + i + " info: " + e.toString());
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes the line holding this exact Call object, matched by identity rather than Call-ID,
     * and cancels it first. Returns false when no line holds it.
     */
    public boolean removeOneCall(Call call) {
        synchronized (mCallsLock) {
            StoreCall s;
            for (int i = 0; i < mCalls.size(); i++) {
                MyLog.i(TAG, "removeOneCall, index (" + i + "): state=" + mCalls.get(i).mState + " callid=" + Utils.toSafeText(mCalls.get(i).getCallId()));
            }

            for (int i = 0; i < mCalls.size(); i++) {
                s = mCalls.get(i);
                if (s.mCall == call) {
                    MyLog.i(TAG, "removeOneCall, i:" + i + ", state:" + s.mState + " callId:" + Utils.toSafeText(s.getCallId()));
                    s.mCall.cancel();
                    try {
                        mCalls.remove(s);
                    } catch (UnsupportedOperationException e) {
                        MyLog.i(TAG, "removeOneCall, i=" + i + " info: " + e.toString());
                    }
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Empties the line table one entry at a time, always taking index 0. Lines with a Call-ID are
     * reported to the listener; state 1 lines are then hung up and state 3 lines refused. Lines
     * without a Call-ID are cancelled. Finally the call-type map is cleared.
     */
    private void cleanAllCall() {
        String listCallId = null;
        StoreCall sCall = null;

        while ((sCall = getCallObj(0)) != null) {
            listCallId = sCall.getCallId();

            MyLog.i(TAG, "cleanAllCall, clear call id=" + Utils.toSafeText(listCallId));
            if (listCallId != null) {
                MyLog.i(TAG, "cleanAllCall sip hungup one call");
                mUaListener.onCallClosingforSip(sCall.mCall, null);

                // States other than 1 and 3 with a Call-ID are only reported and removed, with
                // nothing sent on the call itself.
                if (1 == sCall.mState) {
                    hangupCall(listCallId);
                } else if (3 == sCall.mState) {
                    refused(listCallId);
                }
            } else {
                sCall.mCall.cancel();
            }
            rmvCallObj(sCall);
        }

        // Final sweep under the lock, clearing any lines that are still present after the loop.
        synchronized (mCallsLock) {
            if (!mCalls.isEmpty()) {
                MyLog.i(TAG, "cleanAllCall: ERR. mCalls is not empty");
                mCalls.clear();
            }
        }
        clearCallIdAndTypes();
    }

    /**
     * Refills the table to four listening lines, adding one per pass for at most four passes. Each
     * line is created and stored under the lock. listen() runs after checkCalls' own synchronized
     * block, so it runs without the lock unless the caller, such as removeAndCheckcall, already
     * holds it.
     */
    public void checkCalls() {
        int exitloop = 0;
        while (exitloop < MAX_CALL_LINES) {
            ++exitloop;
            Call call = null;
            synchronized (mCallsLock) {
                StoreCall sStoreCall;
                if (mCalls.size() < MAX_CALL_LINES) {
                    call = new ExtendedCall(mSipProvider, userProfile.mFromUrl, userProfile.mContactUrl,
                            userProfile.mUserName, userProfile.mRealm, "", mUaListener);

                    sStoreCall = new StoreCall(call, 2);
                    mCalls.add(sStoreCall);

                    MyLog.i(TAG, "add call address:" + sStoreCall.mCall + " callId:" + Utils.toSafeText(sStoreCall.getCallId()));
                } else {
                    call = null;
                }
            }

            if (call == null) {
                break;
            }

            call.listen();
        }

        // A table still short of four lines is only logged; no retry happens here.
        int listSize = getCallListSize();
        if (listSize < MAX_CALL_LINES) {
            MyLog.i(TAG, "checkCalls: WARNING, listSize:" + listSize);
        }
    }

    /**
     * Linear search by Call-ID under the lock; a null ID or no match gives null.
     */
    protected Call getCall(String callId) {
        if (callId == null) {
            return null;
        }

        synchronized (mCallsLock) {
            for (StoreCall s : mCalls) {
                if (callId.equals(s.getCallId())) {
                    return s.mCall;
                }
            }
            return null;
        }
    }

    public StoreCall getStoreCall(String callId) {
        if (callId == null) {
            return null;
        }

        synchronized (mCallsLock) {
            for (StoreCall s : mCalls) {
                if (callId.equals(s.getCallId())) {
                    return s;
                }
            }
            return null;
        }
    }

    public void dumpStoreCalls() {
        synchronized (mCallsLock) {
            for (StoreCall s : mCalls) {
                MyLog.i(TAG, "dump call address:" + s.mCall + " callId:" + Utils.toSafeText(s.getCallId()));
            }
        }
    }

    /**
     * Builds the local SDP. It starts with a session header whose origin comes from the from-URL
     * and whose connection is the Via address. An audio media section is added only when the audio
     * port is positive, and a video section only when the video port is positive, with a 90000
     * clock rate.
     */
    protected String initSessionDescriptor(boolean rtpoverTcp, Codecs.Map codec,
                                           int[] mode_set_wb, int[] mode_set_nb, SipInfo sipinfo) {
        MyLog.i(TAG, "initSessionDescriptor: localAudioRtpPort = " + Utils.toSafeText("" + sipinfo.localAudioRtpPort)

                + "; localVideoRtpPort = " + Utils.toSafeText("" + sipinfo.localVideoRtpPort)
                + "; rtpOverTcp = " + rtpoverTcp);

        SessionDescriptor sdp = new SessionDescriptor(userProfile.mFromUrl, mSipProvider.getViaAddr());

        // With RTP over TCP, "setup: active" and "connection: new" attributes are added at session
        // level.
        if (rtpoverTcp) {
            sdp.addAttribute(new AttributeField("setup", " active"));
            sdp.addAttribute(new AttributeField("connection", " new"));
        }

        String localsession = sdp.toString();
        if (sipinfo.localAudioRtpPort > 0)
            localsession = addMediaDescriptorForAudio(rtpoverTcp, localsession, "audio", sipinfo, codec, mode_set_wb, mode_set_nb);
        if (sipinfo.localVideoRtpPort > 0)
            localsession = addMediaDescriptorForVideo(rtpoverTcp, localsession, "video", sipinfo, 90000);

        return localsession;
    }

    /**
     * Extracts the format name from the "fmt=" parameter of customHead. Example: "a=1;fmt=D1/30;b"
     * gives "fmt=D1/30;b", then "D1/30" between the prefix and the first ';', and "D1" before the
     * '/'. A null sipinfo or header gives "CIF".
     */
    private String getVideoFmt(SipInfo sipinfo) {
        if (sipinfo == null) {
            return "CIF";
        }
        String custom_head = sipinfo.customHead;
        if (custom_head == null) {
            return "CIF";
        }
        int fmtIndex = custom_head.indexOf("fmt=");
        String fmtTemp = custom_head.substring(fmtIndex);
        int endIndex = fmtTemp.indexOf(";");
        fmtTemp = fmtTemp.substring(4, endIndex);
        String currentFmt = fmtTemp;
        if (fmtTemp.contains("/")) {
            endIndex = fmtTemp.indexOf("/");
            currentFmt = fmtTemp.substring(0, endIndex);
        }
        MyLog.i(TAG, "fmtTemp=" + fmtTemp + ",currentFmt=" + currentFmt);
        return currentFmt;
    }

    /**
     * Appends one video media section to localSdp. The RTP profile (plain or secure, UDP or TCP),
     * the bandwidth line and the rtpmap/fmtp set are chosen from sipInfo, and RTX attributes are
     * added when AVPF is enabled over UDP.
     */
    private String addMediaDescriptorForVideo(boolean rtpOverTcp, String localSdp, String type, SipInfo sipInfo, int rate) {
        SessionDescriptor sdp = new SessionDescriptor(localSdp);

        Vector<AttributeField> afvec = new Vector<AttributeField>();
        MyLog.i(TAG, "@@isRTXEnable==" + sipInfo.avpfEnableLocal + ",rtpOverTcp==" + rtpOverTcp);

        String rtp_protocol = "RTP/AVP";
        String rtp_protocol_tcp = "TCP/RTP/AVP";
        // For an encrypted call, a crypto attribute with tag 1, the local suite and the inline key
        // info is added, and the profile switches to the SAVP variants.
        if (sipInfo.isEncryptCall == 1) {
            MyLog.i(TAG, "isEncryptCall add video crypto sdp");

            String cryptoAttrValue = String.format(Locale.US, "%d %s %s", 1, sipInfo.localCryptoSuite, "inline:" + sipInfo.localVideoCryptoInfo);
            AttributeField crypto = new AttributeField("crypto", cryptoAttrValue);
            afvec.add(crypto);

            rtp_protocol = "RTP/SAVP";
            rtp_protocol_tcp = "TCP/RTP/SAVP";
        }

        // Over UDP with local AVPF on, a remote AVPF value of -1 produces the tcap and pcfg
        // capability-negotiation attributes. Any other remote value produces acfg.
        if (!rtpOverTcp) {
            if (1 == sipInfo.avpfEnableLocal) {
                if (-1 == sipInfo.avpfEnableRemote) {
                    AttributeField TcapField = new AttributeField("tcap", "1 RTP/AVPF");
                    AttributeField PcfgField = new AttributeField("pcfg", "1 t=1");

                    afvec.add(TcapField);
                    afvec.add(PcfgField);

                } else {
                    AttributeField AcfgField = new AttributeField("acfg", "1 t=1");
                    afvec.add(AcfgField);
                }
            }
        }

        // CIF gets an AS bandwidth of 512; D1 and every other format get 1024.
        String currentFmt = getVideoFmt(sipInfo);
        if ("CIF".equalsIgnoreCase(currentFmt)) {
            BandwidthField bf = new BandwidthField("AS", "512");
            sdp.setBandWidthField(bf);

        } else if ("D1".equalsIgnoreCase(currentFmt)) {
            BandwidthField bf = new BandwidthField("AS", "1024");
            sdp.setBandWidthField(bf);
        } else {
            BandwidthField bf = new BandwidthField("AS", "1024");
            sdp.setBandWidthField(bf);
        }

        // videoPayLoad is kept apart from rtpmap because it becomes the m-line format list and may
        // grow to "96 104" when H265 is added.
        String videoPayLoad = String.valueOf(sipInfo.videoPayLoad);
        String rtpmap = videoPayLoad;

        MyLog.i(TAG, "addMediaDescriptorForVideo: videoCodec = " + sipInfo.videoCodec
                + "; videoPayLoad = " + sipInfo.videoPayLoad
                + "; callType = " + sipInfo.callType
                + "; isSuportH265 = " + isSuportH265);

        // payload type 104 is reserved for H265
        if (104 == sipInfo.videoPayLoad) {
            sipInfo.videoCodec = "H265";
        }

        // With a codec named, one rtpmap is emitted. Example: payload 96 and H264 give "96
        // H264/90000". H264 also gets an fmtp, and the default profile string is written back into
        // sipInfo.fmtpVideo for later calls.
        if (sipInfo.videoCodec != null) {
            rtpmap += (" " + sipInfo.videoCodec + "/" + rate);
            AttributeField at = new AttributeField("rtpmap", rtpmap);
            afvec.add(at);
            if ("H264".equals(sipInfo.videoCodec)) {
                if (null == sipInfo.fmtpVideo) {
                    sipInfo.fmtpVideo = "profile-level-id=42e00d;packetization-mode=1;level-asymmetry-allowed=1";
                }
                String fmtpValue = sipInfo.videoPayLoad + " " + sipInfo.fmtpVideo;
                at = new AttributeField("fmtp", fmtpValue);
                afvec.add(at);
            }
            if ("H265".equals(sipInfo.videoCodec)) {
                at = new AttributeField("fmtp", sipInfo.videoPayLoad + " profile-id=1; level-id=123");
                afvec.add(at);
            }
        } else {
            videoPayLoad = String.valueOf(sipInfo.videoPayLoad);

            rtpmap += " H264/" + rate;
            AttributeField at = new AttributeField("rtpmap", rtpmap);
            afvec.add(at);
            if (null == sipInfo.fmtpVideo) {
                sipInfo.fmtpVideo = "profile-level-id=42e00d;packetization-mode=1;level-asymmetry-allowed=1";
            }
            String fmtpValue = sipInfo.videoPayLoad + " " + sipInfo.fmtpVideo;
            at = new AttributeField("fmtp", fmtpValue);
            afvec.add(at);

            if (2 == sipInfo.callType) {
                if (isSuportH265 == true) {
                    videoPayLoad = videoPayLoad + " 104";

                    at = new AttributeField("rtpmap", "104 H265/90000");
                    afvec.add(at);
                    at = new AttributeField("fmtp", "104 profile-id=1; level-id=123");
                    afvec.add(at);
                }
            }
        }

        // Over UDP with local AVPF on, NACK feedback, an rtx mapping and two SSRC lines are added.
        // The SSRCs are tied by an FID group and carry cname user@localIP. Example: payload 96,
        // RTX 97 and rtx-time 500 give fmtp "97 apt=96;rtx-time=500".
        if (!rtpOverTcp) {
            if (1 == sipInfo.avpfEnableLocal) {
                AttributeField rtcp = new AttributeField("rtcp-fb", sipInfo.videoPayLoad + " nack");
                AttributeField rtpmap_rtx = new AttributeField("rtpmap", sipInfo.videoPayLoadRtx + " rtx/90000");
                AttributeField fmtp_rtx = new AttributeField("fmtp", sipInfo.videoPayLoadRtx + " apt=" + sipInfo.videoPayLoad + ";rtx-time=" + sipInfo.timeRtxLocal);
                AttributeField ssrc_group = new AttributeField("ssrc-group", "FID" + " " + sipInfo.ssrcNormalLocal + " " + sipInfo.ssrcRtxLocal);
                AttributeField ssrc_normal = new AttributeField("ssrc", sipInfo.ssrcNormalLocal + " cname:" + userProfile.mUserName + "@" + mDataIns.getLocalIp());
                AttributeField ssrc_rtx = new AttributeField("ssrc", sipInfo.ssrcRtxLocal + " cname:" + userProfile.mUserName + "@" + mDataIns.getLocalIp());

                afvec.add(rtcp);
                afvec.add(rtpmap_rtx);
                afvec.add(fmtp_rtx);
                afvec.add(ssrc_group);
                afvec.add(ssrc_normal);
                afvec.add(ssrc_rtx);
            }
        }

        // The RTX payload joins the m-line format list only when AVPF attributes were added, that
        // is over UDP with local AVPF on.
        if (!rtpOverTcp) {
            if (1 == sipInfo.avpfEnableLocal) {
                sdp.addMedia(new MediaField(type, sipInfo.localVideoRtpPort, 0,
                        rtp_protocol, videoPayLoad + " " + sipInfo.videoPayLoadRtx), afvec);
            } else {
                sdp.addMedia(new MediaField(type, sipInfo.localVideoRtpPort, 0,
                        rtp_protocol, videoPayLoad), afvec);
            }
        } else {
            sdp.addMedia(new MediaField(type, sipInfo.localVideoRtpPort, 0,
                    rtp_protocol_tcp, videoPayLoad), afvec);
        }
        return sdp.toString();
    }

    /**
     * Appends one audio media section. With no codec given it offers the full codec list; with one
     * it answers with that codec. DTMF and the MCPTT speech title are added as configured.
     */
    protected String addMediaDescriptorForAudio(boolean rtpOverTcp, String localSdp, String type, SipInfo sipInfo,
                                                Codecs.Map c, int[] mode_set_wb, int[] mode_set_nb) {
        SessionDescriptor sdp = new SessionDescriptor(localSdp);

        Vector<String> avpvec = new Vector<String>();
        Vector<AttributeField> afvec = new Vector<AttributeField>();

        // An optional direction attribute, used as a bare flag, comes first.
        if (!TextUtils.isEmpty(sipInfo.audiodirection)) {
            AttributeField media_direction = new AttributeField(sipInfo.audiodirection);
            afvec.add(media_direction);
        }

        String rtp_protocol = "RTP/AVP";
        String rtp_protocol_tcp = "TCP/RTP/AVP";
        if (sipInfo.isEncryptCall == 1) {
            MyLog.i(TAG, "isEncryptCall add audio crypto sdp");

            String cryptoAttrValue = String.format(Locale.US, "%d %s %s", 1, sipInfo.localCryptoSuite, "inline:" + sipInfo.localAudioCryptoInfo);
            AttributeField crypto = new AttributeField("crypto", cryptoAttrValue);
            afvec.add(crypto);

            rtp_protocol = "RTP/SAVP";
            rtp_protocol_tcp = "TCP/RTP/SAVP";
        }

        // Offer path: Codecs.getCodecs_1 is the default list. In MCPTT mode, call types 4, 5, 7
        // and 10 use Codecs.getCodecs instead.
        if (c == null) {
            int[] codecs = Codecs.getCodecs_1();
            if (mSipCompatibilityManagement.isMcpttMode()) {
                if (5 == sipInfo.callType || 4 == sipInfo.callType || 10 == sipInfo.callType
                        || 7 == sipInfo.callType) {
                    codecs = Codecs.getCodecs();
                }
            }


            for (int i : codecs) {
                Codec codec = Codecs.get(i);
                // Only the entry with payload number 0 is initialised here; the others are used as
                // returned by Codecs.get.
                if (i == 0) {
                    codec.initCodec();
                }

                avpvec.add(String.valueOf(i));

                // A codec whose number is 9 is always advertised at an 8000 clock rate, whatever
                // getSampRate reports.
                if (codec.getNumber() == 9) {
                    AttributeField at = new AttributeField("rtpmap", String.format(Locale.US, "%d %s/%d", i, codec.getUserName(), 8000));
                    afvec.add(at);
                } else {
                    AttributeField at = new AttributeField("rtpmap", String.format(Locale.US, "%d %s/%d", i, codec.getUserName(), codec.getSampRate()));
                    afvec.add(at);
                }

                // Number 114 gets an fmtp from the narrowband mode set. Example: {7, 0} builds "i
                // octet-align=1;mode-set=7,0," and the trailing comma is then cut. Number 116 uses
                // the wideband set, but only in MCPTT mode.
                if (codec.getNumber() == 114) {
                    StringBuilder strFmtp = new StringBuilder(
                            String.format(Locale.US, "%d octet-align=1;mode-set=", i)
                    );
                    for (int v : mode_set_nb) {
                        strFmtp.append(String.format(Locale.US, "%d,", v));
                    }
                    strFmtp = new StringBuilder(strFmtp.substring(0, strFmtp.length() - 1));
                    AttributeField at = new AttributeField("fmtp", strFmtp.toString() );
                    afvec.add(at);
                } else if (codec.getNumber() == 116 && mSipCompatibilityManagement.isMcpttMode()) {
                    StringBuilder strFmtp = new StringBuilder(
                            String.format(Locale.US, "%d octet-align=1;mode-set=", i)
                    );
                    for (int v : mode_set_wb) {
                        strFmtp.append(String.format(Locale.US, "%d,", v));
                    }
                    strFmtp = new StringBuilder(strFmtp.substring(0, strFmtp.length() - 1));
                    AttributeField at = new AttributeField("fmtp", strFmtp.toString());
                    afvec.add(at);
                }
            }
        } else {
            // Answer path: AMR and AMR-WB take the payload number negotiated in
            // sipInfo.audioPayLoad, so the rtpmap and fmtp match the remote offer.
            c.mCodec.initCodec();
            if ("AMR".equals(c.mCodec.getName()) || "AMR-WB".equals(c.mCodec.getName()))
            {
                c.mNumber = sipInfo.audioPayLoad;
            }

            avpvec.add(String.valueOf(c.mNumber));

            if (c.mCodec.getNumber() == 9) {
                AttributeField at = new AttributeField("rtpmap", String.format(Locale.US, "%d %s/%d", c.mNumber, c.mCodec.getUserName(), 8000));
                afvec.add(at);
            } else {
                AttributeField at = new AttributeField("rtpmap", String.format(Locale.US, "%d %s/%d", c.mNumber, c.mCodec.getUserName(), c.mCodec.getSampRate()));
                afvec.add(at);
            }

            if ("AMR".equals(c.mCodec.getName())) {
                StringBuilder strFmtp = new StringBuilder(
                        String.format(Locale.US, "%d octet-align=1;mode-set=", sipInfo.audioPayLoad)
                );
                for (int v : mode_set_nb) {
                    strFmtp.append(String.format(Locale.US, "%d,", v));
                }
                strFmtp = new StringBuilder(strFmtp.substring(0, strFmtp.length() - 1));
                AttributeField at = new AttributeField("fmtp", strFmtp.toString() );
                afvec.add(at);
            } else if ("AMR-WB".equals(c.mCodec.getName())) {
                StringBuilder strFmtp = new StringBuilder(
                        String.format(Locale.US, "%d octet-align=1;mode-set=", c.mNumber)
                );
                for (int v : mode_set_wb) {
                    strFmtp.append(String.format(Locale.US, "%d,", v));
                }
                strFmtp = new StringBuilder(strFmtp.substring(0, strFmtp.length() - 1));
                AttributeField at = new AttributeField("fmtp", strFmtp.toString());
                afvec.add(at);
            }
        }

        // A non-zero DTMF payload adds telephone-event. Example: payload 101 and rate 8000 give
        // rtpmap "101 telephone-event/8000" and fmtp "101 0-15".
        if (userProfile.mDtmfAvp != 0) {
            avpvec.add(String.valueOf(userProfile.mDtmfAvp));
            afvec.add(new AttributeField("rtpmap", String.format(Locale.US, "%d telephone-event/%d", userProfile.mDtmfAvp, userProfile.mAudioSampleRate)));

            afvec.add(new AttributeField("fmtp", String.format(Locale.US, "%d 0-15", userProfile.mDtmfAvp)));


        }
        // In MCPTT mode, call types 4, 5 and 10 set the session info title to "speech".
        if (mSipCompatibilityManagement.isMcpttMode()) {
            if (sipInfo.callType == 5 || sipInfo.callType == 4 || sipInfo.callType == 10)
                sdp.setInfoTitle(new InfoTitleField("speech"));
        }
        if (!rtpOverTcp) {
            sdp.addMedia(new MediaField(type, sipInfo.localAudioRtpPort, 0, rtp_protocol, avpvec), afvec);
        } else {
            sdp.addMedia(new MediaField(type, sipInfo.localAudioRtpPort, 0, rtp_protocol_tcp, avpvec), afvec);
        }
        return sdp.toString();
    }

    /**
     * Rebuilds the call's local SDP from its origin, session name, connection and time fields plus
     * its media. It then keeps only the media that SdpTools.sdpMediaProduct combines with the
     * remote descriptor sd, and stores the result back on the call.
     */
    void setSessionProduct(Call call, SessionDescriptor sd) {
        String old_local_sdp = call.getLocalSessionDescriptor();
        SessionDescriptor localSD = new SessionDescriptor(old_local_sdp);
        SessionDescriptor newSD = new SessionDescriptor(localSD.getOriginField(), localSD.getSessionNameField(),
                localSD.getConnectionField(), localSD.getTimeField());
        newSD.addMediaDescriptors(localSD.getMediaDescriptors());

        SessionDescriptor sessDesc = SdpTools.sdpMediaProduct(newSD, sd.getMediaDescriptors());

        String new_local_sdp = sessDesc.toString();
        call.setLocalSessionDescriptor(new_local_sdp);
    }

    /**
     * Places an outgoing call. It builds the target URI and local offer, reserves a line through
     * addCall, then sends either the POC form or the plain form of ExtendedCall.call. It records
     * the call type and returns the Call-ID, or null on failure.
     */
    public String call(SipInfo sipInfo) {
        try {
            ExtendedCall newCall = null;
            MyLog.e(TAG, "call for witen");
            newCall = new ExtendedCall(mSipProvider, userProfile.mFromUrl, userProfile.mContactUrl,
                    userProfile.mUserName, userProfile.mRealm, "", mUaListener);

            String icsi = null;
            // The MMTEL ICSI feature tag is passed only when the profile enables mmtel.
            if (userProfile.mMmtel) {
                icsi = ICSI;
            }
            String urlTarget = getUrlTarget(sipInfo);
            String local_sdp = initLocalSdp(sipInfo);


            // A full table with no evictable line ends the call attempt here, before any request
            // is sent.
            if (addCall(newCall) == null) {
                MyLog.e(TAG, "call addCall fail, size is:" + getCallListSize());
                return null;
            }

            // The cloud-login state is copied into sipInfo so the call sees it.
            boolean isCloudLoginTest = SMManager.getDefaultManager().isCcmdTokenLogin();
            sipInfo.isCloudLogin = isCloudLoginTest;

            MyLog.i("SP_KPI","[SIP]call, new ExtendedCall outgoing, isCloudLoginTest = " + isCloudLoginTest);

            // Call types 5, 6, 7 and 9 use the typed POC form of call. With mNoOffer, both forms
            // send no SDP body and no ICSI.
            if (5 == sipInfo.callType
                    || 6 == sipInfo.callType
                    || 7 == sipInfo.callType
                    || 9 == sipInfo.callType
                    ) {
                MyLog.i(TAG, "poc call, new ExtendedCall outgoing,the poctype is: " + sipInfo.callType);
                if (userProfile.mNoOffer) {
                    newCall.call(sipInfo.callType, urlTarget, null, null, null, null, sipInfo.customHead, sipInfo);
                } else {
                    newCall.call(sipInfo.callType, urlTarget, null, null, local_sdp, icsi, sipInfo.customHead, sipInfo);

                }
            } else {
                if (userProfile.mNoOffer) {
                    newCall.call(urlTarget, sipInfo.customHead, sipInfo);
                } else {
                    newCall.call(urlTarget, local_sdp, icsi, sipInfo.customHead, sipInfo);
                }
            }

            String callId = newCall.getCallId();
            // Only calls that received a Call-ID get a call-type entry.
            if (!TextUtils.isEmpty(callId)) {
                addCallIdAndType(callId, sipInfo.callType);
            }
            return callId;
        } catch (Exception e) {
            MyLog.e(TAG, "call id is null: " + e);
            return null;
        }
    }

    /**
     * Answers an incoming call with an SDP built for the negotiated codec and marks the line state
     * 1. An unknown Call-ID is reported through onCallException and returns false.
     */
    public boolean accept(SipInfo sipInfo) {
        StoreCall sCall = getStoreCall(sipInfo.callId);
        if ((sCall == null) || (sCall.mCall == null)) {
            MyLog.e(TAG, "accept, cannot find storeCall or mCall:" + Utils.toSafeText(sipInfo.callId));
            if (mUaListener != null) {
                mUaListener.onCallException(sipInfo.callId);
            }
            return false;
        }
        boolean rtpoverTcp = getRtpOverTcp();
        MyLog.i(TAG, "rtpMode:" + rtpoverTcp);
        // The same single mode value from sipInfo serves as both the wideband and the narrowband
        // mode set.
        int[] AMRWBModeSet = {sipInfo.audioModeSet};
        int[] AMRNBModeSet = {sipInfo.audioModeSet};

        String local_sdp = initSessionDescriptor(rtpoverTcp, Codecs.getCodec(sipInfo.audioCodec), AMRWBModeSet, AMRNBModeSet, sipInfo);
        sCall.mCall.accept(local_sdp, sipInfo.customHead);
        sCall.mState = 1;

        return true;
    }

	/**
	 * Rejects an incoming call. Code -1 sends busy; any other code sends that status with its
	 * standard reason phrase plus a warning code and text. The line is then removed and the table
	 * refilled.
	 */
	public boolean refused(String callId, int refusedCode, int refusedSipWarning) {
		MyLog.i(TAG, "refused");
		Call call = getCall(callId);
		if (call == null) {
			MyLog.e(TAG, "refused(), cannot find call, callId:" + Utils.toSafeText(callId));
			return false;
		}
		if (-1 == refusedCode) {
			call.busy();
		} else {
			call.refuse(refusedCode, SipResponses.reasonOf(refusedCode), refusedSipWarning,
					SipWarnings.reasonOf(refusedSipWarning));
		}
		removeAndCheckcall(call, false);
		return true;
	}

    /**
     * Same as the three-argument form but without a warning.
     */
    public boolean refused(String callId, int refusedCode) {
        MyLog.i(TAG, "refused");

        Call call = getCall(callId);
        if (call == null) {
            MyLog.e(TAG, "refused(), cannot find call, callId:" + Utils.toSafeText(callId));
            return false;
        }
        if (-1 == refusedCode) {
            call.busy();
        } else {
            call.refuse(refusedCode, SipResponses.reasonOf(refusedCode));
        }
        removeAndCheckcall(call, false);
        return true;
    }

    public boolean refused(String callId) {
        return refused(callId, -1);
    }

    /**
     * Hangs up a call by Call-ID with the given status code. ExtendedCall state is also cleared,
     * and the line is removed and the table refilled. A null or unknown ID only logs.
     */
    public void hangupCall(String callId, int refusedCode) {
        if (callId == null) {
            MyLog.i(TAG, "hangupCall, callId null");
            return;
        }

        MyLog.i(TAG, "hangupCall, callId:" + Utils.toSafeText(callId));

        Call call = getCall(callId);

        if (call != null) {
            hangup(call, refusedCode);

            try {
                // clearCall exists only on ExtendedCall; any other Call type is logged and
                // skipped.
                ExtendedCall extendedCall = (ExtendedCall) call;
                extendedCall.clearCall();
            } catch (ClassCastException e) {
                MyLog.e(TAG, "ClassCastException on using call as ExtendedCall to call 'clearCall()':", e);
            }
            removeAndCheckcall(call, false);
        } else {
            MyLog.e(TAG, "hangupCall getCall is null, callId:" + Utils.toSafeText(callId));
        }
    }

    /**
     * 603 is the SIP Decline status.
     */
    public void hangupCall(String callId) {
        hangupCall(callId, 603);
    }

    /**
     * Overridable hook around Call.hangup, used by hangupCall.
     */
    protected void hangup(Call call, int refusedCode) {
        call.hangup(refusedCode);
    }

    public boolean ringing(String callId) {
        MyLog.i(TAG, "ringing");

        Call call = getCall(callId);
        if (call == null) {
            MyLog.e(TAG, "ringing, cannot find call, callId:" + Utils.toSafeText(callId));
            return false;
        }
        // Sends a ringing indication without a body.
        call.ring(null);
        return true;
    }

    public void callBusy(String callId) {
        if (callId == null) {
            MyLog.i(TAG, "CallBusy, callId null");
            return;
        }
        MyLog.i(TAG, "CallBusy, callId:" + Utils.toSafeText(callId));


        Call call = getCall(callId);
        if (call == null) {
            MyLog.e(TAG, "CallBusy, cannot find call, callId:" + Utils.toSafeText(callId));
            return;
        }

        // Busy rejection followed by removal of the line and refill of the table.
        call.busy();
        removeAndCheckcall(call, false);
    }

    /**
     * Sends an option request to the fixed options target, carrying user_info as Call-Info. It
     * records CellidReport and loop Call-IDs, and routes each kind of kick-off into its own
     * transaction slot.
     */
    public void begintoSendOption(String user_info, boolean isLoopOption) {
        MyLog.i(TAG, "begintoSendOption isLoopOption:" + isLoopOption);
        // In Btrunc mode nothing is sent.
        if (SipCompatibilityManagement.isWorkInBtruncMode()) {
            MyLog.e(TAG, "begintoSendOption is BtruncMode, return");
            return;
        }

        // checkRealmIp also refreshes the server address and destination IP, so the request goes
        // to the current server.
        if (!checkRealmIp()) {
            MyLog.e(TAG, "begintoSendOption checkRealmIp fail");
            return;
        }
        if (TextUtils.isEmpty(mDataIns.getLocalIp())) {
            MyLog.e(TAG, "begintoSendOption, LocalIp is null,stop SendOption");
            return;
        }
        if (userProfile.mOptionsToUrl == null || userProfile.mFromUrl == null) {
            MyLog.e(TAG, "begintoSendOption, userProfile.options_to_url or userProfile.from_url is null,stop SendOption");
            return;
        }
        String user_info_temp = user_info;


        NameAddress to = new NameAddress(userProfile.mOptionsToUrl);
        NameAddress from = new NameAddress(userProfile.mFromUrl);


        // CameraStatusQuery, CellidReport and dynamicscan payloads get the witen user prefix.
        // Example: "CellidReport;cellid=7" becomes "<witen:1001>;CellidReport;cellid=7".
        if (user_info_temp != null &&
                (user_info_temp.contains("CameraStatusQuery")
                        || user_info_temp.contains("CellidReport")
                        || user_info_temp.contains("dynamicscan"))) {
            user_info_temp = updateWitenInCallInfo(user_info_temp);
            MyLog.i(TAG, "cameraStatusquery fmt = " + Utils.toSafeText(user_info_temp));
        }

        Message req = MessageFactory.createOptionRequest(mSipProvider, to, from, null, userProfile.mQvalue, "icsi");
        Header user_header = new Header("Call-Info", user_info_temp);
        req.setHeader(user_header);

        // For a CellidReport, mCellId takes everything from "cellid" onward ("cellid=7" in the
        // example above), and the request's Call-ID is queued so the response can be matched.
        if (user_info_temp != null && user_info_temp.contains("CellidReport")) {
            MyLog.i(TAG, "CELL_ID_REPORT fmt = " + Utils.toSafeText(user_info_temp));
            mCellId = null;
            String CELL_ID_FLAG = "cellid";
            if (user_info_temp.contains(CELL_ID_FLAG)) {
                int cell_id_index = user_info_temp.indexOf(CELL_ID_FLAG);
                mCellId = user_info_temp.substring(cell_id_index);
                MyLog.i(TAG, "CELL_ID_FLAG mCellId = " + mCellId);
            }

            Header h = req.getHeader("Call-ID");
            if (h != null) {
                String callID = h.getHeaderValue();
                mCellIdReportCallIdList.add(callID);
            }
        }

        if (isLoopOption) {
            Header hCallID = req.getHeader("Call-ID");
            if (hCallID != null) {
                String mCallID = hCallID.getHeaderValue();
                mIsLoopOptionCallIdList.add(mCallID);
            }
        }
        
        // The combined "voip_kickoff,video_kickoff" marker must be tested first, because it also
        // contains "voip_kickoff" and "video_kickoff" and would otherwise land in a single-kind
        // slot.
        if (user_info_temp != null && user_info_temp.contains("voip_kickoff,video_kickoff")) {
            synchronized (TClientKickVoipVideoLock) {
                if (TClientKickVoipVideo != null) {
                    MyLog.i(TAG, "TClientKickVoip is not null ,Terminate last TClientKickVoip");
                    TClientKickVoipVideo.terminate();
                    TClientKickVoipVideo = null;
                }
                TClientKickVoipVideo = new TransactionClient(mSipProvider, req, mUaListener, 30000);
                TClientKickVoipVideo.request();
            }
        } else if (user_info_temp != null && user_info_temp.contains("voip_kickoff")) {
            synchronized (TClientKickVoipLock) {
                if (TClientKickVoip != null) {
                    MyLog.i(TAG, "TClientKickVoip is not null ,Terminate last TClientKickVoip");
                    TClientKickVoip.terminate();
                    TClientKickVoip = null;
                }
                TClientKickVoip = new TransactionClient(mSipProvider, req, mUaListener, 30000);
                TClientKickVoip.request();
            }
        } else if (user_info_temp != null && user_info_temp.contains("video_kickoff")) {
            synchronized (TClientKickVideoLock) {
                if (TClientKickVideo != null) {
                    MyLog.i(TAG, "TClientKickVideo is not null ,Terminate last TClientKickVideo");
                    TClientKickVideo.terminate();
                    TClientKickVideo = null;
                }
                TClientKickVideo = new TransactionClient(mSipProvider, req, mUaListener, 30000);
                TClientKickVideo.request();
            }
        } else if (user_info_temp != null && user_info_temp.contains("poc_kickoff")) {
            synchronized (TClientKickPocLock) {
                if (TClientKickPoc != null) {
                    MyLog.i(TAG, "TClientKickPoc is not null ,Terminate last TClientKickPoc");
                    TClientKickPoc.terminate();
                    TClientKickPoc = null;
                }
                TClientKickPoc = new TransactionClient(mSipProvider, req, mUaListener, 30000);
                TClientKickPoc.request();
            }
        } else {
            TClient = new TransactionClient(mSipProvider, req, mUaListener, 30000);
            TClient.request();
        }


    }

    /**
     * Sends an option request to a group URI built as remoteNum@realm, for example "5001@srv".
     * sipinfo.callId is passed to the factory as the request's Call-ID, and customHead goes in as
     * Call-Info.
     */
    public void begintoSendOptionforPoc(SipInfo sipinfo) {
        if (SipCompatibilityManagement.isWorkInBtruncMode()) {
            MyLog.e(TAG, "begintoSendOption is BtruncMode, return");
            return;
        }

        if (sipinfo == null) {
            MyLog.e(TAG, "begintoSendOptionforPoc sipinfo is null");
            return;
        }
        if (!checkRealmIp()) {
            MyLog.e(TAG, "begintoSendOptionforPoc checkRealmIp fail");
            return;
        }
        if (TextUtils.isEmpty(mDataIns.getLocalIp())) {
            MyLog.e(TAG, "begintoSendOptionforPoc, LocalIp is null,stop SendOption");
            return;
        }
        String groupnum = sipinfo.remoteNum;
        MyLog.e(TAG, "begintoSendOptionforPoc groupnum is " + Utils.toSafeText(groupnum));
        String to_uri = groupnum + "@" + userProfile.mRealm;

        NameAddress to = new NameAddress(to_uri);
        NameAddress from = new NameAddress(userProfile.mFromUrl);

        Message req = MessageFactory.createOptionRequestforPoc(mSipProvider, to, from, null, sipinfo.callId, userProfile.mQvalue, "icsi");

        Header user_header = new Header("Call-Info", sipinfo.customHead);
        req.setHeader(user_header);

        TClientPoc = new TransactionClient(mSipProvider, req, mUaListener, 30000);
        TClientPoc.request();
    }

    /**
     * Sends an option request carrying encryptInfo as Call-Info and returns its Call-ID so the
     * caller can match the response. Returns null when a guard fails.
     */
    public String begintoSendOptionforEncrypt(String encryptInfo) {
        if (SipCompatibilityManagement.isWorkInBtruncMode()) {
            MyLog.e(TAG, "begintoSendOption is BtruncMode, return");
            return null;
        }
        if (encryptInfo == null) {
            MyLog.e(TAG, "begintoSendOptionforEncrypt sipinfo is null");
            return null;
        }
        if (!checkRealmIp()) {
            MyLog.e(TAG, "begintoSendOptionforEncrypt checkRealmIp fail");
            return null;
        }
        if (TextUtils.isEmpty(mDataIns.getLocalIp())) {
            MyLog.e(TAG, "begintoSendOptionforEncrypt, LocalIp is null,stop SendOption");
            return null;
        }

        NameAddress to = new NameAddress(userProfile.mOptionsToUrl);
        NameAddress from = new NameAddress(userProfile.mFromUrl);

        Message req = MessageFactory.createOptionRequest(mSipProvider, to, from, null, userProfile.mQvalue, "icsi");

        Header user_header = new Header("Call-Info", encryptInfo);
        req.setHeader(user_header);

        // At most one encryption transaction is active: the previous one is terminated before the
        // new one is stored and started.
        TransactionClient pre_TClientEncrypt = getTClientEncrypt();
        if (pre_TClientEncrypt != null) {
            pre_TClientEncrypt.terminate();
        }

        TransactionClient tClientEncrypt = new TransactionClient(mSipProvider, req, mUaListener, 30000);
        setTClientEncrypt(tClientEncrypt);
        tClientEncrypt.request();

        String currentCallId = null;
        if (req.hasCallIdHeader()) {
            currentCallId = req.getCallIdHeader().getCallId();
        }
        MyLog.i(TAG, "KDC encrypt call-id = " + Utils.toSafeText(currentCallId));

        return currentCallId;
    }

    /**
     * Returns the live list, so later additions and clearAllCallIdList are visible to the caller.
     */
    public List<String> getmIsLoopOptionCallIdList() {
        return mIsLoopOptionCallIdList;
    }

    public void clearAllCallIdList() {
        MyLog.i(TAG, "clearAllCallIdList");
        if (null != mIsLoopOptionCallIdList) {
            mIsLoopOptionCallIdList.clear();
        }

        if (null != mCellIdReportCallIdList) {
            mCellIdReportCallIdList.clear();
        }
    }


    /**
     * Sends an option request and returns its Call-ID so the caller can match the response. Only a
     * CameraStatusQuery payload gets the witen prefix here.
     */
    public String begintoSendOptionReId(String user_info) {
        if (SipCompatibilityManagement.isWorkInBtruncMode()) {
            MyLog.e(TAG, "begintoSendOption is BtruncMode, return");
            return null;
        }

        if (!checkRealmIp()) {
            MyLog.e(TAG, "begintoSendOptionReId checkRealmIp fail");
            return null;
        }
        if (TextUtils.isEmpty(mDataIns.getLocalIp())) {
            MyLog.e(TAG, "begintoSendOptionforPoc, LocalIp is null,stop SendOption");
            return null;
        }

        NameAddress to = new NameAddress(userProfile.mOptionsToUrl);
        NameAddress from = new NameAddress(userProfile.mFromUrl);

        if (user_info != null && user_info.contains("CameraStatusQuery")) {
            user_info = updateWitenInCallInfo(user_info);
            MyLog.i(TAG, "cameraStatusquery fmt = " + Utils.toSafeText(user_info));
        }

        Message req = MessageFactory.createOptionRequest(mSipProvider, to, from, null, userProfile.mQvalue, "icsi");

        Header user_header = new Header("Call-Info", user_info);
        req.setHeader(user_header);

        TClientReId = new TransactionClient(mSipProvider, req, mUaListener, 30000);
        TClientReId.request();

        String currentCallId = null;
        if (req.hasCallIdHeader()) {
            currentCallId = req.getCallIdHeader().getCallId();

        }
        MyLog.i(TAG, "cameraStatusquery call-id = " + Utils.toSafeText(currentCallId));

        return currentCallId;
    }

    /**
     * In this class always returns false without building anything.
     */
    public boolean preConstructGpEsReferMessage(SipInfo sipInfo, int referToTypeFlag) {
        MyLog.i(TAG, "preConstructReferMessage only in mcptt mode");
        return false;
    }

    /**
     * In this class always returns -1 without sending a REFER.
     */
    public int refer(SipInfo sipInfo, int referToTypeFlag) {
        MyLog.i(TAG, "refer only in mcptt mode");
        return -1;
    }

    /**
     * Returns the given Call-ID without sending anything.
     */
    public String sendPresCallUpdateRequest(SipInfo sipInfo) {
        MyLog.i(TAG, "sendPresCallUpdateRequest");
        return sipInfo.callId;
    }

    protected boolean isEappVersionSupported() {
        return mSipCompatibilityManagement.isEappVersionBiggerThan400();
    }

    /**
     * False when the line or its call is missing; the log text names refer whatever the caller.
     */
    protected boolean isStoreCallValid(StoreCall sCall) {
        if ((sCall == null) || (sCall.mCall == null)) {
            MyLog.e(TAG, "refer, cannot find storeCall or mCall:");
            return false;
        }
        return true;
    }

    public void handleGroupSelectionChange(SipInfo sipInfo) {
        return;
    }


    /**
     * Sends an option request whose P-Access-Network-Info carries the SAI list and, when a group
     * is given, the group ID. The Call-ID is queued for matching. Returns true once sent; Btrunc
     * mode is not checked here.
     */
    public boolean sfnReportLocation(List<String> saidLists, final String groupId, LocationConfigInfo report_para) {
        MyLog.i(TAG, "report location infomation");
        if (!checkRealmIp()) {
            MyLog.e(TAG, "sfnReportLocation checkRealmIp fail");
            return false;
        }
        if (TextUtils.isEmpty(mDataIns.getLocalIp())) {
            MyLog.e(TAG, "begintoSendOptionforPoc, LocalIp is null,stop SendOption");
            return false;
        }

        NameAddress to = new NameAddress(userProfile.mOptionsToUrl);
        NameAddress from = new NameAddress(userProfile.mFromUrl);

        Message req = MessageFactory.createOptionRequest(mSipProvider, to, from, null, userProfile.mQvalue, "icsi");

        String locationinfo = AssembleSaidList(saidLists);
        String saiValue;

        // Example: SAIs ["11","12"] and group "g1" give
        // "3GPP-EUTRAN-TDD;utran-sai-3gpp=11/12;mcptt-group-id=g1". An empty list puts "NA" in
        // place of the SAIs.
        if (TextUtils.isEmpty(groupId)) {
            saiValue = "3GPP-EUTRAN-TDD;utran-sai-3gpp=" + locationinfo;
        } else {
            saiValue = "3GPP-EUTRAN-TDD;utran-sai-3gpp=" + locationinfo + ";mcptt-group-id=" + groupId;
        }


        MyLog.i(TAG, "report location infomation saiValue = " + saiValue);

        Header user_header = new Header("P-Access-Network-Info", saiValue);
        req.setHeader(user_header);

        Header h = req.getHeader("Call-ID");
        if (h != null) {
            String mCallID = h.getHeaderValue();
            mSfnLocationCallIdList.add(mCallID);
        }

        // Only one location report is kept in flight: the previous transaction is terminated
        // before the new one starts.
        synchronized (TClientSFNLocationLock) {
            if (TClientSFNLocation != null) {
                MyLog.i(TAG, "TClientSFNLocation is not null ,Terminate last sfnReportLocation");
                TClientSFNLocation.terminate();
                TClientSFNLocation = null;
            }
            TClientSFNLocation = new TransactionClient(mSipProvider, req, mUaListener, 30000);
            TClientSFNLocation.request();
        }
        MyLog.i(TAG, "report location infomation success");
        return true;
    }


    /**
     * Returns a multipart/mixed content type for TYPE_WITEN and TYPE_MCPTT, and an empty string
     * for every other type.
     */
    protected String getBoundaryString(int type)
    {
        String boundary = "";
        switch (type) {
            case TYPE_WITEN:
                boundary = "multipart/mixed" + ";" + "boundary=" + WITEN_BOUNDARY;
                break;
            case TYPE_MCPTT:
                boundary = "multipart/mixed" + ";" + "boundary=" + MCPTT_BOUNDARY;
                break;
            case TYPE_SDP:

                break;
            case TYPE_XML:

                break;
            case TYPE_E2EE:

                break;
            default:
                break;
        }

        return boundary;
    }

    /**
     * Like getBoundaryString, but also maps TYPE_SDP to application/sdp and TYPE_XML to
     * application/resource-lists+xml. TYPE_E2EE and unknown types give an empty string.
     */
    public String getContentTypeStringForRefer(int type) {
        String contentType = "";
        switch (type) {
            case TYPE_WITEN:
                contentType = "multipart/mixed" + ";" + "boundary=" + WITEN_BOUNDARY;
                break;
            case TYPE_MCPTT:
                contentType = "multipart/mixed" + ";" + "boundary=" + MCPTT_BOUNDARY;
                break;
            case TYPE_SDP:
                contentType = "application/sdp";
                break;
            case TYPE_XML:
                contentType = "application/resource-lists+xml";
                break;
            case TYPE_E2EE:

                break;
            default:
                break;
        }
        return contentType;
    }

    /**
     * Closes a multipart body. Example: "X" gives "X\r\n--3gpp_boundary--\r\n".
     */
    protected String updateTailBoundary(String sdp) {
        return sdp + "\r\n" + "--" + MCPTT_BOUNDARY + "--" + "\r\n";
    }

    /**
     * Opens one multipart part. Example: TYPE_SDP gives "--3gpp_boundary\r\nContent-Type:
     * application/sdp\r\n\r\n" followed by the body; the doubled CRLF separates the part header
     * from the body.
     */
    protected String updateContentType(String sdp, int type, String subType) {
        return ("--" + MCPTT_BOUNDARY + "\r\n" + getContentTypeString(type, subType) + "\r\n" + sdp);
    }

    /**
     * TYPE_XML builds the subtype into the header, for example subType "resource-lists" gives
     * "Content-Type: application/resource-lists+xml\r\n". Unknown types give an empty string.
     */
    private String getContentTypeString(int type, String subType) {
        String content_type_str = "";

        switch (type) {
            case TYPE_SDP:
                content_type_str = CONTENT_TYPE_SDP;
                break;

            case TYPE_XML:
                content_type_str = CONTENT_TYPE_APPLICATION + subType + "+" + "xml" + "\r\n";
                break;
            case TYPE_E2EE:
                content_type_str = CONTENT_TYPE_E2EE;
                break;
            default:
                break;
        }

        return content_type_str;
    }


    /**
     * Sends REGISTER, or unregisters when expire_time is 0 or less. It refreshes transport and
     * feature tags, checks addresses, optionally reuses a Call-ID and CSeq, and optionally
     * pre-authenticates. It then replaces the previous REGISTER transaction. Returns false when no
     * tags apply or an address check fails.
     */
    public boolean register(int expire_time, boolean isRefresh, String mimCallid, Long mimCseq, int action_type) {


        MyLog.i(TAG, "==##toregistering expire_time = " + expire_time + ";isPeriodRegiste = "
                + isRefresh + ";registerCallId = " + Utils.toSafeText(mimCallid) + ";registerCseq = " + mimCseq);
        // Runs first so a changed transport or SIP mode rebuilds the provider before the request
        // is built on it.
        restartSipProvide();
        String pocflag = null;
        String Voipflag = "+g.altania.voip";

        // Example: tags talkburst and video, with no srtp, rra or QoS, give
        // "+g.poc.talkburst;+g.altania.ISDNExpanding;+g.altania.video;+g.altania.fir;+g.altania.dynamicscan".
        if (flags.contains("+g.poc.talkburst")) {
            pocflag = "+g.poc.talkburst";
            pocflag += ";+g.altania.ISDNExpanding";
            pocflag += ";+g.altania.video";
            pocflag += ";+g.altania.fir";
            if (flags.contains("+g.altania.rra-ability")) {
                pocflag += ";+g.altania.rra-ability";
            }

            // Without the video tag the string is reset to talkburst plus ISDNExpanding, dropping
            // rra-ability, but srtp, SIPQCI and dynamicscan are still appended after the reset.
            if (!flags.contains("+g.altania.video")) {
                MyLog.i(TAG, "registering not include VIDEO");
                pocflag = "+g.poc.talkburst;+g.altania.ISDNExpanding";
            }

            if (flags.contains("+g.altania.srtp")) {
                pocflag += ";+g.altania.srtp";
            }
            if (needOpenQos()) {
                pocflag += ";+g.altania.SIPQCI";
            }

            pocflag += ";+g.altania.dynamicscan";
        } else {
            // Without talkburst, the poc parameters carry only video-related tags, and they are
            // dropped entirely when the video tag is absent.
            pocflag = "+g.altania.video";
            pocflag += ";+g.altania.fir";
            if (flags.contains("+g.altania.srtp")) {
                pocflag += ";+g.altania.srtp";
            }
            if (flags.contains("+g.altania.rra-ability")) {
                pocflag += ";+g.altania.rra-ability";
            }
            if (needOpenQos()) {
                pocflag += ";+g.altania.SIPQCI";
            }

            if (!flags.contains("+g.altania.video")) {
                MyLog.i(TAG, "registering not include VIDEO");
                pocflag = null;
            }

        }
        if (!flags.contains("+g.altania.voip")) {
            Voipflag = null;
        }

        // With neither poc nor voip tags there is nothing to register, so nothing is sent.
        if (pocflag == null && Voipflag == null) {
            MyLog.w(TAG, "==##to registering but flags is zero");
            return false;
        }
        MyLog.i(TAG, "==##toregistering pocflag = " + pocflag);
        MyLog.i(TAG, "==##toregistering Voipflag = " + Voipflag);


        if (!checkRealmIp()) {
            MyLog.e(TAG, "==##register checkRealmIp fail,can not get ip from dns");
            return false;
        }
        if (TextUtils.isEmpty(mLocalIp) || TextUtils.isEmpty(mDataIns.getLocalIp())) {
            MyLog.e(TAG, "==##register, mLocalIP is empty?:" + TextUtils.isEmpty(mLocalIp) + "; getLocalIp() is empty?:" + TextUtils.isEmpty(mDataIns.getLocalIp()) + ", stop reigister");
            return false;
        }
        // Resets the retry budget used by processAuthenticationResponse for this registration.
        mRegAttempts = 0;
        if (expire_time > 0) {
            MyLog.i(TAG, "==##Registering begin , (it expires in 3600 secs).");
        } else {
            // The unregister path refreshes the server address first, then checks the local IP
            // again.
            updateVidoServerAddr();
            if (TextUtils.isEmpty(mDataIns.getLocalIp())) {
                MyLog.e(TAG, "==##startUnRegister, LocalIp is null,stop unregistering");
                return false;
            }
            MyLog.i(TAG, "==##Unregistering begin");
        }
        // To and From both carry the user's own address, as REGISTER binds that address to the
        // Contact.
        NameAddress to = new NameAddress(userProfile.mFromUrl);
        NameAddress from = new NameAddress(userProfile.mFromUrl);
        NameAddress contact = new NameAddress(userProfile.mContactUrl);

        mEAppVersion = VersionUtil.getEAppVersion();
        if (mEAppVersion != null) {
            MyLog.i(TAG, "==##toregistering eappver = " + mEAppVersion.versionCode);
        }
        // An EApp version below 400 drops the poc tags, leaving only the voip tag.
        if (mEAppVersion != null) {
            if (mEAppVersion.compareVersion(400) < 0) {
                pocflag = null;
            }
        }

        if (TextUtils.isEmpty(mDataIns.getLocalIp())) {
            MyLog.e(TAG, "==##startRegister, LocalIp is null,stop registering");
            return false;
        }



        Message req = MessageFactory.createRegisterRequest(mSipProvider, to, from, contact,
                userProfile.mQvalue, "icsi", Voipflag, pocflag );

		// A cloud-token login advertises "Supported: token".
		boolean isCloudLogin = SMManager.getDefaultManager().isCcmdTokenLogin();
		if (isCloudLogin)
		{
			MyLog.i(TAG, "current rgister is cloud login register");
			Header headerSupported = new Header("Supported", "token");
			req.setHeader(headerSupported);
		}



        req.setExpiresHeader(new ExpiresHeader(String.valueOf(expire_time)));

        // A refresh reuses the caller's Call-ID with the Via address appended, for example "abc"
        // with Via host "h1" gives "abc@h1", and reuses the given CSeq unchanged.
        if (isRefresh && mimCallid != null && mimCseq > 0) {
            String callId = mimCallid + "@" + mSipProvider.getViaAddr();
            req.setCallIdHeader(new CallIdHeader(callId));
            req.setCSeqHeader(new CSeqHeader(mimCseq,
                    "REGISTER"));
        }


        // An unregister with action_type 1 carries Call-Info "<witen:user>;cause=switchoff".
        if (expire_time <= 0 && action_type == 1)
        {
            String call_info = "cause=switchoff";

            String update_call_info = updateWitenInCallInfo(call_info);
            Header wiitenheader = new Header("Call-Info", update_call_info);
            req.addHeader(wiitenheader, false);
        }

        // With a nonce cached from an earlier challenge, a Digest Authorization is computed up
        // front. It carries user, realm, nonce, request URI and the stored qop, so the server may
        // accept the request without a new challenge.
        if (mNextNonce != null) {

            AuthorizationHeader ah = new AuthorizationHeader("Digest");
            ah.addUsernameParameter(userProfile.mUserName);
            ah.addRealmParameter(userProfile.mRealm);
            ah.addNonceParameter(mNextNonce);
            RequestLine rl = req.getRequestLines();
            if (rl != null) {
                ah.addUriParameter(rl.getAddress().toString());
            }
            ah.addQopParameter(qop);

            DigestAuthentication digest = new DigestAuthentication(
                    "REGISTER",
                    ah,
                    null,
                    "");

            String response = digest.getResponse();
            ah.addResponseParameter(response);

            req.setAuthorizationHeader(ah);
        }


        if (TextUtils.isEmpty(mDataIns.getLocalIp())) {
            MyLog.e(TAG, "==##startRegister, LocalIp is null,stop registering");
            return false;
        }
        // The old REGISTER transaction is terminated so its timers and responses do not overlap
        // the new one.
        registerTerminate();

        // The timer value is 30000 for a register and 4500 for an unregister with expire_time
        // exactly 0.
        int reg_timer = 30000;

        if (expire_time == 0) {
            reg_timer = 4500;
        }

        mRegTrans = new TransactionClient(mSipProvider, req, mUaListener, reg_timer);
        mRegTrans.requestForRegister();

        return true;
    }

    /**
     * Null-safe lookup of a dialog by the Call-ID subscribe stored it under.
     */
    private SubscriberDialog getSubscriberDialog(String callId) {
        if (callId == null) {
            MyLog.i(TAG, "getSubscriberDialog: callId is null");
            return null;
        }

        return mSubscriberDialogMap.get(callId);
    }

    public String getSubscriberDialogType(String callId) {
        if (callId == null) {
            MyLog.i(TAG, "getSubscriberDialog: callId is null");
            return null;
        }

        return mSubscriberDialogType.get(callId);
    }

    void removeSubscriberDialog(String callId) {
        String logTag = "removeSubscriberDialog:";

        if (callId == null) {
            MyLog.i(TAG, logTag + " callId is null");
            return;
        }

        mSubscriberDialogMap.remove(callId);
    }

    public String subscribe(String user, String event, String id, int expires) {
        try {
            String to = user;
            if (!to.contains("@")) {
                if (TextUtils.isEmpty(userProfile.mRealm)) {
                    to = '&' + to;
                }
                to += "@" + userProfile.mRealm;
            }
            to = mSipProvider.completeNameAddress(to).toString();
            SubscriberDialog subscriberDialog = new SubscriberDialog(mSipProvider, userProfile.mUserName, event, id, mUaListener);
            subscriberDialog.subscribe(to, userProfile.mFromUrl, userProfile.mContactUrl, expires);
            if (subscriberDialog.getCallID() != null) {
                mSubscriberDialogMap.put(subscriberDialog.getCallID(), subscriberDialog);
            }
            MyLog.i(TAG, "subscribe: urlTarget=" + to + ", username="
                    + Utils.toSafeText(userProfile.mUserName) + ",from_url=" + Utils.toSafeText(userProfile.mFromUrl)
                    + ", contact_url=" + Utils.toSafeText(userProfile.mContactUrl) + ",callId=" + Utils.toSafeText(subscriberDialog.getCallID()));
            return subscriberDialog.getCallID();
        } catch (Exception e) {
            MyLog.e(TAG, "call id is null: " + e);
            return null;
        }
    }

    /**
     * The pending subscribe transaction is terminated before refreshing, so only one SUBSCRIBE of
     * the dialog is in progress. An unknown Call-ID returns false.
     */
    public boolean refreshSubscription(String subCallid, int lifetTime) {
        SubscriberDialog subscriberDialog = getSubscriberDialog(subCallid);
        if (subscriberDialog != null) {
            subscriberDialog.terminateSubscribeTransaction();
            subscriberDialog.refreshSubscription(lifetTime);
            return true;
        } else {
            MyLog.w(TAG, "refreshSubscription: subscriberDialog is null");
            return false;
        }
    }

    /**
     * Answers a 407 challenge. It requires a Proxy-Authenticate header with a non-empty realm,
     * adopts that realm into the profile and URLs, and sets qop to "auth" or null. It then
     * attaches a ProxyAuthorization computed for the request's method and URI.
     */
    private boolean generateRequestWithProxyAuthorizationHeader(final Message resp, final Message req) {
        if (resp.hasProxyAuthenticateHeader() != true
                || resp.getProxyAuthenticateHeader().getRealmParameter().length() <= 0) {
            return false;
        }

        String realm = resp.getProxyAuthenticateHeader().getRealmParameter();
        if ((realm != null) && !(realm.equals(userProfile.mRealm))) {
            userProfile.mRealm = realm;
            updateURL();
        }

        ProxyAuthenticateHeader ph = resp.getProxyAuthenticateHeader();

        String qop_options = ph.getQopOptionsParameter();
        MyLog.i(TAG, "==generateRequestWithProxyAuthorizationheader: qop-options: " + qop_options);

        if (qop_options != null) {
            qop = "auth";
        } else {
            qop = null;
        }

        RequestLine rl = req.getRequestLines();
        if (rl != null) {
            DigestAuthentication digest = new DigestAuthentication(
                    req.getTransactionSipMethod(),
                    rl.getAddress().toString(),
                    ph,
                    qop,
                    null,
                    userProfile.mUserName,
                    "");

            ProxyAuthorizationHeader ah = digest.getProxyAuthorizationHeader();
            req.setProxyAuthorizationHeader(ah);
            return true;
        }
        return false;
    }

    /**
     * Same as the proxy variant, but for a 401 WWW-Authenticate challenge, attaching an
     * Authorization header instead.
     */
    private boolean generateRequestWithWwwAuthorizationHeader(final Message resp, final Message req) {
        if (resp.hasWwwAuthenticateHeader() != true
                || resp.getWwwAuthenticateHeader().getRealmParameter().length() <= 0) {
            return false;
        }

        String realm = resp.getWwwAuthenticateHeader().getRealmParameter();
        if ((realm != null) && !(realm.equals(userProfile.mRealm))) {
            userProfile.mRealm = realm;
            updateURL();
        }
        WwwAuthenticateHeader wh = resp.getWwwAuthenticateHeader();
        MyLog.i("generateRequestWithWwwAuthorizationheader", "wah.nonce=" + Utils.toSafeText(wh.getNonceParameter()));

        String qop_options = wh.getQopOptionsParameter();
        MyLog.i(TAG, "==generateRequestWithWwwAuthorizationheader: qop-options: " + qop_options + ","
                + "and Token is:" + Utils.toSafeText(userProfile.mPassWord));

        if (qop_options != null) {
            qop = "auth";
        } else {
            qop = null;
        }

        RequestLine rl = req.getRequestLines();
        if (rl != null) {
            DigestAuthentication digest = new DigestAuthentication(
                    req.getTransactionSipMethod(),
                    rl.getAddress().toString(),
                    wh,
                    qop,
                    null,
                    userProfile.mUserName,
                    "");
            AuthorizationHeader ah = digest.getAuthorizationHeader();
            req.setAuthorizationHeader(ah);

            return true;
        }
        return false;
    }

    /**
     * 401 is answered with WWW credentials and 407 with proxy credentials; any other code returns
     * false.
     */
    private boolean handleAuthentication(int code, final Message resp, final Message req) {
        switch (code) {
            case 401:
                return generateRequestWithWwwAuthorizationHeader(resp, req);
            case 407:
                return generateRequestWithProxyAuthorizationHeader(resp, req);
            default:
                break;
        }
        return false;
    }

    /**
     * Retries a challenged request with credentials, within MAX_ATTEMPTS. The request from tc is
     * reused with a higher CSeq, a fresh Via branch and the new authorization header. It is sent
     * through a new mRegTrans with request() rather than requestForRegister(). Returns false when
     * the budget is used up or no credentials could be built.
     */
    public boolean processAuthenticationResponse(TransactionClient tc, Message resp, int code) {
        boolean bSuccess = false;

        if (mRegAttempts >= MAX_ATTEMPTS) {
            return bSuccess;
        }

        mRegAttempts++;

        Message req = tc.getRequestMsg();
        // A resend with credentials must carry a higher CSeq than the challenged request.
        if (req.hasCSeqHeader()) {
            req.setCSeqHeader(req.getCSeqHeader().incSequenceNumber());
        }

        // A new branch makes the resend a new transaction. Over non-UDP transports the Via also
        // gets the alias parameter. The header is removed and re-added to replace the top Via.
        ViaHeader vh = req.getViaHeader();
        if (vh != null) {
            String branch = SipProvider.pickBranch();
            vh.setBranchParam(branch);

            if (!SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0].equals("udp")) {
                vh.setAlias();
            }
            req.removeViaHeader();
            req.addViaHeader(vh);
        }

        if (handleAuthentication(code, resp, req)) {
            mRegTrans = new TransactionClient(mSipProvider, req, mUaListener, 30000);
            mRegTrans.request();

            bSuccess = true;
        }

        return bSuccess;
    }

    /**
     * Stops the MWI indication, then sends a REGISTER with expires 0 as a refresh of the given
     * Call-ID and CSeq.
     */
    public boolean unregister(String mimCallid, Long mimCseq, int action_type) {
        stopMwi();

        return register(0, true, mimCallid, mimCseq, action_type);
    }

    /**
     * Terminates the current REGISTER transaction but keeps the reference.
     */
    public void registerTerminate() {
        MyLog.i(TAG, "registerTerminate");
        if (mRegTrans != null) {
            MyLog.i(TAG, "mRegTrans is not null ,registerTerminate");
            mRegTrans.terminate();
        }
    }

    /**
     * Notifies the listener that voicemail waiting is off, with a zero count.
     */
    private void stopMwi() {
        if (null != mUaListener)
            mUaListener.onMWIUpdate(this, false, 0, null);
    }

    /**
     * Halts the current provider when one exists; callers then build a new one.
     */
    private void uaHalt() {
        MyLog.i(TAG, "uaHalt");
        if (null != mSipProvider) {
            mSipProvider.haltSipProvider();
        }
    }

    public int getDefaultExpire_time() {
        return SipStack.DEFAULT_EXPIRES;
    }

    /**
     * Refreshes the server address, resolves mEAppAddr and stores the result as the provider's
     * destination, then applies any SIP core override. A DNS failure keeps the previous
     * destination.
     */
    protected boolean checkRealmIp() {
        IpAddress realmIpaddr;

        updateVidoServerAddr();

        if (mEAppAddr == null) {
            MyLog.i(TAG, "checkRealmIp mEAppAddr is null");
            return false;
        }

        try {
            realmIpaddr = IpAddress.getByName(mEAppAddr);
            mSipProvider.mValidDestIpaddr = realmIpaddr;
            MyLog.i(TAG, "==##checkRealmIp get ip:" + Utils.toSafeText(realmIpaddr.toString()) + " from dns mEAppAddr:" + Utils.toSafeText(mEAppAddr));
            // In 3GPPOnly mode setSipCore may replace the destination and port with the SIP
            // core's. Its return value does not change this method's result.
            setSipCore();
        } catch (UnknownHostException e) {
            MyLog.w(TAG, "==##checkRealmIp can not get ip from dns, mEAppAddr:" + Utils.toSafeText(mEAppAddr));
            return (null != mSipProvider.mValidDestIpaddr);
        } finally {
            // without any known destination address the check fails, whatever happened above
            if (null == mSipProvider.mValidDestIpaddr) {
                MyLog.e(TAG, "checkRealmIp InetAddress.getByName(" + Utils.toSafeText(mEAppAddr) + ") fail, and invalid");
                return false;
            }
        }
        return true;
    }

    /**
     * Refreshes mEAppAddr, the realm, the shared server port and the URLs from one of two sources.
     * With EApp above 5.1 in 3GPP mode it reads the MCPTT UE profile; otherwise it uses the
     * VideoServer address with a default port of 5060. With TLS the port is raised by one.
     */
    protected void updateVidoServerAddr() {
    	
    	MyLog.i(TAG, " == updateVidoServerAddr");
    	if (mSipCompatibilityManagement.isEappVersionBiggerThan510() && SipCompatibilityManagement.is3GppMode())
		{
			String xml = CMManager.getDefaultManager().getUEProfile(ProfileType.MCPTTUEINIT);
			String mdcServerAddr = XmlParser.parseSipCore(xml);
			
			MyLog.i(TAG, "updateVidoServerAddr from xml MCPTTUEINIT debug mdcServerAddr = " + Utils.toSafeText(mdcServerAddr));
			
			if (TextUtils.isEmpty(mdcServerAddr)) 
			{
				MyLog.i(TAG, "updateVidoServerAddr xml mdcServerAddr debug is null");
				return;
			}
			
			MyLog.i(TAG, "updateVidoServerAddr xml debug mdcServerAddr = " + Utils.toSafeText(mdcServerAddr));
				
			// The value is split at the first colon into host and port, so "host:5060" gives host
			// "host" and port 5060.
			int index_start = mdcServerAddr.indexOf(":");
			mEAppAddr =  mdcServerAddr.substring(0, index_start);
			String mdcPortAddr = mdcServerAddr.substring(index_start + 1);

			MyLog.i(TAG, "updateVidoServerAddr xml debug mEAppAddr = " + Utils.toSafeText(mEAppAddr) + "mdcPortAddr = " + Utils.toSafeText(mdcPortAddr));
			int mdcPortAddrInt = Integer.parseInt(mdcPortAddr);


			userProfile.mRealm = mEAppAddr;


			
			MyLog.i(TAG, " == updateVidoServerAddr, xml debug sipIsEncrypt = " + sipIsEncrypt);
			
			// Example: a parsed port of 5060 becomes 5061 with TLS on and stays 5060 without.
			if (sipIsEncrypt)
			{
				SipStack.VIDEO_SERVER_SIP_PORT = mdcPortAddrInt + 1;
			}
			else
			{
				SipStack.VIDEO_SERVER_SIP_PORT = mdcPortAddrInt;
			}
		
			MyLog.i(TAG, " == updateVidoServerAddr debug serverAddress.getPort() =" + Utils.toSafeText(String.valueOf(SipStack.VIDEO_SERVER_SIP_PORT)));
			MyLog.i(TAG, " == updateVidoServerAddr debug mEAppAddr =" + Utils.toSafeText(mEAppAddr));
	
			updateURL();
		}else
		{	
			// 5060 is passed as the default port for the VideoServer lookup.
			ServerAddress serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.VideoServer, 5060);


					if (serverAddress == null) 
					{
						MyLog.e(TAG,"updateVidoServerAddr, serverAddress=null");
						return;
					}

					mEAppAddr = serverAddress.getHostname();

					userProfile.mRealm = mEAppAddr;


					
					MyLog.i(TAG, " == updateVidoServerAddr, sipIsEncrypt = " + sipIsEncrypt);
					if (sipIsEncrypt)
					{
						SipStack.VIDEO_SERVER_SIP_PORT = serverAddress.getPort() + 1;
					}
					else
					{
						SipStack.VIDEO_SERVER_SIP_PORT = serverAddress.getPort();
					}

					MyLog.i(TAG, " == updateVidoServerAddr serverAddress.getPort() =" + Utils.toSafeText(String.valueOf(SipStack.VIDEO_SERVER_SIP_PORT)));
					MyLog.i(TAG, " == updateVidoServerAddr mEAppAddr =" + Utils.toSafeText(mEAppAddr));

					updateURL();
		}
		
    }

    public void updateVidoServerAddrForSipEngie() {
        updateVidoServerAddr();
    }
	
	/**
	 * Picks the transport from EApp version, encryption switch, solution mode and SIP mode. Only
	 * when it differs from the current one does it halt the provider, build a new one and rebuild
	 * the listening lines. It returns early when the version or mode is unknown.
	 */
	protected void restartSipProvide()
	{
		MyLog.i(TAG, " == restartSipProvide");
		VersionUtil.ProductVersion mEAppVer = VersionUtil.getEAppVersion();
		if (mEAppVer == null)
		{
			MyLog.i(TAG, " == restartSipProvide mEAppAddr = null");
			return;
		}
		
		String permission = null;
		
		// An EApp below 400 forces SIP mode "0", which leads to UDP unless TLS is on.
		if (mEAppVer.compareVersion(400) < 0)
		{
			MyLog.i(TAG, " == restartSipProvide mEAppAddr is small 4.0");
			permission = "0";
		}else
		{
			permission = mDataIns.getSipModFromDC();
			MyLog.i(TAG, " == restartSipProvide SIPMOD permission = " + permission);
		}
		if (TextUtils.isEmpty(permission))
		{    		
			MyLog.i(TAG, " == restartSipProvide SIPMOD permission is null ");
			return;
		}	
		
		// Version info is reset on every pass that gets this far, even when the transport then
		// turns out to be unchanged.
		SipStack.resetVersionInfo();	
        sipIsEncrypt = mDataIns.getSipEncryptSwitch();
		
		
		// TLS wins whenever the encryption switch is on, and the server address is refreshed so
		// the +1 TLS port is applied.
		if (sipIsEncrypt)
		{
			MyLog.i(TAG, "++++ terminal and eapp suport sip tls");
			
			if ("tls".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]))
			{
				MyLog.i(TAG, " == restartSipProvide default_transport_protocols is already PROTO_TLS");
				return;
			}
			
			updateVidoServerAddr();
			SipStack.DEFAULT_TRANSPORT_PROTOCOLS = new String[] { "tls" };
		}
		else
		{	
			MyLog.i(TAG, "++++ terminal or eapp don't suport sip tls");
			
			// TCP only in BtruncOnly mode with SIP mode "1"; every other case uses UDP.
			if (mSolutionMode.equals("BtruncOnly")
					&& "1".equalsIgnoreCase(permission))
			{
				if ("tcp".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]))
				{
					MyLog.i(TAG, " == restartSipProvide default_transport_protocols is already PROTO_TCP");
					return;
				}
				
				SipStack.DEFAULT_TRANSPORT_PROTOCOLS = new String[] { "tcp"};
					
			}else
			{
				if ("udp".equals(SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0]))
				{
					MyLog.i(TAG, " == restartSipProvide default_transport_protocols is already PROTO_UDP");
					return;
				}
				SipStack.DEFAULT_TRANSPORT_PROTOCOLS = new String[] { "udp"};
			}
				
		}
		
    	// The provider is rebuilt so the new SipStack transport takes effect; listening lines
    	// follow only when a local IP is known.
    	uaHalt();
    	
    	mSipProvider = new SipProvider(mLocalIp, userProfile.mPort);    	
    	if (mLocalIp != null) 
    	{
        	MyLog.i(TAG, "UserAgent mLocalIp is valid:" + Utils.toSafeText(mLocalIp));
        	mSipProvider.stopTrasport();
        	mSipProvider.setHostIpAddress(null);
        	mSipProvider.setHostIpAddress(mLocalIp);
        	mSipProvider.startSipTrasport();
            addAllListenCall();            
        }
		
	}	
	
	/**
	 * Stops the transport and unbinds the host, leaving the provider object in place.
	 */
	public void stopTrasport()
	{
		MyLog.i(TAG, "UserAgent will stopTrasport:");
		if (mSipProvider != null)
		{
			MyLog.i(TAG, "UserAgent stopTrasport:");
			mSipProvider.stopTrasport();
	    	mSipProvider.setHostIpAddress(null);
		}				
	}

    /**
     * Prefixes a Call-Info value with the user, for example "cause=switchoff" gives
     * "<witen:1001>;cause=switchoff".
     */
    protected String updateWitenInCallInfo(String user_info) {
        return "<witen:" + userProfile.mUserName + ">" + ";" + user_info;
    }

    protected String updateEncryptInCallInfo(boolean isActive, UserAgentProfile user_profile) {
        return "";
    }

    public String getEncryptInfo(boolean isActive) {
        return "";
    }

    /**
     * Terminates every pending option transaction. Only the encryption slot is set back to null;
     * the other slots keep their references.
     */
    public void optionTerminate() {
        MyLog.i(TAG, "optionTerminate");
        if (TClient != null) {
            MyLog.i(TAG, "TClient is not null ,optionTerminate");
            TClient.terminate();
        }
        if (TClientPoc != null) {
            MyLog.i(TAG, "TClientPoc is not null ,optionTerminate");
            TClientPoc.terminate();
        }

        if (TClientReId != null) {
            MyLog.i(TAG, "TClientReId is not null ,optionTerminate");
            TClientReId.terminate();
        }

        // The encryption slot is read and cleared before termination, so a later
        // begintoSendOptionforEncrypt does not terminate it a second time.
        TransactionClient tClientEncrypt = getTClientEncrypt();
		setTClientEncrypt(null);
        if (null != tClientEncrypt) {
            MyLog.i(TAG, "TClientEncrypt is not null ,optionTerminate");
            tClientEncrypt.terminate();
        }
        synchronized (TClientKickPocLock) {
            if (TClientKickPoc != null) {
                MyLog.i(TAG, "TClientKickPoc is not null ,optionTerminate");
                TClientKickPoc.terminate();
            }
        }

        synchronized (TClientKickVoipLock) {
            if (TClientKickVoip != null) {
                MyLog.i(TAG, "TClientKickVoip is not null ,optionTerminate");
                TClientKickVoip.terminate();
            }
        }

        synchronized (TClientKickVideoLock) {
            if (TClientKickVideo != null) {
                MyLog.i(TAG, "TClientKickVideo is not null ,optionTerminate");
                TClientKickVideo.terminate();
            }
        }
        
        synchronized (TClientKickVoipVideoLock) {
            if (TClientKickVoipVideo != null) {
                MyLog.i(TAG, "TClientKickVoipVideo is not null ,optionTerminate");
                TClientKickVoipVideo.terminate();
            }
        }

    }

    /**
     * Terminates the pending group-selection, location and listening-status transactions, each
     * under its own lock.
     */
    public void mcpttSipMessageTerminate() {
        synchronized (TClientSFNSeletionGroupLock) {
            if (TClientSFNSeletionGroup != null) {
                MyLog.i(TAG, "TClientSFNSeletionGroup is not null ,TClientSFNSeletionGroup Terminate");
                TClientSFNSeletionGroup.terminate();
            }
        }

        synchronized (TClientSFNLocationLock) {
            if (TClientSFNLocation != null) {
                MyLog.i(TAG, "TClientSFNLocation is not null ,TClientSFNLocation Terminate");
                TClientSFNLocation.terminate();
            }
        }

        synchronized (TClientSFNListeningStatusLock) {
            if (TClientSFNListeningStatus != null) {
                MyLog.i(TAG, "TClientSFNListeningStatus is not null ,TClientSFNListeningStatus Terminate");
                TClientSFNListeningStatus.terminate();
            }
        }
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<String> getSfnLocationCallIdList() {
        return mSfnLocationCallIdList;
    }

    /**
     * Returns the live list; the lock covers only the read of the reference.
     */
    public List<String> getSfnListeningStatusCallIdList() {
        synchronized (mListeningStatusLock) {
            return mSfnListeningStatusCallIdList;
        }
    }

    public List<String> getmCellIdReportCallIdList() {
        return mCellIdReportCallIdList;
    }

    /**
     * Returns the prefixed cell ID from the last CellidReport, or "<witen:user>;cellid=" when none
     * was recorded.
     */
    public String getmCellIdInfo() {
        MyLog.i(TAG, "getmCellIdInfo mCellId = " + mCellId);

        if (null != mCellId) {
            return updateWitenInCallInfo(mCellId);
        } else
        {
            String cellid = "cellid=";
            return updateWitenInCallInfo(cellid);
        }
    }

    /**
     * Builds the initial offer with every codec offered, using the wideband mode set 8 down to 0
     * and the narrowband set {7, 0}.
     */
    private String initLocalSdp(SipInfo sipInfo) {
        boolean rtpModeFlag = getRtpOverTcp();

        MyLog.i(TAG, "rtpMode:" + rtpModeFlag);
        int[] AMRWBModeSet = {8, 7, 6, 5, 4, 3, 2, 1, 0};
        int[] AMRNBModeSet = {7, 0};
        String localsession = initSessionDescriptor(rtpModeFlag, null, AMRWBModeSet, AMRNBModeSet, sipInfo);
        return localsession;
    }

    private String getUrlTarget(SipInfo sipInfo) {
        MyLog.e(TAG, "call userProfile.realm: " + Utils.toSafeText(userProfile.mRealm));
        String to = sipInfo.remoteNum;
        if (!to.contains("@")) {
            if (TextUtils.isEmpty(userProfile.mRealm)) {
                to = '&' + to;
            }
            to += "@" + userProfile.mRealm;
        }
        to = mSipProvider.completeNameAddress(to).toString();
        return to;
    }

    /**
     * RTP over TCP only when the EApp is at least 400 and the SIP data store's RTP mode is "1"; an
     * unknown version or an older one means UDP.
     */
    protected boolean getRtpOverTcp() {
        boolean rtpMode = false;
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "Eapp versin is null");
        } else {
            if (eappVersion.compareVersion(400) >= 0) {
                String rtpModeFlag = mDataIns.getRtpModFromDC();
                if ("1".equals(rtpModeFlag)) {
                    rtpMode = true;
                } else {
                    rtpMode = false;
                }
            } else {
                MyLog.i(TAG, "EApp version < 4.0");
            }
        }
        return rtpMode;
    }

    /**
     * Overwrites any type already stored for the same Call-ID.
     */
    public void addCallIdAndType(String callId, int callType) {
        mCallIdAndTypes.put(callId, Integer.valueOf(callType));
    }

    private void removeCallIdAndType(String callId) {
        mCallIdAndTypes.remove(callId);
    }

    /**
     * -1 marks a Call-ID with no recorded type.
     */
    protected int getCallTypeByCallId(String callId) {
        return (mCallIdAndTypes.get(callId) == null) ? -1 : mCallIdAndTypes.get(callId).intValue();
    }

    private void clearCallIdAndTypes() {
        mCallIdAndTypes.clear();
    }

    public void setImpu(String impu) {
    }

    /**
     * Calls info() on the line's ExtendedCall as a session check. It requires a known line and
     * isEappVersionBiggerThan400, and assumes the call is an ExtendedCall.
     */
    public boolean pocCheckSession(String callId) {
        MyLog.i(TAG, "poc check session");
        StoreCall sCall = getStoreCall(callId);
        if ((sCall == null) || (sCall.mCall == null)) {
            MyLog.e(TAG, "pocchecksession, cannot find storeCall or mCall:" + Utils.toSafeText(callId));
            return false;
        }
        if (!mSipCompatibilityManagement.isEappVersionBiggerThan400()) {
            return false;
        }
        ExtendedCall extendedCall = (ExtendedCall) sCall.mCall;
        extendedCall.info();
        return true;
    }
    /**
     * Sends a format-update request on an existing call via info(). Example: parameter "D1" gives
     * Call-Info "<witen:1001>;fmt_update_req=D1". It requires an EApp of at least 400.
     */
    public boolean RraAbilityRequest(String callId, String FmtUpdateParameter) {
        MyLog.i(TAG, "RraAbilityRequest");
        StoreCall sCall = getStoreCall(callId);
        if ((sCall == null) || (sCall.mCall == null)) {
            MyLog.e(TAG, "RraAbilityRequest, cannot find storeCall or mCall:" + Utils.toSafeText(callId));
            return false;
        }
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (eappVersion == null) {
            MyLog.i(TAG, "Eapp versin is null");
            return false;
        } else {
            if (eappVersion.compareVersion(400) >= 0) {
                MyLog.i(TAG, "EApp version = " + eappVersion.shortVersion);
            } else {
                MyLog.i(TAG, "EApp version < 4.0");
                return false;
            }
        }

        String fmtUpdatePrefix = "fmt_update_req=";
        String callInfo = fmtUpdatePrefix + FmtUpdateParameter;

        callInfo = updateWitenInCallInfo(callInfo);
        MyLog.i(TAG, "Rra-Abilty Call-Info = " + callInfo);

        ExtendedCall extendedCall = (ExtendedCall) sCall.mCall;
        extendedCall.info(callInfo);
        return true;
    }

    /**
     * Adds "tel:" to a non-empty number without it, for example "1001" gives "tel:1001". Empty
     * values and values already starting with "tel:" are returned unchanged.
     */
    protected String getMcpttIdByUserDN(String userDN) {
        String reulst = userDN;
        if ((TextUtils.isEmpty(userDN)) || (userDN.startsWith("tel:"))) {
        } else {
            reulst = "tel:" + userDN;
        }
        MyLog.i(TAG, "getMcpttIdByUserDN, userDN = " + Utils.toSafeText(userDN) + "; reulst = " + Utils.toSafeText(reulst));

        return reulst;
    }

    /**
     * Under the line lock, removes the call's line by Call-ID and, if asked, also by identity with
     * cancel, then refills the table to four lines.
     */
    public void removeAndCheckcall(Call call, boolean needRemoveOneCall) {
        MyLog.i(TAG, "removeAndCheckcall needRemoveOneCall:" + needRemoveOneCall);
        synchronized (mCallsLock) {    
            removeCall(call);
            if (needRemoveOneCall) {
                removeOneCall(call);
            }
            checkCalls();
        }
    }

    /**
     * Drops the matched Call-ID and every older one, for example [a, b, c] with b leaves [c]. An
     * unknown ID leaves the list as it is.
     */
    public void removePreviousListeningStatusCallIds(String cbCallid) {
        synchronized (mListeningStatusLock) {
            int offset = mSfnListeningStatusCallIdList.indexOf(cbCallid);
            if (offset >= 0) {
                mSfnListeningStatusCallIdList.subList(0, offset + 1).clear();
            }
        }
    }

    /**
     * Reads the SRTP switch from the data store, or false when there is none.
     */
    public boolean getSrtpEncryptSwitch() {
        if (mDataIns != null) {
            return mDataIns.getSrtpEncryptSwitch();
        } else {
            return false;
        }
    }

    /**
     * In this class returns an empty ID without sending a subscription.
     */
    public String subscribeAffiliatedGroup(SubscribeInfo mSubscribeInfo)
    {
        MyLog.i(TAG, "subscribeAffiliatedGroup");
        return "";
    }
    
	public String publishAffiliatedGroup(AffiliatedGroupInfo affiliatedGroupInfo)
	{
		 MyLog.i(TAG, "publishAffiliatedGroup");
		return null;
	}


    public String subscribeConfigFile(SubscribeInfo mSubscribeInfo)
    {
        MyLog.i(TAG, "subscribeAffiliatedGroup");
        return "";
    }

    public String subscribeGroupFile(SubscribeInfo mSubscribeInfo)
    {
        MyLog.i(TAG, "subscribeGroupFile");
        return "";
    }

    /**
     * Reads the SIP core "host:port" from the user RSP value (EApp above 5.1 in 3GPP mode) or from
     * the user login bundle. It splits the value into host and port and applies it through
     * setSipCore. A missing value or one without a colon returns false.
     */
    protected boolean updateSipCoreServer() {
    	
    	MyLog.i(TAG, "updateSipCoreServer");
    	
    	if (mSipCompatibilityManagement.isEappVersionBiggerThan510() && SipCompatibilityManagement.is3GppMode())
		{
			mSipCoreAddr = SMManager.getDefaultManager().getUserRspValue("SIPCoreServer");
			MyLog.i(TAG, "updateSipCoreServer 5.1 getUserRspValue mSipCoreAddr=" + Utils.toSafeText(mSipCoreAddr));
		}else
		{
			Bundle bundleUser = SMManager.getDefaultManager().getUserLoginInfo();
			if (bundleUser == null)
			{
				MyLog.i(TAG, "updateSipCoreServer bundleUser is null");
				return false;
			}
			
			mSipCoreAddr = bundleUser.getString("SIPCoreServer", null);
			MyLog.i(TAG, "updateSipCoreServer 5.0 mSipCoreAddr=" + Utils.toSafeText(mSipCoreAddr));
		}
    	
    	
		if (TextUtils.isEmpty(mSipCoreAddr)) 
		{
			MyLog.i(TAG, "updateSipCoreServer sipCoreServer is null");
			return false;
		}
	
		MyLog.i(TAG, "updateSipCoreServer sipCoreServer = " + Utils.toSafeText(mSipCoreAddr));
			
		int index_start = mSipCoreAddr.indexOf(":");
		if (index_start < 0)
		{
			MyLog.i(TAG, "updateSipCoreServer, index < 0, return false");
			return false;
		}
		
		mSipCoreHostAddr =  mSipCoreAddr.substring(0, index_start);
		String sipCorePortAddr = mSipCoreAddr.substring(index_start + 1);

		MyLog.i(TAG, "updateSipCoreServer mSipCoreHostAddr = " + Utils.toSafeText(mSipCoreHostAddr) + "sipCorePortAddr = " + Utils.toSafeText(sipCorePortAddr));
		mSipCorePortAddr = Integer.parseInt(sipCorePortAddr);

		return setSipCore();
    }
    
    /**
     * Outside 3GPPOnly mode this returns true without change. In that mode it resolves the SIP
     * core host into the provider's destination and writes its port into the shared server port. A
     * missing host or port, or a DNS failure, returns false.
     */
    protected boolean setSipCore()
    {
    	MyLog.i(TAG, "setSipCore");
    	if (!mSolutionMode.equals("3GPPOnly"))
    	{
    		MyLog.i(TAG, "setSipCore not MCPTT mod, return");
			return true;
    	}
    		
    	if (TextUtils.isEmpty(mSipCoreHostAddr) || mSipCorePortAddr < 0)
		{
			MyLog.i(TAG, "setSipCore mSipCoreHostAddr/mSipCorePortAddr is null");
			return false;
		}
    	
    	try {
    		mSipProvider.mValidDestIpaddr = IpAddress.getByName(mSipCoreHostAddr);
    		SipStack.VIDEO_SERVER_SIP_PORT = mSipCorePortAddr;
    	} catch (UnknownHostException e) {
    		MyLog.i(TAG, "setSipCore UnknownHostException = " + Utils.toSafeText(mSipCoreHostAddr));
    		e.printStackTrace();
    		return false;
    	}
    	return true;
    }
    
    /**
     * Fails only in 3GPPOnly mode when the address, host or port is missing. Every other mode
     * passes.
     */
    protected boolean checkSipCore()
    {
    	boolean sipcoreAddrFlag = false;
    	
    	if (TextUtils.isEmpty(mSipCoreAddr) || TextUtils.isEmpty(mSipCoreHostAddr) || mSipCorePortAddr < 0)
		{
    		sipcoreAddrFlag = true;
		}
    	
		
        if (mSolutionMode.equals("3GPPOnly")
    			&& sipcoreAddrFlag)
    	{
    		MyLog.i(TAG, "==##checkRealmIp mSipCoreAddr is null failed");
    		return false;
    	}
		
		return true;
    }


    public void setSolutionMode(String solutionMode) {
        MyLog.i(TAG, "setSolutionMode :" + solutionMode);
        mSolutionMode = solutionMode;
    }

    public List<String> getSfnGroupSelectCallIdList() {
        synchronized (mGroupSelectCallIdLock) {
            return mSfnGroupSelectCallIdList;
        }
    }

    /**
     * Same older-and-matching removal as removePreviousListeningStatusCallIds, applied to the
     * group-selection list.
     */
    public void removeSfnGroupSelectCallId(String cbCallid) {
        synchronized (mGroupSelectCallIdLock) {
            int offset = mSfnGroupSelectCallIdList.indexOf(cbCallid);
            if (offset >= 0) {
                mSfnGroupSelectCallIdList.subList(0, offset + 1).clear();
            }
        }
    }

    /**
     * Scans the bundle for the key VIDEO_H265_ABILITY_KEY, matched ignoring case. A value of 0
     * enables H265 and any other value disables it. A bundle without the key leaves the setting
     * unchanged, and only a null bundle returns false.
     */
    public boolean onSetAbility(Bundle abilityBundle) {
        if (abilityBundle == null) {
            MyLog.i(TAG, "onSetAbility, setAbilityBundle is null, return false");
            return false;
        }

        Set<String> setKeys = abilityBundle.keySet();
        for (String key : setKeys) {
            if (key.equalsIgnoreCase("VIDEO_H265_ABILITY_KEY")) {
                if (abilityBundle.getInt(key) == 0) {
                    MyLog.i(TAG, "Set H265 Ability: isSuportH265 = true");
                    isSuportH265 = true;
                } else {
                    MyLog.i(TAG, "Set H265 Ability: isSuportH265 = false");
                    isSuportH265 = false;
                }
            }
        }

        return true;
    }

    boolean getH265Ability() {
        return isSuportH265;
    }

    /**
     * In this class always returns false without sending anything.
     */
    public boolean sfnReportListeningStatus(boolean listeningStatus, String featureTag, boolean fromTmgi, List<String> tmgiList) {
        return false;
    }


    /**
     * Requests a QoS bearer towards the video server only on a TD terminal with LTE connected and
     * when needOpenQos holds. With TLS the port is raised by one and the protocol mode forced to
     * "1". An EApp below 400 forces mode "0"; otherwise the data store's SIP mode is passed.
     */
    public boolean openQos() {
    	
		MyLog.i(TAG, "openQos");
		
		if (!(DeviceInfo.isTDTerminal() && NetHelper.isLTENetworkConnected(RuntimeEnv.appContext)))
		{
			MyLog.i(TAG, "Terminal is not TD or lte network connected,needn't to openQos");
			return false;
		}
		
		if (!needOpenQos())
		{
			MyLog.i(TAG, "openQos, QosSwitch or SIPQOS Capability return false !");
			return false;
		}

        ServerAddress serverAddress = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.VideoServer, 5060);

        if (serverAddress == null) {
            MyLog.e(TAG, "openQos, serverAddress=null");
            return false;
        }

        boolean tempSipIsEncrypt = mDataIns.getSipEncryptSwitch();
        MyLog.i(TAG, " == openQos, permission = " + tempSipIsEncrypt);

        String tempEAppAddr = serverAddress.getHostname();
        String tempEAppPort;
        if (tempSipIsEncrypt) {
            tempEAppPort = String.valueOf(serverAddress.getPort() + 1);
        } else {
            tempEAppPort = String.valueOf(serverAddress.getPort());
        }
        MyLog.i(TAG, "PdpContextManager: EAppAddr =" + Utils.toSafeText(tempEAppAddr) + " EAppPort =" + tempEAppPort);

        String mProtoMod = mDataIns.getSipModFromDC();
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (eappVersion == null) {
            MyLog.e(TAG, "PdpContextManager: the eappVersion is null, needn't to openQos");
            return false;
        }
        if (eappVersion.compareVersion(400) < 0) {
            mProtoMod = "0";
            MyLog.i(TAG, "PdpContextManager: EAPP version is lower than 4.0,set mProtoMod to UDP");
        } else if (tempSipIsEncrypt) {
            mProtoMod = "1";
            MyLog.i(TAG, "PdpContextManager: TLS is support,set mProtoMod to TCP");
        }
        MyLog.i(TAG, "PdpContextManager: mProtoMod = " + mProtoMod);
        mPdpContextManager.openQoSUsePlatformInterFace(tempEAppAddr, tempEAppPort, mProtoMod, 5);
		return true;
    }
    public boolean closeQos() {		
    	mPdpContextManager.closeQosUsePlatformInterFace();
		return true;
    }

	public boolean getPdpEstablishFlag() {
		return mPdpContextManager.getPdpEstablishFlag();
	}

	/**
	 * Both the platform QoS switch and the SIP QCI login capability must hold; register uses the
	 * same check to add the SIPQCI tag.
	 */
	private boolean needOpenQos() {
        return isQosSwitchOpen() && capabilityOfSipQci();
	}

	/**
	 * True only on a TD terminal whose configuration value reads "0"; a missing value defaults to
	 * "1" and so counts as off.
	 */
	private boolean isQosSwitchOpen() {
		boolean result = false;
		if (DeviceInfo.isTDTerminal()) {
			String uriQos = ConfigurationManager.getInstance().getUriFor("cm_platform_config", "T219");
			String r = ConfigurationManager.getInstance().getValue(uriQos, "1");
			MyLog.i(TAG, "isQosSwitchOpen, result = " + r);
			if ("0".equals(r)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True only when the device login info reports SipQos exactly as "Cap1:SIPQos".
	 */
	private boolean capabilityOfSipQci() {
		Bundle bundleUser = SMManager.getDefaultManager().getDeviceLoginInfo(23);
		if (bundleUser == null) {
			MyLog.i(TAG, "capabilitySipQci: bundleUser is null");
			return false;
		}

		String sipQos = bundleUser.getString("SipQos", null);
		MyLog.i(TAG, "capabilitySipQci, sipQos = " + sipQos);

		return "Cap1:SIPQos".equals(sipQos);
	}

    public void addPdpContextManagerListener(IPdpContextListener listener) {
        mPdpContextManager.addListener(listener);
    }
    public boolean isPdpEstablishing() {
        return mPdpContextManager.isPdpEstablishing();
    }
    public void setPdpEstablishing(boolean val) {
        mPdpContextManager.setPdpEstablishing(val);
    }


    /**
     * Joins SAIs with '/', for example ["11","12","13"] gives "11/12/13". A null or empty list
     * gives "NA".
     */
    private String AssembleSaidList(List<String> saidList) {
        if (saidList == null || saidList.isEmpty()) {
            MyLog.i(TAG, "AssembleSaidList saidList is null，return NA");
            return "NA";
        }

        MyLog.i(TAG, "AssembleSaidList saidList: " + saidList.toString());

        StringBuilder locationInfo = new StringBuilder(saidList.get(0));
        for (int i = 1; i < saidList.size(); i++) {
            locationInfo.append("/");
            locationInfo.append(saidList.get(i));
        }

        return locationInfo.toString();
    }

    public void upgradeCallToEmergecy(SipInfo sipinfo)
    {
        MyLog.i(TAG, "upgradeCallToEmergecy");
    }

    public TransactionClient getTClientEncrypt() {
        return TClientEncrypt;
    }

    public void setTClientEncrypt(TransactionClient tClientEncrypt) {
        TClientEncrypt = tClientEncrypt;
    }

    /**
     * Returns the raw cell ID without the witen prefix, treating null and empty alike as
     * "cellid=".
     */
    protected String getCallInfoCellId() {
        return TextUtils.isEmpty(mCellId) ? "cellid=" : mCellId;
    }

    /**
     * Same result as getmCellIdInfo: the prefixed last cell ID, or the prefixed "cellid=" when
     * none is known.
     */
    public String getCallInfo() {
        MyLog.i(TAG, "getmCellIdInfo mCellId = " + mCellId);
        if (null != mCellId) {
            return updateWitenInCallInfo(mCellId);
        } else
        {
            String cellid = "cellid=";
            return updateWitenInCallInfo(cellid);
        }
    }
}
