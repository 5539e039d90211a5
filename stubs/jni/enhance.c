/* Stand-in for the terminal's libenhance, the audio noise suppression (AudioNS) and gain control
 * (AudioAGC) behind lte.trunk.tapp.media.enhance: no audio DSP here, every frame passes unchanged. */
#include <jni.h>

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_enhance_AudioEnhanceManager_native_1init(JNIEnv *env, jclass clazz)
{
    (void)env;
    (void)clazz;
}

/* Returns 0: the (empty) processor was made; -1 would mean failure. */
JNIEXPORT jint JNICALL Java_lte_trunk_tapp_media_enhance_AudioNS_nativeCreate(JNIEnv *env, jobject thiz, jint sampleRate)
{
    (void)env;
    (void)thiz;
    (void)sampleRate;
    return 0;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_enhance_AudioNS_nativeDestroy(JNIEnv *env, jobject thiz)
{
    (void)env;
    (void)thiz;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_enhance_AudioNS_nativeProcessNS(JNIEnv *env, jobject thiz,
    jobject buffer, jint frameSize)
{
    (void)env;
    (void)thiz;
    (void)buffer;
    (void)frameSize;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_enhance_AudioNS_nativeByteArrayProcessNS(JNIEnv *env, jobject thiz,
    jbyteArray buffer, jint frameSize)
{
    (void)env;
    (void)thiz;
    (void)buffer;
    (void)frameSize;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_enhance_AudioNS_nativeSetPolicy(JNIEnv *env, jobject thiz,
    jint sampleRate, jint policyMode)
{
    (void)env;
    (void)thiz;
    (void)sampleRate;
    (void)policyMode;
}

JNIEXPORT jint JNICALL Java_lte_trunk_tapp_media_enhance_AudioAGC_nativeCreate(JNIEnv *env, jobject thiz,
    jint sampleRate, jint mode, jboolean limiterEnable, jint compressionGaindB, jint targetLevelDbfs)
{
    (void)env;
    (void)thiz;
    (void)sampleRate;
    (void)mode;
    (void)limiterEnable;
    (void)compressionGaindB;
    (void)targetLevelDbfs;
    return 0;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_enhance_AudioAGC_nativeDestroy(JNIEnv *env, jobject thiz)
{
    (void)env;
    (void)thiz;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_enhance_AudioAGC_nativeProcessAGC(JNIEnv *env, jobject thiz,
    jobject buffer, jint samples)
{
    (void)env;
    (void)thiz;
    (void)buffer;
    (void)samples;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_enhance_AudioAGC_nativeByteArrayProcessAGC(JNIEnv *env, jobject thiz,
    jbyteArray buffer, jint samples)
{
    (void)env;
    (void)thiz;
    (void)buffer;
    (void)samples;
}
