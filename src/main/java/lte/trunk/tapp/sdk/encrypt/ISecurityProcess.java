/*
 * Contract for a processor object: it sets up resources, takes input data, hands back result data
 * and reports whether it is still busy. It also exposes a server resource descriptor, accepts key
 * info and builds key requests.
 */
package lte.trunk.tapp.sdk.encrypt;

import lte.trunk.tapp.sdk.encrypt.pub.KeyReqInfo;

public interface ISecurityProcess {
    public boolean initResource();

    public boolean beginProcessData(byte[] data);

    public boolean retriveResultData(byte[] data);

    public boolean isProcessing();

    public Object getServerRescDescriptor();

    public void releaseResource();

    public int setSecKeyInfo(String keyInfo);

    public KeyReqInfo getSecKeyReqInfo(String operate);
}
