/* Stand-in for the terminal's libnewrecorder (loaded by lte.trunk.tapp.media.RecorderImpl): the frame
 * conversions of NV21Convertor done for real, and WaterMark's drawing as a plain stand-in. */
#include <jni.h>
#include <string.h>

/* A YUV 4:2:0 frame of w x h: a Y plane of w*h bytes, then w*h/2 bytes of chroma. */
static int frame_fits(jsize len, jint w, jint h)
{
    return w > 0 && h > 0 && (long)len >= (long)w * h * 3 / 2;
}

/* Swaps the two chroma bytes of each pair in place: NV21 (Cr,Cb) <-> NV12 (Cb,Cr). */
JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_streaming_hw_NV21Convertor_nativeYUV420SPConvertUV(JNIEnv *env,
    jobject thiz, jbyteArray data, jint length, jint width, jint height)
{
    jbyte *p;
    long i;
    long ysize = (long)width * height;

    (void)thiz;
    if (!frame_fits(length, width, height) || (*env)->GetArrayLength(env, data) < length) {
        return;
    }
    p = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    if (p == NULL) {
        return;
    }
    for (i = ysize; i + 1 < ysize + ysize / 2; i += 2) {
        jbyte t = p[i];
        p[i] = p[i + 1];
        p[i + 1] = t;
    }
    (*env)->ReleasePrimitiveArrayCritical(env, data, p, 0);
}

/* Semi-planar to planar. YCbCr order means Cb (U) comes before Cr (V): NV12 and I420; otherwise
 * NV21 and YV12. */
JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_streaming_hw_NV21Convertor_nativeYUV420SPConvertToYUV420P(
    JNIEnv *env, jobject thiz, jbyteArray src, jint srcLen, jboolean isSrcYCbCr, jbyteArray dst, jint dstLen,
    jboolean isDstYCbCr, jint width, jint height)
{
    jbyte *s;
    jbyte *d;
    long i;
    long ysize = (long)width * height;
    long csize = ysize / 4;
    jbyte *cb;
    jbyte *cr;

    (void)thiz;
    if (!frame_fits(srcLen, width, height) || !frame_fits(dstLen, width, height)
        || (*env)->GetArrayLength(env, src) < srcLen || (*env)->GetArrayLength(env, dst) < dstLen) {
        return;
    }
    s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
    if (s == NULL) {
        return;
    }
    d = (*env)->GetPrimitiveArrayCritical(env, dst, NULL);
    if (d == NULL) {
        (*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
        return;
    }
    memcpy(d, s, (size_t)ysize);
    cb = d + ysize + (isDstYCbCr ? 0 : csize);
    cr = d + ysize + (isDstYCbCr ? csize : 0);
    for (i = 0; i < csize; i++) {
        jbyte first = s[ysize + 2 * i];
        jbyte second = s[ysize + 2 * i + 1];
        cb[i] = isSrcYCbCr ? first : second;
        cr[i] = isSrcYCbCr ? second : first;
    }
    (*env)->ReleasePrimitiveArrayCritical(env, dst, d, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
}

/* Copies a plane of units (1 byte, or 2 for interleaved chroma pairs) of w x h into an h x w plane,
 * turned 90 degrees clockwise; mirrored, the turned plane is also flipped left to right, which makes
 * it the transpose. */
static void turn_plane(const jbyte *src, jbyte *dst, long w, long h, int unit, int mirror)
{
    long x;
    long y;

    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            long col = mirror ? y : h - 1 - y;
            memcpy(dst + (x * h + col) * unit, src + (y * w + x) * unit, (size_t)unit);
        }
    }
}

static void rotate(JNIEnv *env, jbyteArray src, jbyteArray dst, jint width, jint height, int planar, int mirror)
{
    jbyte *s;
    jbyte *d;
    long ysize = (long)width * height;

    if (!frame_fits((*env)->GetArrayLength(env, src), width, height)
        || !frame_fits((*env)->GetArrayLength(env, dst), width, height)) {
        return;
    }
    s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
    if (s == NULL) {
        return;
    }
    d = (*env)->GetPrimitiveArrayCritical(env, dst, NULL);
    if (d == NULL) {
        (*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
        return;
    }
    turn_plane(s, d, width, height, 1, mirror);
    if (planar) {
        turn_plane(s + ysize, d + ysize, width / 2, height / 2, 1, mirror);
        turn_plane(s + ysize + ysize / 4, d + ysize + ysize / 4, width / 2, height / 2, 1, mirror);
    } else {
        turn_plane(s + ysize, d + ysize, width / 2, height / 2, 2, mirror);
    }
    (*env)->ReleasePrimitiveArrayCritical(env, dst, d, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_streaming_hw_NV21Convertor_nativerotateYUV420SP90(JNIEnv *env,
    jobject thiz, jbyteArray src, jbyteArray dst, jint width, jint height)
{
    (void)thiz;
    rotate(env, src, dst, width, height, 0, 0);
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_streaming_hw_NV21Convertor_nativerotateYUV420P90(JNIEnv *env,
    jobject thiz, jbyteArray src, jbyteArray dst, jint width, jint height)
{
    (void)thiz;
    rotate(env, src, dst, width, height, 1, 0);
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_streaming_hw_NV21Convertor_nativerotateYUV420SP90Mirror(JNIEnv *env,
    jobject thiz, jbyteArray src, jbyteArray dst, jint width, jint height)
{
    (void)thiz;
    rotate(env, src, dst, width, height, 0, 1);
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_streaming_hw_NV21Convertor_nativerotateYUV420P90Mirror(JNIEnv *env,
    jobject thiz, jbyteArray src, jbyteArray dst, jint width, jint height)
{
    (void)thiz;
    rotate(env, src, dst, width, height, 1, 1);
}

/* The watermark is a rendering of the vendor's: nothing is drawn, frames pass unmarked. */
JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_watermark_WaterMark_native_1yuvblt(JNIEnv *env, jobject thiz,
    jbyteArray dst, jint offx, jint offy, jint dw, jint dh, jbyteArray src, jint sw, jint sh, jint format)
{
    (void)env; (void)thiz; (void)dst; (void)offx; (void)offy; (void)dw; (void)dh;
    (void)src; (void)sw; (void)sh; (void)format;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_watermark_WaterMark_native_1argb2yuv(JNIEnv *env, jobject thiz,
    jbyteArray yuv, jintArray argb, jint w, jint h, jint yuvFormat)
{
    (void)env; (void)thiz; (void)yuv; (void)argb; (void)w; (void)h; (void)yuvFormat;
}
