/*
 * Streams a file as an OkHttp request body and reports the running byte count, tagged with the
 * task id, to an IHttpListener.
 */
package lte.trunk.tapp.platform.https;

import java.io.File;
import java.io.IOException;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.log.MyLog;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The body of one uploaded file; the listener hears the bytes written so far.
 */
public class CustomMultipartEntity extends RequestBody {
    private static final String TAG = "HTTP";

    private static final int SEGMENT_SIZE = 8192;

    private final MediaType mContentType;

    private final File mFile;

    private final IHttpListener mListener;

    private final String mTaskId;

    public CustomMultipartEntity(MediaType contentType, File file, IHttpListener listener, String taskId) {
        mContentType = contentType;
        mFile = file;
        mListener = listener;
        mTaskId = taskId;
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        // The file length at the moment OkHttp asks; writeTo uses the same value as the progress
        // total.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        try (Source source = Okio.source(mFile)) {
            long read;
            // Up to 8192 bytes go straight from the file into the sink's buffer; -1 means the
            // whole file has been read.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                // Flushing after each segment makes the reported count follow what has been passed
                // on to the connection, not what is still buffered.
                sink.flush();
                if (mListener != null) {
                    try {
                        mListener.onProgress(mTaskId, written, total);
                    } catch (RemoteException e) {
                        // If the remote listener fails, the failure is logged and the upload goes
                        // on.
                        MyLog.e(TAG, "onProgress failed", e);
                    }
                }
            }
        }
    }
}
