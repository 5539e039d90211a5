/*
 * Keeps four static capability tables, each a BaseSupportList. The rate, packet time and payload
 * tables each hold only one default code. The AMR-over-PDCP table has no default and gets entries
 * for call types 4, 5, 10 and 11 only when DeviceInfo.isTDTerminal() is true at class load.
 * getSupportList concatenates all four tables for a call type.
 */
package lte.trunk.ecomm.common.constants.capability.audio;

import java.util.ArrayList;

import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.common.constants.capability.BaseSupportList;
import lte.trunk.tapp.sdk.common.DeviceInfo;

public class AmrSupportList implements IAudioParamConstants {

    /**
     * Package-private and static, so other code in this package can change these shared tables.
     */
    static BaseSupportList rateSupportList;

    static BaseSupportList pTimeSupportList;

    static BaseSupportList payloadSupportList;

    /**
     * Has no default, so any call type without an entry returns an empty list.
     */
    static BaseSupportList amrOverPdcpSupportList;

    static {
        rateSupportList = new BaseSupportList();
        pTimeSupportList = new BaseSupportList();
        payloadSupportList = new BaseSupportList();
        amrOverPdcpSupportList = new BaseSupportList();

        rateSupportList.setDefaultSupport(2002);
        pTimeSupportList.setDefaultSupport(4001);
        payloadSupportList.setDefaultSupport(3001);

        // Evaluated once during class initialization. A later change in the device result is not
        // reflected.
        if (isAmrOverPdcpOn()) {
            //call types that support AMR over PDCP
            initAmrOverPdcpSupportList(5);
            initAmrOverPdcpSupportList(4);
            initAmrOverPdcpSupportList(10);
            initAmrOverPdcpSupportList(11);
        }
    }

    /**
     * Each call type gets its own new list holding the same five codes.
     */
    private static void initAmrOverPdcpSupportList(int callType) {
        amrOverPdcpSupportList.setSupportList(callType, new int[] {
                2002, 3001, 3002, 3003, 4001
        });
    }

    public static boolean isAmrOverPdcpOn() {
        return DeviceInfo.isTDTerminal();
    }

    /**
     * Concatenation order is rate, ptime, payload, then PDCP. For call type 4 on a TD terminal
     * this gives [2002, 4001, 3001, 2002, 3001, 3002, 3003, 4001]; otherwise it gives [2002, 4001,
     * 3001].
     */
    public static ArrayList<Integer> getSupportList(int calltype) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.addAll(getRateSupportList(calltype));
        list.addAll(getPTimeSupportList(calltype));
        list.addAll(getPayloadSupportList(calltype));
        list.addAll(getAmrOverPdcpSupportList(calltype));
        return list;
    }

    public static ArrayList<Integer> getRateSupportList(int calltype) {
        return rateSupportList.getSupportList(calltype);
    }

    public static ArrayList<Integer> getPTimeSupportList(int calltype) {
        return pTimeSupportList.getSupportList(calltype);
    }

    public static ArrayList<Integer> getPayloadSupportList(int calltype) {
        return payloadSupportList.getSupportList(calltype);
    }

    public static ArrayList<Integer> getAmrOverPdcpSupportList(int calltype) {
        return amrOverPdcpSupportList.getSupportList(calltype);
    }

    /**
     * True only for call types 4, 5, 10 and 11, and only on a TD terminal, since only those
     * entries contain 3003.
     */
    public static boolean isSupportAmrOverPdcp(int calltype) {
        return getAmrOverPdcpSupportList(calltype).contains(3003);
    }
}
