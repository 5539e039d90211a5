/*
 * Holds processing results: all messages, plus unread emergency ones.
 */
package lte.trunk.tapp.sdk.sms;

import java.util.ArrayList;

public class SmsmmsInfoListForProcessResult {
    public ArrayList<SmsmmsInfo> mResultList;
    public ArrayList<SmsmmsInfo> mUnReadEmergencyList;
}
