/*
 * Holds a crypto suite and a crypto key as strings, and toString joins both into one labelled
 * line.
 */
package lte.trunk.ecomm.callservice.logic.bean;

/**
 * crypto infomation
 */
public class CryptoInfo {
    // crypto suite
    public String cryptoSuite = "";
    // crypto key
    public String cryptoKey = "";

    /**
     * Arguments are assigned as given, so a null argument replaces the empty-string default.
     */
    public CryptoInfo(String cryptoSuite, String cryptoKey){
        this.cryptoSuite = cryptoSuite;
        this.cryptoKey = cryptoKey;
    }

    public String toString(){
        StringBuffer str = new StringBuffer();
        str.append("cryptoSuite:");
        str.append(this.cryptoSuite);
        str.append(", cryptoKey:");
        str.append(this.cryptoKey);
        return str.toString();
    }
}
