package lte.trunk.tapp.lbs.utils;

import lte.trunk.tapp.sdk.lbs.MapInfo;

public class MapDownloadRspMsg {

    // single mapinfo
    public MapInfo mapInfo = null;

    // retCode = 0: success; others:error
    public int retCode = -1;

    /**
     * message would explain retCode
     */
    public String message = null;

    // current file version
    public String fileVersion = null;

    // current file size
    public long fileSize = 0;
}
