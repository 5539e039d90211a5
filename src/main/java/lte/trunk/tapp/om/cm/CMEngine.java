/*
 * Moves the "tapp" configuration between an XML file and the cm_tapp_config part of the
 * DataManager store, in both directions. transferXml2DBData parses the file through CmXmlProcessor
 * and writes its key/value pairs into the store, changing only the differing keys when it can and
 * rewriting the whole part otherwise. transferDBData2Xml reads the part back and has
 * CmXmlProcessor write it to a file. Both transfers and getInstance lock one static object, so
 * across all instances only one of them runs at a time. Results are 0 for success and -1 for
 * failure.
 */
package lte.trunk.tapp.om.cm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.cm.bean.databean.DataFields;

/**
 * CM Engine
 */
public class CMEngine
{
    private Context context = null;
    /**
     * TAG
     */
    private static final String TAG = "CM";
    
    /**
     * The instance
     */
    private static CMEngine ins = null;
    
    /**
     * Being static, this lock serializes work both for the singleton and for any instance made
     * through the public constructor.
     */
    private static final Object mLock = new Object();
    
    /**
     * TABLETYPE_MUTLITDATA
     */
    private static final int TABLETYPE_MUTLITDATA = 1;
    
    
    public CMEngine(Context mycontext)
    {
        this.context = mycontext;
    }
    
    /**
     * transfer XML format data to database
     * @param srcXmlName: srcXmlName
     * @param businessType - business type, only "tapp" is handled
     * @return 0 on success, -1 on failure
     */
    public int transferXml2DBData(String srcXmlName, String businessType)
    {
        synchronized (mLock)
        {
            MyLog.d(TAG, "transferXMLtoDBData : the source xml name is " + srcXmlName);
            // A null or empty type fails, and every type other than "tapp" also returns -1 without
            // reading the file.
            if (TextUtils.isEmpty(businessType))
            {
                MyLog.e(TAG, "transferXMLtoDBData : businessType isEmpty");
                return -1;
            }
            if ("tapp".equals(businessType))
            {
                return processTApp(srcXmlName);
            }            
            return -1;
        }
    }
    
    
    /**
     * processTApp
     * @param srcXmlName srcXmlName
     * @return 0 on success, -1 on failure
     */
    private int processTApp(String srcXmlName)
    {
        CmXmlProcessor myXmlProcessor = new CmXmlProcessor(context);
        Map<String, List<DataFields>> tbMutliDatasMap = new HashMap<String, List<DataFields>>();
        // A null map means the XML could not be parsed, and nothing is written to the store.
        Map<String, String> myKeyValues = myXmlProcessor.parseXml(tbMutliDatasMap, null, srcXmlName);
        if (null == myKeyValues)
        {
            MyLog.e(TAG, "processTApp : failed to parse xml");
            return -1;
        }
        //compare changed data
        boolean isSuccWriteDC = true;
        String uriOmConfig = DataManager.getUriFor("cm_tapp_config");
        Bundle omConfigfromDC = DataManager.getDefaultManager().getValuesByPart(uriOmConfig);
        int configNumFromPush = myKeyValues.size();
        // The key-by-key update is tried only when the store part and the parsed XML have the same
        // number of keys. A failed read or a different count goes straight to the full rewrite
        // below.
        if (omConfigfromDC == null)
        {
            MyLog.e(TAG, "transferDBDatatoXML :failed to get values from DC");
            isSuccWriteDC = false;
        }
        else if (myKeyValues.size()== omConfigfromDC.size())
        {
            MyLog.d(TAG, "writting changed data from Xml to DC ");
            Iterator<String> it = myKeyValues.keySet().iterator();
            while(it.hasNext())
            {   
                // Values already written by earlier passes of this loop are written again by the
                // full rewrite when a later key is missing or a write fails.
                String key = it.next();
                //if one of the keys can not be found , all data will be refreshed
                if (omConfigfromDC.get(key) == null)
                {
                    MyLog.d(TAG, "the key =" + key +" can not be found !!!,now to refresh all data");
                    isSuccWriteDC = false;
                    break;
                }
                // Values are compared ignoring case, so a change only in letter case is not
                // written. Example: XML {a=1, b=2} against store {a=1, b=3} writes only b; against
                // store {a=1, c=2} it stops at b and falls back to rewriting everything.
                if (!myKeyValues.get(key).equalsIgnoreCase(omConfigfromDC.getString(key)))
                {
                   boolean isSucc = DataManager.getDefaultManager().setString(DataManager.getUriFor("cm_tapp_config", key), myKeyValues.get(key));
                   if (!isSucc)
                   {
                       isSuccWriteDC = false;
                       break;
                   }
                }
            }
        }
        else 
        {
            isSuccWriteDC = false;
        }
        if (omConfigfromDC != null)
        {
            MyLog.i(TAG, "the push config num is = " + configNumFromPush + " ; the local config num is ="+omConfigfromDC.size());
        }
        // Every parsed pair goes into one bundle stored with a single setValuesByPart call, and
        // only this call's failure makes the method return -1; a key-by-key pass that completes
        // returns 0.
        if (!isSuccWriteDC)
        {
            MyLog.d(TAG, "writting all data from Xml to DC");
            Bundle bundle = new Bundle();
            Iterator<String> it = myKeyValues.keySet().iterator();
            while(it.hasNext())
            {
                String key = it.next();
                bundle.putString(key, myKeyValues.get(key));
            }
            if (!DataManager.getDefaultManager().setValuesByPart(uriOmConfig, bundle, false))
            {
                MyLog.e(TAG, "transferXMLtoDBData :failed to set values into DC");
                return -1;
            }
        }
        return 0;
    }
    
    
    /**
     * transfer database data to xml format
     * @param dstXmlName: dstXmlName
     * @param businessType: businessType
     * @return 0 on success, -1 on failure
     */
    public int transferDBData2Xml(String dstXmlName,String businessType)
    {
        synchronized (mLock)
        {
            MyLog.d(TAG, "transferDBDatatoXML :the destination xml name is " + dstXmlName + ", businessType = "+businessType);
            //paras isEmpty
            if (TextUtils.isEmpty(businessType))
            {
                MyLog.e(TAG, "transferDBData2Xml : businessType isEmpty");
                return -1;
            }    
            
            String uriOmConfig = "";
            // Any other non-empty type leaves the URI empty, and the result then depends on what
            // the store returns for it.
            if ("tapp".equals(businessType))
            {
                uriOmConfig  = DataManager.getUriFor("cm_tapp_config");
            }
            Bundle configDatas = DataManager.getDefaultManager().getValuesByPart(uriOmConfig);
            // An empty part counts as failure, so no XML is written when the store holds no
            // config.
            if (null == configDatas || configDatas.size()==0)
            {
                MyLog.e(TAG, "transferDBDatatoXML : failed to get values from DC");
                return -1;
            }    
            CmXmlProcessor cmXmlProcessor = new CmXmlProcessor(context);  
            Map<String, String> myKeyVaules = new HashMap<String, String>();
           // Bundle.getString returns null for values that are not strings, so such keys reach the
           // XML writer with null values.
           for (String key: configDatas.keySet())
           {
               myKeyVaules.put(key, configDatas.getString(key));
           }
            Map<String, List<DataFields>> tbDatasMap = null;
            Map<String, List<DataFields>> valueListDataMap = null;
            // Only the key/value map carries data; both table maps are passed as null.
            boolean status = cmXmlProcessor.writeXml(myKeyVaules, tbDatasMap, valueListDataMap, dstXmlName,businessType);
            if (status)
            {
                return 0;
            }
            return -1;
        }
    }
    
    /**
     * Get the instance of CMEngine
     * @return CMEngine
     */
    public static CMEngine getInstance(Context context)
    {
        // The context from the first call is kept for the life of the singleton; contexts passed
        // later are ignored.
        synchronized (mLock)
        {
            if (ins == null)
            {
                ins = new CMEngine(context);
            }
            return ins;
        }        
    }
    

}
