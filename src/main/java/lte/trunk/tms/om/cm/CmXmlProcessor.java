/*
 * Reads a configuration XML into a tree of first-level items that hold second-level key/value
 * items, and writes an edited tree back out. The source is either a built-in template chosen by
 * business type or a file at a given path. Every read passes the open stream to getConfigL1Item,
 * which deserializes the whole document; the caller then walks the items and closes the stream.
 * The read methods flatten the tree into a key-to-value map, optionally filling caller-supplied
 * containers with keys and per-table rows, or they turn each key's value_list into rows of id, cn,
 * en and value fields. writeXml starts again from the template for a type, overlays the supplied
 * values, value lists and table rows, and serializes the result to a destination path.
 */
package lte.trunk.tms.om.cm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.cm.bean.CmConfigBean;
import lte.trunk.tms.api.cm.bean.ConfigBean;
import lte.trunk.tms.api.cm.bean.ConfigL1Item;
import lte.trunk.tms.api.cm.bean.ConfigL2Item;
import lte.trunk.tms.api.cm.bean.ConfigL3Item;
import lte.trunk.tms.api.cm.bean.ConfigValueList;
import lte.trunk.tms.api.cm.bean.databean.ConfigData;
import lte.trunk.tms.api.cm.bean.databean.DataFields;
import lte.trunk.tms.api.cm.bean.databean.TableField;
import lte.trunk.tms.utils.JarUtility;
import lte.trunk.tms.utils.XmlUtils;

/**
 * Holds no state besides the context, so each call reopens and reparses its source from scratch.
 */
public class CmXmlProcessor {

    private static final String TAG = "CM";

    /**
     * Used to open this app's raw resources and to create another package's context, so it must be
     * non-null for the tapp type and for the platform type when the archive file is absent.
     */
    private Context mContext = null;

    public CmXmlProcessor(Context context) {
        mContext = context;
    }

    /**
     * Holds the instance lock, as parseXml does, so the two never interleave on one processor.
     * Keys are put into a HashMap in document order, so a key that appears more than once keeps
     * its last value. The keys list is an output owned by the caller; only items flagged as
     * platform parameters are appended, and a null list skips this. Returns null when the template
     * can't be opened or parsed, and an empty map when it has no items.
     */
    public synchronized Map<String, String> parseXmlFromTemplate(String type, List<String> keys) {
        MyLog.i(TAG, "parseXmlFromTemplate : businessType = " + type);

        InputStream in = getXmlStreamByType(type);
        if (null == in) {
            MyLog.e(TAG, "parseXmlFromTemplate : input stream is null");
            return null;
        }

        Map<String, String> retKeyValues = new HashMap<String, String>();

        List<ConfigL1Item> configL1Items = getConfigL1Item(in);
        if (configL1Items == null) {
            MyLog.e(TAG, "parseXmlFromTemplate : configL1Items is null");
            closeStream(in);
            return null;
        }
        // get data
        for (int i = 0; i < configL1Items.size(); i++) {
            ConfigL1Item configL1Item = configL1Items.get(i);
            List<ConfigL2Item> configL2Items = configL1Item.getConfigL2Items();
            if (configL2Items != null) {
                for (int j = 0; j < configL2Items.size(); j++) {
                    ConfigL2Item configL2Item = configL2Items.get(j);
                    retKeyValues.put(configL2Item.getKey(), configL2Item.getValue());
                    // 指定平台参数列表
                    if (configL2Item.isPlatformParam() && keys != null) {
                        keys.add(configL2Item.getKey());
                    }
                }
            }
        }
        closeStream(in);
        return retKeyValues;
    }

    /**
     * parserValueListData. value_list 下数据内容结构
     *
     * @param businessType 业务类型
     */
    public Map<String, List<DataFields>> parserValueListDataByType(String businessType) {
        // Loads the template for the business type, so the result reflects built-in defaults
        // rather than a saved file; parserValueListDataByXml reads a file path instead. Both hand
        // the open stream to parserValueListData, which closes it.
        if (TextUtils.isEmpty(businessType)) {
            MyLog.e(TAG, "parserValueListDataByUri : businessType isEmpty");
            return null;
        }
        MyLog.i(TAG, "parserValueListDataByUri : businessType = " + businessType);

        InputStream in = getXmlStreamByType(businessType);
        if (null == in) {
            MyLog.e(TAG, "parserValueListDataByUri : input stream is null");
            return null;
        }
        return parserValueListData(in);
    }

    public Map<String, List<DataFields>> parserValueListDataByXml(String srcXmlName) {
        if (TextUtils.isEmpty(srcXmlName)) {
            MyLog.e(TAG, "parserValueListDataByXml : srcXmlName isEmpty");
            return null;
        }
        MyLog.i(TAG, "parserValueListDataByXml : srcXmlName = " + Utils.toSafeText(srcXmlName));

        InputStream in = getXmlStreamByXml(srcXmlName);
        if (null == in) {
            MyLog.e(TAG, "parserValueListDataByXml : input stream is null");
            return null;
        }
        return parserValueListData(in);
    }

    /**
     * parserValueListData. value_list 下数据内容结构
     *
     * @param in  输入流
     */
    private Map<String, List<DataFields>> parserValueListData(InputStream in) {
        if (in == null) {
            MyLog.e(TAG, "parserValueListData : input stream is null");
            return null;
        }

        List<ConfigL1Item> configL1Items = getConfigL1Item(in);
        if (configL1Items == null) {
            MyLog.e(TAG, "parserValueListData : configL1Items is null");
            closeStream(in);
            return null;
        }
        Map<String, List<DataFields>> valueListMap = new HashMap<String, List<DataFields>>();

        for (int i = 0; i < configL1Items.size(); i++) {
            ConfigL1Item configL1Item = configL1Items.get(i);
            List<ConfigL2Item> configL2Items = configL1Item.getConfigL2Items();
            if (configL2Items != null) {
                for (int j = 0; j < configL2Items.size(); j++) {
                    ConfigL2Item configL2Item = configL2Items.get(j);
                    // Only second-level items that carry a value_list element get an entry, so
                    // keys without one are absent from the map. A value_list whose entry list is
                    // missing maps to null, and a repeated key keeps the later item's result.
                    ConfigValueList configValueList = configL2Item.getConfigValueList();
                    if (configValueList == null) {
                        continue;
                    }
                    List<DataFields> dataFieldsList = getValueListData(configValueList);
                    if (dataFieldsList != null) {
                        valueListMap.put(configL2Item.getKey(), dataFieldsList);
                    } else {
                        valueListMap.put(configL2Item.getKey(), null);
                    }
                }
            }
        }
        closeStream(in);

        return valueListMap;
    }

    /**
     * Turns each third-level entry into one row of four fields named id, cn, en and value, in that
     * order, which is the shape getConfigValueList reads back. For example, an entry with id 2 and
     * value on becomes a row [id=2, cn, en, value=on], with cn and en carried over as they are.
     * Returns null if either container is missing, and an empty list when there are no entries.
     */
    private List<DataFields> getValueListData(ConfigValueList configValueList) {
        if (configValueList == null) {
            MyLog.e(TAG, "getValueListData : configValueList is null");
            return null;
        }

        List<ConfigL3Item> configL3Items = configValueList.getValueList();
        if (configL3Items == null) {
            MyLog.e(TAG, "getValueListData : configL3Items is null");
            return null;
        }

        List<DataFields> dataFieldsList = new ArrayList<DataFields>();
        for (ConfigL3Item configL3Item : configL3Items) {
            List<TableField> tableFieldList = new ArrayList<TableField>();

            TableField id = new TableField();
            id.setFieldName("id");
            id.setFieldValue(configL3Item.getId());
            tableFieldList.add(id);

            TableField cn = new TableField();
            cn.setFieldName("cn");
            cn.setFieldValue(configL3Item.getCn());
            tableFieldList.add(cn);

            TableField en = new TableField();
            en.setFieldName("en");
            en.setFieldValue(configL3Item.getEn());
            tableFieldList.add(en);

            TableField value = new TableField();
            value.setFieldName("value");
            value.setFieldValue(configL3Item.getValue());
            tableFieldList.add(value);

            DataFields dataFields = new DataFields();
            dataFields.setDataFieldsList(tableFieldList);
            dataFieldsList.add(dataFields);

        }

        return dataFieldsList;
    }

    /**
     * Reads a file path rather than a template. Unlike parseXmlFromTemplate, it appends every key
     * to keys, not only platform ones. tbMutliDatasMap is filled in place even though the
     * parameter is final: each first-level item with a non-empty table name puts its rows under
     * that name, or null when it has no data element. A repeated table name keeps the later item's
     * rows.
     */
    public synchronized Map<String, String> parseXml(final Map<String, List<DataFields>> tbMutliDatasMap, List<String> keys, String srcXmlName) {
        MyLog.i(TAG, "parseXml : srcXmlName = " + Utils.toSafeText(srcXmlName));

        InputStream in = getXmlStreamByXml(srcXmlName);
        if (null == in) {
            MyLog.e(TAG, "input stream is null");
            return null;
        }

        Map<String, String> retKeyValues = new HashMap<String, String>();

        List<ConfigL1Item> configL1Items = getConfigL1Item(in);
        if (configL1Items == null) {
            MyLog.e(TAG, "parseXml : configL1Items is null");
            closeStream(in);
            return null;
        }

        // get data
        for (int i = 0; i < configL1Items.size(); i++) {
            ConfigL1Item configL1Item = configL1Items.get(i);

            // 获取多数据表内容
            String tableName = configL1Item.getTableName();

            if (!TextUtils.isEmpty(tableName)) {
                List<DataFields> dataFieldsList = null;
                ConfigData configData = configL1Item.getConfigData();
                if (configData != null) {
                    dataFieldsList = configData.getDataFieldsList();
                }
                if (tbMutliDatasMap != null) {
                    MyLog.e(TAG, "parseXml : tableName = " + tableName);
                    tbMutliDatasMap.put(tableName, dataFieldsList);
                }
            }


            List<ConfigL2Item> configL2Items = configL1Item.getConfigL2Items();
            if (configL2Items != null) {
                for (int j = 0; j < configL2Items.size(); j++) {
                    ConfigL2Item configL2Item = configL2Items.get(j);
                    retKeyValues.put(configL2Item.getKey(), configL2Item.getValue());
                    // 全部参数
                    if (keys != null) {
                        keys.add(configL2Item.getKey());
                    }
                }
            }
        }
        closeStream(in);
        return retKeyValues;
    }

    /**
     * Logs and swallows close failures so that cleanup never throws from the read and write paths.
     */
    private void closeStream(InputStream in) {
        if (null != in) {
            try {
                in.close();
            } catch (IOException e) {
                MyLog.e(TAG, "occur exception:", e);
            }
        }
    }

    /**
     * Treats the name as a filesystem path and opens it directly. The returned stream belongs to
     * the caller, and each caller here closes it after parsing. A missing file gives null rather
     * than an exception.
     */
    private InputStream getXmlStreamByXml(String srcXmlName) {
        if (TextUtils.isEmpty(srcXmlName)) {
            MyLog.e(TAG, "getXmlStreamByXml : srcXmlName isEmpty");
            return null;
        }

        try {
            InputStream in = new FileInputStream(srcXmlName);
            MyLog.d(TAG, "getXmlStreamByXml : srcXmlName = " + srcXmlName);
            return in;
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, "getXmlStreamByXml : open deafult config file occur an exception:" + e.toString());
            return null;
        }
    }

    /**
     * Wraps getConfigureXmlStream with a timing log whose elapsed milliseconds cover locating and
     * opening the configuration source.
     */
    private InputStream getXmlStreamByType(String businessType) {
        if (TextUtils.isEmpty(businessType)) {
            MyLog.e(TAG, "getXmlStreamByType : businessType isEmpty");
            return null;
        }
        MyLog.d(TAG, "getXmlStreamByType : businessType = " + businessType);
        Long time= System.currentTimeMillis();
        InputStream in = getConfigureXmlStream(businessType);
        MyLog.d(TAG, "getXmlStreamByType : getConfigureXmlStream cost time = " + (System.currentTimeMillis() - time));
        if (null != in) {
            return in;
        }
        return null;
    }

    /**
     * 读取 configure.xml: 平台类型从 adapter.zip 中的 configmodule.jar 读取, tapp 类型直接读取 raw 资源.
     *
     * @param businessType  业务类型
     */
    private InputStream getConfigureXmlStream(String businessType) {
        // For platform, the XML is nested two levels deep: configmodule.jar inside adapter.zip,
        // then configure.xml inside that jar. For tapp, the raw resource named configure is
        // returned as is, skipping the unpacking below. Any other type leaves the stream null, so
        // the method returns null.
        InputStream inputStream = null;

        if ("platform".equals(businessType)) {
            File V3_ADAPTER_ZIP = new File("/cust/hw/default/xml/adapter/adapter.zip");
            File V4_ADAPTER_ZIP = new File("/hw_oem/xml/adapter/adapter.zip");
            File FEIMA4_ADAPTER_ZIP = new File("/data/hw_init/adapter/adapter.zip");

            // adapter.zip 位置随系统版本不同
            File adapterZip = null;
            // API levels 19 and 20 pick the first path and levels 22 and 23 the second. Every
            // other level, including 21, anything below 19 and anything above 23, falls through to
            // the third path.
            if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
                adapterZip = V3_ADAPTER_ZIP;
                MyLog.i(TAG, "getConfigureXmlStream : V3_ADAPTER_ZIP");
            } else if (Build.VERSION.SDK_INT > 21 && Build.VERSION.SDK_INT <= 23) {
                adapterZip = V4_ADAPTER_ZIP;
                MyLog.i(TAG, "getConfigureXmlStream :  V4_ADAPTER_ZIP");
            } else {
                adapterZip = FEIMA4_ADAPTER_ZIP;
                MyLog.i(TAG, "getConfigureXmlStream : FEIMA4_ADAPTER_ZIP");
            }

            if (adapterZip.exists()) {
                try {
                    inputStream = new FileInputStream(adapterZip);
                } catch (FileNotFoundException e) {
                    MyLog.e(TAG, "getConfigureXmlStream : FileNotFoundException");
                }
                MyLog.i(TAG, "getConfigureXmlStream : ok");
            } else {
                // When the chosen archive file doesn't exist, an asset with the same name is read
                // from the fixed installed package instead.
                inputStream = getAssetsFromApk("lte.trunk.terminal.touc", "adapter.zip");

            }
        } else if ("tapp".equals(businessType)) {
            MyLog.i(TAG, "getConfigureXmlStream : businessType is " + businessType);
            int resId = ResourceUtil.getRawId(mContext, "configure");
            // A resource id of 0 means no raw resource has that name. The method then falls
            // through to the null check below and returns null, because inputStream was never set.
            if (0 != resId) return mContext.getResources().openRawResource(resId);
            else MyLog.i(TAG, "don't find tapp adapter ! resId = "+ resId);
        }else {
            MyLog.e(TAG, "getConfigureXmlStream : other");
        }

        if (null == inputStream) {
            MyLog.e(TAG, "getConfigureXmlStream: inputStream = null");
            return null;
        }

        // If configmodule.jar can't be extracted, the archive stream is closed here and null is
        // returned, so callers see the same result as a missing source.
        InputStream zipInputStream = FileUtility.getZipInputStream(inputStream, "configmodule.jar");
        if (null == zipInputStream) {
            MyLog.e(TAG, "getConfigureXmlStream: zipInputStream = null");
            closeStream(inputStream);
            return null;
        }

        InputStream jarInputStream = JarUtility.getJarInputStream(zipInputStream, "configure.xml");
        if (null == jarInputStream) {
            MyLog.e(TAG, "getConfigureXmlStream: jarInputStream = null");
            closeStream(zipInputStream);
        }
        return jarInputStream;
    }

    /**
     * Reads an asset from another installed package by creating that package's context with
     * CONTEXT_IGNORE_SECURITY. A missing package or asset is logged and gives null, which the
     * caller handles with its own null check.
     */
    private InputStream getAssetsFromApk(String packageName, String fileName) {
        Context context;
        InputStream myFileStream = null;
        try {
            context = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            if (context == null) {
                MyLog.e(TAG, "getAssetsFromApk() : context == null");
                return null;
            }
            myFileStream = context.getResources().getAssets().open(fileName);
            if (null == myFileStream) {
                MyLog.e(TAG, "getAssetsFromApk() : myFileStream == null");
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, "getAssetsFromApk occur an NameNotFoundException:" + e.toString());
        } catch (IOException e) {
            MyLog.e(TAG, "getAssetsFromApk occur an IOException:" + e.toString());
        }
        return myFileStream;
    }

    /**
     * Deserializes the whole stream into the bean tree and descends to the first-level item list.
     * It doesn't close the stream; each caller does that. The returned list may itself be null,
     * and callers treat that as a parse failure.
     */
    private List<ConfigL1Item> getConfigL1Item(InputStream in) {
        CmConfigBean cmConfigBean = XmlUtils.toBean(CmConfigBean.class, in);
        if (cmConfigBean == null) {
            MyLog.e(TAG, "getConfigL1Item : cmConfigBean is null");
            return null;
        }

        ConfigBean configBean = cmConfigBean.getConfigBean();
        if (configBean == null) {
            MyLog.e(TAG, "getConfigL1Item : configBean is null");
            return null;
        }

        List<ConfigL1Item> configL1Items = configBean.getConfigL1Items();
        return configL1Items;
    }

    /**
     * Inverse of getValueListData: each row becomes one third-level entry, with fields matched by
     * name. Rows with no field list are skipped, unknown field names are ignored, and missing
     * fields stay unset. For example, a row [id=1, value=on] yields an entry with only id and
     * value set. Null input returns null, which writeXml stores as the item's value list.
     */
    private ConfigValueList getConfigValueList(List<DataFields> dataFieldsList) {
        if (null == dataFieldsList) return null;

        List<ConfigL3Item> configL3ItemList = new ArrayList<ConfigL3Item>();
        ConfigValueList configValueList = new ConfigValueList();

        for (DataFields dataFields : dataFieldsList) {
            List<TableField> tableFields = dataFields.getDataFieldsList();
            if (null == tableFields) continue;

            ConfigL3Item configL3Item = new ConfigL3Item();
            for (TableField tableField : tableFields) {
                String name = tableField.getFieldName();
                String value = tableField.getFieldValue();
                if ("id".equals(name)) {
                    configL3Item.setId(value);
                } else if ("cn".equals(name)) {
                    configL3Item.setCn(value);
                } else if ("en".equals(name)) {
                    configL3Item.setEn(value);
                } else if ("value".equals(name)) {
                    configL3Item.setValue(value);
                }
            }
            configL3ItemList.add(configL3Item);
        }
        configValueList.setValueList(configL3ItemList);
        return configValueList;
    }

    /**
     * 写xml接口.
     *
     * @param keyValues        key,value键值对
     * @param mutliData        多数据表内容
     * @param valueListDataMap value_list 数据
     * @param dstXmlName       目标xml文件
     * @param businessType     业务类型
     */
    public boolean writeXml(final Map<String, String> keyValues, Map<String, List<DataFields>> mutliData, Map<String, List<DataFields>> valueListDataMap, String dstXmlName, String businessType) {
        // keyValues must be non-null because it is queried for every key. A value replaces the
        // template value only for a key already in the template, so extra keys are dropped, and
        // template keys without an entry keep their default value.
        MyLog.i(TAG, "writeXml : dstXmlName = " + Utils.toSafeText(dstXmlName) + ", businessType = " + businessType);
        if (TextUtils.isEmpty(businessType)) {
            MyLog.e(TAG, "writeXml : businessType = null, CM type is unknown");
            return false;
        }

        InputStream in;
        in = getXmlStreamByType(businessType);
        if (null == in) {
            MyLog.e(TAG, "writeXml : input stream is null");
            return false;
        }
        List<ConfigL1Item> configL1Items = getConfigL1Item(in);
        if (configL1Items == null) {
            MyLog.e(TAG, "writeXml : configL1Items is null");
            closeStream(in);
            return false;
        }
        // get data
        for (int i = 0; i < configL1Items.size(); i++) {
            ConfigL1Item configL1Item = configL1Items.get(i);
            if (null == configL1Item) continue;

            List<ConfigL2Item> configL2Items = configL1Item.getConfigL2Items();
            if (configL2Items != null) {
                for (int j = 0; j < configL2Items.size(); j++) {
                    ConfigL2Item configL2Item = configL2Items.get(j);
                    String str = configL2Item.getKey();
                    if (keyValues.containsKey(str)) {
                        configL2Item.setValue(keyValues.get(str));
                    }
                    // Once a value-list map is given, every item's value list is reassigned. A key
                    // missing from the map gets null from get, getConfigValueList returns null for
                    // it, and the item's list is cleared.
                    if (null != valueListDataMap) {
                        List<DataFields> dataFieldsList = valueListDataMap.get(str);
                        ConfigValueList configValueLists = getConfigValueList(dataFieldsList);
                        configL2Item.setConfigValueLists(configValueLists);
                    }
                }
            }

            // 更新多数据表内容
            if (null != mutliData) {
                // Compares the item's table name with each map key. On a match, the item's data
                // element is replaced by a new one holding that key's rows. Items whose table
                // isn't in the map keep the template's rows.
                for (String key : mutliData.keySet()) {
                    String tbName = configL1Item.getTableName();
                    if (!TextUtils.isEmpty(tbName) && tbName.equals(key)) {
                        ConfigData configData = new ConfigData();
                        configData.setDataFieldsList(mutliData.get(tbName));
                        configL1Item.setConfigData(configData);
                        break;
                    }
                }
            }
        }

        // The stream can be closed before writing because getConfigL1Item already loaded the whole
        // template into the beans.
        closeStream(in);

        CmConfigBean cmConfigBean = new CmConfigBean();
        ConfigBean configBean = new ConfigBean();
        configBean.setConfigL1Items(configL1Items);
        cmConfigBean.setConfigBean(configBean);
        // The edited item list is wrapped in new outer beans and serialized to dstXmlName, and the
        // method returns whatever toXMLFile reports.
        return XmlUtils.toXMLFile(cmConfigBean, dstXmlName);
    }

}
