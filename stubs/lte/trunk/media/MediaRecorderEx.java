// Stand-in for the terminal's lte.trunk.media.MediaRecorderEx (pause and resume of a recording,
// added before Android had them): hands on to MediaRecorder's own pause and resume.
package lte.trunk.media;

import android.media.MediaRecorder;

public class MediaRecorderEx {
    public static void pause(MediaRecorder recorder) {
        recorder.pause();
    }

    public static void resume(MediaRecorder recorder) {
        recorder.resume();
    }
}
