/*
 * Declares a session that starts with a crypto mode and callback, processes data items, and stops
 * and releases.
 */
package lte.trunk.tapp.media.encryption.core;

public interface ICryptoSession
{
    public boolean start(int cryptoMode, ICryptoCallback callback);

    public void stop();

    public void release();

    public int processData(CryptoDataBase dataBase);
    
    public void setAudioHeadOffset(int offset);
}
