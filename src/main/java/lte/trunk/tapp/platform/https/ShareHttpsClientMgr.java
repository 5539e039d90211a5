/*
 * Hands out an OkHttpClient for a URL and keeps one cache entry per host and port pair. Each entry
 * holds the single shared client from HttpsClientHelper, so every URL ends up with that same
 * client.
 */
package lte.trunk.tapp.platform.https;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class ShareHttpsClientMgr {

    private List<ShareHttpsClient> shareHttpsList = new ArrayList<ShareHttpsClient>();
    private Context mContext = null;
    /**
     * Created on the first getInstance call and kept; the context passed on that first call is the
     * one used.
     */
    private static ShareHttpsClientMgr ins = null;

    public ShareHttpsClientMgr(Context mContext) {
        this.mContext = mContext;
    }

    public static ShareHttpsClientMgr getInstance(Context mContext) {
        if (ins == null) {
            ins = new ShareHttpsClientMgr(mContext);
        }
        return ins;
    }

    /**
     * Hosts match case-insensitively and ports match exactly, so Host:8443 and host:8443 share an
     * entry. Uri.getPort gives -1 when the URL has no explicit port. URLs without an explicit
     * port, empty URLs and URLs with no host are not cached and fall through to the shared client.
     */
    public OkHttpClient creatShareHttpsClient(String url) {

        if (!TextUtils.isEmpty(url)) {
            String hostName = Uri.parse(url).getHost();
            int port = Uri.parse(url).getPort();
            for (ShareHttpsClient sHttpClient : shareHttpsList) {
                if (hostName != null && hostName.equalsIgnoreCase(sHttpClient.getHostName())
                        && port == sHttpClient.getPort()) {
                    return sHttpClient.getShareHttpClient();
                }
            }

            if (hostName != null && port != -1) {
                ShareHttpsClient myShareHttpsClient = new ShareHttpsClient();
                myShareHttpsClient.setHostName(hostName);
                myShareHttpsClient.setPort(port);
                myShareHttpsClient.setShareHttpClient(HttpsClientHelper
                        .getHttpClient(mContext));
                shareHttpsList.add(myShareHttpsClient);
                return myShareHttpsClient.getShareHttpClient();
            }
        }

        return HttpsClientHelper.getHttpClient(mContext);
    }
}
