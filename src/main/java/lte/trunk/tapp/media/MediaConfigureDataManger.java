/*
 * Loads media configuration values from DataManager into a Bundle cache keyed by URI, hands them
 * out as typed values, and keeps them current through a DataObserver. Callers get the single
 * instance through getInstance and must call init first: it builds URIs from the two key arrays in
 * MediaConfig, fetches them in one bulk call, registers the observer for the same URIs, and then
 * applies two log switches. Reads go one of three ways: the user name comes from SMManager,
 * profile keys come from SMManager's profile bundle, and every other key comes from the cache. The
 * cache and the watermark listener are shared between caller threads and the observer callback,
 * and every access to them holds mLockMediaData.
 */
package lte.trunk.tapp.media;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tms.api.sm.SMManager;

public final class MediaConfigureDataManger
{
    private static String TAG = "MedConfDM";

    /**
     * Marked volatile so that the unlocked first check in getInstance never sees a half-built
     * instance published by another thread.
     */
    private static volatile MediaConfigureDataManger mInstance;

    /**
     * Set by callers and read by the observer callback, both under mLockMediaData; null means no
     * one is told about profile changes.
     */
    private MediaConfigListener mWaterMarkConfigListener;

    /**
     * Cache whose keys are full URIs from DataManager.getUriFor, not bare config keys, so
     * getDCValue must build the URI the same way init does or every lookup misses.
     */
    private Bundle mMediaConfigureData;

    /**
     * Guards both the cache Bundle and the listener field, because Bundle has no locking of its
     * own and the observer writes to it on its own call path.
     */
    private final Object mLockMediaData = new Object();

    static
    {
        mInstance = null;
    }

    private MediaConfigureDataManger()
    {
        MediaLog.e(TAG, "MediaConfigureDataManger()");
        mMediaConfigureData = new Bundle();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances.
     */
    public static MediaConfigureDataManger getInstance()
    {
        if (null == mInstance)
        {
            synchronized (MediaConfigureDataManger.class)
            {
                if (null == mInstance)
                {
                    mInstance = new MediaConfigureDataManger();
                }
            }
        }
        return mInstance;
    }

    public void setWaterMarkConfigListener(MediaConfigListener listener)
    {
        synchronized (mLockMediaData)
        {
            this.mWaterMarkConfigListener = listener;
        }
    }

    /**
     * Returns the stored value with surrounding whitespace trimmed, or defaultVal only when no
     * value exists; an empty string is returned as empty, not replaced by the default.
     */
    public String getString(String key, String defaultVal)
    {
        String val = getDCValue(key);

        return null == val ? defaultVal : val.trim();
    }

    /**
     * Parses the looked-up value as a decimal int, falling back to defaultVal when it is missing,
     * empty or not a valid int. For example, " 42 " gives 42, while "abc" or "3000000000" (beyond
     * int range) gives defaultVal.
     */
    public int getInt(String key, int defaultVal)
    {
        String strVal = getDCValue(key);

        MediaLog.i(TAG, "getInt, key:" + key + ", val:" + strVal + ", default:" + defaultVal);

        try
        {
            // A value made only of spaces passes this test, but trimming leaves "", which parseInt
            // rejects, so it also ends at defaultVal.
            if (null != strVal && !strVal.isEmpty())
            {
                return Integer.parseInt(strVal.trim());
            }
        }
        catch (NumberFormatException e)
        {
            // Overflow and malformed text both raise NumberFormatException, so every unparsable
            // value lands here.
            return defaultVal;
        }

        return defaultVal;
    }

    /**
     * Same lookup and fallback rules as getInt but for float; "1.5" gives 1.5f, and parseFloat
     * also accepts text such as "NaN" or "1e3", which come back as values rather than the default.
     */
    public float getFloat(String key, float defaultVal)
    {
        String strVal = getDCValue(key);

        MediaLog.i(TAG, "getFloat, key:" + key + ", val:" + strVal + ", default:" + defaultVal);

        try
        {
            if (null != strVal && !strVal.isEmpty())
            {
                return Float.parseFloat(strVal.trim());
            }
        }
        catch (NumberFormatException e)
        {
            return defaultVal;
        }

        return defaultVal;
    }

    /**
     * Chooses the source by key and returns null when nothing is found. key must not be null,
     * because String.compareTo throws NullPointerException on a null argument before any branch is
     * chosen.
     */
    private String getDCValue(String key)
    {
        String val = null;
        // The user name key is also listed in profileConfigs, but this test runs first, so the
        // user name always comes from getUserName and never from the profile bundle.
        if (MediaConfig.KEY_USER_NAME.compareTo(key) == 0)
        {
            val = SMManager.getDefaultManager().getUserName();
        }
        else if (isProfileKey(key))
        {
            // Profile keys are read fresh from SMManager on each call instead of from the cache,
            // so they reflect the profile bundle at the moment of the call.
            Bundle bundle = SMManager.getDefaultManager().getUserProfile();
            if (null != bundle)
            {
                val = bundle.getString(key);
            }
        }
        else
        {
            // Uses the same "cm_tapp_config" namespace as initMediaConfigureData, so a key looked
            // up here matches the URI it was cached under.
            String uri = DataManager.getUriFor("cm_tapp_config", key);
            synchronized (mLockMediaData)
            {
                val = mMediaConfigureData.getString(uri);
            }
        }

        return val;
    }

    /**
     * Linear scan over the 14 profile keys with exact, case-sensitive matching; every array slot
     * must be filled, since a null entry would throw on compareTo.
     */
    private boolean isProfileKey(String key)
    {
        for (String s : MediaConfig.profileConfigs)
        {
            if (s.compareTo(key) == 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads the cache, registers the observer, then applies the log switches, and that order
     * matters: the switch methods read through getInt, which reads the cache, so running them
     * before the load would find no value and use their defaults. If building URIs throws either
     * caught exception, init returns early and no observer is registered and no switch is set.
     * Each call creates and registers a new observer.
     */
    public void init()
    {
        MediaLog.i(TAG, "init MediaConfigureData");
        List<String> uris;
        try
        {
            uris = initMediaConfigureData();
        }
        catch (IllegalAccessException e)
        {
            MediaLog.e(TAG, "init, ERR IllegalAccessException");
            return;
        }
        catch (IllegalArgumentException e)
        {
            MediaLog.e(TAG, "init, ERR IllegalArgumentException");
            return;
        }

        // Runs even when the bulk fetch returned null, so later changes still reach the cache
        // through the observer.
        addDataObserver(uris);
        setPerformanceSwitch();
        setExtraPerformanceLogSwitch();
    }

    /**
     * Maps the stored value to the media log flag. Example: a stored 0 gives MEDIA_SWITCH_ON (1),
     * while a stored 1 or any other number gives MEDIA_SWITCH_OFF (0). Because the default is 0, a
     * missing or unparsable value turns this switch on.
     */
    private void setPerformanceSwitch()
    {
        int performanceSwitch = getInt(MediaConfig.KEY_PERFORMACE_SWITCH, 0);

        // DC stores 0 for "on", while the media log switch uses 1 for "on"
        int value = (performanceSwitch == MediaConfig.DC_SWITCH_ON) ? MediaConfig.MEDIA_SWITCH_ON
            : MediaConfig.MEDIA_SWITCH_OFF;
        MediaLog.i(TAG, "setPerformanceSwitch(0-off, 1-on):" + value);
        // First argument 0 selects this switch and 1 selects the extra switch; the observer passes
        // the same pairs, so both paths must change together.
        MediaLog.setLogSwitchForMedia(0, value);
    }

    private void setExtraPerformanceLogSwitch()
    {
        // Default 1 is not DC_SWITCH_ON, so unlike the performance switch, a missing or unparsable
        // value leaves this log switch off.
        int mediaPerformanceLog = getInt(MediaConfig.KEY_EXTRA_PERFORMANCE_LOG_SWITCH, 1);

        int value = (mediaPerformanceLog == MediaConfig.DC_SWITCH_ON) ? MediaConfig.MEDIA_SWITCH_ON
            : MediaConfig.MEDIA_SWITCH_OFF;
        MediaLog.i(TAG, "setExtraPerformanceLogSwitch(0-off, 1-on):" + value);
        MediaLog.setLogSwitchForMedia(1, value);
    }

    /**
     * Builds one URI for each key in both arrays, 100 under "cm_tapp_config" and 14 under
     * "profile_user", and returns all 114 so the observer watches exactly what was fetched.
     */
    private List<String> initMediaConfigureData() throws IllegalAccessException, IllegalArgumentException
    {
        List<String> uris = new ArrayList<String>();
        for (String key : MediaConfig.omConfigs)
        {
            uris.add(DataManager.getUriFor("cm_tapp_config", key));

        }

        for (String key : MediaConfig.profileConfigs)
        {
            uris.add(DataManager.getUriFor("profile_user", key));
        }

        // Fetches every URI in one call; the returned Bundle holds the cache's entries, keyed by
        // URI.
        Bundle bundle = DataManager.getDefaultManager().getValues(uris);
        // On a null result the cache is left as it was, neither cleared nor replaced.
        if (null == bundle)
        {
            MediaLog.w(TAG, "initMediaConfigureData, vals null.");
        }
        else
        {
            synchronized (mLockMediaData)
            {
                // Clearing before putAll drops entries missing from the new fetch, so after a
                // repeated init the cache matches the latest bulk result.
                mMediaConfigureData.clear();
                mMediaConfigureData.putAll(bundle);
            }
        }

        return uris;
    }

    private void addDataObserver(List<String> uris)
    {
        MediaLog.i(TAG, "addDataObserver");
        // One observer instance covers all URIs; it is an inner class, so its callbacks reach this
        // manager's cache, lock and listener.
        DataObserver observer = new MediaConfigureDataObserver();
        for (Iterator<String> itrUris = uris.iterator(); itrUris.hasNext();)
        {
            observer.addUri(itrUris.next());
        }

        DataManager.getDefaultManager().addDataObserver(observer);
    }

    @Override
    public String toString()
    {
        // Locks so the Bundle is not printed while the observer is writing to it.
        synchronized (mLockMediaData)
        {
            String val = mMediaConfigureData.toString();
            return val;
        }
    }

    /**
     * Receives changed URIs from DataManager and handles each on its own. The two log switch URIs
     * are applied straight to MediaLog and are not written to the cache. Every other URI is
     * re-read and stored in the cache, and for profile URIs the watermark listener is told.
     */
    private class MediaConfigureDataObserver
        extends DataObserver
    {
        /**
         * uriSet may mix switch, config and profile URIs; the if/else chain sends each URI to one
         * branch only.
         */
        @Override
        public void onDataChanged(Set<String> uriSet)
        {
            String uri;
            for (Iterator<String> itr = uriSet.iterator(); itr.hasNext();)
            {
                uri = itr.next();

                // Compares against a URI rebuilt with the same namespace and key as
                // initMediaConfigureData, so it matches only if getUriFor returns equal strings
                // for equal arguments.
                if (uri.equals(DataManager.getUriFor("cm_tapp_config", MediaConfig.KEY_PERFORMACE_SWITCH)))
                {
                    // Reads the new value from DataManager rather than the cache; default 0
                    // matches setPerformanceSwitch, so a missing value turns the switch on here as
                    // well.
                    int performanceSwitch = DataManager.getDefaultManager().getInt(uri, 0);

                    int value = (performanceSwitch == MediaConfig.DC_SWITCH_ON) ? MediaConfig.MEDIA_SWITCH_ON
                        : MediaConfig.MEDIA_SWITCH_OFF;
                    MediaLog.i(TAG, "onDataChanged, setPerformanceSwitch(0-off, 1-on):" + value);
                    MediaLog.setLogSwitchForMedia(0, value);
                }
                else if (uri.equals(DataManager.getUriFor("cm_tapp_config",
                    MediaConfig.KEY_EXTRA_PERFORMANCE_LOG_SWITCH)))
                {
                    // Default 1 matches setExtraPerformanceLogSwitch, so a missing value leaves
                    // the extra switch off.
                    int performanceSwitch = DataManager.getDefaultManager().getInt(uri, 1);

                    int value = (performanceSwitch == MediaConfig.DC_SWITCH_ON) ? MediaConfig.MEDIA_SWITCH_ON
                        : MediaConfig.MEDIA_SWITCH_OFF;
                    MediaLog.i(TAG, "onDataChanged, set dd extra log Switch(0-off, 1-on):" + value);
                    MediaLog.setLogSwitchForMedia(1, value);
                }
                else
                {
                    // The value written to the cache comes from this fresh read, and it replaces
                    // whatever the bulk load stored.
                    String newVal = DataManager.getDefaultManager().getString(uri, "11111");
                    synchronized (mLockMediaData)
                    {
                        mMediaConfigureData.putString(uri, newVal);

                        // Only URIs containing "profile_user" reach the listener. The callback
                        // runs while mLockMediaData is held, so a listener that waits on another
                        // thread which itself needs this lock would block both.
                        if (null != MediaConfigureDataManger.this.mWaterMarkConfigListener && uri.contains("profile_user"))
                        {
                            mWaterMarkConfigListener.dataChanged(uri);
                        }
                    }
                }
            }
        }
    }

    /**
     * Key constants plus the two arrays that decide which keys init fetches and watches. A key
     * left out of omConfigs is never loaded or observed, so getDCValue finds nothing for it in the
     * cache and the typed getters return their defaults.
     */
    public static final class MediaConfig
    {
        public static final int MEDIA_SWITCH_OFF = 0;

        public static final int MEDIA_SWITCH_ON = 1;

        /**
         * Stored switch values use the opposite meaning to MEDIA_SWITCH_ON and MEDIA_SWITCH_OFF;
         * DC_SWITCH_ON is the only value that maps to on.
         */
        public static final int DC_SWITCH_ON = 0;

        public static final int DC_SWITCH_OFF = 1;

        public static final String KEY_VIDEO_PERIODIC_RTCP = "T1203";

        public static final String KEY_SR_PERIOD_OF_RTCP = "T1204";

        public static final String KEY_RR_PERIOD_OF_RTCP = "T1205";

        public static final String KEY_PERFORMACE_SWITCH = "T1206";

        public static final String KEY_EXTRA_SWITCH_FOR_PLAYER_LOG = "T1207";

        public static final String KEY_MAX_TARANSMISSION_JITTER_OF_RTP_PACKET = "T1212";

        public static final String KEY_THREAD_OF_CONGESTION_WARNING = "T1213";

        public static final String KEY_TIMER_OF_CONGESTION_DELAY = "T1214";

        public static final String KEY_FILTER_OF_AVERAGE_SUM_JITTER = "T1215";

        public static final String KEY_OUT_OF_ORDER_TOLERANCE = "T1301";

        public static final String KEY_OUT_OF_ORDER_JUMP_THRESHOLD = "T1302";

        public static final String KEY_JITTER_BUFFER_MAX = "T1303";

        public static final String KEY_JITTER_BUFFER_MIN = "T1304";

        public static final String KEY_JITTER_BUFFER_TRUNCATION_MAX = "T1305";

        public static final String KEY_JITTER_BUFFER_TRUNCATION_MIN = "T1306";

        public static final String KEY_THRESHOLD_OF_DAMAGED_PFRAMES = "T1307";

        public static final String KEY_THRESHOLD_OF_P_FRAME_NUMBER = "T1308";

        public static final String KEY_THRESHOLD_OF_RTP_LOSSRATE = "T1309";

        public static final String KEY_AGC_FILTER_COE = "T1310";

        public static final String KEY_AGC_SWITCH_THRESHOLD = "T1311";

        public static final String KEY_LEVEL_OF_LOG = "T1316";

        public static final String KEY_TOTAL_SIZE_OF_SAVED_LOG = "T1317";

        public static final String KEY_MINIMIZED_NUMBER_OF_ALL_TYPES_OF_SAVED_LOG = "T1318";

        public static final String KEY_LOG_SERVER_ADDRESS = "T1320";

        public static final String KEY_QCIFBITRATE = "T1330";

        public static final String KEY_CIFBITRATE = "T1331";

        public static final String KEY_D1BITRATE = "T1332";

        public static final String KEY_720PBITRATE = "T1333";

        public static final String KEY_1080PBITRATE = "T1334";

        public static final String KEY_INTERVALOFIFRAME = "T1335";

        public static final String KEY_AUTOCRADPTSWITCH = "T1336";

        public static final String KEY_EVALUATEPERIOD = "T1337";

        public static final String KEY_DOWNFACTOROFCODERATE = "T1338";

        public static final String KEY_UPFACTOROFCODERATE = "T1339";

        public static final String KEY_PACKETLOSSRATEMARGINFACTOR = "T1340";

        public static final String KEY_MAXCODERATE_QCIF = "T1342";

        public static final String KEY_MINCODERATE_QCIF = "T1343";

        public static final String KEY_DOWNTHDOFLOSS_QCIF = "T1344";

        public static final String KEY_UPTHDOFLOSS_QCIF = "T1345";

        public static final String KEY_MAXCODERATE_CIF = "T1346";

        public static final String KEY_MINCODERATE_CIF = "T1347";

        public static final String KEY_DOWNTHDOFLOSS_CIF = "T1348";

        public static final String KEY_UPTHDOFLOSS_CIF = "T1349";

        public static final String KEY_MAXCODERATE_D1 = "T1350";

        public static final String KEY_MINCODERATE_D1 = "T1351";

        public static final String KEY_DOWNTHDOFLOSS_D1 = "T1352";

        public static final String KEY_UPTHDOFLOSS_D1 = "T1353";

        public static final String KEY_MAXCODERATE_720P = "T1354";

        public static final String KEY_MINCODERATE_720P = "T1355";

        public static final String KEY_DOWNTHDOFLOSS_720P = "T1356";

        public static final String KEY_UPTHDOFLOSS_720P = "T1357";

        public static final String KEY_MAXCODERATE_1080P = "T1358";

        public static final String KEY_MINCODERATE_1080P = "T1359";

        public static final String KEY_DOWNTHDOFLOSS_1080P = "T1360";

        public static final String KEY_UPTHDOFLOSS_1080P = "T1361";

        public static final String KEY_BUFFER_OPTIMIZE_SWITCH = "T1362";

        public static final String KEY_MIN_BUFFER_OF_MONITOR = "T1363";

        public static final String KEY_MIN_BUFFER_OF_VIDEOCALL = "T1364";

        public static final String KEY_PERIOD_OF_MAX_JITTER = "T1365";

        public static final String KEY_EXTRA_BUFFER = "T1366";

        public static final String KEY_BUFFERING_DELAY = "T1367";

        public static final String KEY_EXTRA_PERFORMANCE_LOG_SWITCH = "T1604";

        public static final String KEY_RTP_REORDERING_THRESHOLD_MS = "T1369";

        public static final String KEY_HYSTERESIS_OF_CONGESTREL = "T1601";

        public static final String KEY_TIMER_OF_CONGESTREL_OF_DELAY = "T1602";

        public static final String KEY_NO_BUFFER_PLAYBACK_MODE_SWITCH = "T1374";

        public static final String KEY_RTP_LOSS_LOWER_LIMITI = "T1371";

        public static final String KEY_LINK_WORSE_PERIOD_NUMS = "T1372";

        public static final String KEY_LINK_GOOD_PERIOD_NUMS = "T1373";

        public static final String KEY_RTP_LOSS_UPPER_LIMITI = "T1376";

        public static final String KEY_MAX_BUFFER_OF_MONITOR = "T1378";

        public static final String KEY_MAX_BUFFER_OF_VIDEOCALL = "T1379";

        public static final String KEY_MIN_BUFFER_OF_PURE_AUDIO = "T1380";

        public static final String KEY_MAX_BUFFER_OF_PURE_AUDIO = "T1381";

        public static final String KEY_MULTICAST_PACKET_LOST_THRESHOLD = "T1395";

        public static final String KEY_AUDIO_RENDERING_MAX_BUFFERED_FRAMES = "T1382";

        public static final String KEY_AUDIO_RENDERING_MAX_BUFFERED_FRAMES_VIDEO = "T1384";

        public static final String KEY_AUDIO_RENDERING_MAX_BUFFERED_FRAMES_PURE_AUDIO = "T1385";

        public static final String KEY_VIDEO_RTP_REORDERING_THRESHOLD_MS = "T1383";

        public static final String KEY_VIDEO_SUPPORT_H265_DECODING = "T1386";

        public static final String KEY_FIR_RESEND_CHECK_PERIOD = "T1704";

        public static final String KEY_NET_BANDWITH_CONGESTION_FEEDBACK_SWITCH = "T1387";

        public static final String KEY_CONGESTION_STATE_REPORT_TIMER = "T1388";

        public static final String KEY_RR_PACKET_LOSED_IN_CONGESTION_STATE = "T1389";

        public static final String KEY_ADAPTIVE_RESOLUTION_ADJUSTMENT_SWITCH = "T1390";

        public static final String KEY_RESOLUTION_EFFECTIVE_WAIT_TIMER = "T1391";

        public static final String KEY_RESOLUTION_ADJUSTMENT_FAIL_PENATLY_TIMER = "T1392";

        public static final String KEY_MIN_ADJUSTMENT_RESOLUTION_OF_VIDEO_CALL = "T1393";

        public static final String KEY_MIN_ADJUSTMENT_RESOLUTION_OF_VIDEO_UPLOAD = "T1394";

        public static final String KEY_AGC_TARGET_LEVEL = "T1396";

        public static final String KEY_AGC_COMPRESSION_GAIN = "T1397";

        public static final String KEY_ADAPTIVE_RESOLUTION_BASED_ON_TEMPERATURE_SWITCH = "T1398";

        public static final String KEY_THE_UPPER_THRESHOLD_OF_TEMPERATURE = "T1399";

        public static final String KEY_TIMER_THRESHOLD_OF_UPPER_BASED_ON_TEMPERATURE = "T1400";

        public static final String KEY_THE_LOWER_THRESHOLD_1_OF_TEMPERATURE = "T1403";

        public static final String KEY_THE_LOWER_THRESHOLD_2_OF_TEMPERATURE = "T1405";

        public static final String KEY_THE_LOWER_THRESHOLD_3_OF_TEMPERATURE = "T1406";

        public static final String KEY_SNED_FAKE_BEFORE_RECORDING_SWITCH = "T1375";

        public static final String KEY_SNED_FAKE_FRAME_NUM_BEFORE_RECORDING = "T1377";

        public static final String KEY_USER_PLANE_LINK_CHECK_PERIOD = "T1700";

        public static final String KEY_USER_NAME = "UserName";

        public static final String KEY_NAME_LOCATION_X = "NameLocationX";

        public static final String KEY_DATE_LOCATION_X = "TimeLocationX";

        public static final String KEY_GPS_LOCATION_X = "GPSLocationX";

        public static final String KEY_Text1 = "Text1";

        public static final String KEY_Text1_X = "Text1X";

        public static final String KEY_Text2 = "Text2";

        public static final String KEY_Text2_X = "Text2X";

        public static final String KEY_Text3 = "Text3";

        public static final String KEY_Text3_X = "Text3X";

        public static final String KEY_Text4 = "Text4";

        public static final String KEY_Text4_X = "Text4X";

        public static final String KEY_FONT_SIZE = "FontSize";

        public static final String KEY_FONT_COLOR = "FontColor";

        /**
         * Sized to exactly the 100 assignments below; adding a key means growing the size and
         * adding an assignment, or the static block throws ArrayIndexOutOfBoundsException.
         */
        public static final String[] omConfigs = new String[100];

        /**
         * Holds the 14 watermark profile keys; each slot must be filled, because isProfileKey
         * calls compareTo on every entry.
         */
        public static final String[] profileConfigs = new String[14];
        /**
         * Runs once when MediaConfig is first loaded, so both arrays are full before any method of
         * the manager iterates them.
         */
        static
        {
            omConfigs[0] = KEY_VIDEO_PERIODIC_RTCP;
            omConfigs[1] = KEY_SR_PERIOD_OF_RTCP;
            omConfigs[2] = KEY_RR_PERIOD_OF_RTCP;
            omConfigs[3] = KEY_OUT_OF_ORDER_TOLERANCE;
            omConfigs[4] = KEY_EXTRA_SWITCH_FOR_PLAYER_LOG;
            omConfigs[5] = KEY_OUT_OF_ORDER_JUMP_THRESHOLD;
            omConfigs[6] = KEY_JITTER_BUFFER_MAX;
            omConfigs[7] = KEY_JITTER_BUFFER_MIN;
            omConfigs[8] = KEY_JITTER_BUFFER_TRUNCATION_MAX;
            omConfigs[9] = KEY_JITTER_BUFFER_TRUNCATION_MIN;
            omConfigs[10] = KEY_THRESHOLD_OF_DAMAGED_PFRAMES;
            omConfigs[11] = KEY_THRESHOLD_OF_P_FRAME_NUMBER;
            omConfigs[12] = KEY_THRESHOLD_OF_RTP_LOSSRATE;
            omConfigs[13] = KEY_LEVEL_OF_LOG;
            omConfigs[14] = KEY_PERFORMACE_SWITCH;
            omConfigs[15] = KEY_TOTAL_SIZE_OF_SAVED_LOG;
            omConfigs[16] = KEY_MINIMIZED_NUMBER_OF_ALL_TYPES_OF_SAVED_LOG;
            omConfigs[17] = KEY_LOG_SERVER_ADDRESS;
            omConfigs[18] = KEY_QCIFBITRATE;
            omConfigs[19] = KEY_CIFBITRATE;
            omConfigs[20] = KEY_D1BITRATE;
            omConfigs[21] = KEY_720PBITRATE;
            omConfigs[22] = KEY_1080PBITRATE;
            omConfigs[23] = KEY_INTERVALOFIFRAME;
            omConfigs[24] = KEY_AUTOCRADPTSWITCH;
            omConfigs[25] = KEY_EVALUATEPERIOD;
            omConfigs[26] = KEY_DOWNFACTOROFCODERATE;
            omConfigs[27] = KEY_UPFACTOROFCODERATE;
            omConfigs[28] = KEY_PACKETLOSSRATEMARGINFACTOR;
            omConfigs[29] = KEY_MAXCODERATE_QCIF;
            omConfigs[30] = KEY_MINCODERATE_QCIF;
            omConfigs[31] = KEY_DOWNTHDOFLOSS_QCIF;
            omConfigs[32] = KEY_UPTHDOFLOSS_QCIF;
            omConfigs[33] = KEY_MAXCODERATE_CIF;
            omConfigs[34] = KEY_MINCODERATE_CIF;
            omConfigs[35] = KEY_DOWNTHDOFLOSS_CIF;
            omConfigs[36] = KEY_UPTHDOFLOSS_CIF;
            omConfigs[37] = KEY_MAXCODERATE_D1;
            omConfigs[38] = KEY_MINCODERATE_D1;
            omConfigs[39] = KEY_DOWNTHDOFLOSS_D1;
            omConfigs[40] = KEY_UPTHDOFLOSS_D1;
            omConfigs[41] = KEY_MAXCODERATE_720P;
            omConfigs[42] = KEY_MINCODERATE_720P;
            omConfigs[43] = KEY_DOWNTHDOFLOSS_720P;
            omConfigs[44] = KEY_UPTHDOFLOSS_720P;
            omConfigs[45] = KEY_MAXCODERATE_1080P;
            omConfigs[46] = KEY_MINCODERATE_1080P;
            omConfigs[47] = KEY_DOWNTHDOFLOSS_1080P;
            omConfigs[48] = KEY_UPTHDOFLOSS_1080P;
            omConfigs[49] = KEY_AGC_FILTER_COE;
            omConfigs[50] = KEY_AGC_SWITCH_THRESHOLD;
            omConfigs[51] = KEY_MAX_TARANSMISSION_JITTER_OF_RTP_PACKET;
            omConfigs[52] = KEY_THREAD_OF_CONGESTION_WARNING;
            omConfigs[53] = KEY_TIMER_OF_CONGESTION_DELAY;
            omConfigs[54] = KEY_FILTER_OF_AVERAGE_SUM_JITTER;
            omConfigs[55] = KEY_HYSTERESIS_OF_CONGESTREL;
            omConfigs[56] = KEY_TIMER_OF_CONGESTREL_OF_DELAY;
            omConfigs[57] = KEY_BUFFER_OPTIMIZE_SWITCH;
            omConfigs[58] = KEY_MIN_BUFFER_OF_MONITOR;
            omConfigs[59] = KEY_MIN_BUFFER_OF_VIDEOCALL;
            omConfigs[60] = KEY_MAX_BUFFER_OF_MONITOR;
            omConfigs[61] = KEY_MAX_BUFFER_OF_VIDEOCALL;
            omConfigs[62] = KEY_MIN_BUFFER_OF_PURE_AUDIO;
            omConfigs[63] = KEY_MAX_BUFFER_OF_PURE_AUDIO;
            omConfigs[64] = KEY_PERIOD_OF_MAX_JITTER;
            omConfigs[65] = KEY_EXTRA_BUFFER;
            omConfigs[66] = KEY_BUFFERING_DELAY;
            omConfigs[67] = KEY_EXTRA_PERFORMANCE_LOG_SWITCH;
            omConfigs[68] = KEY_RTP_REORDERING_THRESHOLD_MS;
            omConfigs[69] = KEY_RTP_LOSS_UPPER_LIMITI;
            omConfigs[70] = KEY_RTP_LOSS_LOWER_LIMITI;
            omConfigs[71] = KEY_LINK_WORSE_PERIOD_NUMS;
            omConfigs[72] = KEY_LINK_GOOD_PERIOD_NUMS;
            omConfigs[73] = KEY_MULTICAST_PACKET_LOST_THRESHOLD;
            omConfigs[74] = KEY_NO_BUFFER_PLAYBACK_MODE_SWITCH;
            omConfigs[75] = KEY_SNED_FAKE_BEFORE_RECORDING_SWITCH;
            omConfigs[76] = KEY_SNED_FAKE_FRAME_NUM_BEFORE_RECORDING;
            omConfigs[77] = KEY_AUDIO_RENDERING_MAX_BUFFERED_FRAMES;
            omConfigs[78] = KEY_VIDEO_RTP_REORDERING_THRESHOLD_MS;
            omConfigs[79] = KEY_AUDIO_RENDERING_MAX_BUFFERED_FRAMES_PURE_AUDIO;
            omConfigs[80] = KEY_AUDIO_RENDERING_MAX_BUFFERED_FRAMES_VIDEO;
            omConfigs[81] = KEY_VIDEO_SUPPORT_H265_DECODING;
            omConfigs[82] = KEY_NET_BANDWITH_CONGESTION_FEEDBACK_SWITCH;
            omConfigs[83] = KEY_CONGESTION_STATE_REPORT_TIMER;
            omConfigs[84] = KEY_RR_PACKET_LOSED_IN_CONGESTION_STATE;
            omConfigs[85] = KEY_ADAPTIVE_RESOLUTION_ADJUSTMENT_SWITCH;
            omConfigs[86] = KEY_RESOLUTION_EFFECTIVE_WAIT_TIMER;
            omConfigs[87] = KEY_RESOLUTION_ADJUSTMENT_FAIL_PENATLY_TIMER;
            omConfigs[88] = KEY_MIN_ADJUSTMENT_RESOLUTION_OF_VIDEO_CALL;
            omConfigs[89] = KEY_MIN_ADJUSTMENT_RESOLUTION_OF_VIDEO_UPLOAD;
            omConfigs[90] = KEY_AGC_TARGET_LEVEL;
            omConfigs[91] = KEY_AGC_COMPRESSION_GAIN;
            omConfigs[92] = KEY_ADAPTIVE_RESOLUTION_BASED_ON_TEMPERATURE_SWITCH;
            omConfigs[93] = KEY_THE_UPPER_THRESHOLD_OF_TEMPERATURE;
            omConfigs[94] = KEY_TIMER_THRESHOLD_OF_UPPER_BASED_ON_TEMPERATURE;
            omConfigs[95] = KEY_THE_LOWER_THRESHOLD_1_OF_TEMPERATURE;
            omConfigs[96] = KEY_THE_LOWER_THRESHOLD_2_OF_TEMPERATURE;
            omConfigs[97] = KEY_THE_LOWER_THRESHOLD_3_OF_TEMPERATURE;
            omConfigs[98] = KEY_USER_PLANE_LINK_CHECK_PERIOD;
            omConfigs[99] = KEY_FIR_RESEND_CHECK_PERIOD;

            // Order here sets only the order of the profile URIs passed to getValues and addUri;
            // lookups match by value, so reordering changes no result.
            profileConfigs[0] = KEY_USER_NAME;
            profileConfigs[1] = KEY_NAME_LOCATION_X;
            profileConfigs[2] = KEY_DATE_LOCATION_X;
            profileConfigs[3] = KEY_GPS_LOCATION_X;
            profileConfigs[4] = KEY_Text1_X;
            profileConfigs[5] = KEY_Text2_X;
            profileConfigs[6] = KEY_Text3_X;
            profileConfigs[7] = KEY_Text4_X;
            profileConfigs[8] = KEY_Text1;
            profileConfigs[9] = KEY_Text2;
            profileConfigs[10] = KEY_Text3;
            profileConfigs[11] = KEY_Text4;
            profileConfigs[12] = KEY_FONT_SIZE;
            profileConfigs[13] = KEY_FONT_COLOR;
        }
    }
}
