package lte.trunk.tapp.media.encryption.core;

/**
 * One stage of the crypto chain. CryptoEngine links stages with setNextModule, passing 0 for the
 * encrypt path and 1 for decrypt, matching the CryptoDataBase type.
 */
public interface ICryptoInterface
{
    /**
     * push the data to process
     * @param dataBase
     */
    public void pushData(CryptoDataBase dataBase);

    public void start();

    public void stop();

    /**
     * release the resource
     */
    public void release();

    public void setSessionType(int sessionType);

    /**
     * Set the next Crypto Module
     * @param cryptoMode
     * @param nextModule
     */
    public void setNextModule(int cryptoMode, ICryptoInterface nextModule);

    /**
     * Check if there is one next Crypto Module for cryptoMode
     * @param cryptoMode
     * @return boolean, whether there is or not
     */
    public boolean hasNext(int cryptoMode);

    /**
     * Get the next Crypto Module for cryptoMode
     * @param cryptoMode
     * @return ICryptoInterface
     */
    public ICryptoInterface getNextModule(int cryptoMode);

    /**
     * Set the audio codec type and packet mode
     * @param audioCodecType
     * @param packetMode
     */
    public void setAudioType(int audioCodecType, int packetMode);

}
