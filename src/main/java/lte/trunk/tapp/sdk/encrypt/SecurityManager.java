/*
 * Chooses which ISecurityProcess implementation handles a job, based on the requested direction,
 * whether the device is a TD terminal, and the job's type field. The chosen processor gets the job
 * data and the result callback.
 */
package lte.trunk.tapp.sdk.encrypt;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.encrypt.pub.MediaSecProcessor;
import lte.trunk.tapp.sdk.encrypt.pub.PubSecProcessor;
import lte.trunk.tapp.sdk.encrypt.tdapi.TdDecryptor;
import lte.trunk.tapp.sdk.encrypt.tdapi.TdEncryptor;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 安全模块管理类 获取对应设备
 */

public class SecurityManager {
    /**
     * createSecProcessor compares secType with the literals 0 and 1, which equal SEC_ENCRYPT and
     * SEC_DECRYPT.
     */
    public static final int SEC_ENCRYPT = 0;
    public static final int SEC_DECRYPT = 1;
    public static final int SEC_AUDIO_TYPE = 0;
    public static final int SEC_SMS_TYPE = 2;
    public static final int SEC_MMS_TYPE = 3;
    public static final int SEC_DATA_TYPE = 4;
    


    /**
     * 创建加解密SERVICE处理类
     * @param secType 加解密方式
     * @param data 加解密资源参数
     * @param callback 加解密结果回调接口
     * @return 加解密类
     */
    public ISecurityProcess createSecProcessor(int secType, SecurityInfo data, ISecCallback callback) {

        ISecurityProcess process = null;
        MyLog.i("SecurityManager", "SecurityManager, createSecProcessor: secType: " + secType);

        // On a TD terminal, data.type is ignored. On other devices, type 0 (the SEC_AUDIO_TYPE
        // value) goes to MediaSecProcessor, and any other type, such as SEC_SMS_TYPE 2, goes to
        // PubSecProcessor. Both directions use these same two classes.
        if (secType == 0) {
            if (DeviceInfo.isTDTerminal()) {
                process = new TdEncryptor(data, callback);
            } else if(data.type == 0) {
                process = new MediaSecProcessor(data, callback);
            } else {
                process = new PubSecProcessor(data, callback);
            }
        } else if (1 == secType) {
            if (DeviceInfo.isTDTerminal()) {
                process = new TdDecryptor(data, callback);
            } else if(data.type == 0) {
                process = new MediaSecProcessor(data, callback);
            } else {
                process = new PubSecProcessor(data, callback);
            }
        }

        // This is null for any secType other than 0 or 1, so callers must check it. On non-TD
        // devices, data must be non-null, because data.type is read.
        return process;
    }
}
