/*
 * Runs a staged crypto pipeline for media packets. Callers queue packets with pushData, and an
 * input thread hands each one to an ICryptoSession. The session's results come back through
 * mCryptoCallback, which marks the matching entry done in a shared pending list. Two more threads,
 * one for type 0 and one for type 1, poll that list, take completed entries and forward them to
 * the next module for their type, or else to the packet's user callback. The threads exist only
 * between start and stop. Small fields go through accessors synchronized on this; the lists and
 * handlers each have their own lock.
 */
package lte.trunk.tapp.media.encryption.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.RtpDataUtils;

/**
 * A packet leaves this stage either as the object that was queued, with its buffer rewritten by
 * the byte-array callback, or as the object the session returned through the object callback.
 */
public class CryptoCoreProcess implements ICryptoInterface {
    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * Once 800 packets are waiting, pushData logs and drops each new packet, so a stalled session
     * cannot grow the queue without bound.
     */
    private static final long MAX_INPUT_BUFFER_SIZE = 800;
    /**
     * An idle task waits this long before polling its list again; a task that found work re-posts
     * itself with no delay.
     */
    private static final long CHECK_PERIOD_MS = 3L;

    /**
     * Kept in microseconds because the input task compares it against System.nanoTime() / 1000.
     */
    private static final long DATA_PROC_LOG_PERIOD_US = 3000 * 1000;// 3s

    private String tag = "CryptoCoreProcess";
    /**
     * -1 means no type has been set; start passes the value to the session, and release resets it
     * to -1 before stopping.
     */
    private int mSessionType = -1;

    /**
     * FIFO of packets waiting for the session. pushData appends to it. Apart from the clear in
     * releaseInputHandler, only the input task removes entries, always from the head and only
     * after that packet was handed over.
     */
    private List<CryptoDataBase> mInputDataList = new ArrayList<CryptoDataBase>();
    /**
     * Packets handed to the session, in submission order. The callback marks the earliest pending
     * entry of a type as done, and each output task removes the done entries of its own type.
     */
    private List<CryptoDataBase> mOutputDataList = new ArrayList<CryptoDataBase>();

    // 仲裁锁，有四个资源：mInputDataList,mOutputDataList,mInputHandler,mOutputHandler
    private final Object mInputDataLock = new Object();
    private final Object mOutputDataLock = new Object();
    private Handler mInputHandler = null;
    private Handler mOutputEncryptHandler = null;
    private Handler mOutputDecryptHandler = null;
    /**
     * Each handler lock is held while a task re-posts itself and while that handler is shut down,
     * so removeCallbacks and quit never interleave with a post made inside that block.
     */
    private final Object mInputHandlerLock = new Object();
    private final Object mOutputEncryptHandlerLock = new Object();
    private final Object mOutputDecryptHandlerLock = new Object();

    // 保护底软业务的锁,与handler锁存在锁顺序问题，需注意
    protected final Object mProtectPlatformLock = new Object();

    // 保护密钥相关接口的锁
    private final Object mKeyFuncLock = new Object();

    /**
     * Next stages keyed by packet type, written under this; pushToNextModule looks one up for
     * every packet.
     */
    private ICryptoInterface mNextDecryptModule = null;
    private ICryptoInterface mNextEnctyptModule = null;
    private ICryptoInterface mNextMulticastModule = null;

    protected ICryptoSession mCryptoSession = null;

    /**
     * Set only after all three handler threads are up, and cleared after they are quit; while it
     * is false, pushData bypasses this stage.
     */
    private boolean mIsRunning = false;

    private int mEngineId = -1;
    /**
     * Number of bytes after the 12-byte RTP header that the byte-array callback keeps from the
     * original buffer; setAudioType sets it to 2 or 0.
     */
    private int mAudioHeadOffset = 0;
    /**
     * Starts at -1 so the first run of the input task is already 3 s past it and logs at once.
     */
    private long mLastLogTimeUs = -1;
    /**
     * Counts session calls that did not return -2000, and mRcvFromPltCount counts matched callback
     * results; both are logged and zeroed in stop.
     */
    private long mSendToPltCount = 0;
    private long mRcvFromPltCount = 0;

    public CryptoCoreProcess(int engineId, int workMode) {
        mEngineId = engineId;
        tag = "CoreProc" + workMode + "_ME" + mEngineId;
        MediaLog.i(tag, "create CryptoCoreProcess");
    }

    @Override
    public void start() {
        // mKeyFuncLock makes start, stop and release run one at a time, so the running check and
        // the thread setup cannot race each other.
        synchronized (mKeyFuncLock) {
            MediaLog.i(tag, "start, mIsRunning:" + isRunning());
            if (isRunning()) {
                return;
            }
            // The session is read under this and then used under mProtectPlatformLock, the same
            // order the input task follows.
            ICryptoSession tmpSession = getCryptoSession();
            synchronized (mProtectPlatformLock) {
                if (tmpSession == null) {
                    MediaLog.i(tag, "start, ERR, mCryptoSession is null.");
                    return;
                }
                // If the session refuses to start, no threads are created and the flag stays
                // false, so pushData keeps passing packets straight through.
                if (!tmpSession.start(getSessionType(), mCryptoCallback)) {
                    MediaLog.i(tag, "start, ERR, platform.start failed");
                    return;
                }
            }
            // Each of these calls blocks until its Handler exists, so once the flag is set every
            // queued packet has a thread to drain it.
            startInputHandler();
            startOutputHandler();
            setRunningFlag(true);
        }
    }

    @Override
    public void stop() {
        synchronized (mKeyFuncLock) {
            if (!isRunning()) {
                return;
            }
            MediaLog.i(tag, "stop, mSendToPltCount:" + getSendCounter() + ", mRcvFromPltCount:" + getRcvCounter());
            ICryptoSession tmpSession = getCryptoSession();
            synchronized (mProtectPlatformLock) {
                if (tmpSession == null) {
                    MediaLog.i(tag, "stop, ERR, mCryptoSession is null.");
                    return;
                }
                tmpSession.stop();
            }
            // Zeroed after being logged above, so each start reports only its own traffic.
            clearRcvCounter();
            clearSendCounter();
            // Besides quitting the loopers, these calls clear both lists, so packets still queued
            // or awaiting a result at stop are discarded rather than forwarded.
            releaseInputHandler();
            releaseOutputHandler();
            setRunningFlag(false);
        }
    }

    @Override
    public void release() {
        MediaLog.i(tag, "release");
        // Cleared before stopping so a later start cannot reuse the old type.
        setSessionType(-1);
        // Stopping first means the worker threads are gone before the session is released below.
        stop();
        synchronized (mKeyFuncLock) {
            ICryptoSession tmpSession = getCryptoSession();
            // Cleared before the session is released, so other threads calling getCryptoSession
            // see null instead of a released session.
            setCryptoSession(null);
            synchronized (mProtectPlatformLock) {
                if (tmpSession != null) {
                    tmpSession.release();
                }
            }
        }
    }

    private void startInputHandler() {
        // The caller waits on this semaphore until the new thread has published its Handler.
        final Semaphore lock = new Semaphore(0);
        (new HandlerThread("thread-encryptInput") {
            @Override
            protected void onLooperPrepared() {
                synchronized (mInputHandlerLock) {
                    MediaLog.i(tag, "startInputHandler, thread-encryptInput prepared");
                    // Created inside onLooperPrepared so the Handler binds to this HandlerThread's
                    // looper and not the caller's.
                    Handler inputHandler = new Handler();
                    setInputHandler(inputHandler);
                    lock.release();
                    // This first post starts the polling loop; from then on each run re-posts
                    // itself.
                    inputHandler.post(mInputDataProcTask);
                }
            }
        }).start();
        // Uninterruptible, so start cannot go on while mInputHandler is still null.
        lock.acquireUninterruptibly();
    }

    private void releaseInputHandler() {
        Handler inputHandler = getInputHandler();
        // The field is cleared before the lock is taken, so any task that reads it afterwards sees
        // null and stops re-posting.
        setInputHandler(null);
        synchronized (mInputHandlerLock) {
            if (inputHandler != null) {
                MediaLog.i(tag, "releaseInputHandler");
                inputHandler.removeCallbacks(mInputDataProcTask);
                inputHandler.getLooper().quit();
            }
        }
        synchronized (mInputDataLock) {
            mInputDataList.clear();
        }
    }

    /**
     * Uses the same handshake as startInputHandler, once per output type, and each thread has its
     * own semaphore.
     */
    private void startOutputHandler() {
        final Semaphore lock = new Semaphore(0);
        (new HandlerThread("thread-OutputEncrypt") {
            @Override
            protected void onLooperPrepared() {
                synchronized (mOutputEncryptHandlerLock) {
                    MediaLog.i(tag, "startOutputHandler, thread-OutputEncrypt prepared");
                    Handler outputEncHandler = new Handler();
                    setOutputEncryptHandler(outputEncHandler);
                    lock.release();
                    outputEncHandler.post(mOutputEncryptDataProcTask);
                }
            }
        }).start();
        lock.acquireUninterruptibly();

        final Semaphore lock1 = new Semaphore(0);
        (new HandlerThread("thread-OutputDecrypt") {
            @Override
            protected void onLooperPrepared() {
                synchronized (mOutputDecryptHandlerLock) {
                    MediaLog.i(tag, "startOutputHandler, thread-OutputDecrypt prepared");
                    Handler outputDecHandler = new Handler();
                    setOutputDecryptHandler(outputDecHandler);
                    lock1.release();
                    outputDecHandler.post(mOutputDecryptDataProcTask);
                }
            }
        }).start();
        lock1.acquireUninterruptibly();
    }

    private void releaseOutputHandler() {
        Handler outputEncHandler = getOutputEncryptHandler();
        setOutputEncryptHandler(null);
        if (outputEncHandler != null) {
            MediaLog.i(tag, "releaseOutputHandler, release mOutputEncryptHandler");
            synchronized (mOutputEncryptHandlerLock) {
                outputEncHandler.removeCallbacks(mOutputEncryptDataProcTask);
                outputEncHandler.getLooper().quit();
            }
        }

        Handler outputDecHandler = getOutputDecryptHandler();
        setOutputDecryptHandler(null);
        if (outputDecHandler != null) {
            MediaLog.i(tag, "releaseOutputHandler, release mOutputDecryptHandler");
            synchronized (mOutputDecryptHandlerLock) {
                outputDecHandler.removeCallbacks(mOutputDecryptDataProcTask);
                outputDecHandler.getLooper().quit();
            }
        }

        synchronized (mOutputDataLock) {
            mOutputDataList.clear();
        }
    }

    /**
     * Runs on thread-encryptInput and handles at most one packet per run: it peeks at the head,
     * registers that packet as pending, calls the session, settles the result and only then
     * removes the head.
     */
    private Runnable mInputDataProcTask = new Runnable() {
        public void run() {
            int inputDataListSize = 0;
            CryptoDataBase tmpData = null;
            synchronized (mInputDataLock) {
                // The head is only peeked, so the logged size includes the packet currently being
                // processed.
                inputDataListSize = mInputDataList.size();
                if (!mInputDataList.isEmpty()) {
                    tmpData = mInputDataList.get(0);
                }
            }

            long nowInUs = System.nanoTime() / 1000;
            // Example: with the start value -1, the first run sees a gap of nowInUs + 1, which is
            // far above 3,000,000, so it logs. After that, a log is written once the gap reaches
            // 3,000,000 us.
            if (Math.abs(nowInUs - getLastLogTimeUs()) >= DATA_PROC_LOG_PERIOD_US) {
                setLastLogTimeUs(nowInUs);
                MediaLog.i(tag, "pushData, now mSendToPltCount:" + getSendCounter() + ", mRcvFromPltCount:"
                        + getRcvCounter() + ", inputDataListSize:" + inputDataListSize);
            }

            if (null == tmpData) {
                Handler inputHandler = getInputHandler();
                synchronized (mInputHandlerLock) {
                    if (inputHandler != null) {
                        inputHandler.postDelayed(mInputDataProcTask, CHECK_PERIOD_MS);
                    } else {
                        MediaLog.i(tag, "mInputDataProcTask.run(), 1, mInputHandler is null.");
                    }
                }
                return;
            }

            // Added before processData so that a result delivered through mCryptoCallback finds a
            // pending entry of this type to match.
            synchronized (mOutputDataLock) {
                mOutputDataList.add(tmpData);
            }

            // -1000 remains only when there is no session. When ret is 0 the entry stays pending
            // and leaves only after a callback marks it done.
            int ret = -1000;
            ICryptoSession tmpSession = getCryptoSession();
            if (tmpSession == null) {
                MediaLog.e(tag, "mInputDataProcTask.run(), ERR, tmpSession is null");
            } else {
                synchronized (mProtectPlatformLock) {
                    ret = tmpSession.processData(tmpData);
                }
            }

            // Every outcome except -2000 counts as sent, including the -1000 case where there is
            // no session.
            if (-2000 != ret) {
                increaseSendCounter();
            }

            // On any non-zero code the entry is withdrawn from the pending list and the packet is
            // settled here instead.
            if (ret != 0) {
                synchronized (mOutputDataLock) {
                    if (mOutputDataList.isEmpty()) {
                        MediaLog.e(tag, "mInputDataProcTask.run() 2, ERR, should not be here");
                    } else {
                        // The last entry is the one added above, because this task is the only
                        // code that adds to the list and the callback replaces entries in place.
                        mOutputDataList.remove(mOutputDataList.size() - 1);
                    }
                }
                // type 0 is encrypt
                if ((0 == tmpData.getType())
                        && (-1000 == ret)) {
                    MediaLog.e(tag, "mInputDataProcTask.run(), ERR, encrypt fail, drop this data");
                } else if (-3000 == ret) {
                    MediaLog.i(tag, "mInputDataProcTask.run(), PROC_NEED_DROP ");
                } else {
                    pushToNextModule(tmpData);
                }
            }

            synchronized (mInputDataLock) {
                if (mInputDataList.isEmpty()) {
                    MediaLog.e(tag, "mInputDataProcTask.run() 3, ERR, should not be here");
                } else {
                    // Removed only now, after the session call, so it is still the head that was
                    // peeked at the top.
                    mInputDataList.remove(0);
                }
            }

            Handler inputHandler = getInputHandler();
            synchronized (mInputHandlerLock) {
                if (inputHandler != null) {
                    // Work was found, so the next run is posted without delay to drain any
                    // backlog.
                    inputHandler.post(mInputDataProcTask);
                } else {
                    MediaLog.i(tag, "mInputDataProcTask.run() 4, inputHandler is null.");
                }
            }
        }
    };

    /**
     * Runs on thread-OutputEncrypt: it takes the first done type-0 entry, logs timing for RTP
     * packets and forwards the entry.
     */
    private Runnable mOutputEncryptDataProcTask = new Runnable() {
        public void run() {
            CryptoDataBase tmpData = null;
            synchronized (mOutputDataLock) {
                // The whole list is scanned because pending entries of the other type may sit in
                // front. The callback always completes the earliest pending entry of a type, so
                // done entries of one type leave in submission order.
                for (int i = 0; i < mOutputDataList.size(); i++) {
                    if (mOutputDataList.get(i).isProcDone()
                            && mOutputDataList.get(i).getType() == 0) {
                        tmpData = mOutputDataList.get(i);
                        mOutputDataList.remove(i);
                        break;
                    }
                }
            }

            if (null == tmpData) {
                Handler outputEncHandler = getOutputEncryptHandler();
                synchronized (mOutputEncryptHandlerLock) {
                    if (outputEncHandler != null) {
                        outputEncHandler.postDelayed(mOutputEncryptDataProcTask, CHECK_PERIOD_MS);
                    } else {
                        MediaLog.i(tag, "mOutputEncryptDataProcTask.run(), 11, mOutputEncryptHandler is null");
                    }
                }
                return;
            }

            if (tmpData.isRtp()) {
                DatagramPacket buffer = tmpData.getBuffer();
                if(buffer == null){
                    return;
                }
                // Reads the field at byte 4 of the RTP packet, which the KPI log reports as
                // rtpTime.
                long rtpTime = RtpDataUtils.getLong(buffer.getData(), 4, 8);
                long procTimeMs = SystemClock.elapsedRealtime() - tmpData.getInputTimeMs();
                String dataTag;
                if (tmpData.isAudio()) {
                    dataTag = "[AUDIO_ENCRYPT_PACKET]";
                } else {
                    dataTag = "[VIDEO_ENCRYPT_PACKET]";
                }
                MediaLog.ddExtra(SP_KPI_TAG, "[MEDIA]" + dataTag + ", rtpTime:" + rtpTime + ", procTimeMs:" + procTimeMs
                        + "ms, packLen:" + buffer.getLength());
            }

            pushToNextModule(tmpData);
            Handler outputEncHandler = getOutputEncryptHandler();
            synchronized (mOutputEncryptHandlerLock) {
                if (outputEncHandler != null) {
                    outputEncHandler.post(mOutputEncryptDataProcTask);
                } else {
                    MediaLog.i(tag, "mOutputEncryptDataProcTask.run(), 12, mOutputEncryptHandler is null");
                }
            }
        }
    };

    /**
     * Mirrors the encrypt task for type-1 entries on thread-OutputDecrypt, with the same ordering
     * and polling.
     */
    private Runnable mOutputDecryptDataProcTask = new Runnable() {
        public void run() {
            CryptoDataBase tmpData = null;
            synchronized (mOutputDataLock) {
                for (int i = 0; i < mOutputDataList.size(); i++) {
                    if (mOutputDataList.get(i).isProcDone()
                            && (1 == mOutputDataList.get(i).getType())) {
                        tmpData = mOutputDataList.get(i);
                        mOutputDataList.remove(i);
                        break;
                    }
                }
            }

            if (null == tmpData) {
                Handler outputDecHandler = getOutputDecryptHandler();
                synchronized (mOutputDecryptHandlerLock) {
                    if (outputDecHandler != null) {
                        outputDecHandler.postDelayed(mOutputDecryptDataProcTask, CHECK_PERIOD_MS);
                    } else {
                        MediaLog.i(tag, "mOutputDecryptDataProcTask.run(), 11, mOutputDecryptHandler is null");
                    }
                }
                return;
            }

            if (tmpData.isRtp()) {
                long rtpTime = RtpDataUtils.getLong(tmpData.getBuffer().getData(), 4, 8);
                long procTimeMs = SystemClock.elapsedRealtime() - tmpData.getInputTimeMs();
                String dataTag;
                if (tmpData.isAudio()) {
                    dataTag = "[AUDIO_DECRYPT_PACKET]";
                } else {
                    dataTag = "[VIDEO_DECRYPT_PACKET]";
                }
                MediaLog.ddExtra(SP_KPI_TAG, "[MEDIA]" + dataTag + ", rtpTime:" + rtpTime + ", procTime:" + procTimeMs
                        + "ms, packLen:" + tmpData.getBuffer().getLength());
            }

            pushToNextModule(tmpData);
            Handler outputDecHandler = getOutputDecryptHandler();
            synchronized (mOutputDecryptHandlerLock) {
                if (outputDecHandler != null) {
                    outputDecHandler.post(mOutputDecryptDataProcTask);
                } else {
                    MediaLog.i(tag, "mOutputDecryptDataProcTask.run(), 12, mOutputDecryptHandler is null");
                }
            }
        }
    };

    /**
     * Both overloads match a result to the earliest pending entry of the same type, so correct
     * pairing depends on the session answering each type in the order it received the packets.
     */
    protected ICryptoCallback mCryptoCallback = new ICryptoCallback() {
        @Override
        public void onGetPltData(CryptoDataBase outputData) {
            if (null == outputData) {
                MediaLog.i(tag, "CryptoCallback, ERR, outputData is null");
                return;
            }
            // The value is the packet type; only 0 and 1 are matched, and any other value is just
            // logged.
            int isDecrypt = outputData.getType();
            if (1 == isDecrypt || 0 == isDecrypt) {
                boolean isFound = false;
                synchronized (mOutputDataLock) {
                    for (int i = 0; i < mOutputDataList.size(); i++) {
                        CryptoDataBase tempData = mOutputDataList.get(i);
                        // Done entries are skipped so each result fills a different slot; each
                        // pending entry of the other type only adds a log line before the scan
                        // moves on.
                        if (tempData.isProcDone()) {
                            continue;
                        }
                        if (tempData.getType() == isDecrypt) {
                            outputData.setProcDone(true);
                            // The list slot now holds the session's own object, so the output task
                            // forwards that object instead of the one pushData queued.
                            mOutputDataList.set(i, outputData);
                            isFound = true;
                            increaseRcvCounter();
                            break;
                        }
                        MediaLog.i(tag, "CryptoCallback, platform maybe ERR, isDecrypt:" + isDecrypt);
                    }
                }
                // An unmatched result is logged and discarded.
                if (!isFound) {
                    MediaLog.i(tag, "CryptoCallback, platform ERR, can't find matched data, isDecrypt:" + isDecrypt);
                }
            } else {
                MediaLog.i(tag, "CryptoCallback, platform maybe ERR, isDecrypt:" + isDecrypt);
            }
        }

        @Override
        public void onGetPltData(byte[] data, int len, int isDecrypt) {
            if (null == data || len <= 0) {
                MediaLog.i(tag, "CryptoCallback, ERR, para illegal");
                return;
            }
            if (1 == isDecrypt || 0 == isDecrypt) {
                // Read once per result, so a setAudioType call during the scan cannot change the
                // header length used for this packet.
                int offset = getAudioHeadOffset();
                if (offset < 0) {
                    MediaLog.i(tag, "CryptoCallback, ERR, offset illegal:" + offset + ", force set to 0");
                    offset = 0;
                }
                boolean isFound = false;
                synchronized (mOutputDataLock) {
                    for (int i = 0; i < mOutputDataList.size(); i++) {
                        CryptoDataBase tempData = mOutputDataList.get(i);
                        if (tempData.isProcDone()){
                            continue;
                        }
                        if (tempData.getType() == isDecrypt) {
                            if (tempData.isAudio() && isDecrypt == 0 && len == 31 && RtpDataUtils.isEndWithFourZeroBit(data)) {
                                data = RtpDataUtils.modifyDataLast4BitFrom0To1(data);
                            }

                            // keep the 12-byte RTP header plus the audio head offset, then append the processed payload
                            int newLen = offset + 12 + len;
                            // Example: with offset 2 and a 31-byte result, newLen is 45; bytes 0
                            // to 13 come from the original buffer and bytes 14 to 44 from data.
                            byte[] newData = new byte[newLen];
                            System.arraycopy(tempData.getBuffer().getData(), 0, newData, 0, offset + 12);
                            System.arraycopy(data, 0, newData, offset + 12, len);
                            // The entry is marked done only after its new buffer is complete, all
                            // under mOutputDataLock, so an output task never takes a half-built
                            // packet.
                            tempData.setProcDone(true);
                            tempData.getBuffer().setData(newData);
                            tempData.getBuffer().setLength(newLen);
                            isFound = true;
                            increaseRcvCounter();
                            long rtpTime = RtpDataUtils.getLong(tempData.getBuffer().getData(), 4, 8);
                            String logTag;
                            if (isDecrypt == 0) {
                                logTag = "[GET_ENCRYPT_DATA]";
                            } else {
                                logTag = "[GET_DECRYPT_DATA]";
                            }
                            MediaLog.ddExtra(tag, "[Media]" + logTag + ": rtptime:" + rtpTime + ", dataType:"
                                    + tempData.getFlag());
                            break;
                        }
                        MediaLog.i(tag, "CryptoCallback, platform maybe ERR, isDecrypt:" + isDecrypt);
                    }
                }
                if (!isFound) {
                    MediaLog.i(tag, "CryptoCallback, platform ERR, can't find matched data, isDecrypt:" + isDecrypt);
                }
            } else {
                MediaLog.i(tag, "CryptoCallback, platform maybe ERR, isDecrypt:" + isDecrypt);
            }
        }
    };

    @Override
    public void pushData(CryptoDataBase dataBase) {
        // While stopped, packets pass straight through unprocessed to the next stage or to the
        // user callback.
        if (!isRunning()) {
            MediaLog.e(tag, "pushData, ERR, this module not running!");
            pushToNextModule(dataBase);
            return;
        }
        if (null == dataBase) {
            MediaLog.e(tag, "pushData, data is null");
            return;
        }
        // Required because pushToNextModule returns the packet through this callback when no next
        // stage exists.
        if (dataBase.getUserCallback() == null) {
            MediaLog.e(tag, "pushData, ERR, callback is null.");
            return;
        }
        if (dataBase.isProcDone()) {
            MediaLog.e(tag, "pushData, proc status maybe err.");
        }
        synchronized (mInputDataLock) {
            int inputDataListSize = mInputDataList.size();
            if (inputDataListSize < MAX_INPUT_BUFFER_SIZE) {
                // If a queued packet stayed marked done, the callback would skip it once it was
                // pending, and an output task would forward it unprocessed.
                dataBase.setProcDone(false);
                mInputDataList.add(dataBase);
            } else {
                // The packet is dropped and not forwarded.
                MediaLog.e(tag, "pushData, ERR, too many Buffers, mInputDataList.size:" + mInputDataList.size());
            }
        }
    }

    @Override
    public void setNextModule(int type, ICryptoInterface module) {
        MediaLog.i(tag, "getNextModule, type:" + type + ", module is " + (module == null ? "null" : "not null"));
        // Guarded by this so the worker threads, through pushToNextModule, read a consistent
        // module.
        synchronized (this) {
            // 0: encrypt, 1: decrypt, 100: multicast
            switch (type) {
                case 0:
                    mNextEnctyptModule = module;
                    break;
                case 1:
                    mNextDecryptModule = module;
                    break;

                case 100:
                    mNextMulticastModule = module;
                    break;

                default:
                    MediaLog.e(tag, "getNextModule, WARNNING, unsupport type:" + type);
                    break;
            }
        }
    }

    @Override
    public ICryptoInterface getNextModule(int type) {
        synchronized (this) {
            switch (type) {
                case 0:
                    return mNextEnctyptModule;
                case 1:
                    return mNextDecryptModule;
                case 100:
                    return mNextMulticastModule;
                default:
                    MediaLog.e(tag, "getNextModule, WARNNING, unsupport type:" + type);
                    break;
            }
        }
        return null;
    }

    @Override
    public void setAudioType(int audioCodecType, int audioPacketMode) {
        MediaLog.i(tag, "setAudioType, audioCodecType:" + audioCodecType + ", packetMode:" + audioPacketMode);
        ICryptoSession cryptoSession = getCryptoSession();
        if (null == cryptoSession) {
            // Without a session, neither the session's offset nor the local copy is changed.
            MediaLog.e(tag, "setAudioType, ERR, reqInfo is null");
            return;
        }
        // Only codec type 1 with packet mode 1 uses a 2-byte offset, and the session and the local
        // copy read by the byte-array callback are kept equal.
        if ((1 == audioCodecType)
                && (1 == audioPacketMode)) {
            cryptoSession.setAudioHeadOffset(2);
            setAudioHeadOffset(2);
        } else {
            cryptoSession.setAudioHeadOffset(0);
            setAudioHeadOffset(0);
        }
    }

    @Override
    public boolean hasNext(int type) {
        return getNextModule(type) != null;
    }

    private boolean isRunning() {
        synchronized (this) {
            return mIsRunning;
        }
    }

    private void setRunningFlag(boolean flag) {
        synchronized (this) {
            mIsRunning = flag;
        }
    }

    private int getSessionType() {
        synchronized (this) {
            return mSessionType;
        }
    }

    @Override
    public void setSessionType(int session) {
        synchronized (this) {
            mSessionType = session;
        }
    }

    /**
     * Routes by the packet's own type, so the module stored under 100 is used only for packets
     * whose getType returns 100.
     */
    private void pushToNextModule(CryptoDataBase database) {
        if (null == database) {
            MediaLog.e(tag, "pushToNextModule, ERR, database is null");
            return;
        }
        int type = database.getType();
        ICryptoInterface nextModule = getNextModule(type);
        if (nextModule != null) {
            // Reset so the next stage, which may be another CryptoCoreProcess, treats the packet
            // as pending.
            database.setProcDone(false);
            nextModule.pushData(database);
        } else {
            IUserCallback callback = database.getUserCallback();
            if (callback == null) {
                MediaLog.e(tag, "pushToNextModule, ERR, get callback fail");
                return;
            }
            // End of the chain: the buffer goes back to the user along with its audio, RTP and
            // multicast flags.
            callback.onDrainData(database.getBuffer(), database.isAudio(), database.isRtp(), database.isMulticast());
        }
    }

    protected void setCryptoSession(ICryptoSession value) {
        // start only logs and returns while this is null.
        synchronized (this) {
            mCryptoSession = value;
        }
    }

    protected ICryptoSession getCryptoSession() {
        synchronized (this) {
            return mCryptoSession;
        }
    }

    private void setInputHandler(Handler handler) {
        synchronized (this) {
            mInputHandler = handler;
        }
    }

    private Handler getInputHandler() {
        synchronized (this) {
            return mInputHandler;
        }
    }

    private void setOutputEncryptHandler(Handler handler) {
        synchronized (this) {
            mOutputEncryptHandler = handler;
        }
    }

    private Handler getOutputEncryptHandler() {
        synchronized (this) {
            return mOutputEncryptHandler;
        }
    }

    private void setOutputDecryptHandler(Handler handler) {
        synchronized (this) {
            mOutputDecryptHandler = handler;
        }
    }

    private Handler getOutputDecryptHandler() {
        synchronized (this) {
            return mOutputDecryptHandler;
        }
    }

    private void increaseRcvCounter() {
        // Incremented from the callback's thread while the input thread increments the send
        // counter, hence the lock on this.
        synchronized (this) {
            ++mRcvFromPltCount;
        }
    }

    private long getRcvCounter() {
        synchronized (this) {
            return mRcvFromPltCount;
        }
    }

    private void clearRcvCounter() {
        synchronized (this) {
            mRcvFromPltCount = 0;
        }
    }

    private void increaseSendCounter() {
        synchronized (this) {
            ++mSendToPltCount;
        }
    }

    private long getSendCounter() {
        synchronized (this) {
            return mSendToPltCount;
        }
    }

    private void clearSendCounter() {
        synchronized (this) {
            mSendToPltCount = 0;
        }
    }

    private long getLastLogTimeUs() {
        synchronized (this) {
            return mLastLogTimeUs;
        }
    }

    private void setLastLogTimeUs(long lastLogTimeUs) {
        synchronized (this) {
            this.mLastLogTimeUs = lastLogTimeUs;
        }
    }

    public int getAudioHeadOffset() {
        // Read by the byte-array callback and written by setAudioType, which can run on different
        // threads.
        synchronized (this){
            return mAudioHeadOffset;
        }
    }

    public void setAudioHeadOffset(int audioHeadOffset) {
        synchronized (this){
            this.mAudioHeadOffset = audioHeadOffset;
        }
    }

}
