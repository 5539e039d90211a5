package lte.trunk.tapp.sdk.poc;

/**
 * POC Callback
 * 
 */
public interface IPocCallback
{

    /**
     * <p>
     * Callbcak when the POC process death
     */
    void onPocProcessDeath();

}
