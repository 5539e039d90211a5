/* Stand-in for the terminal's libmedialog, the log writer behind lte.trunk.tapp.media.utils.MediaLog:
 * writes each line to stderr as "P/tag: msg". */
#include <jni.h>
#include <stdio.h>

#define PRIORITY_EXPEC 8
#define PRIORITY_EXTRA 9
#define SWITCH_PERFORMANCE 0
#define SWITCH_EXTRA 1

/* Kept as set: 0 = performance "dd" lines (priority 8), 1 = extra lines (priority 9). */
static volatile int g_switches[2];

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_utils_MediaLog_init(JNIEnv *env, jclass clazz)
{
    (void)env;
    (void)clazz;
    g_switches[SWITCH_PERFORMANCE] = 1;
    g_switches[SWITCH_EXTRA] = 0;
}

JNIEXPORT void JNICALL Java_lte_trunk_tapp_media_utils_MediaLog_setLogSwitch(JNIEnv *env, jclass clazz,
    jint which, jint value)
{
    (void)env;
    (void)clazz;
    if (which == SWITCH_PERFORMANCE || which == SWITCH_EXTRA) {
        g_switches[which] = value;
    }
}

static char priority_letter(jint priority)
{
    static const char letters[] = "??VDIWEAPX";
    return (priority >= 0 && priority <= PRIORITY_EXTRA) ? letters[priority] : '?';
}

/* Returns the number of characters written, 0 when the line is switched off. */
JNIEXPORT jint JNICALL Java_lte_trunk_tapp_media_utils_MediaLog_println_1native(JNIEnv *env, jclass clazz,
    jint bufId, jint priority, jstring tag, jstring msg)
{
    const char *ctag;
    const char *cmsg;
    int written;

    (void)clazz;
    (void)bufId;
    if ((priority == PRIORITY_EXPEC && !g_switches[SWITCH_PERFORMANCE])
        || (priority == PRIORITY_EXTRA && !g_switches[SWITCH_EXTRA])) {
        return 0;
    }
    ctag = (*env)->GetStringUTFChars(env, tag, NULL);
    if (ctag == NULL) {
        return -1;
    }
    cmsg = (*env)->GetStringUTFChars(env, msg, NULL);
    if (cmsg == NULL) {
        (*env)->ReleaseStringUTFChars(env, tag, ctag);
        return -1;
    }
    written = fprintf(stderr, "%c/%s: %s\n", priority_letter(priority), ctag, cmsg);
    (*env)->ReleaseStringUTFChars(env, msg, cmsg);
    (*env)->ReleaseStringUTFChars(env, tag, ctag);
    return written;
}
