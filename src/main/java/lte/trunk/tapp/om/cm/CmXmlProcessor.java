/*
 * Reads configuration XML into a tree of level-one, level-two and level-three items and writes an
 * updated tree back out. The XML comes either from a packaged template picked by business type or
 * from a file path. Each reader opens a stream, passes it to getConfigL1Item for bean binding,
 * walks the level-one items and their level-two children, and then closes the stream itself.
 * Callers get flat key-to-value maps, table rows per table name, or value-list rows per key.
 * writeXml reverses this: it loads the template, overlays the caller's values, value lists and
 * table rows, and serializes the tree to a destination path.
 */
package lte.trunk.tapp.om.cm;

import android.content.Context;
import android.text.TextUtils;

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

public class CmXmlProcessor {
    private static final String TAG = "CM";
    /**
     * Used only by getConfigureXmlStream to find and open the raw "adapter" resource, so it must
     * be set before any by-type method runs.
     */
    private Context mContext = null;

    public CmXmlProcessor(Context context) {
        mContext = context;
    }

    /**
     * Flattens every level-two item of the template for businessType into key to value. When keys
     * repeat, a later item overwrites an earlier one. platformList is a caller-owned output that
     * gets the keys flagged as platform parameters appended to it. It may be null, and it is never
     * cleared, so reusing one list across calls collects duplicates. Returns null when the
     * template cannot be opened or bound.
     */
    public synchronized Map<String, String> parseXmlFromTemplate(String businessType,
            List<String> platformList) {
        MyLog.i(TAG, "parseXmlFromTemplate : businessType = " + businessType);
        InputStream xmlStream = getXmlStreamByType(businessType);
        if (xmlStream == null) {
            MyLog.e(TAG, "parseXmlFromTemplate : input stream is null");
            return null;
        }

        Map<String, String> retKeyValues = new HashMap<String, String>();
        List<ConfigL1Item> configL1Items = getConfigL1Item(xmlStream);
        if (configL1Items == null) {
            MyLog.e(TAG, "parseXmlFromTemplate : configL1Items is null");
            closeStream(xmlStream);
            return null;
        }

        for (int i = 0; i < configL1Items.size(); i++) {
            ConfigL1Item configL1Item = configL1Items.get(i);
            // A level-one item with no level-two list adds nothing here and is skipped rather than
            // treated as an error.
            List<ConfigL2Item> configL2Items = configL1Item.getConfigL2Items();
            if (configL2Items == null) {
                continue;
            }

            for (int j = 0; j < configL2Items.size(); j++) {
                ConfigL2Item configL2Item = configL2Items.get(j);
                retKeyValues.put(configL2Item.getKey(), configL2Item.getValue());

                // check platform param
                if (configL2Item.isPlatformParam()) {
                    if (platformList != null) {
                        platformList.add(configL2Item.getKey());
                    }
                }
            }
        }

        // The stream opened above belongs to this method, so it is closed on this success path and
        // also on the failed-binding path before returning null.
        closeStream(xmlStream);
        return retKeyValues;
    }

    /**
     * Same result shape as parserValueListDataByXml, but the source is the packaged template, so
     * only the business types that getConfigureXmlStream accepts yield data; any other type
     * returns null.
     */
    public Map<String, List<DataFields>> parserValueListDataByType(String businessType) {
        if (TextUtils.isEmpty(businessType)) {
            MyLog.e(TAG, "parserValueListDataByUri : businessType isEmpty");
            return null;
        }
        MyLog.i(TAG, "parserValueListDataByUri : businessType = " + businessType);
        InputStream xmlStream = getXmlStreamByType(businessType);
        if (xmlStream == null) {
            MyLog.e(TAG, "parserValueListDataByUri : input stream is null");
            return null;
        }

        return parserValueListData(xmlStream);
    }

    /**
     * srcXmlName is a filesystem path, not a resource name. A missing or unreadable file returns
     * null, as an empty name does.
     */
    public Map<String, List<DataFields>> parserValueListDataByXml(String srcXmlName) {
        if (TextUtils.isEmpty(srcXmlName)) {
            MyLog.e(TAG, "parserValueListDataByXml : srcXmlName isEmpty");
            return null;
        }
        MyLog.i(TAG, "parserValueListDataByXml : srcXmlName = " + Utils.toSafeId(srcXmlName));

        InputStream xmlStream = getXmlStreamByXml(srcXmlName);
        if (xmlStream == null) {
            MyLog.e(TAG, "parserValueListDataByXml : input stream is null");
            return null;
        }

        return parserValueListData(xmlStream);
    }

    /**
     * Builds a map from level-two key to value-list rows. Keys whose item has no value list are
     * left out entirely. Keys whose value list lacks an item list are kept with a null value. The
     * stream is closed here, so the two public callers do not close it.
     */
    private Map<String, List<DataFields>> parserValueListData(InputStream xmlStream) {
        if (xmlStream == null) {
            MyLog.e(TAG, "parserValueListData : input stream is null");
            return null;
        }

        List<ConfigL1Item> configL1Items = getConfigL1Item(xmlStream);
        if (configL1Items == null) {
            MyLog.e(TAG, "parserValueListData : configL1Items is null");
            closeStream(xmlStream);
            return null;
        }

        Map<String, List<DataFields>> valueListMap = new HashMap<String, List<DataFields>>();

        for (int i = 0; i < configL1Items.size(); i++) {
            ConfigL1Item configL1Item = configL1Items.get(i);
            List<ConfigL2Item> configL2Items = configL1Item.getConfigL2Items();

            if (configL2Items == null) {
                continue;
            }

            for (int j = 0; j < configL2Items.size(); j++) {
                ConfigL2Item configL2Item = configL2Items.get(j);
                ConfigValueList configValueList = configL2Item.getConfigValueList();
                if (configValueList == null) {
                    continue;
                }

                List<DataFields> dataFieldsList = getValueListData(configValueList);
                if (dataFieldsList != null) {
                    valueListMap.put(configL2Item.getKey(), dataFieldsList);
                } else {
                    // Storing null keeps the key present, which separates "has a value list but no
                    // items" from "has no value list" for callers that test containsKey.
                    valueListMap.put(configL2Item.getKey(), null);
                }
            }
        }

        closeStream(xmlStream);
        return valueListMap;
    }

    /**
     * Turns each level-three item into one row of four named fields in a fixed order: id, cn, en,
     * value. For example, an item with id "1" and value "on" becomes a row [id=1, cn=…, en=…,
     * value=on]. These field names must match the ones getConfigValueList reads back, or values
     * would be lost when writing.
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
     * Works like parseXmlFromTemplate but reads from a file path. It also records each level-one
     * item's table rows into tbMutliDatasMap under that item's table name. Both output collections
     * are optional and owned by the caller. A named table with no config data is stored as null,
     * and a repeated table name overwrites the earlier entry.
     */
    public synchronized Map<String, String> parseXml(Map<String, List<DataFields>> tbMutliDatasMap,
            List<String> platformList, String srcXmlName) {
        MyLog.i(TAG, "parseXml : srcXmlName = " + Utils.toSafeId(srcXmlName));
        InputStream xmlStream = getXmlStreamByXml(srcXmlName);
        if (xmlStream == null) {
            MyLog.e(TAG, "input stream is null");
            return null;
        }

        Map<String, String> retKeyValues = new HashMap<String, String>();
        List<ConfigL1Item> configL1Items = getConfigL1Item(xmlStream);
        if (configL1Items == null) {
            MyLog.e(TAG, "parseXml : configL1Items is null");
            closeStream(xmlStream);
            return null;
        }

        for (int i = 0; i < configL1Items.size(); i++) {
            ConfigL1Item configL1Item = configL1Items.get(i);
            String tableName = configL1Item.getTableName();

            // Level-one items without a table name add no table entry, but their level-two items
            // are still flattened below.
            if (!TextUtils.isEmpty(tableName)) {
                ConfigData configData = configL1Item.getConfigData();
                List<DataFields> dataFieldsList = null;
                if (configData != null) {
                    dataFieldsList = configData.getDataFieldsList();
                }

                if (tbMutliDatasMap != null) {
                    MyLog.e(TAG, "parseXml : tableName = " + tableName);
                    tbMutliDatasMap.put(tableName, dataFieldsList);
                }
            }

            List<ConfigL2Item> configL2Items = configL1Item.getConfigL2Items();
            if (configL2Items == null) {
                continue;
            }

            for (int j = 0; j < configL2Items.size(); j++) {
                ConfigL2Item configL2Item = configL2Items.get(j);
                retKeyValues.put(configL2Item.getKey(), configL2Item.getValue());
                if (configL2Item.isPlatformParam()) {
                    if (platformList != null) {
                        platformList.add(configL2Item.getKey());
                    }
                }

            }
        }

        closeStream(xmlStream);
        return retKeyValues;
    }

    /**
     * A failed close is only logged, so it never changes the result of the calling method.
     */
    private void closeStream(InputStream xmlStream) {
        if (xmlStream != null) {
            try {
                xmlStream.close();
            } catch (IOException e) {
                MyLog.e(TAG, "occur exception:", e);
            }
        }
    }

    /**
     * The caller owns the returned stream and must close it. A FileNotFoundException is turned
     * into a null return.
     */
    private InputStream getXmlStreamByXml(String srcXmlName) {

        if (TextUtils.isEmpty(srcXmlName)) {
            MyLog.e(TAG, "getXmlStreamByXml : srcXmlName isEmpty");
            return null;
        }

        InputStream myFileStream = null;

        try {
            myFileStream = new FileInputStream(srcXmlName);
            MyLog.d(TAG, "getXmlStreamByXml : srcXmlName = " + Utils.toSafeId(srcXmlName));
            return myFileStream;
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, "getXmlStreamByXml : open deafult config file occur an exception:"
                    + e.toString());
            return null;
        }
    }

    private InputStream getXmlStreamByType(String businessType) {
        if (TextUtils.isEmpty(businessType)) {
            MyLog.e(TAG, "getXmlStreamByType : businessType isEmpty");
            return null;
        }

        MyLog.d(TAG, "getXmlStreamByType : businessType = " + businessType);

        // The timing only feeds the debug log and has no effect on the result.
        Long time = System.currentTimeMillis();
        InputStream myFileStream = getConfigureXmlStream(businessType);
        MyLog.d(TAG,
                "getXmlStreamByType : getConfigureXmlStream cost time = "
                        + (System.currentTimeMillis() - time));

        return myFileStream;
    }

    /**
     * Only the business type "tapp" is recognized, and every other type returns null. The raw
     * "adapter" resource is read as a zip archive: first the "configmodule.jar" entry is taken
     * from it, then the "configure.xml" entry is taken from that jar, so the template sits two
     * archive levels deep.
     */
    private InputStream getConfigureXmlStream(String businessType) {
        InputStream inputStream = null;
        if ("tapp".equals(businessType)) {
            MyLog.i(TAG, "getConfigureXmlStream : businessType is " + businessType);
            int resId = ResourceUtil.getRawId(mContext, "adapter");
            // A resource id of 0 means no raw resource with that name was found, so inputStream
            // stays null and the method returns null below.
            if (resId == 0) {
                MyLog.i(TAG, "don't find tapp adapter ! resId = " + resId);
            } else {
                inputStream = mContext.getResources().openRawResource(resId);
            }
        } else {
            MyLog.e(TAG, "getConfigureXmlStream : other");
        }

        if (inputStream == null) {
            MyLog.e(TAG, "getConfigureXmlStream: inputStream = null");
            return null;
        }

        InputStream zipInputStream = FileUtility.getZipInputStream(inputStream,
                "configmodule.jar");

        if (zipInputStream == null) {
            MyLog.e(TAG, "getConfigureXmlStream: zipInputStream = null");
            // When the jar entry is missing, the raw resource stream is closed here before
            // returning null.
            closeStream(inputStream);
            return null;
        }

        // May be null if the jar holds no "configure.xml". Every caller checks for null before
        // binding.
        InputStream myFileStream = JarUtility.getJarInputStream(zipInputStream, "configure.xml");

        return myFileStream;
    }

    /**
     * Binds the whole stream to CmConfigBean and returns its level-one list. It does not close the
     * stream, because each caller does. A binding failure, a missing inner config bean or a
     * missing list all come back as null, and callers treat that as a failure.
     */
    private List<ConfigL1Item> getConfigL1Item(InputStream xmlStream) {
        CmConfigBean cmConfigBean = XmlUtils.toBean(CmConfigBean.class, xmlStream);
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
     * Does the reverse of getValueListData. Each row becomes one level-three item, matched by
     * field name. Rows with a null field list are skipped, unknown names are ignored, and absent
     * names leave that property unset. A null input returns null, while an empty list gives a
     * value list with an empty item list.
     */
    private ConfigValueList getConfigValueList(List<DataFields> dataFieldsList) {
        if (dataFieldsList == null) {
            return null;
        }

        List<ConfigL3Item> configL3ItemList = new ArrayList<ConfigL3Item>();
        ConfigValueList configValueList = new ConfigValueList();

        for (DataFields dataFields : dataFieldsList) {
            List<TableField> tableFields = dataFields.getDataFieldsList();
            if (tableFields == null) {
                continue;
            }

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
     * Always starts from the packaged template for businessType, never from an existing file at
     * dstXmlName. So template items missing from the inputs keep their template defaults.
     * keyValues must be non-null because containsKey is called on it directly. Returns false on
     * any loading failure, and otherwise returns whatever XmlUtils.toXMLFile reports.
     */
    public boolean writeXml(Map<String, String> keyValues,
            Map<String, List<DataFields>> mutliData,
            Map<String, List<DataFields>> valueListDataMap, String dstXmlName, String businessType) {
        MyLog.i(TAG, "writeXml : dstXmlName = " + dstXmlName + ", businessType = " + businessType);

        if (TextUtils.isEmpty(businessType)) {
            MyLog.e(TAG, "writeXml : businessType = null, CM type is unknown");
            return false;
        }
        InputStream xmlStream = getXmlStreamByType(businessType);
        if (xmlStream == null) {
            MyLog.e(TAG, "writeXml : input stream is null");
            return false;
        }

        List<ConfigL1Item> configL1Items = getConfigL1Item(xmlStream);
        if (configL1Items == null) {
            MyLog.e(TAG, "writeXml : configL1Items is null");
            closeStream(xmlStream);
            return false;
        }

        for (int i = 0; i < configL1Items.size(); i++) {
            ConfigL1Item configL1Item = configL1Items.get(i);
            if (configL1Item == null) {
                continue;
            }

            List<ConfigL2Item> configL2Items = configL1Item.getConfigL2Items();
            if (configL2Items != null) {
                for (int j = 0; j < configL2Items.size(); j++) {
                    ConfigL2Item configL2Item = configL2Items.get(j);
                    String key = configL2Item.getKey();
                    // Only keys present in the map are overwritten. A key mapped to null sets the
                    // value to null, while an absent key keeps the template value.
                    if (keyValues.containsKey(key)) {
                        configL2Item.setValue(keyValues.get(key));
                    }

                    // Once valueListDataMap is given, every level-two item's value list is
                    // replaced, including keys absent from the map. Those keys get null through
                    // getConfigValueList. For example, with a map holding only key "a", item "b"
                    // ends up with no value list.
                    if (valueListDataMap != null) {
                        List<DataFields> dataFieldsList = valueListDataMap.get(key);
                        ConfigValueList configValueLists = getConfigValueList(dataFieldsList);
                        configL2Item.setConfigValueLists(configValueLists);
                    }
                }
            }

            // Finds the mutliData entry whose key equals this item's table name and replaces its
            // config data with those rows. Items with no name, or with a name not in the map, keep
            // the template's config data.
            if (mutliData != null) {
                for (String tableName : mutliData.keySet()) {
                    String tbName = configL1Item.getTableName();
                    if (!TextUtils.isEmpty(tbName)) {
                        if (tbName.equals(tableName)) {
                            ConfigData configData = new ConfigData();
                            configData.setDataFieldsList(mutliData.get(tbName));
                            configL1Item.setConfigData(configData);
                            break;
                        }
                    }
                }
            }
        }

        // The tree is already fully bound in memory, so the stream can be closed before
        // serializing. Only the level-one list is carried into the freshly built wrapper beans.
        closeStream(xmlStream);
        CmConfigBean cmConfigBean = new CmConfigBean();
        ConfigBean configBean = new ConfigBean();
        configBean.setConfigL1Items(configL1Items);
        cmConfigBean.setConfigBean(configBean);
        return XmlUtils.toXMLFile(cmConfigBean, dstXmlName);

    }

}
