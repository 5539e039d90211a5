/*
 * Parses group data that arrives as a list of strings. The first element gives the byte length in
 * decimal, and the remaining elements are hex text that is joined and decoded. The decoded length
 * must match before the bytes go to TBCPHandler, which yields the MapGroupInfo. The message name
 * and low sub type from the latest parse are kept in fields, so their getters are meaningful only
 * after a parse.
 */
package lte.trunk.tapp.poc.service;

import android.text.TextUtils;

import java.util.List;

import lte.trunk.ecomm.framework.common.tbcp.MapGroupInfo;
import lte.trunk.ecomm.framework.common.tbcp.TBCPHandler;
import lte.trunk.tapp.sdk.log.MyLog;

public class RtcpDataPaserUnit {
    private static final String TAG = "RtcpDataPaserUnit";

    private int tbcpMsgName = 0;

    private int tbcpMsgSubType = 0;

    TBCPHandler tbcpHandler = null;

    public RtcpDataPaserUnit() {
        tbcpHandler = new TBCPHandler(2);
    }
    public MapGroupInfo convertDataListToMapGroupInfo(List<String> dataList) {
        if (dataList == null) {
            MyLog.i(TAG, "convertDataListToMapGroupInfo: dataList is null");
            return null;
        }
        int len = getLengthFromDataList(dataList);
        if (len <= 0) {
            MyLog.i(TAG, "convertDataListToMapGroupInfo: len <= 0");
            return null;
        }
        // skip the first element in dataList
        byte[] dataByte = getByteFromDataList(dataList);

        // For example, ["3","0A","FF01"] joins to "0AFF01" and decodes to 3 bytes, which matches
        // the declared 3.
        if (dataByte == null || len != dataByte.length) {
            MyLog.i(TAG, "dataByte is null or dataByte Length is incorrect ");
            return null;
        }

        return getMapGroupInfoFromDataByte(dataByte);
    }

    public MapGroupInfo getMapGroupInfoFromDataByte(byte[] dataByte) {
        if (dataByte == null || dataByte.length == 0) {
            MyLog.i(TAG,
                    "getMapGroupInfoFromDataByte:dataByte is null or dataByte Length is 0 ");
            return null;
        }
        tbcpHandler.parseResponse(dataByte);

        tbcpMsgName = tbcpHandler.getName();

        // keep only the low four bits of the sub type
        int subTypeOriginal = tbcpHandler.getSubType();
        // For example, a sub type of 0x25 is kept as 0x05.
        tbcpMsgSubType = subTypeOriginal & 0x0F;

        // The fields are set before returning, so callers read the getters after this call.
        return tbcpHandler.getMapGroupInfo();
    }

    public int getTbcpMsgName() {
        return tbcpMsgName;
    }

    public int getTbcpMsgSubType() {
        return tbcpMsgSubType;
    }

    private int getLengthFromDataList(List<String> dataList) {
        int len = 0;
        if (dataList == null || dataList.size() == 0) {
            return len;
        }
        String length = dataList.get(0);
        try {
            if (!TextUtils.isEmpty(length)) {
                // A non-numeric length leaves 0, which makes convertDataListToMapGroupInfo return
                // null.
                len = Integer.parseInt(length);
            }
        } catch (NumberFormatException e) {
            MyLog.i(TAG, "getLengthFromDataList length is not num");
        }

        MyLog.i(TAG, "getLengthFromDataList: length = " + len);

        return len;
    }

    private byte[] getByteFromDataList(List<String> dataList) {
        String dateString = null;
        if (dataList == null) {
            MyLog.i(TAG, "getByteFromDataList: dataString is null  ");
            return null;
        }
        StringBuilder dataStringBuffer = new StringBuilder();

        // Starts at index 1 because element 0 holds the length.
        for (int i = 1; i < dataList.size(); i++)
            dataStringBuffer.append(dataList.get(i));

        dateString = dataStringBuffer.toString();
        return hexStringToBytes(dateString);

    }

    private byte[] hexStringToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() == 0) {
            return new byte[0];
        }
        // Each byte takes two hex characters, so an odd trailing character is dropped. A non-hex
        // pair throws NumberFormatException to the caller.
        byte[] byteArray = new byte[str.length() / 2];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = (byte) Integer
                    .parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return byteArray;
    }

}
