package lte.trunk.tapp.sdk.encrypt.pub;

import lte.trunk.tapp.sdk.encrypt.SecurityInfo;
import lte.trunk.tapp.sdk.encrypt.pub.AuthReqMsgInfo;
import lte.trunk.tapp.sdk.encrypt.pub.IPubSecCallback;

/**
 * The public terminal's encryption card service ("encryptsvc"), as EncryptServiceProxy calls it.
 */
interface IEncryptService
{
    int authEncryptCard(in AuthReqMsgInfo authReqMsgInfo);

    int changePassword(String oldPwd, String newPwd);

    int getCardStat();

    int getEncryptStat();

    void setEncryptStat(int stat);

    void wakeupCard();

    String initEncryptEnviroment(in SecurityInfo secInfo, IPubSecCallback callback);

    void startSecTask(String taskId);

    void releaseEncryptResource(String taskId);

    void getKeyReqInfoAsync(String tun);

    int setKeyInfoAsync(String key);

    void setCardStat(int stat);
}
