/*
 * Exposes speech recognition and text-to-speech to Cordova JavaScript through execute, which
 * dispatches on the action name. Every call first checks that the external speech service package
 * is installed. If it is not, the call tries to install a bundled APK and reports the outcome as
 * an error code instead of running the action. The "init" action must run first: it sets the app
 * id and creates and configures mIat and mTts, which the other actions use. Recognition results
 * and errors arrive asynchronously through mRecognizerListener and go to the latest
 * callbackContext, and onDestroy cancels and releases both engines.
 */
package com.zendetro.mobile.plugins.asr;

import android.content.pm.PackageInfo;
import android.os.RemoteException;

import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.zendetro.mobile.util.ApkInstaller;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asr plugin
 */
public class AsrPlugin extends CordovaPlugin {
    private static final String LOG_TAG = AsrPlugin.class.getCanonicalName();
    /**
     * Codes passed to callbackContext.error. INSTALLED_SERVICE (0) is sent when the asset install
     * call returns true, so JavaScript receives it on the error path.
     */
    private static final int INSTALLED_SERVICE = 0;
    private static final int CAN_NOT_INSTALL = 1;
    private static final int CAN_NOT_RECOGNIZED = 2;
    private static final int CAN_NOT_PALY = 3;

    /**
     * Holds the context of the latest execute call. The recognizer listener replies through it, so
     * any later action changes where pending recognition results go.
     */
    private CallbackContext callbackContext;
    private SpeechRecognizer mIat;
    private SpeechSynthesizer mTts;

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(ISpeechModule module, int code) {
            LOG.d(LOG_TAG, "SpeechRecognizer init() code = " + code);
        }
    };

    /**
     * Each non-null result is turned into text by JsonParser.parseIatResult and sent as success. A
     * null result gives CAN_NOT_RECOGNIZED, and engine errors forward their own errorCode.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener.Stub() {

        @Override
        public void onVolumeChanged(int v) throws RemoteException {
            LOG.d(LOG_TAG, "onVolumeChanged：" + v);
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast) throws RemoteException {

            if (result != null) {
                LOG.d(LOG_TAG, "recognizer result：" + result.getResultString());

                String text = JsonParser.parseIatResult(result.getResultString());
                callbackContext.success(text);
            } else {
                LOG.d(LOG_TAG, "recognizer result : null");
                callbackContext.error(CAN_NOT_RECOGNIZED);
            }
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            LOG.d(LOG_TAG, "ERROR：" + errorCode);
            callbackContext.error(errorCode);
        }

        @Override
        public void onEndOfSpeech() throws RemoteException {
            LOG.d(LOG_TAG, "onEndOfSpeech");
        }

        @Override
        public void onBeginOfSpeech() throws RemoteException {
            LOG.d(LOG_TAG, "onBeginOfSpeech");
        }

    };

    private InitListener mTtsInitListener = new InitListener() {

        @Override
        public void onInit(ISpeechModule module, int code) {
            LOG.d(LOG_TAG, "InitListener init() code = " + code);
        }
    };

    /**
     * These callbacks only log. The outcome of each speaking action is reported synchronously from
     * its return code in execute.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener.Stub() {

        @Override
        public void onBufferProgress(int progress) throws RemoteException {
            LOG.d(LOG_TAG, "onBufferProgress :" + progress);
        }

        @Override
        public void onCompleted(int code) throws RemoteException {
            LOG.d(LOG_TAG, "onCompleted code =" + code);
        }

        @Override
        public void onSpeakBegin() throws RemoteException {
            LOG.d(LOG_TAG, "onSpeakBegin");
        }

        @Override
        public void onSpeakPaused() throws RemoteException {
            LOG.d(LOG_TAG, "onSpeakPaused.");
        }

        @Override
        public void onSpeakProgress(int progress) throws RemoteException {
            LOG.d(LOG_TAG, "onSpeakProgress :" + progress);
        }

        @Override
        public void onSpeakResumed() throws RemoteException {
            LOG.d(LOG_TAG, "onSpeakResumed.");
        }
    };

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before any check, so the install path and the asynchronous listeners both reply
        // to this call.
        this.callbackContext = callbackContext;

        if (!checkSpeechServiceInstall()) {
            LOG.d(LOG_TAG, "未安装科大讯飞的语音服务");
            String assetsApk = "SpeechService.apk";
            // A false return gives CAN_NOT_INSTALL (1) and a true return gives INSTALLED_SERVICE
            // (0). Either way the requested action is skipped, and true is returned so Cordova
            // treats the action as handled.
            if (!ApkInstaller.installFromAssets(this.cordova.getActivity(), assetsApk))
                callbackContext.error(CAN_NOT_INSTALL);
            else
                callbackContext.error(INSTALLED_SERVICE);
            return true;
        }

        if ("init".equals(action)) {
            // args[0] is the app id. A JSONException propagates if it is missing.
            String appId = args.getString(0);

            // 设置应用appid
            SpeechUtility.getUtility(cordova.getActivity()).setAppid(appId);

            // 语音识别初始化配置
            mIat = new SpeechRecognizer(cordova.getActivity(), mInitListener);
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // vad_bos：前端点检测，音频流从开始到用户说话的最大静默时间
            mIat.setParameter("vad_bos", "4000");
            // vad_eos：后端点检测，音频流后部最大静默时间
            mIat.setParameter("vad_eos", "1000");

            // 设置语音、音频保存路径
            String str = "asr_ptt=1";
            // Extra parameters travel as one comma-separated key=value string under "params", here
            // "asr_ptt=1,asr_audio_path=/sdcard/iflytek/wavaudio.pcm".
            StringBuffer param = new StringBuffer(str);

            str = ",asr_audio_path=/sdcard/iflytek/wavaudio.pcm";
            param.append(str);

            mIat.setParameter("params", param.toString());

            // 文字转语音初始化配置
            mTts = new SpeechSynthesizer(cordova.getActivity(), mTtsInitListener);
            // 设置本地合成、xiaoyan发音人
            mTts.setParameter("engine_type", "local");
            mTts.setParameter("voice_name", "xiaoyan");
            // 语速
            mTts.setParameter("speed", "50");
            // 音调
            mTts.setParameter("pitch", "50");
            // 音量
            mTts.setParameter("volume", "50");
            // init calls neither success nor error on the callback. Engine readiness only appears
            // in the init listeners' log lines.
            return true;
        } else if ("startRecognize".equals(action)) {
            // 开始语音识别
            mIat.startListening(mRecognizerListener);
            // Success only confirms that listening has started. Recognized text arrives later on
            // the same callbackContext through mRecognizerListener.
            callbackContext.success();
            return true;
        } else if ("stopRecognize".equals(action)) {
            // 停止语音识别
            if (mIat == null) {
                // CAN_NOT_RECOGNIZED is reused when init has not yet created the recognizer.
                callbackContext.error(CAN_NOT_RECOGNIZED);
            } else {
                mIat.stopListening(mRecognizerListener);
            }
            return true;
        } else if ("startSpeaking".equals(action)) {
            // 开始语音合成
            String text = args.getString(0);
            // A return of 0 means the engine accepted the request, and any other value maps to
            // CAN_NOT_PALY. The stop, pause and resume branches below follow the same pattern.
            int ret = mTts.startSpeaking(text, mTtsListener);
            if (ret != 0) {
                callbackContext.error(CAN_NOT_PALY);
            } else {
                callbackContext.success();
            }
        } else if ("stopSpeaking".equals(action)) {
            // 停止语音合成
            int ret = mTts.stopSpeaking(mTtsListener);
            if (ret != 0) {
                callbackContext.error(CAN_NOT_PALY);
            } else {
                callbackContext.success();
            }
        } else if ("pauseSpeaking".equals(action)) {
            // 暂停语音合成
            int ret = mTts.pauseSpeaking(mTtsListener);
            if (ret != 0) {
                callbackContext.error(CAN_NOT_PALY);
            } else {
                callbackContext.success();
            }
        } else if ("resumeSpeaking".equals(action)) {
            // 继续语音合成
            int ret = mTts.resumeSpeaking(mTtsListener);
            if (ret != 0) {
                callbackContext.error(CAN_NOT_PALY);
            } else {
                callbackContext.success();
            }
        } else {
            // Returning false lets Cordova report the action as unknown.
            return false;
        }
        return true;
    }

    /**
     * 判断科大语音云服务是否安装
     */
    private boolean checkSpeechServiceInstall() {
        String serviceName = "com.iflytek.speechcloud";
        // Scans every installed package for an exact name match. Flags 0 requests no extra
        // PackageInfo fields, and an empty list yields false.
        List<PackageInfo> packages = cordova.getActivity().getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo pi = packages.get(i);
            if (pi.packageName.equals(serviceName))
                return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIat != null) {
            // Recognition is cancelled and speech stopped before destory releases each engine. The
            // null checks cover the case where init never ran.
            mIat.cancel(mRecognizerListener);
            mIat.destory();
        }

        if (mTts != null) {
            mTts.stopSpeaking(mTtsListener);
            mTts.destory();
        }
    }
}
