/*
 * Keeps one static BaseSupportList whose default is the single code 1001. Any call type without
 * its own list therefore reports [1001].
 */
package lte.trunk.ecomm.common.constants.capability.audio;

import java.util.ArrayList;

import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.common.constants.capability.BaseSupportList;

public class AudioSupportList implements IAudioParamConstants {

    static BaseSupportList supportList;

    static {
        supportList = new BaseSupportList();

        supportList.setDefaultSupport(1001);
    }

    public static ArrayList<Integer> getSupportList(int calltype) {
        return supportList.getSupportList(calltype);
    }

    /**
     * Passing null or an empty list makes this call type fall back to [1001].
     */
    public static void setSupportList(int calltype, ArrayList<Integer> newSupport) {
        supportList.setSupportList(calltype, newSupport);
    }
}
