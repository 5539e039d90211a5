/*
 * Receives processed data, either as a CryptoDataBase or as raw bytes, length and flag.
 */
package lte.trunk.tapp.media.encryption.core;

public interface ICryptoCallback
{
    public void onGetPltData(CryptoDataBase dataBase);

    public void onGetPltData(byte[] data, int dataLen, int dataFlag);
}
