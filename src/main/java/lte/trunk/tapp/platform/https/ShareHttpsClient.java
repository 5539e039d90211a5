/*
 * Pairs one OkHttpClient with the host name and port it serves, so a caller can find that client
 * again and reuse it for the same destination. All three are plain settable fields, null or 0
 * until they are set.
 */
package lte.trunk.tapp.platform.https;

import okhttp3.OkHttpClient;

/**
 * An HTTPS client shared by the requests to one host and port.
 */
public class ShareHttpsClient {
    private String mHostName;

    private int mPort;

    private OkHttpClient mShareHttpClient;

    public String getHostName() {
        return mHostName;
    }

    public void setHostName(String hostName) {
        mHostName = hostName;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public OkHttpClient getShareHttpClient() {
        return mShareHttpClient;
    }

    public void setShareHttpClient(OkHttpClient shareHttpClient) {
        mShareHttpClient = shareHttpClient;
    }
}
