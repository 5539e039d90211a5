/*
 * Hashes a string with SHA-256 and returns the digest as a lowercase hex string. For a non-null
 * input that string is always 64 characters.
 */
package com.altania.providers.econtacts;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {
    public static String Encrypt(String stringSrc){
        if(stringSrc == null){
            return null;
        }
        // getBytes() uses the platform default charset, so text that is not ASCII can hash
        // differently under different defaults.
        byte[] bytes = stringSrc.getBytes();
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes);
            String stringDes = bytes2Hex(messageDigest.digest());
            return stringDes;
        }catch (NoSuchAlgorithmException e){
            // The result is null both for null input and when the runtime lacks SHA-256, so
            // callers cannot tell these cases apart.
            return null;
        }      
    }
    public static String bytes2Hex(byte[] bytes) {
        String strDes = "";
        for (int i=0;i<bytes.length;i++){
            String strTmp = Integer.toHexString(bytes[i] & 0xFF);
            // A byte below 0x10 gives a single hex digit, and padding keeps every byte at two
            // characters. For example, 0x0A becomes "a" and then "0a".
            if (strTmp.length() == 1){
                strDes += "0";
            }
            strDes += strTmp;
        }
        return strDes;
    }
}
