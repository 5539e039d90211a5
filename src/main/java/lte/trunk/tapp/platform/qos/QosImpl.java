/*
 * Sets up a QoS bearer for one server address by asking PDPManager to open it, after a chain of
 * checks in buildQoS that each end the call early: the active network must be connected with type
 * 55, the device must be a TD terminal, the configured switch must not be closed when the solution
 * type is 3, and the address must be usable. The open call itself runs on the caller's
 * ExecutorService, so buildQoS returns before any result exists and callers never see it; the
 * outcome is only logged. For type 4 the transport flag is chosen from the runtime TLS switch, the
 * radio solution type and a DC value read by getSipModFromDC; every other type passes true.
 */
package lte.trunk.tapp.platform.qos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import lte.trunk.pdp.PDPManager;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.configuration.ConfigurationManager;
import lte.trunk.terminal.radiomode.RadioModeManager;

/**
 * QoS实现
 * 
 */
public class QosImpl
{

    /**
     * Only the exact DC value "1" turns on the TCP flag for type 4; null or any other value leaves
     * it false.
     */
    private static final String SIP_OVER_TCP = "1";
    
    /**
     * ota质量开关的key值
     */
    private static final String KEY_CFG_QOS_SWITCH = "T219";
    /**
     * ota质量：打开
     */
    private static final String CFG_QOS_SWITCH_OPEN = "0";
    /**
     * ota质量：关闭
     */
    private static final String CFG_QOS_SWITCH_CLOSE = "1";
    
    /**
     * 相关的QOS构建
     * 
     * @param app Context
     * @param type int
     * @param address String
     * @param pool ExecutorService
     * @param qci int
     * @param responseName String
     */
    public void buildQoS(Context app, final int type, final String address,
            ExecutorService pool, final int qci, final String responseName)
    {

        // The checks run in this order and each returns silently, so a later check is never
        // reached once an earlier one fails.
        if (!isLTENetworkConnected(app))
        {
            MyLog.e("QOS", "current net is not lte, do nothing.");
            return;
        }
        
        // 判断是否仅公网终端
        boolean bTDTerminal = DeviceInfo.isTDTerminal();
        if (!bTDTerminal)
        {
            MyLog.i("QOS", "this is PubTerminal,not support Qos, do nothing");
            return;
        }
           
        // 当质量配置为关闭时且当前为ota方案 则不配置qos
        if (!isQosSwitchOpen()&&RadioModeManager.getInstance().getSolutionType() == 3)
        {
        	// Reached only when the switch value is not "0" and the solution type is 3; with any
        	// other solution type the switch is not consulted.
        	MyLog.i("QOS", "Ota Qos configuration is close.");
        	return;
        }
        
        // Rejects an empty address, the literal text "null" and ":0"; anything else goes on to be
        // split as "ip:port".
        if (TextUtils.isEmpty(address) || "null".equals(address)
                || ":0".equals(address))
        {
            MyLog.i("QOS", "address is null");
            return;
        }
        try
        {

            // All parameters used inside are final captures, and the pool thread does the work, so
            // the caller's thread never blocks on PDPManager.
            pool.execute(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // An address with no ":" yields one element, so reading index 1 throws
                        // ArrayIndexOutOfBoundsException, which the Exception catch below only
                        // logs; with more than one ":" only the first two parts are used.
                        String []addressSplit =  address.split(":");

                        String ip = addressSplit[0].trim();
                        String port = addressSplit[1].trim();
                        
                        // The start time is taken before the type 4 config reads, so the logged
                        // time includes them as well as openQoS.
                        long timeStart = System.currentTimeMillis();
                        boolean result = false;
                        // Type 4 is QosUtil.TYPE_SIP_SERVER_QOS; it is the only type whose TCP
                        // flag depends on configuration.
                        if (type == 4) {                             
                            boolean isTcp = false;
                            String uriSipEncryptSwitch = DataManager.getUriFor("runtime", "SIP_ENCRYPT_SWITCH");
                            boolean isTlsSwitch = DataManager.getDefaultManager().getBoolean(uriSipEncryptSwitch, false);
                            // The TLS switch wins over everything: when it reads true the flag is
                            // true whatever the solution type or DC value.
                            if (isTlsSwitch) {
                            	//如果TLS开关打开，传轻量级SIP
                            	isTcp = true;
                            } else {
                            	// Solution type 1 forces false; any other type defers to the DC
                            	// value, so a missing DC entry also gives false.
                            	if(RadioModeManager.getInstance().getSolutionType() == 1) {
                            		//超大集群方案下，不传轻量级SIP
                            		isTcp = false;
                            	} else {
                            		//传统方案下，根据DC配置参数决定是否传轻量级SIP
                            		String sipMod = getSipModFromDC();
                            	    if (SIP_OVER_TCP.equals(sipMod)) {
                            	        isTcp = true; 
                            	    }
                            	}
                            }
                            result = PDPManager.getInstance().openQoS(type, ip, port, qci, isTcp);   
                            MyLog.i("QOS", "build Qos type for Sip,type:" + type
                                    + " qci:" + qci + " name:" + responseName + " ip:"
                                    + LogUtils.toSafeText(ip) + " port:"
                                    + LogUtils.toSafeText(port)
                                    + " isTCP: " + isTcp + " isTlsSwitch: " + isTlsSwitch);
                        } else {
                            result = PDPManager.getInstance().openQoS(type, ip, port, qci, true);
                        }
                        
                        // The result is logged whether it is true or false; nothing is retried.
                        long timeEnd = System.currentTimeMillis();
                        MyLog.i("QOS", "build Qos type:" + type + " qci:" + qci
                                + " name:" + responseName + " ip:" + LogUtils.toSafeText(ip) + " port:"
                                + LogUtils.toSafeText(port) + " result:" + result + " time:"
                                + (timeEnd - timeStart) + "ms");
                    }
                    catch (Error error)
                    {
                        MyLog.e("QOS", "Error:", error);
                    }catch (Exception error)
                    {
                        MyLog.e("QOS", "Exception:", error);
                    }
                    catch (Throwable throwable)
                    {
                        MyLog.e("QOS", "Throwable:", throwable);
                    }
                }
            });
        }
        catch (RejectedExecutionException e)
        {
            // Thrown when the pool refuses the task, for example after shutdown; the QoS is then
            // simply not built.
            MyLog.e("QOS", "buildQoS threadpool rejected error:", e);
        }catch (Exception e)
        {
            // Also covers a null pool, whose execute call throws NullPointerException.
            MyLog.e("QOS", "Exception:", e);
        }
    }
    
    /**
     * 从DC读取SIP传输方式配置
     * 
     * @return String
     */
    private String getSipModFromDC() {
        String uriSipMod = DataManager.getUriFor("cm_tapp_config", "T1008");
        
        // Returns null when the DC has no entry, which the caller treats like any non-"1" value.
        String sipMod = DataManager.getDefaultManager().getString(uriSipMod, null);
        
        return sipMod;
    }

    /**
     * ota质量开关
     * 
     * @return boolean
     */
    private boolean isQosSwitchOpen()
    {
        String uriQos = ConfigurationManager.getInstance().getUriFor("cm_platform_config",
                KEY_CFG_QOS_SWITCH);
        // Defaults to the close value, so a missing entry counts as closed and only an explicit
        // "0" counts as open.
        String result = ConfigurationManager.getInstance().getValue(uriQos,
                CFG_QOS_SWITCH_CLOSE);
        return CFG_QOS_SWITCH_OPEN.equals(result);
    }

    /**
     * 判断LTE网络是否连接
     * 
     * @param app Context
     * @return boolean
     */
    public boolean isLTENetworkConnected(Context app)
    {
        return isNetworkConnected(app, true, false);
    }
    
    /**
     * 网络是否连接
     * 
     * @param app Context
     * @param checkLTE boolean
     * @param checkWap boolean
     * @return boolean
     */
    private boolean isNetworkConnected(Context app, boolean checkLTE, boolean checkWap)
    {
        // getActiveNetworkInfo returns null when no network is active, which falls through to
        // false.
        ConnectivityManager cm = (ConnectivityManager) (app
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null)
        {
            int nType = info.getType();
            boolean isTypeOk = true;
            // checkLTE takes precedence over checkWap; with both false any connected network type
            // passes, but isLTENetworkConnected always passes true and false.
            if (checkLTE)
            {
                isTypeOk = (55 == nType);
            }
            else if(checkWap)
            {
                isTypeOk = (ConnectivityManager.TYPE_MOBILE == nType);
            }
            if (isTypeOk && info.isConnected())
            {
                return true;
            }
        }
        return false;
    }
}
