/*
 * Collects device and cellular network facts into static fields and hands them out through static
 * getters. The IMEI and UID are cached once obtained. getDeviceInfo formats the current cell
 * snapshot and starts a background thread that clears the location fields and refills them from
 * TelephonyManager in a fixed order: network type and MCC/MNC, GSM or CDMA cell location, carrier,
 * model, then the registered LTE cell identity. Signal fields (RSRP, RSRQ, SNR, CQI) are written
 * only by a phone state listener, registered on the first getDeviceInfo call, and the reset step
 * leaves them as they are. Model and vendor checks are delegated to DeviceUtil.
 */
package lte.trunk.tapp.sdk.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.List;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.util.DeviceUtil;
import lte.trunk.terminal.tmo.TmoManager;

public final class DeviceInfo{

    public static final String MODEL = Build.MODEL;
    public static final String DEVICE = Build.DEVICE;
    public static final String MANUFACTURER = Build.MANUFACTURER;

    public static final String INCREMENTAL = Build.VERSION.INCREMENTAL;

    /**
     * Cached IMEI, filled by getDeviceId and fetched again while it is empty, "0" or fifteen
     * zeros.
     */
    private static String DEVICE_ID = null;

    private static String SUBSCRIBER_ID = null;

    /**
     * Last UID computed by getUID; it is returned unchanged when a new one cannot be computed, so
     * it may stay null.
     */
    private static String UID = null;

    private static String TAG = "DeviceInfo";

    /**
     * CQI reading treated as unavailable by the signal listener; a reading equal to it leaves
     * lte_cqi unchanged.
     */
    private static Integer wrongNub = Integer.MAX_VALUE;

    /**
     * Raw network type from the last getTypeMccMcc call, also logged by getCarrieroperator when
     * there is no IMSI.
     */
    private static Integer type = null;

    /**
     * Cell snapshot fields written by the background refresh; resetDeviceInfo nulls them first, so
     * a read during a refresh can see null.
     */
    private static String Net = null;
    private static String Carrier = null;
    private static String Device = null;
    private static String mcc = null;
    private static String mnc = null;
    private static Integer lte_tac = null;
    private static Integer enb = null;
    private static Integer cellid = null;
    /**
     * Signal fields written only by the phone state listener; resetDeviceInfo does not clear them,
     * so they keep the last reading.
     */
    private static Integer lte_rsrp = null;
    private static Integer lte_rsrq = null;
    private static Integer lte_rssnr = null;
    private static Integer lte_cqi = null;
    private static Integer lte_pci = null;
    private static Integer lte_CGI = null;

    private static int ADDRESS_TYPE_PUBLIC = 0;
    
    /** MODEL */
    public static final String MODEL_ALKAID = "ALKAID";
    public static final String MODEL_EP631S = "EP631S";
    public static final String MODEL_EP631 = "EP631";
    public static final String MODEL_EP630  = "EP630";
    public static final String MODEL_EP681 = "EP681";
    private static final String MODEL_EP821 = "EP821";
    public static final String MODEL_EP820 = "EP820";
    public static final String MODEL_EP720D = "EP720D";
    public static final String MODEL_EP720 = "EP720";
    public static final String MODEL_EP920 = "EP920";
    private static final String MODEL_SIRIUS = "SIRIUS";
    public static final String MODEL_EV751 = "EV751";
   
    
    
    /**
     * Holds the GSM cid or CDMA base station id from getTacCid, replaced by the registered LTE
     * cell's ci when getServerCellInfo finds one.
     */
    public static Integer getLte_CGI() {
		return lte_CGI;
	}


	/** MANUFACTURER */
    public static final String MANUFACTURER_TD = "TD-TECH";
    
    public static boolean isTDTerminal() {
        return DeviceUtil.isTDTerminal();
    }


    public static boolean isEP_720MODLE() {
        return DeviceUtil.isEP_720MODLE();
    }

    public static boolean isSIRIUS_MODLE() {
        return DeviceUtil.isSIRIUS_MODLE();
    }
    
    public static boolean isSupportSendPubMsg(int addressType) {
        return DeviceUtil.isSupportSendPubMsg(addressType);
    }
    
    public static String getDeviceId(Context context)
    {
        // A cached value is reused only when it looks real; an empty value, "0" or fifteen zeros
        // triggers a new lookup through DalDevice.
        if (TextUtils.isEmpty(DEVICE_ID) || "0".equals(DEVICE_ID) || "000000000000000".equals(DEVICE_ID))
        {
            if (null != context)
            {
                DEVICE_ID = DalDevice.getInstance().getDeviceId(context);
                MyLog.i(TAG,"IMEI="+LogUtils.toSafeText(DEVICE_ID));
            }
            else
            {
                // Without a context nothing can be fetched, so null is returned and the invalid
                // cache is kept.
                return null;
            }
        }
        
        return DEVICE_ID;
    }
    
    /**
     * 获取UID
     * @return
     */
    public static String getUID()
    {
        // Uses the application context held by RuntimeEnv; a null IMEI returns the previous UID.
        String imei = getDeviceId(RuntimeEnv.appContext);
        if (null == imei)
        {
            MyLog.d(TAG, "Get IMEI failed!");
            return UID;
        }
        
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("SHA-256");
        }
        catch(Exception e)
        {
            MyLog.e(TAG,
                    "CHA2Checkbystring: SHA2,exception:" + e.toString());
            // On failure the old UID is returned, which is null if none was ever computed.
            return UID;
        }

        try
        {
            // Hashes the IMEI bytes in the platform default charset; the 32-byte SHA-256 digest
            // becomes 64 hex characters, upper-cased before being cached.
            byte[] buffer = imei.getBytes();
            md.update(buffer, 0, buffer.length);
            UID = toHexString(md.digest()).toUpperCase();
            return UID;
        }
        catch(Exception e)
        {
            MyLog.e(TAG,
                    "CHA2Checkbystring: SHA2,exception:" + e.toString());
            return UID;
        }
    }
    
    /**
     * Turns each byte into two lowercase hex digits, high nibble first; masking before the
     * unsigned shift keeps negative bytes in range, e.g. byte -91 (0xA5) gives 'a' then '5'.
     */
    private static String toHexString(byte[] b)
    {
        char hexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };

        StringBuilder sb = new StringBuilder(b.length << 1);

        for (int i = 0; i < b.length; i++)
        {
            sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
            sb.append(hexChar[b[i] & 0x0f]);
        }

        return sb.toString();
    }
    
    /**
     * Unlike getDeviceId, this fetches the IMSI again on every call that has a context and
     * overwrites the cache; a null context returns null without touching the cache.
     */
    public static String getSubscriberId(Context context)
    {
    	MyLog.i(TAG,"getSubscriberId");
        if (null != context)
        {
            SUBSCRIBER_ID = DalDevice.getInstance().getSubscriberId(context);
            MyLog.i(TAG,"IMSI="+LogUtils.toSafeText(SUBSCRIBER_ID));
			
        }
        else
        {
            return null;
        }
        
        return SUBSCRIBER_ID;
    }
    
    /**
     * Holds the running refresh thread; while it is non-null no new refresh starts, and the thread
     * sets it back to null when done.
     */
    private static Thread thread = null;
    @SuppressLint("NewApi")
    public static String getDeviceInfo(final Context context) {
    	if(context == null){
    		return null;
    	}
    	
   	     StringBuffer sb = new StringBuffer();
    	 try {
		    	// The listener is registered once and is the only source of the RSRP, RSRQ, SNR
		    	// and CQI values.
		    	if (null == MyPhoneListener) {
		    		setPhoneStateListener(context);
		    	}
		    	
		    	MyLog.d(TAG,"getDeviceInfo");
		        
		        sb.append("[Carrier]=" + Carrier);
		        sb.append("[Device]=" + Device);
		        sb.append("\n");
		        sb.append("[MCC]=" + mcc);
		        sb.append("[MNC]=" + mnc);
		        sb.append("[TAC]=" + lte_tac);
		        sb.append("\n");
		        sb.append("[eNB]=" + enb);
		        sb.append("[CELLID]=" + cellid);
		        sb.append("[TYPE]=" + Net);
		        sb.append("\n");
		        sb.append("[RSRP]=" + lte_rsrp);
		        sb.append("[RSRQ]=" + lte_rsrq);
		        sb.append("[SNR]=" + lte_rssnr);
		        sb.append("[CQI]=" + lte_cqi);
		        sb.append("\n");
		        sb.append("[PCI]=" + lte_pci);
		        sb.append("[lte_CGI]=" + lte_CGI);
		        sb.append("\n");
		        
		        MyLog.d(TAG,"SB=" + sb.toString());
		        
		       // Refresh the cached values in the background; this call returns the previous snapshot
		       if(thread == null){
		        	thread = new Thread(new Runnable() {
						public void run() {
							// Uses RuntimeEnv.appContext rather than the caller's context. Reset
							// runs first so stale values vanish, and getServerCellInfo runs after
							// getTacCid so a registered LTE cell's ci overrides lte_CGI.
							TelephonyManager telMgr = (TelephonyManager) RuntimeEnv.appContext.getSystemService(Context.TELEPHONY_SERVICE);
							resetDeviceInfo();
							getTypeMccMcc(telMgr);
							getTacCid(telMgr);
							getCarrieroperator(telMgr);
							getDeviceModel();
							getServerCellInfo(telMgr);
							thread = null;
						}
					});
		        	thread.start();
		        }
		        return sb.toString();
		    	} catch (NullPointerException e) {
		        MyLog.e(TAG,"NullPointerException" + e);
		        return "NullPointerException";
		    } catch (Exception e) {
		        MyLog.e(TAG,"Exception" + e);
		        return "Exception";
		    }
    }
    
    /**
     * Clears the location and operator fields before a refresh.
     */
    public static void resetDeviceInfo(){
        type = null;
        enb = null;
        cellid = null;
        lte_tac = null;

        Net = null;
        Carrier = null;
        Device = null;
        mcc = null;
        mnc = null;
        lte_pci = null;
        lte_CGI = null;
    }
    
    /**
     * Maps the numeric network type to a label in Net and, only on LTE, splits the network
     * operator string into MCC and MNC.
     */
    public static void getTypeMccMcc(TelephonyManager telMgr) {
    	if(telMgr == null){
    		MyLog.i(TAG,"telMgr is null");
    		return;
    	}
        type = telMgr.getNetworkType();
        MyLog.d(TAG,"type=" + type);
        switch (type) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
            Net = "GPRS";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            Net = "EDGE";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            Net = "UMTS";
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            Net = "CDMA";
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            Net = "1xRTT";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            Net = "EVDO_0";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            Net = "EVDO_A";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            Net = "EVDO_B";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            Net = "HSDPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            Net = "HSUPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            Net = "HSPA";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            Net = "LTE";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            Net = "HSPAP";
            break;
        case 14:
    		Net = "EHRPD";
    		break;
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        default:
            Net = "UNKNOWN";
        }
        
        // Takes the first three characters as MCC and the next two as MNC, e.g. "12345" gives
        // "123" and "45"; a shorter string throws, leaving mnc null and mcc set only if three
        // characters were present.
        if(type == TelephonyManager.NETWORK_TYPE_LTE){
            try {
                mcc = telMgr.getNetworkOperator().substring(0, 3);
                MyLog.d(TAG,"mcc=" + mcc);

                mnc = telMgr.getNetworkOperator().substring(3, 5);
                MyLog.d(TAG,"mnc=" + mnc);
            } catch (IndexOutOfBoundsException e) {
                MyLog.e(TAG,"getTypeMccMcc Exception");
            }
        }
    }
    
    /**
     * Sets Carrier from fixed IMSI prefixes; an unmatched prefix leaves Carrier as it was, which
     * is null after a reset. With no IMSI it only logs the network type.
     */
    public static void getCarrieroperator(TelephonyManager telMgr)
    {
        if (telMgr == null) {
            MyLog.i(TAG, "telMgr is null");
            return;
        }

        String IMSI = telMgr.getSubscriberId();
        if (IMSI != null && !IMSI.equals(""))
        {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                Carrier = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                Carrier = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                Carrier = "中国电信";
            }
        }
        else
        {
            MyLog.d(TAG,"NetworkStandard=" + type);
        }

        MyLog.d(TAG, "Carrier=" + Carrier);
    }
    
    public static void getDeviceModel(){
    	Device = Build.MODEL;
    	MyLog.d(TAG,"Device=" + Device);
    }
    
    /**
     * The serving cell location type, GSM or CDMA, decides which ids fill enb, cellid and lte_tac.
     */
    public static void getTacCid(TelephonyManager telMgr){
    	if(telMgr == null){
    		MyLog.i(TAG,"telMgr is null");
    		return;
    	}
    	
        try {
            CellLocation cel = telMgr.getCellLocation();
            if (cel instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation)cel;

                Integer  nGSMCID = gsmCellLocation.getCid();

                if(nGSMCID != null) {
                    // lte_CGI is stored even when the cid is not positive; the split below needs a
                    // valid cid.
                    lte_CGI = nGSMCID;
                }

                // A positive cid other than 65535 is split into a base part and a low byte, e.g.
                // 5000 gives enb 19 and cellid 136, with the LAC as lte_tac.
                if (nGSMCID > 0 && nGSMCID != 65535) {
                    enb = nGSMCID / 256;
                    cellid = nGSMCID % 256;
                    lte_tac = gsmCellLocation.getLac();
                }
            }
            if (cel instanceof CdmaCellLocation)
			{
            			MyLog.d("电信","-----------------》电信");
						CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cel;

						Integer  nCMDACID = cdmaCellLocation.getBaseStationId();

						if (nCMDACID != null)
						{
							lte_CGI = nCMDACID;
						}

						// The same split is applied to the CDMA base station id, with the network
						// id used as lte_tac.
						if (nCMDACID > 0)
						{
							enb = nCMDACID / 256;
						    cellid = nCMDACID % 256;
						    lte_tac =cdmaCellLocation.getNetworkId();
							MyLog.d(TAG, "CdmaCellLocation");
						}
			}
        }
        catch (NullPointerException e) {
	        MyLog.e(TAG,"getTacCid Exception NullPointerException" + e.toString());
	    } catch (Exception e) {
	        MyLog.e(TAG,"getTacCid Exception Exception" + e.toString());
	    }
    }
    
    /**
     * Kept static so getDeviceInfo registers the listener only on its first call.
     */
    private static PhoneStateListener MyPhoneListener = null;
    private static void setPhoneStateListener(Context context){
    	
    	TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	MyLog.d(TAG,"Deviceinfo setPhoneStateListener");
        MyPhoneListener = new PhoneStateListener(){

            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                try {
                    // The LTE getters are hidden APIs, so they are called via reflection
                    lte_rsrp = (Integer)signalStrength.getClass().getMethod("getLteRsrp").invoke(signalStrength);
                    lte_rsrq = (Integer)signalStrength.getClass().getMethod("getLteRsrq").invoke(signalStrength);
                    lte_rssnr = (Integer)signalStrength.getClass().getMethod("getLteRssnr").invoke(signalStrength);
                    // CQI is unboxed to int; an Integer.MAX_VALUE reading is skipped so the last
                    // valid value stays.
                    int temp = (Integer)signalStrength.getClass().getMethod("getLteCqi").invoke(signalStrength);
                    if(temp != wrongNub){
                        lte_cqi = temp;
                    }
                } catch (Exception e) {
                	MyLog.e(TAG,"setPhoneStateListener Exception");
                    // On any reflection failure it returns before the superclass callback, and
                    // fields already set in this call keep their new values.
                    return;
                }
                super.onSignalStrengthsChanged(signalStrength);
            }
        };

        // Registers for signal strength updates only.
        telMgr.listen(MyPhoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
 
    /**
     * 获取本地MNC
     * @param context ApplicationContext
     * @return MNC
     */
    public static String getLteMnc(Context context) {
        // TD terminals take the PLMN string from TmoManager, others the SIM operator when the SIM
        // is ready; the MNC is everything after the first three characters, so it can be two or
        // three digits, unlike getTypeMccMcc. Any exception yields null.
        if (context == null) {
            MyLog.i(TAG, "context is null");
            return null;
        }

        // This local shadows the static mnc, so the cached snapshot is not changed.
        String mnc = null;
        try {
			if(isTDTerminal())
			{
					TmoManager mTmoManager = TmoManager.getDefault();
					String mPlmnInfo = mTmoManager.getPlmnInfo();
					MyLog.d(TAG,"mPlmnInfo="+ LogUtils.toSafeText(mPlmnInfo));
					mnc = mPlmnInfo.substring(3, mPlmnInfo.length());
			}
			else
    	{
				TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
					String SimOperator = telMgr.getSimOperator();
					mnc = SimOperator.substring(3, SimOperator.length());
					MyLog.d(TAG,"result ="+ mnc);
				} else {
					MyLog.d(TAG,"sim not ready");
				}
    	}
        } catch (Exception e) {
            MyLog.e(TAG, "Exception=" + e);
        }

        return mnc;
    }
    
    /**
     * 获取本地MCC
     * @param context
     * @return MCC
     */
    public static String getLteMcc(Context context)
    {
        // Uses the same sources as getLteMnc and returns the first three characters; it returns
        // null when the SIM is not ready or a lookup throws.
        if (context == null)
        {
            MyLog.i(TAG, "context is null");
            return null;
        }

        // This local shadows the static mcc, so the snapshot keeps its value.
        String mcc = null;
        try {
			if(isTDTerminal())
			{
				TmoManager mTmoManager = TmoManager.getDefault();
				String mPlmnInfo = mTmoManager.getPlmnInfo();
				mcc = mPlmnInfo.substring(0,3);
			}
			else
    	{

            TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        	if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
        		String SimOperator = telMgr.getSimOperator();
        		mcc = SimOperator.substring(0, 3);
				MyLog.d(TAG,"result =" + mcc);
        	} else {
				MyLog.d(TAG,"sim not ready");
        	}
    		}
        }catch(Exception e){
            MyLog.e(TAG, "Exception=" + e);
        }

        return mcc;
    }
    
    @SuppressLint("NewApi")
	public static void getServerCellInfo(TelephonyManager phoneManager){
    	MyLog.d(TAG,"getServerCellInfo");
    	// getAllCellInfo needs API 17; on older versions the method does nothing.
    	if (Build.VERSION.SDK_INT >= 17) {
        try {
			List<CellInfo> allCellinfo = phoneManager.getAllCellInfo();
			MyLog.d(TAG,"allCellinfo" + allCellinfo);
			if(allCellinfo != null){
				for(CellInfo cellInfo: allCellinfo){
					MyLog.d(TAG,"cellInfo" + cellInfo);
					// Only registered LTE cells are used; if several are registered, the last one
					// in the list sets lte_pci and lte_CGI.
					if(cellInfo instanceof CellInfoLte && cellInfo.isRegistered()){
						CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                        Integer rPci = cellInfoLte.getCellIdentity().getPci();  
                        if(rPci != null)  
                            lte_pci = rPci;

                        Integer rCi = cellInfoLte.getCellIdentity().getCi();
                        if(rCi != null)
                            lte_CGI = rCi;
					}
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG,"Exception e =" + e);
		}
    	}
    }
    
}
