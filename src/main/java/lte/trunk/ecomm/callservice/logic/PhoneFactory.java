/*
 * Builds up to two phones and keeps them in static fields: a B-Trunc phone over a RIL command
 * interface and a 3GPP phone over a SIP command interface. Each is assembled the same way, from a
 * command interface, a group call session with its tracker, a private call list with its tracker,
 * and then the phone wrapping both trackers and the interface. makePhone must run before the
 * getters, which otherwise return null. getDefaultPhone picks between the built phones by the
 * current work mode. Repeated makePhone calls keep any phone already built.
 */
package lte.trunk.ecomm.callservice.logic;

import android.os.Build;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.Phone;
import lte.trunk.ecomm.callservice.btrunc.BtruncGroupCallSession;
import lte.trunk.ecomm.callservice.btrunc.BtruncGroupCallTracker;
import lte.trunk.ecomm.callservice.btrunc.BtruncPhone;
import lte.trunk.ecomm.callservice.btrunc.BtruncPrivateCallTracker;
import lte.trunk.ecomm.callservice.t3gpp.T3GppGroupCallSession;
import lte.trunk.ecomm.callservice.t3gpp.T3GppGroupCallTracker;
import lte.trunk.ecomm.callservice.t3gpp.T3GppPhone;
import lte.trunk.ecomm.callservice.t3gpp.T3GppPrivateCallTracker;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.ecomm.common.utils.T3GppSelectUtils;
import lte.trunk.ecomm.frmlib.atcomponent.BtruncCommandInterface;
import lte.trunk.ecomm.frmlib.atcomponent.hidl.BtruncRilHidl;
import lte.trunk.ecomm.frmlib.atcomponent.socket.BtruncRilSocket;
import lte.trunk.ecomm.frmlib.sipcomponent.I3GppCommandInterface;
import lte.trunk.ecomm.frmlib.sipcomponent.impl.T3GppSipCommand;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Phone factory
 */
public class PhoneFactory {

    private static final String TAG = "PhoneFactory";

    /**
     * This sets only the starting capacity of each private call list; nothing here caps the list
     * at this size.
     */
    public static final int MAX_PRIVATE_CALL_SESSIONS = 4;

    /**
     * Overwritten on every getDefaultPhone call, so it holds only the most recent selection.
     */
    private static Phone mDefaultPhone;

    private static Phone mDefaultBtruncPhone;

    private static Phone mDefault3GppPhone;

    public static void makePhone() {
        // A B-Trunc phone is built in B-Trunc mode on a TD device, or in B-Trunc solution mode
        // combined with channel mode.
        if (PlatformOperator.isBtruncModeInTdDevice() || (PlatformOperator.isBtruncSolutionMode() && PlatformOperator.isChannelMode())) {
            makeBtruncPhone();
        }

        // Channel mode gets no 3GPP phone. For example, solution mode plus channel mode yields
        // only the B-Trunc phone.
        if (!PlatformOperator.isChannelMode()) {
            make3GppPhone();
        } else {
            MyLog.i(TAG, "channel mode not need 3Gpp phone");
        }
    }

    private static void makeBtruncPhone() {
        if (mDefaultBtruncPhone != null) {
            MyLog.i(TAG, "Btrunc Phone has exists");
            return;
        }

        try {
            BtruncCommandInterface ci = null;
            // HIDL is used on Android O or later outside channel mode; channel mode, or an older
            // SDK, falls back to the socket interface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PlatformOperator.isChannelMode()) {
                ci = new BtruncRilHidl(RuntimeEnv.appContext);
            } else {
                ci = new BtruncRilSocket(RuntimeEnv.appContext);
            }

            BtruncGroupCallSession gcs = new BtruncGroupCallSession();
            BtruncGroupCallTracker gct = new BtruncGroupCallTracker(gcs, ci);
            ArrayList<Object> pcs = new ArrayList<Object>(MAX_PRIVATE_CALL_SESSIONS);
            BtruncPrivateCallTracker pct = new BtruncPrivateCallTracker(pcs, ci);
            mDefaultBtruncPhone = new BtruncPhone(gct, pct, ci);
            MyLog.i(TAG, "B_Trunc phone constructor");
        } catch (Throwable e) {
            MyLog.e(TAG, "not contain atcomponent");
        }

    }

    private static void make3GppPhone() {
        // When isNew3GppPhone is false, nothing is built and get3GppPhone keeps returning null.
        if (T3GppSelectUtils.isNew3GppPhone()) {
            if (mDefault3GppPhone != null) {
                MyLog.i(TAG, "3Gpp Phone has exist");
                return;
            }

            I3GppCommandInterface ci = new T3GppSipCommand(RuntimeEnv.appContext);
            T3GppGroupCallSession gcs = new T3GppGroupCallSession();
            T3GppGroupCallTracker gct = new T3GppGroupCallTracker(gcs, ci);
            ArrayList<Object> pcs = new ArrayList<Object>(MAX_PRIVATE_CALL_SESSIONS);
            T3GppPrivateCallTracker pct = new T3GppPrivateCallTracker(pcs, ci);
            mDefault3GppPhone = new T3GppPhone(gct, pct, ci);
            MyLog.i(TAG, "3Gpp phone constructor");

        }
        MyLog.i(TAG, "3Gpp Phone constructor isNewPhone = " + T3GppSelectUtils.isNew3GppPhone());
    }

    /**
     * B-Trunc is checked before DMO. The result can still be null when the selected phone was
     * never built.
     */
    public static Phone getDefaultPhone() {
        // is Btrunc phone, return it; is 3gpp phone, return it ; is dmo phone, return null

        if (SmeUtils.isWorkInBtrunc()) {
            mDefaultPhone = mDefaultBtruncPhone;
        } else if (SmeUtils.isWorkInDMO()) {
            mDefaultPhone = null;
        } else {
            mDefaultPhone = mDefault3GppPhone;
        }
        return mDefaultPhone;
    }

    public static BtruncPhone getBtruncPhone() {
        BtruncPhone phone = null;
        try {
            // A null field casts to null. A failed cast is caught, and null is returned.
            phone = (BtruncPhone) mDefaultBtruncPhone;
        } catch (Throwable e) {
            MyLog.i(TAG, "not Btrunc Phone!");
        }
        return phone;
    }

    public static T3GppPhone get3GppPhone() {
        T3GppPhone phone = null;
        try {
            phone = (T3GppPhone) mDefault3GppPhone;
        } catch (Throwable e) {
            MyLog.i(TAG, "not 3Gpp Phone!");
        }
        return phone;
    }

}
