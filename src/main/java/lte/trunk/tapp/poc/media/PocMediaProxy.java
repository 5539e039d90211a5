/*
 * Wraps a media-service PoC engine, its recorder and its player behind one object. It allocates
 * shared RTP/RTCP ports, configures codecs and remote addresses from a CallInfo, starts and stops
 * media, and switches mute state as a talk turn moves between listening, speaking and idle. Almost
 * every public call becomes a task on one single-thread executor, so work runs in submission order
 * and the mute flags, idle state and ports are mostly changed there; calls that wait for a result
 * give it at most five seconds and then fall back to null, false or 0. Ports are reference
 * counted, and the engine is torn down only when the last holder leaves.
 */
package lte.trunk.tapp.poc.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lte.trunk.ecomm.framework.common.tbcp.MapGroupInfo;
import lte.trunk.tapp.poc.base.Capability;
import lte.trunk.tapp.poc.base.utils.PlatformInfo;
import lte.trunk.tapp.poc.service.PocService;
import lte.trunk.tapp.sdk.audio.TAppAudioManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IMediaListener;
import lte.trunk.tapp.sdk.media.IProxyMediaEngine;
import lte.trunk.tapp.sdk.media.IProxyPlayer;
import lte.trunk.tapp.sdk.media.IProxyRecorder;
import lte.trunk.tapp.sdk.media.LinkStateChangedAdaptor;
import lte.trunk.tapp.sdk.media.MediaPortsInfo;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.video.CallInfo;

public class PocMediaProxy implements IEncryptMediaProxy {
    /**
     * Log tag for every message this class writes; it is the simple class name.
     */
    private String TAG = PocMediaProxy.class.getSimpleName();
    private TAppAudioManager audioManager;
    /**
     * One worker thread runs every queued task in order. A setWorkMode queued before createPorts
     * is therefore applied before the ports are allocated, and two start calls can never
     * interleave their configuration steps.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Connection to the media service. The engine and both proxies are taken from it once in the
     * constructor and are kept even after the service dies.
     */
    private MediaServiceProxy mediaServiceProxy;
    private IProxyMediaEngine mediaEngine;
    private IProxyPlayer proxyPlayer;
    private IProxyRecorder proxyRecorder;
    /**
     * Local ports currently held, or null when none are. Every caller of createPorts shares this
     * object, and it is released by reference count.
     */
    private PocPorts ports = null;
    /**
     * Receives link-down, service-death, pre-stop and post-start notifications. It may be null,
     * and each use checks for that first.
     */
    private MediaProxyListener listener;
    /**
     * Last mute state this class gave the player. Most setters compare against it to skip a
     * repeated proxy call, and onDeath and a full stop reset it to false.
     */
    private boolean playerMute = false;
    private LinkStateChangedAdaptor linkStateListener;
    /**
     * Same bookkeeping as playerMute, for the recorder; true means the recorder was last told to
     * mute.
     */
    private boolean recorderMute = false;
    /**
     * Audio session id passed to the last idle call, or -1 when no idle is pending.
     * listeningRestore resumes listening only for a matching id.
     */
    private int idleAudioSid = -1;
    /**
     * Set by idle and cleared by speaking, listeningRestore and a full stop. While it is true,
     * listening does nothing.
     */
    private boolean inIdleStatus = false;

    /**
     * Source-only marker annotation with no members, so it leaves nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VolBoostLevel {
    }

    /**
     * Boost levels accepted by setVolumeBoostLevel and returned by getVolumeBoostLevel. Both
     * methods pass 0, 1 and 2 straight through as the player's volume_enhance value.
     */
    public interface VolumeBoostLevel {
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_DISABLE = 0;
    }

    /**
     * Local RTP and RTCP ports returned by the media engine, with a count of the callers currently
     * holding them. As an inner class, each instance is tied to the proxy that created it.
     */
    public final class PocPorts {
        /**
         * Number of holders. It starts at 1, rises on each createPorts that finds ports already
         * allocated, and falls in releasePorts and the stop methods. Example: two createPorts
         * calls give 2; the first releasePorts leaves 1 and keeps the ports; the second drops it
         * to 0 and releases them.
         */
        int refCount;
        public int rtcpPort;
        public int rtpPort;

        public PocPorts(int rtpPort, int rtcpPort) {
            this.rtpPort = rtpPort;
            this.rtcpPort = rtcpPort;
            // The creator counts as the first holder.
            this.refCount = 1;
        }

        public String toString() {
            return "rtpPort:" + Utils.toSafeText("" + this.rtpPort) + ", rtcpPort:" + Utils.toSafeText("" + this.rtcpPort);
        }
    }

    /**
     * Callback registered with linkToDeath. When the media service dies, it forgets the mute flags
     * and the ports and then tells the listener.
     */
    private class MediaServiceDeathRecipient implements IDeathRecipient {
        private MediaServiceDeathRecipient() {
        }

        public void onDeath() {
            PocMediaProxy.this.playerMute = false;
            PocMediaProxy.this.recorderMute = false;
            // With ports null, the next createPorts asks the engine for new ports instead of
            // handing back the old object.
            PocMediaProxy.this.ports = null;
            if (PocMediaProxy.this.listener != null) {
                PocMediaProxy.this.listener.mediaServiceDie();
            } else {
                MyLog.i(PocMediaProxy.this.TAG, "onDeath mListener is null");
            }
        }
    }

    /**
     * Crypto suite name and key pair consumed by addCryptoPolicy, which copies both fields into
     * the engine's policy bundle.
     */
    public final class CryptoInfo {
        public String cryptoKey;
        public String cryptoSuite;

        public CryptoInfo(String cryptoSuite, String cryptoKey) {
            this.cryptoSuite = cryptoSuite;
            this.cryptoKey = cryptoKey;
        }

        public String toString() {
            return "cryptoSuite:" + this.cryptoSuite + ", cryptoKey:" + this.cryptoKey;
        }
    }

    /**
     * Builds the service proxy, caches the engine with its recorder and player, prepares the
     * link-state adaptor and registers for service death. The adaptor is only created here; a
     * start call whose isLinkCheck flag is true hands it to the engine.
     */
    public PocMediaProxy(Context context, MediaProxyListener listener, TAppAudioManager appAudioManager) {
        this.mediaServiceProxy = new MediaServiceProxy(context, null);
        this.audioManager = appAudioManager;
        // Recorder and player are taken from this engine once, and every later call goes through
        // these cached references.
        this.mediaEngine = this.mediaServiceProxy.getPocEngine();
        this.proxyRecorder = this.mediaEngine.getProxyRecorder();
        this.proxyPlayer = this.mediaEngine.getProxyPlayer();
        this.listener = listener;
        this.linkStateListener = new LinkStateChangedAdaptor() {
            public void onLinkStateChanged(int event, int extras) {
                MyLog.i(PocMediaProxy.this.TAG, "onLinkStateChanged called by Media:" + event);
                // Event 0 is the only event passed on, as mediaLinkDown. 210 and 211 are only
                // logged, and any other event is ignored.
                if (event == 0) {
                    if (PocMediaProxy.this.listener != null) {
                        PocMediaProxy.this.listener.mediaLinkDown();
                    } else {
                        MyLog.i(PocMediaProxy.this.TAG, "onLinkStateChanged mListener is null");
                    }
                } else if (210 == event) {
                    MyLog.i(PocMediaProxy.this.TAG, "MediaConstants.LINK_STATE_PAUSE");
                } else if (211 == event) {
                    MyLog.i(PocMediaProxy.this.TAG, "MediaConstants.LINK_STATE_RESUME");
                }
            }
        };
        this.mediaServiceProxy.linkToDeath(new MediaServiceDeathRecipient());
    }

    /**
     * Returns the shared local ports, allocating them on the executor if none are held; the caller
     * blocks up to five seconds. Repeated calls return the same object with refCount raised, so
     * each call should be balanced by releasePorts or a stop method. Returns null if the engine
     * gives no ports or the task fails or times out.
     */
    public PocPorts createPorts() {
        FutureTask<PocPorts> task = new FutureTask(new Callable() {
            public Object call() throws Exception {
                return allocatePorts();
            }

            public PocPorts allocatePorts() {
                // Default mode, kept when the version is missing or below 400.
                int rtpMode = 1;
                if (PocMediaProxy.this.ports != null) {
                    MyLog.i(PocMediaProxy.this.TAG, "createPorts, mPorts is not null.");
                    PocMediaProxy.this.ports.refCount = PocMediaProxy.this.ports.refCount + 1;
                    return PocMediaProxy.this.ports;
                }
                VersionUtil.ProductVersion eappver = VersionUtil.getEAppVersion();
                if (eappver == null) {
                    MyLog.i(PocMediaProxy.this.TAG, "createPorts, Eapp versin is null");
                } else if (eappver.compareVersion(400) < 0) {
                    MyLog.i(PocMediaProxy.this.TAG, "createPorts,EApp version < 4.0");
                } else {
                    String RTP_MOD_MANAGE = DataManager.getUriFor("cm_tapp_config", "T1012");
                    DataManager mDataManager = DataManager.getDefaultManager();
                    rtpMode = "1".equals(mDataManager.getString(RTP_MOD_MANAGE, null)) ? 0 : 1;
                }
                MyLog.i(PocMediaProxy.this.TAG, "createPorts, rtpMode:" + rtpMode);
                MediaPortsInfo info = PocMediaProxy.this.mediaEngine.createMediaPorts(rtpMode, 1);
                // A null result leaves ports null, so the next call tries the engine again.
                if (info == null) {
                    MyLog.i(PocMediaProxy.this.TAG, "createPorts, createPorts createMediaPorts return null.");
                    return null;
                }
                PocMediaProxy pocMediaProxy = PocMediaProxy.this;
                // A new PocPorts starts with refCount 1, covering this caller.
                pocMediaProxy.ports = pocMediaProxy.new PocPorts(info.audioRtpPort, info.audioRtcpPort);
                return PocMediaProxy.this.ports;
            }
        });
        this.executor.execute(task);
        try {
            // Waits at most five seconds. On timeout, interrupt or an exception inside the task,
            // the task is cancelled and null is returned.
            return (PocPorts) task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(this.TAG, "createPorts, Exception, return false");
            task.cancel(true);
            return null;
        }
    }

    /**
     * Drops one holder of the shared ports on the executor without waiting. At zero holders the
     * engine ports are released and ports is cleared. When no ports are recorded at all, the
     * engine's policies are cleared and its ports released anyway.
     */
    public void releasePorts() {
        Runnable releaser = new Runnable() {
            public void run() {
                if (PocMediaProxy.this.ports != null) {
                    PocMediaProxy.this.ports.refCount = PocMediaProxy.this.ports.refCount - 1;
                    MyLog.i(PocMediaProxy.this.TAG, "releasePorts mPorts.cnt:" + PocMediaProxy.this.ports.refCount);
                    // Example: refCount 2 becomes 1 and nothing is released; refCount 1 becomes 0
                    // and the engine ports are released.
                    if (PocMediaProxy.this.ports.refCount < 1) {
                        PocMediaProxy.this.mediaEngine.releaseMediaPorts();
                        PocMediaProxy.this.ports = null;
                        return;
                    }
                    return;
                }
                MyLog.i(PocMediaProxy.this.TAG, "releasePorts mPorts is null.");
                PocMediaProxy.this.mediaEngine.clearAllPolicies();
                PocMediaProxy.this.mediaEngine.releaseMediaPorts();
            }
        };
        // Queued behind any earlier createPorts, so a release never runs ahead of the allocation
        // it balances.
        this.executor.execute(releaser);
    }

    /**
     * Validates the call, builds recorder and player parameter bundles from its codec, and points
     * the engine at the remote address and ports. Returns false without touching the engine if the
     * codec is null, either remote port is not positive, the codec or mode set is unsupported, or
     * the host cannot be resolved. configureMediaForCommonInfo, configureMediaForRecorder and
     * configureMediaForPlayer each do one part of this work.
     */
    private boolean configureMedia(CallInfo info, boolean isNatHeartBeat, boolean isNatFirstPacket, boolean isAtexNoiseReduction) {
        MyLog.i(this.TAG, "configureMedia: callInfo.audioCodec = " + info.audioCodec + "; callInfo.remoteAudioRtpPort = " + Utils.toSafeText("" + info.remoteAudioRtpPort) + "; callInfo.remoteAudioRtcpPort = " + Utils.toSafeText("" + info.remoteAudioRtcpPort));
        if (info.audioCodec == null || info.remoteAudioRtpPort <= 0 || info.remoteAudioRtcpPort <= 0) {
            MyLog.e(this.TAG, "configureMedia audio para error, audioCodec:" + info.audioCodec + " remoteAudioRtpPort:" + Utils.toSafeText("" + info.remoteAudioRtpPort) + " remoteAudioRtcpPort:" + Utils.toSafeText("" + info.remoteAudioRtcpPort));
            return false;
        }
        Bundle bundleRcd = new Bundle();
        Bundle bundlePlay = new Bundle();
        int rptPort = info.remoteAudioRtpPort;
        int rtcpPort = info.remoteAudioRtcpPort;
        int audioBitRate;
        // AMR-WB mode sets 0 through 8 select a bit rate in bits per second; for example, mode 2
        // gives 12650. Any other mode rejects the call.
        if ("AMR-WB".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 2);
            switch (info.audioModeSet) {
                case 0:
                    audioBitRate = 6600;
                    break;
                case 1:
                    audioBitRate = 8850;
                    break;
                case 2:
                    audioBitRate = 12650;
                    break;
                case 3:
                    audioBitRate = 14250;
                    break;
                case 4:
                    audioBitRate = 15850;
                    break;
                case 5:
                    audioBitRate = 18250;
                    break;
                case 6:
                    audioBitRate = 19850;
                    break;
                case 7:
                    audioBitRate = 23050;
                    break;
                case 8:
                    audioBitRate = 23850;
                    break;
                default:
                    MyLog.e(this.TAG, "configMediaRecord audioModeSet:" + info.audioModeSet + " unsupport");
                    return false;
            }
            bundleRcd.putInt("AudioEncodingBitRate", audioBitRate);
        } else if ("AMR".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 1);
            switch (info.audioModeSet) {
                case 0:
                    audioBitRate = 4750;
                    break;
                case 7:
                    audioBitRate = 12200;
                    break;
                default:
                    MyLog.e(this.TAG, "configMediaRecord audioModeSet:" + info.audioModeSet + " unsupport");
                    return false;
            }
            bundleRcd.putInt("AudioEncodingBitRate", audioBitRate);
        } else if ("PCMU".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 12);
        } else if ("PCMA".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 11);
        } else {
            MyLog.e(this.TAG, "configMediaRecord only support AMR/PCMU/PCMA,but now is: " + info.audioCodec);
            return false;
        }
        bundleRcd.putInt("AudioSource", 1);
        // Recorder sampling rate follows the codec: 16000 for AMR-WB, 8000 for every other
        // accepted codec. The player instead takes info.audioSampleRate as given.
        if ("AMR-WB".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioSamplingRate", 16000);
        } else {
            bundleRcd.putInt("AudioSamplingRate", 8000);
        }
        bundleRcd.putInt("RecordMode", 0);
        bundleRcd.putInt("OutputFormat", 0);
        bundleRcd.putInt("AudioMode", 0);
        bundleRcd.putBoolean("AudioNSStatus", true);
        bundleRcd.putInt("AudioNSPolicy", 1);
        // Basic noise suppression is always on; only the enhanced switch depends on the caller.
        bundleRcd.putBoolean("EnhanceAudioNSStatus", isAtexNoiseReduction);
        bundlePlay.putInt("AudioPayloadType", info.audioPayLoad);
        bundlePlay.putString("AudioDecoderType", info.audioCodec);
        bundlePlay.putInt("AudioSamplingRate", info.audioSampleRate);
        // Stream type depends on the terminal. A listed set of TD terminals gets 14, other TD
        // terminals get 16, and any non-TD terminal gets 0.
        if (PlatformInfo.isTDTerminal()) {
            MyLog.i(this.TAG, "configureMedia ");
            if (PlatformInfo.isTerminalEP631S() || PlatformInfo.isTerminalEV751() || PlatformInfo.isTerminalEP720() || PlatformInfo.isTdTerminalEP720D() || PlatformInfo.isTerminalSIRIUS() || PlatformInfo.isTerminalALKAID()) {
                bundlePlay.putInt("StreamType", 14);
                MyLog.i(this.TAG, " bundlePlay put StreamType STREAM_POC_CALL_631 = 14");
            } else {
                bundlePlay.putInt("StreamType", 16);
                MyLog.i(this.TAG, " bundlePlay put StreamType STREAM_POC_CALL = 16");
            }
        } else {
            MyLog.i(this.TAG, "configureMedia, StreamType:AudioManager.STREAM_VOICE_CALL");
            bundlePlay.putInt("StreamType", 0);
        }
        InetAddress remoteIp = null;
        try {
            // The host is resolved before any bundle is applied, so an unresolvable host leaves
            // recorder and player parameters unchanged.
            remoteIp = InetAddress.getByName(info.remoteIp);
            this.proxyRecorder.setParameters(bundleRcd);
            this.proxyPlayer.setParameters(bundlePlay);
            this.mediaEngine.setNatHeartBeatFlag(isNatHeartBeat);
            this.mediaEngine.setNatFirstPacketSendFlag(isNatFirstPacket);
            this.mediaEngine.setRemoteIp(remoteIp);
            MyLog.i(this.TAG, "configureMedia, audioRtpPort:" + Utils.toSafeText("" + rptPort) + " audioRtcpPort:" + Utils.toSafeText("" + rtcpPort));
            // Only the audio pair is given; the first two port arguments are passed as -1.
            this.mediaEngine.setRemotePorts(-1, -1, rptPort, rtcpPort);
            return true;
        } catch (UnknownHostException e) {
            MyLog.e(this.TAG, "configureMedia: " + e.toString());
            return false;
        }
    }

    /**
     * Network-only part of configureMedia. It runs the same validation, then sets the NAT flags,
     * remote IP and remote audio ports, with no codec parameters.
     */
    private boolean configureMediaForCommonInfo(CallInfo info, boolean isNatHeartBeat, boolean isNatFirstPacket) {
        MyLog.i(this.TAG, "configureMediaForCommonInfo: callInfo.audioCodec = " + info.audioCodec + "; callInfo.remoteAudioRtpPort = " + Utils.toSafeText("" + info.remoteAudioRtpPort) + "; callInfo.remoteAudioRtcpPort = " + Utils.toSafeText("" + info.remoteAudioRtcpPort));
        if (info.audioCodec == null || info.remoteAudioRtpPort <= 0 || info.remoteAudioRtcpPort <= 0) {
            MyLog.e(this.TAG, "configureMediaForCommonInfo audio para error, audioCodec:" + info.audioCodec + " remoteAudioRtpPort:" + Utils.toSafeText("" + info.remoteAudioRtpPort) + " remoteAudioRtcpPort:" + Utils.toSafeText("" + info.remoteAudioRtcpPort));
            return false;
        }
        int rptPort = info.remoteAudioRtpPort;
        int rtcpPort = info.remoteAudioRtcpPort;
        try {
            InetAddress remoteIp = InetAddress.getByName(info.remoteIp);
            this.mediaEngine.setNatHeartBeatFlag(isNatHeartBeat);
            this.mediaEngine.setNatFirstPacketSendFlag(isNatFirstPacket);
            this.mediaEngine.setRemoteIp(remoteIp);
            MyLog.i(this.TAG, "configureMediaForCommonInfo, audioRtpPort:" + Utils.toSafeText("" + rptPort) + " audioRtcpPort:" + Utils.toSafeText("" + rtcpPort));
            this.mediaEngine.setRemotePorts(-1, -1, rptPort, rtcpPort);
            return true;
        } catch (UnknownHostException e) {
            MyLog.e(this.TAG, "configureMediaForCommonInfo: " + e.toString());
            return false;
        }
    }

    /**
     * Recorder-only part of configureMedia. The remote ports are still checked even though they
     * are not used here, so a call without valid ports fails this step too.
     */
    private boolean configureMediaForRecorder(CallInfo info, boolean isAtexNoiseReduction) {
        int audioBitRate;
        MyLog.i(this.TAG, "configureMediaForRecorder: callInfo.audioCodec = " + info.audioCodec + "; callInfo.remoteAudioRtpPort = " + Utils.toSafeText("" + info.remoteAudioRtpPort) + "; callInfo.remoteAudioRtcpPort = " + Utils.toSafeText("" + info.remoteAudioRtcpPort));
        if (info.audioCodec == null || info.remoteAudioRtpPort <= 0 || info.remoteAudioRtcpPort <= 0) {
            MyLog.e(this.TAG, "configureMediaForRecorder audio para error, audioCodec:" + info.audioCodec + " remoteAudioRtpPort:" + Utils.toSafeText("" + info.remoteAudioRtpPort) + " remoteAudioRtcpPort:" + Utils.toSafeText("" + info.remoteAudioRtcpPort));
            return false;
        }
        Bundle bundleRcd = new Bundle();
        if ("AMR-WB".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 2);
            switch (info.audioModeSet) {
                case 0:
                    audioBitRate = 6600;
                    break;
                case 1:
                    audioBitRate = 8850;
                    break;
                case 2:
                    audioBitRate = 12650;
                    break;
                case 3:
                    audioBitRate = 14250;
                    break;
                case 4:
                    audioBitRate = 15850;
                    break;
                case 5:
                    audioBitRate = 18250;
                    break;
                case 6:
                    audioBitRate = 19850;
                    break;
                case 7:
                    audioBitRate = 23050;
                    break;
                case 8:
                    audioBitRate = 23850;
                    break;
                default:
                    MyLog.e(this.TAG, "configureMediaForRecorder audioModeSet:" + info.audioModeSet + " unsupport");
                    return false;
            }
            bundleRcd.putInt("AudioEncodingBitRate", audioBitRate);
        } else if ("AMR".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 1);
            switch (info.audioModeSet) {
                case 0:
                    audioBitRate = 4750;
                    break;
                case 7:
                    audioBitRate = 12200;
                    break;
                default:
                    MyLog.e(this.TAG, "configureMediaForRecorder audioModeSet:" + info.audioModeSet + " unsupport");
                    return false;
            }
            bundleRcd.putInt("AudioEncodingBitRate", audioBitRate);
        } else if ("PCMU".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 12);
        } else if ("PCMA".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioEncoder", 11);
        } else {
            MyLog.e(this.TAG, "configureMediaForRecorder only support AMR/PCMU/PCMA,but now is: " + info.audioCodec);
            return false;
        }
        bundleRcd.putInt("AudioSource", 1);
        if ("AMR-WB".equals(info.audioCodec)) {
            bundleRcd.putInt("AudioSamplingRate", 16000);
        } else {
            bundleRcd.putInt("AudioSamplingRate", 8000);
        }
        bundleRcd.putInt("RecordMode", 0);
        bundleRcd.putInt("OutputFormat", 0);
        bundleRcd.putInt("AudioMode", 0);
        bundleRcd.putBoolean("AudioNSStatus", true);
        bundleRcd.putInt("AudioNSPolicy", 1);
        bundleRcd.putBoolean("EnhanceAudioNSStatus", isAtexNoiseReduction);
        this.proxyRecorder.setParameters(bundleRcd);
        return true;
    }

    /**
     * Player-only part of configureMedia. It passes the codec name straight through as the decoder
     * type and fails only on a null codec or non-positive remote ports.
     */
    private boolean configureMediaForPlayer(CallInfo info) {
        MyLog.i(this.TAG, "configureMediaForPlayer: callInfo.audioCodec = " + info.audioCodec + "; callInfo.remoteAudioRtpPort = " + Utils.toSafeText("" + info.remoteAudioRtpPort) + "; callInfo.remoteAudioRtcpPort = " + Utils.toSafeText("" + info.remoteAudioRtcpPort));
        if (info.audioCodec == null || info.remoteAudioRtpPort <= 0 || info.remoteAudioRtcpPort <= 0) {
            MyLog.e(this.TAG, "configureMediaForPlayer audio para error, audioCodec:" + info.audioCodec + " remoteAudioRtpPort:" + Utils.toSafeText("" + info.remoteAudioRtpPort) + " remoteAudioRtcpPort:" + Utils.toSafeText("" + info.remoteAudioRtcpPort));
            return false;
        }
        Bundle bundlePlay = new Bundle();
        bundlePlay.putInt("AudioPayloadType", info.audioPayLoad);
        bundlePlay.putString("AudioDecoderType", info.audioCodec);
        bundlePlay.putInt("AudioSamplingRate", info.audioSampleRate);
        if (PlatformInfo.isTDTerminal()) {
            MyLog.i(this.TAG, "configureMedia ");
            if (PlatformInfo.isTerminalEP631S() || PlatformInfo.isTerminalEV751() || PlatformInfo.isTerminalEP720() || PlatformInfo.isTdTerminalEP720D() || PlatformInfo.isTerminalSIRIUS() || PlatformInfo.isTerminalALKAID()) {
                bundlePlay.putInt("StreamType", 14);
                MyLog.i(this.TAG, " bundlePlay put StreamType STREAM_POC_CALL_631 = 14");
            } else {
                bundlePlay.putInt("StreamType", 16);
                MyLog.i(this.TAG, " bundlePlay put StreamType STREAM_POC_CALL = 16");
            }
        } else {
            MyLog.i(this.TAG, "configureMediaForPlayer, StreamType:AudioManager.STREAM_VOICE_CALL");
            bundlePlay.putInt("StreamType", 0);
        }
        this.proxyPlayer.setParameters(bundlePlay);
        return true;
    }

    /**
     * Configures everything in one step, then starts recorder and player on the executor; the
     * method returns at once. The recorder always starts muted, so nothing is sent until speaking
     * unmutes it. The player starts muted only when isSpeakerMute is true. If configuration fails,
     * nothing starts and the listener is not told.
     */
    public void startMedia(final CallInfo callInfo, final boolean isTappNat, final boolean isSipNat, final boolean isSpeakerMute, final boolean isLinkCheck, final boolean isAtexNoiseReduction) {
        Runnable starter = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "startMedia, isSpeakerMute:" + isSpeakerMute);
                if (!PocMediaProxy.this.configureMedia(callInfo, isTappNat, isSipNat, isAtexNoiseReduction)) {
                    MyLog.e(PocMediaProxy.this.TAG, "startMedia configureMedia fail!");
                    return;
                }
                // setMute is called only when the flag says the recorder is open, keeping the flag
                // and the recorder in step.
                if (!PocMediaProxy.this.recorderMute) {
                    PocMediaProxy.this.recorderMute = true;
                    PocMediaProxy.this.proxyRecorder.setMute(true);
                }
                if (isSpeakerMute) {
                    PocMediaProxy.this.playerMute = true;
                    PocMediaProxy.this.proxyPlayer.setAudioMute(true);
                }
                PocMediaProxy.this.proxyRecorder.setAudioMode(0);
                // The link-state adaptor is attached only when requested; otherwise any earlier
                // listener is removed by passing null.
                if (isLinkCheck) {
                    PocMediaProxy.this.mediaEngine.setLinkStateChangedListener(PocMediaProxy.this.linkStateListener);
                } else {
                    PocMediaProxy.this.mediaEngine.setLinkStateChangedListener(null);
                }
                // The call's audioBdcp value is used as the outgoing audio SSRC.
                PocMediaProxy.this.mediaEngine.setAudioSsrc(callInfo.audioBdcp);
                PocMediaProxy.this.mediaEngine.startRecorder();
                PocMediaProxy.this.mediaEngine.startPlayer();
                // onPostMediaStart is sent only on this path, after both recorder and player have
                // started.
                if (PocMediaProxy.this.listener != null) {
                    PocMediaProxy.this.listener.onPostMediaStart();
                }
            }
        };
        this.executor.execute(starter);
    }

    /**
     * Starts the recorder unmuted before the player is configured, so sending can begin before
     * playback. If player configuration fails, the recorder keeps running and the player is not
     * started. The listener is not notified from this path.
     */
    public void startMediaWithRecorderFirst(final CallInfo callInfo, final boolean isTappNat, final boolean isSipNat, final boolean isSpeakerMute, final boolean isLinkCheck, final boolean isAtexNoiseReduction) {
        Runnable starter = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "startMediaWithRecorderFirst, isSpeakerMute:" + isSpeakerMute);
                if (!PocMediaProxy.this.configureMediaForCommonInfo(callInfo, isTappNat, isSipNat)) {
                    MyLog.e(PocMediaProxy.this.TAG, "configureMediaForCommonInfo fail!");
                } else if (PocMediaProxy.this.configureMediaForRecorder(callInfo, isAtexNoiseReduction)) {
                    // Unlike startMedia, the recorder is explicitly unmuted here regardless of its
                    // previous flag.
                    PocMediaProxy.this.recorderMute = false;
                    PocMediaProxy.this.proxyRecorder.setMute(false);
                    PocMediaProxy.this.proxyRecorder.setAudioMode(0);
                    PocMediaProxy.this.mediaEngine.setAudioSsrc(callInfo.audioBdcp);
                    PocMediaProxy.this.mediaEngine.startRecorder();
                    if (!PocMediaProxy.this.configureMediaForPlayer(callInfo)) {
                        MyLog.e(PocMediaProxy.this.TAG, "startMedia configureMedia fail!");
                        return;
                    }
                    if (isSpeakerMute) {
                        PocMediaProxy.this.playerMute = true;
                        PocMediaProxy.this.proxyPlayer.setAudioMute(true);
                    }
                    if (isLinkCheck) {
                        PocMediaProxy.this.mediaEngine.setLinkStateChangedListener(PocMediaProxy.this.linkStateListener);
                    } else {
                        PocMediaProxy.this.mediaEngine.setLinkStateChangedListener(null);
                    }
                    PocMediaProxy.this.mediaEngine.startPlayer();
                } else {
                    MyLog.e(PocMediaProxy.this.TAG, "configureMediaForRecorder fail!");
                }
            }
        };
        this.executor.execute(starter);
    }

    /**
     * Starts the player first, then the recorder muted, following startMedia's mute rules. If the
     * recorder step fails, the player is left running alone.
     */
    public void startMediaWithPlayerFirst(final CallInfo callInfo, final boolean isTappNat, final boolean isSipNat, final boolean isSpeakerMute, final boolean isLinkCheck, final boolean isAtexNoiseReduction) {
        Runnable starter = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "startMediaWithPlayerFirst, isSpeakerMute:" + isSpeakerMute);
                if (!PocMediaProxy.this.configureMediaForCommonInfo(callInfo, isTappNat, isSipNat)) {
                    MyLog.e(PocMediaProxy.this.TAG, "startMedia configureMedia fail!");
                    return;
                }
                if (PocMediaProxy.this.configureMediaForPlayer(callInfo)) {
                    if (isSpeakerMute) {
                        PocMediaProxy.this.playerMute = true;
                        PocMediaProxy.this.proxyPlayer.setAudioMute(true);
                    }
                    if (isLinkCheck) {
                        PocMediaProxy.this.mediaEngine.setLinkStateChangedListener(PocMediaProxy.this.linkStateListener);
                    } else {
                        PocMediaProxy.this.mediaEngine.setLinkStateChangedListener(null);
                    }
                    PocMediaProxy.this.mediaEngine.startPlayer();
                } else {
                    MyLog.e(PocMediaProxy.this.TAG, "startMedia configureMedia fail!");
                    return;
                }
                if (!PocMediaProxy.this.configureMediaForRecorder(callInfo, isAtexNoiseReduction)) {
                    MyLog.e(PocMediaProxy.this.TAG, "startMedia configureMedia fail!");
                    return;
                }
                if (!PocMediaProxy.this.recorderMute) {
                    PocMediaProxy.this.recorderMute = true;
                    PocMediaProxy.this.proxyRecorder.setMute(true);
                }
                PocMediaProxy.this.proxyRecorder.setAudioMode(0);
                PocMediaProxy.this.mediaEngine.setAudioSsrc(callInfo.audioBdcp);
                PocMediaProxy.this.mediaEngine.startRecorder();
            }
        };
        this.executor.execute(starter);
    }

    /**
     * Ends a media session on the executor. onPreMediaStop runs first, even when other holders
     * keep the session alive. With more than one holder, only the count drops; otherwise the
     * engine is stopped and released and all session state is reset.
     */
    public void stopMediaAndReleasePorts() {
        Runnable stoper = new Runnable() {
            public void run() {
                if (PocMediaProxy.this.listener != null) {
                    PocMediaProxy.this.listener.onPreMediaStop();
                }
                // Example: refCount 3 becomes 2 and media keeps running; refCount 1, or no ports
                // at all, takes the full teardown below.
                if (PocMediaProxy.this.ports != null && PocMediaProxy.this.ports.refCount > 1) {
                    MyLog.i(PocMediaProxy.this.TAG, "stopMediaAndReleasePorts: mPorts.cnt=" + PocMediaProxy.this.ports.refCount);
                    PocMediaProxy.this.ports.refCount = PocMediaProxy.this.ports.refCount - 1;
                    return;
                }
                // Stop comes before release. Ports is cleared afterwards so a later createPorts
                // asks the engine for new ones.
                PocMediaProxy.this.mediaEngine.stop();
                PocMediaProxy.this.mediaEngine.release();
                PocMediaProxy.this.ports = null;
                PocMediaProxy.this.playerMute = false;
                PocMediaProxy.this.recorderMute = false;
                // Passes false with period -1 through the engine's plain setLinkAlivePeriod, not
                // the WithFlags form used by setLinkAlivePeriod below.
                PocMediaProxy.this.mediaEngine.setLinkAlivePeriod(false, -1);
                PocMediaProxy.this.inIdleStatus = false;
                MyLog.i(PocMediaProxy.this.TAG, "stopMediaAndReleasePorts: mMediaEngine.release");
            }
        };
        this.executor.execute(stoper);
    }

    /**
     * Switches to listening on the executor: audio mode 13 for the session, player unmuted unless
     * isSpeakerMute, recorder muted. Nothing happens while idle is in effect; listeningRestore is
     * the way back from idle.
     */
    public void listening(final int audioSid, final boolean isSpeakerMute) {
        Runnable listener = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "listening mPlayerMute:" + PocMediaProxy.this.playerMute + " mRcdMute:" + PocMediaProxy.this.recorderMute + " audioSid:" + audioSid + " isInIdleStatus:" + PocMediaProxy.this.inIdleStatus + " isSpeakerMute:" + isSpeakerMute);
                if (!PocMediaProxy.this.inIdleStatus) {
                    PocMediaProxy.this.audioManager.setAudioMode(audioSid, 13);
                    // A muted player not asked to stay muted is unmuted. A player asked to stay
                    // muted is muted, even if already muted. Otherwise the player is left as it
                    // is.
                    if (PocMediaProxy.this.playerMute && !isSpeakerMute) {
                        PocMediaProxy.this.playerMute = false;
                        PocMediaProxy.this.proxyPlayer.setAudioMute(false);
                    } else if (isSpeakerMute) {
                        PocMediaProxy.this.playerMute = true;
                        PocMediaProxy.this.proxyPlayer.setAudioMute(true);
                    }
                    if (!PocMediaProxy.this.recorderMute) {
                        PocMediaProxy.this.recorderMute = true;
                        PocMediaProxy.this.proxyRecorder.setMute(true);
                    }
                    // On platforms reporting needMuteFrameStop, forced playback is also turned
                    // off.
                    if (Capability.needMuteFrameStop()) {
                        Bundle bundlePlayer = new Bundle();
                        bundlePlayer.putBoolean("AudioForcePlay", false);
                        PocMediaProxy.this.proxyPlayer.setParameters(bundlePlayer);
                    }
                }
            }
        };
        this.executor.execute(listener);
    }

    /**
     * Runs on the caller's thread rather than the executor. If idle is in effect for the same
     * audio session id, it leaves idle and queues listening for that session; in every case the
     * idle state is then cleared. Example: after idle(5), listeningRestore(5, false) resumes
     * listening, while listeningRestore(7, false) only clears the idle state.
     */
    public void listeningRestore(int audioSid, boolean isSpeakerMute) {
        MyLog.i(this.TAG, "listeningRestore audioSid:" + audioSid + " isInIdleStatus:" + this.inIdleStatus);
        if (this.inIdleStatus && this.idleAudioSid != -1 && this.idleAudioSid == audioSid) {
            // Cleared before listening is queued, because listening does nothing while the flag is
            // set.
            this.inIdleStatus = false;
            listening(audioSid, isSpeakerMute);
        }
        this.inIdleStatus = false;
        this.idleAudioSid = -1;
    }

    /**
     * Enters idle for the given audio session on the executor. It remembers the id, mutes the
     * player if it was open, and has the recorder discard audio. listening is then ignored until
     * speaking, listeningRestore or a full stop clears idle.
     */
    public void idle(final int audioSid) {
        Runnable idle = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "idle mPlayerMute:" + PocMediaProxy.this.playerMute + " audioSid:" + audioSid);
                PocMediaProxy.this.inIdleStatus = true;
                PocMediaProxy.this.idleAudioSid = audioSid;
                // Skipped when the flag already shows the player muted, so forced play is turned
                // off only on the transition to muted.
                if (!PocMediaProxy.this.playerMute && PocMediaProxy.this.proxyPlayer != null) {
                    PocMediaProxy.this.playerMute = true;
                    PocMediaProxy.this.proxyPlayer.setAudioMute(true);
                    if (Capability.needMuteFrameStop()) {
                        Bundle bundlePlayer = new Bundle();
                        bundlePlayer.putBoolean("AudioForcePlay", false);
                        PocMediaProxy.this.proxyPlayer.setParameters(bundlePlayer);
                    }
                }
                // Runs whether or not the player was muted. Of the methods here, only discardAudio
                // with false ever passes false back to the recorder.
                PocMediaProxy.this.proxyRecorder.discardAudio(true);
                MyLog.i(PocMediaProxy.this.TAG, "idle done");
            }
        };
        this.executor.execute(idle);
    }

    /**
     * Forwards the flag to the recorder's discardAudio on the executor; idle always passes true.
     */
    public void discardAudio(final boolean isDisturb) {
        Runnable discarder = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "start to disturbVoice,isDisturb:" + isDisturb);
                PocMediaProxy.this.proxyRecorder.discardAudio(isDisturb);
            }
        };
        this.executor.execute(discarder);
    }

    /**
     * Fire-and-forget form of speaking: the same state changes, queued without a result.
     */
    public void speakingVoid(final long ssrc, final int audioSid) {
        Runnable speaker = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "speaking mPlayerMute:" + PocMediaProxy.this.playerMute + " mRcdMute:" + PocMediaProxy.this.recorderMute + " ssrc:" + Utils.toSafeText("" + ssrc) + " audioSid:" + audioSid + " isInIdleStatus:" + PocMediaProxy.this.inIdleStatus);
                PocMediaProxy.this.inIdleStatus = false;
                PocMediaProxy.this.idleAudioSid = -1;
                PocMediaProxy.this.audioManager.setAudioMode(audioSid, 14);
                if (!PocMediaProxy.this.playerMute) {
                    PocMediaProxy.this.playerMute = true;
                    PocMediaProxy.this.proxyPlayer.setAudioMute(true);
                }
                if (PocMediaProxy.this.recorderMute) {
                    PocMediaProxy.this.recorderMute = false;
                    Bundle bundleRcd = new Bundle();
                    bundleRcd.putLong("AudioSsrc", ssrc);
                    bundleRcd.putBoolean("Mute", false);
                    PocMediaProxy.this.proxyRecorder.setParameters(bundleRcd);
                    if (Capability.needMuteFrameStart()) {
                        Bundle bundlePlayer = new Bundle();
                        bundlePlayer.putBoolean("AudioForcePlay", true);
                        PocMediaProxy.this.proxyPlayer.setParameters(bundlePlayer);
                    }
                }
            }
        };
        this.executor.execute(speaker);
    }

    /**
     * Switches to speaking on the executor and waits up to five seconds. It clears idle, sets
     * audio mode 14, mutes the player, and, if the recorder was muted, unmutes it with the given
     * SSRC in the same bundle. Returns true only if that unmute happened; returns false if the
     * recorder was already open or the task failed or timed out.
     */
    public boolean speaking(final long ssrc, final int audioSid) {
        FutureTask<Boolean> task = new FutureTask(new Callable() {
            public Object call() throws Exception {
                return startSpeaking();
            }

            public Boolean startSpeaking() {
                MyLog.i(PocMediaProxy.this.TAG, "speaking mPlayerMute:" + PocMediaProxy.this.playerMute + " mRcdMute:" + PocMediaProxy.this.recorderMute + " ssrc:" + Utils.toSafeText("" + ssrc) + " audioSid:" + audioSid + " isInIdleStatus:" + PocMediaProxy.this.inIdleStatus);
                PocMediaProxy.this.inIdleStatus = false;
                PocMediaProxy.this.idleAudioSid = -1;
                PocMediaProxy.this.audioManager.setAudioMode(audioSid, 14);
                if (!PocMediaProxy.this.playerMute) {
                    PocMediaProxy.this.playerMute = true;
                    PocMediaProxy.this.proxyPlayer.setAudioMute(true);
                }
                // The SSRC is sent only with an unmute; if the recorder was already open, the new
                // ssrc is not applied.
                if (PocMediaProxy.this.recorderMute) {
                    PocMediaProxy.this.recorderMute = false;
                    Bundle bundleRcd = new Bundle();
                    bundleRcd.putLong("AudioSsrc", ssrc);
                    bundleRcd.putBoolean("Mute", false);
                    PocMediaProxy.this.proxyRecorder.setParameters(bundleRcd);
                    // Forced play is turned on only where needMuteFrameStart holds, pairing with
                    // the turn-off in listening and idle.
                    if (Capability.needMuteFrameStart()) {
                        Bundle bundlePlayer = new Bundle();
                        bundlePlayer.putBoolean("AudioForcePlay", true);
                        PocMediaProxy.this.proxyPlayer.setParameters(bundlePlayer);
                    }
                    return Boolean.valueOf(true);
                }
                return Boolean.valueOf(false);
            }
        });
        this.executor.execute(task);
        try {
            return ((Boolean) task.get(5, TimeUnit.SECONDS)).booleanValue();
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(this.TAG, "speaking, Exception, return false");
            task.cancel(true);
            return false;
        }
    }

    /**
     * Mutes both directions on the executor, calling each proxy only when its flag shows it open.
     */
    public void setMute() {
        Runnable setter = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "setMute mPlayerMute:" + PocMediaProxy.this.playerMute + " mRcdMute:" + PocMediaProxy.this.recorderMute);
                if (!PocMediaProxy.this.playerMute) {
                    PocMediaProxy.this.playerMute = true;
                    PocMediaProxy.this.proxyPlayer.setAudioMute(true);
                }
                if (!PocMediaProxy.this.recorderMute) {
                    PocMediaProxy.this.recorderMute = true;
                    PocMediaProxy.this.proxyRecorder.setMute(true);
                }
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Sets the player's mute to the requested value, calling the proxy only when the value
     * changes.
     */
    public void setPlayerMute(final boolean isMute) {
        Runnable setter = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "setPlayerMute mPlayerMute:" + PocMediaProxy.this.playerMute + " isMute:" + isMute);
                if (PocMediaProxy.this.playerMute != isMute) {
                    PocMediaProxy.this.playerMute = isMute;
                    PocMediaProxy.this.proxyPlayer.setAudioMute(PocMediaProxy.this.playerMute);
                }
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Reads volume_enhance from the player on the executor and maps it to a VolumeBoostLevel. A
     * missing bundle gives 0, and any value other than 0, 1 or 2 also gives 0. Returns 0 on
     * timeout or failure.
     */
    public int getVolumeBoostLevel() {
        FutureTask<Integer> task = new FutureTask(new Callable() {
            public Object call() throws Exception {
                return readVolumeBoostLevel();
            }

            public Integer readVolumeBoostLevel() {
                int mediaLevel = 0;
                // The same name serves as the query key and as the key of the returned value.
                Bundle mediaRet = PocMediaProxy.this.proxyPlayer.getParameters("volume_enhance");
                if (mediaRet != null) {
                    mediaLevel = mediaRet.getInt("volume_enhance", 0);
                }
                MyLog.i(PocMediaProxy.this.TAG, "current media level: " + mediaLevel);
                int volBoost;
                switch (mediaLevel) {
                    case 0:
                        volBoost = 0;
                        break;
                    case 1:
                        volBoost = 1;
                        break;
                    case 2:
                        volBoost = 2;
                        break;
                    default:
                        volBoost = 0;
                        MyLog.i(PocMediaProxy.this.TAG, "unsupported media level");
                        break;
                }
                return Integer.valueOf(volBoost);
            }
        });
        this.executor.execute(task);
        try {
            return ((Integer) task.get(5, TimeUnit.SECONDS)).intValue();
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(this.TAG, "getVolumeBoostLevel, Exception, return false");
            task.cancel(true);
            return 0;
        }
    }

    /**
     * Writes a boost level to the player's volume_enhance parameter. Values other than 0, 1 or 2
     * are logged and dropped without any player call.
     */
    public void setVolumeBoostLevel(final int level) {
        Runnable setter = new Runnable() {
            public void run() {
                int mediaLevel;
                MyLog.i(PocMediaProxy.this.TAG, "setVolumeBoostLevel: " + level);
                Bundle mediaParam = new Bundle();
                switch (level) {
                    case 0:
                        mediaLevel = 0;
                        break;
                    case 1:
                        mediaLevel = 1;
                        break;
                    case 2:
                        mediaLevel = 2;
                        break;
                    default:
                        MyLog.i(PocMediaProxy.this.TAG, "unsupported boost level");
                        return;
                }
                mediaParam.putInt("volume_enhance", mediaLevel);
                PocMediaProxy.this.proxyPlayer.setParameters(mediaParam);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Reports whether the service proxy is connected. The question runs on the executor, so it is
     * answered only after earlier queued work; returns false after five seconds without an answer.
     */
    public boolean isReady() {
        FutureTask<Boolean> task = new FutureTask(new Callable() {
            public Object call() throws Exception {
                return checkReady();
            }

            public Boolean checkReady() {
                return Boolean.valueOf(PocMediaProxy.this.mediaServiceProxy.isConnected());
            }
        });
        this.executor.execute(task);
        try {
            return ((Boolean) task.get(5, TimeUnit.SECONDS)).booleanValue();
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(this.TAG, "isReady, Exception, return false");
            task.cancel(true);
            return false;
        }
    }

    /**
     * Forwards the mode to the engine in queue order, unchanged.
     */
    public void setEnhancedAudioRecordMode(final int mode) {
        Runnable setter = new Runnable() {
            public void run() {
                PocMediaProxy.this.mediaEngine.setEnhancedAudioRecordMode(mode);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Passes the local and remote RTP/RTCP pairs to the engine in queue order, without checking
     * them.
     */
    public void setEnhancedAudioRecordPorts(final int rtpOfLocal, final int rtcpOfLocal, final int rtpOfRemote, final int rtcpOfRemote) {
        Runnable setter = new Runnable() {
            public void run() {
                PocMediaProxy.this.mediaEngine.setEnhancedAudioRecordPorts(rtpOfLocal, rtcpOfLocal, rtpOfRemote, rtcpOfRemote);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * The check runs on the caller's thread. Existing ports are returned as they are, without
     * raising refCount as createPorts does. Otherwise work mode 3 is queued first, so the single
     * executor applies it before createPorts allocates.
     */
    public PocPorts createPortsForPreEs() {
        if (this.ports != null) {
            MyLog.i(this.TAG, "createPortsForPreEs mPorts is not null.");
            return this.ports;
        }
        setWorkMode(3);
        return createPorts();
    }

    /**
     * Queues the work mode for the engine; the value is passed unchanged.
     */
    public void setWorkMode(final int workMode) {
        Runnable setter = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "set workMode = " + workMode);
                PocMediaProxy.this.mediaEngine.setWorkMode(workMode);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Network setup for the pre-established path. Unlike configureMedia, it does no codec or port
     * validation and always detaches the link-state listener. Returns false only when the host
     * cannot be resolved.
     */
    private boolean configureMediaForPreEs(CallInfo info, boolean isNatHeartBeat, boolean isNatFirstPacket) {
        int rptPort = info.remoteAudioRtpPort;
        int rtcpPort = info.remoteAudioRtcpPort;
        try {
            InetAddress remoteIp = InetAddress.getByName(info.remoteIp);
            this.mediaEngine.setNatHeartBeatFlag(isNatHeartBeat);
            this.mediaEngine.setNatFirstPacketSendFlag(isNatFirstPacket);
            this.mediaEngine.setRemoteIp(remoteIp);
            MyLog.i(this.TAG, "configureMediaForPreEs, audioRtpPort:" + Utils.toSafeText("" + rptPort) + " audioRtcpPort:" + Utils.toSafeText("" + rtcpPort));
            this.mediaEngine.setRemotePorts(-1, -1, rptPort, rtcpPort);
            this.mediaEngine.setLinkStateChangedListener(null);
            return true;
        } catch (UnknownHostException e) {
            MyLog.e(this.TAG, "configureMediaForPreEs: " + e.toString());
            return false;
        }
    }

    /**
     * Configures the remote side and starts the engine's pre-established handler on the executor;
     * on failure, nothing is started.
     */
    public void startMediaForPreEs(final CallInfo callInfo, final boolean isTappNat, final boolean isSipNat) {
        Runnable starter = new Runnable() {
            public void run() {
                if (PocMediaProxy.this.configureMediaForPreEs(callInfo, isTappNat, isSipNat)) {
                    PocMediaProxy.this.mediaEngine.startMediaHandlerPreEstablished();
                } else {
                    MyLog.e(PocMediaProxy.this.TAG, "startMediaForPreEs configureMedia fail!");
                }
            }
        };
        this.executor.execute(starter);
    }

    /**
     * Pre-established counterpart of stopMediaAndReleasePorts. With one or no holders, it stops
     * the pre-established handler, releases engine ports and clears ports and mute flags; with
     * more holders, it only drops the count. It neither notifies the listener nor clears idle
     * state.
     */
    public void stopMediaAndReleasePortsForPreEs() {
        Runnable stoper = new Runnable() {
            public void run() {
                if (PocMediaProxy.this.ports == null || PocMediaProxy.this.ports.refCount <= 1) {
                    PocMediaProxy.this.mediaEngine.stopMediaHandlerPreEstablished();
                    PocMediaProxy.this.mediaEngine.releaseMediaPorts();
                    PocMediaProxy.this.ports = null;
                    PocMediaProxy.this.playerMute = false;
                    PocMediaProxy.this.recorderMute = false;
                    return;
                }
                MyLog.i(PocMediaProxy.this.TAG, "stopMediaAndReleasePortsForPreEs: mPorts.cnt=" + PocMediaProxy.this.ports.refCount);
                PocMediaProxy.this.ports.refCount = PocMediaProxy.this.ports.refCount - 1;
            }
        };
        this.executor.execute(stoper);
    }

    /**
     * Parameters arrive as rtcpPort then rptPort, but the engine calls take the RTP port first.
     * These multicast ports are created per group id and are separate from the reference-counted
     * ports.
     */
    public void startMediaMulticast(final String fsId, final int rtcpPort, final int rptPort) {
        Runnable starter = new Runnable() {
            public void run() {
                if (PocMediaProxy.this.mediaEngine == null) {
                    MyLog.e(PocMediaProxy.this.TAG, "startMediaMulticast mMediaEngine is null!");
                    return;
                }
                // Creation and start run back to back in one task, so no other queued work comes
                // between them.
                PocMediaProxy.this.mediaEngine.createMediaPortsMulticast(1, fsId, rptPort, rtcpPort, -1, -1);
                PocMediaProxy.this.mediaEngine.startMediaPortsMulticast(fsId, rptPort, rtcpPort, -1, -1);
            }
        };
        this.executor.execute(starter);
    }

    /**
     * Stops, then releases, the multicast ports for the group id in one task, using the same
     * parameter order as startMediaMulticast.
     */
    public void stopMediaMulticast(final String fsId, final int rtcpPort, final int rptPort) {
        Runnable stoper = new Runnable() {
            public void run() {
                if (PocMediaProxy.this.mediaEngine == null) {
                    MyLog.e(PocMediaProxy.this.TAG, "stopMediaMulticast mMediaEngine is null!");
                    return;
                }
                PocMediaProxy.this.mediaEngine.stopMediaPortsMulticast(fsId, rptPort, rtcpPort, -1, -1);
                PocMediaProxy.this.mediaEngine.releaseMediaPortsMulticast(fsId, rptPort, rtcpPort, -1, -1);
            }
        };
        this.executor.execute(stoper);
    }

    /**
     * Hands the timeout and media listener to the player on the executor.
     */
    public void setRtpListener(final int timeout, final IMediaListener listener) {
        Runnable setter = new Runnable() {
            public void run() {
                PocMediaProxy.this.proxyPlayer.setListener(timeout, listener);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Forwards the keep-alive switch and period to the engine together with a fixed flag value of
     * 15.
     */
    public void setLinkAlivePeriod(final boolean switchStatus, final int period) {
        Runnable setter = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "setLinkAlivePeriod switch = " + switchStatus + "; period = " + period);
                PocMediaProxy.this.mediaEngine.setLinkAlivePeriodWithFlags(switchStatus, period, 15L);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Asks the engine for crypto information on the suite and returns its CipherKey only when
     * CryptoSwitch is true. Returns null when the engine gives no bundle, the switch is off, or
     * the five-second wait fails.
     */
    public String requestCryptoKey(final String cryptoSuite) {
        FutureTask<String> task = new FutureTask(new Callable<String>() {
            public String call() throws Exception {
                return requestCipherKey();
            }

            public String requestCipherKey() {
                Bundle param = PocMediaProxy.this.mediaEngine.requestCryptoInfo(cryptoSuite);
                if (param != null) {
                    // A bundle without a CryptoSwitch entry reads as false, so no key is returned.
                    boolean result = param.getBoolean("CryptoSwitch");
                    if (result) {
                        return param.getString("CipherKey");
                    }
                    return null;
                }
                return null;
            }
        });
        this.executor.execute(task);
        try {
            return (String) task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(this.TAG, "configureMediaForPreEs, Exception, return false");
            task.cancel(true);
            return null;
        }
    }

    /**
     * Queues clearing of the engine's crypto session behind earlier work.
     */
    public void clearPltCryptoSession() {
        Runnable cleaner = new Runnable() {
            public void run() {
                PocMediaProxy.this.mediaEngine.clearPltCryptoSession();
            }
        };
        this.executor.execute(cleaner);
    }

    /**
     * Applies key information through the engine and returns true only when the engine reports 0.
     * Any other code, or a failed or timed-out wait, gives false.
     */
    public boolean setCryptoInfo(final Bundle cryptoInfo) {
        FutureTask<Boolean> task = new FutureTask(new Callable() {
            public Object call() throws Exception {
                return applyCryptoInfo();
            }

            public Boolean applyCryptoInfo() {
                boolean z = true;
                if (PocMediaProxy.this.mediaEngine.setCryptoKeyInfo(cryptoInfo) != 0) {
                    z = false;
                }
                return Boolean.valueOf(z);
            }
        });
        this.executor.execute(task);
        try {
            return ((Boolean) task.get(5, TimeUnit.SECONDS)).booleanValue();
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(this.TAG, "setCryptoInfo, Exception, return false");
            task.cancel(true);
            return false;
        }
    }

    /**
     * Returns the engine's bundle for the given query unchanged, or null after a failed or
     * timed-out wait.
     */
    public Bundle getCryptoInfo(final Bundle cryptoInfo) {
        FutureTask<Bundle> task = new FutureTask(new Callable<Bundle>() {
            public Bundle call() throws Exception {
                return fetchCryptoInfo();
            }

            public Bundle fetchCryptoInfo() {
                return PocMediaProxy.this.mediaEngine.getCryptoKeyInfo(cryptoInfo);
            }
        });
        this.executor.execute(task);
        try {
            return (Bundle) task.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(this.TAG, "getCryptoInfo, Exception, return false");
            task.cancel(true);
            return null;
        }
    }

    /**
     * Queues the encryption switch and error rate for the engine, unchanged.
     */
    public void setEncryptSwitch(final boolean switchStatus, final int errorRate) {
        Runnable setter = new Runnable() {
            public void run() {
                PocMediaProxy.this.mediaEngine.setEncryptSwitch(switchStatus, errorRate);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Sets the player's Audio_comfort_switch parameter in queue order.
     */
    public void setAudioComfortSwitch(final boolean switchStatus) {
        Runnable setter = new Runnable() {
            public void run() {
                Bundle makeupSwitch = new Bundle();
                makeupSwitch.putBoolean("Audio_comfort_switch", switchStatus);
                PocMediaProxy.this.proxyPlayer.setParameters(makeupSwitch);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Adds one policy per non-null side. Send info goes with the second flag true, receive info
     * with it false, and the first flag is true for both. Either side may be null to set only the
     * other.
     */
    public void addCryptoPolicy(final CryptoInfo sendCryptoInfo, final CryptoInfo rcvCryptoInfo) {
        Runnable adder = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "addCryptoPolicy");
                Bundle sendcipherInfo;
                if (sendCryptoInfo != null) {
                    MyLog.i(PocMediaProxy.this.TAG, "addCryptoPolicy sendCryptoInfo = " + Utils.toSafeText(sendCryptoInfo.toString()));
                    sendcipherInfo = new Bundle();
                    sendcipherInfo.putString("CryptoSuite", sendCryptoInfo.cryptoSuite);
                    sendcipherInfo.putString("CipherKey", sendCryptoInfo.cryptoKey);
                    PocMediaProxy.this.mediaEngine.addACryptoPolicy(true, true, sendcipherInfo);
                }
                if (rcvCryptoInfo != null) {
                    MyLog.i(PocMediaProxy.this.TAG, "addCryptoPolicy rcvCryptoInfo = " + Utils.toSafeText(rcvCryptoInfo.toString()));
                    Bundle rcvcipherInfo = new Bundle();
                    rcvcipherInfo.putString("CryptoSuite", rcvCryptoInfo.cryptoSuite);
                    rcvcipherInfo.putString("CipherKey", rcvCryptoInfo.cryptoKey);
                    PocMediaProxy.this.mediaEngine.addACryptoPolicy(true, false, rcvcipherInfo);
                }
            }
        };
        this.executor.execute(adder);
    }

    /**
     * CryptoInfo is an inner class, so it can only be built with an enclosing proxy; this factory
     * supplies one.
     */
    public CryptoInfo createCryptoInfo(String cryptoSuite, String cryptoKey) {
        return new CryptoInfo(cryptoSuite, cryptoKey);
    }

    /**
     * Reports whether the engine accepts a crypto suite. It uses the same requestCryptoInfo query
     * as requestCryptoKey but returns only the CryptoSwitch value. A null or empty suite returns
     * false at once, without asking the engine.
     */
    public boolean isSupportCryptoSuite(final String cryptoSuite) {
        FutureTask<Boolean> task = new FutureTask(new Callable() {
            public Object call() throws Exception {
                return checkCryptoSuiteSupported();
            }

            public Boolean checkCryptoSuiteSupported() {
                boolean z = false;
                if (TextUtils.isEmpty(cryptoSuite)) {
                    return Boolean.valueOf(false);
                }
                Bundle param = PocMediaProxy.this.mediaEngine.requestCryptoInfo(cryptoSuite);
                if (param != null) {
                    // A missing CryptoSwitch entry reads as false.
                    z = param.getBoolean("CryptoSwitch");
                }
                return Boolean.valueOf(z);
            }
        });
        this.executor.execute(task);
        try {
            return ((Boolean) task.get(5, TimeUnit.SECONDS)).booleanValue();
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            MyLog.i(this.TAG, "configureMediaForPreEs, Exception, return false");
            task.cancel(true);
            return false;
        }
    }

    /**
     * Queues an audio mode change for the session through the audio manager, so it lands after any
     * earlier listening or speaking change.
     */
    public void setAudioMode(final int mAudioSid, final int mode) {
        Runnable setter = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "setAudioMode: mAudioSid = " + mAudioSid + " mode = " + mode);
                PocMediaProxy.this.audioManager.setAudioMode(mAudioSid, mode);
            }
        };
        this.executor.execute(setter);
    }

    /**
     * Runs the service's check-and-ack on this executor, so it executes only after media work
     * queued before it has finished.
     */
    public void tryCheckAndAck(final PocService pocService, final int reason, final MapGroupInfo mapGroupInfo) {
        Runnable checker = new Runnable() {
            public void run() {
                MyLog.i(PocMediaProxy.this.TAG, "tryCheckAndAck");
                pocService.tryCheckAndAck(reason, mapGroupInfo);
            }
        };
        this.executor.execute(checker);
    }
}
