/*
 * Reads an upgrade description in XML into a list of Table beans, all of whose values come from
 * element attributes. The expected nesting is a cm root holding table elements; each table holds
 * method elements, and each method holds field, data and schema children, with data holding item
 * children. Each read method starts on its element's START_TAG and returns with the parser on that
 * element's END_TAG, which lets the parent's loop stop at its own end tag. Unknown elements are
 * passed over whole by skip. Absent numeric attributes become -1, and an IO or XML error makes
 * parse return null.
 */
package lte.trunk.tms.platform.dc;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.platform.dc.bean.Data;
import lte.trunk.tms.platform.dc.bean.Field;
import lte.trunk.tms.platform.dc.bean.Item;
import lte.trunk.tms.platform.dc.bean.Method;
import lte.trunk.tms.platform.dc.bean.Schema;
import lte.trunk.tms.platform.dc.bean.Table;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpgradeXmlParser {
    // cm标签
    private static final String CM = "cm";

    // table标签
    private static final String TABLE = "table";

    // 数据库version
    private static final String VERSION = "version";

    private static final String NAME = "name";

    // method标签
    private static final String METHOD = "method";

    private static final String PRIMARY = "primary";

    private static final String WHERE = "where";

    private static final String KEY = "key";

    // field标签
    private static final String FIELD = "field";

    private static final String TYPE = "TYPE";

    private static final String NOTNULL = "notnull";

    private static final String UNIQUE = "unique";

    private static final String DEFAULT = "default";

    // data标签
    private static final String DATA = "data";

    // item标签
    private static final String ITEM = "item";

    private static final String VALUE = "value";

    // schema标签
    private static final String SCHEMA = "schema";

    private static final String OWNER = "owner";

    private static final String CATEGORY = "category";

    private static final String XML = "xml";

    private static final String TABLETYPE = "tabletype";

    protected String TAG = "DC";

    /**
     * Stored for numeric attributes that are absent or empty, such as a table version or a schema
     * owner.
     */
    private static final int INVALID = -1;

    /**
     * Namespace passed to require; null matches any namespace, and namespace processing is
     * switched off in parse.
     */
    private static final String ns = null;

    /**
     * Returns one Table per table element in document order, or null if reading or parsing fails.
     * The stream is closed in every case. A null encoding in setInput lets the parser detect the
     * encoding from the document.
     */
    public List<Table> parse(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // Moves past the declaration and whitespace onto the root start tag, which readTable
            // requires to be cm; any other root throws XmlPullParserException.
            parser.nextTag();
            return readTable(parser);
        } catch (IOException e) {
            MyLog.e(TAG, "parse IOException");
        } catch (XmlPullParserException e) {
            MyLog.e(TAG, "parse XmlPullParserException " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "parse close IOException");
                }
            }
        }
        return null;
    }

    private List<Table> readTable(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Table> tableList = new ArrayList<Table>();

        parser.require(XmlPullParser.START_TAG, ns, CM);
        // Runs until the root's END_TAG: each child element is consumed up to its own end tag by
        // readMethods or skip, so the next END_TAG seen here is the root's. Text and other events
        // are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the table tag
            if (TABLE.equals(name)) {
                Table table = new Table();
                try {
                    // A version such as "3" is stored as 3, and an absent or empty one as -1. A
                    // non-numeric value is logged and no version is set here, but the table is
                    // still read and added.
                    String versionValue = parser.getAttributeValue(null, VERSION);
                    if(!TextUtils.isEmpty(versionValue)){
                        table.setVersion(Integer.parseInt(versionValue));
                    } else {
                        table.setVersion(INVALID);
                    }
                } catch (NumberFormatException e) {
                    MyLog.e(TAG, "readTable NumberFormatException");
                }
                String tableName = parser.getAttributeValue(null, NAME);
                table.setTableName(tableName);

                List<Method> methodList = readMethods(parser);
                table.setMethods(methodList);

                tableList.add(table);
            } else {
                MyLog.e(TAG, "readTable skip");
                skip(parser);
            }
        }
        return tableList;
    }

    /**
     * Reads each method child's name (stored as the SQL method), primary, where and key
     * attributes, then its nested content.
     */
    private List<Method> readMethods(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Method> methodList = new ArrayList<Method>();

        parser.require(XmlPullParser.START_TAG, ns, TABLE);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the method tag
            if (METHOD.equals(name)) {
                Method method = new Method();

                String sqlMethod = parser.getAttributeValue(null, NAME);
                method.setSqlMethod(sqlMethod);

                String primary = parser.getAttributeValue(null, PRIMARY);
                method.setPrimary(primary);

                String where = parser.getAttributeValue(null, WHERE);
                method.setWhere(where);

                String key = parser.getAttributeValue(null, KEY);
                method.setKey(key);

                readMethod(parser, method);

                methodList.add(method);
            } else {
                MyLog.e(TAG, "readMethods skip");
                skip(parser);
            }
        }
        return methodList;
    }

    /**
     * Gathers fields and data in document order; if several schema children occur, the last one is
     * kept. Both lists are set even when empty, so callers get empty lists rather than null.
     */
    private void readMethod(XmlPullParser parser, Method method)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, METHOD);
        List<Field> fields = new ArrayList<Field>();
        List<Data> dataList = new ArrayList<Data>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (FIELD.equals(name)) {
                Field field = readField(parser);
                fields.add(field);
            } else if (DATA.equals(name)) {
                Data data = readData(parser);
                dataList.add(data);
            } else if (SCHEMA.equals(name)) {
                Schema schema = readSchema(parser);
                method.setSchema(schema);
            } else {
                MyLog.e(TAG, "readMethod skip");
                skip(parser);
            }
        }

        method.setFields(fields);
        method.setDataList(dataList);
    }

    /**
     * Collects the item children of one data element into a single Data bean.
     */
    private Data readData(XmlPullParser parser) throws XmlPullParserException, IOException {
        Data data = new Data();
        List<Item> items = new ArrayList<Item>();
        parser.require(XmlPullParser.START_TAG, ns, DATA);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (ITEM.equals(name)) {
                Item item = readItem(parser);
                items.add(item);
            } else {
                MyLog.e(TAG, "readData skip");
                skip(parser);
            }
        }
        data.setItems(items);
        return data;
    }

    /**
     * Reads four numeric attributes, turning each absent or empty one into -1. They are parsed in
     * the order owner, category, xml, tabletype, and the first non-numeric value ends parsing.
     * That value and the ones after it stay as a new Schema holds them.
     */
    private Schema readSchema(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, SCHEMA);
        String name = parser.getName();

        Schema schema = new Schema();

        try {
            String owner = parser.getAttributeValue(null, OWNER);
            if(!TextUtils.isEmpty(owner)){
                schema.setOwner(Integer.parseInt(owner));
            } else {
                schema.setOwner(INVALID);
            }

            String category = parser.getAttributeValue(null, CATEGORY);
            if(!TextUtils.isEmpty(category)){
                schema.setCategory(Integer.parseInt(category));
            } else {
                schema.setCategory(INVALID);
            }

            String display = parser.getAttributeValue(null, XML);
            if(!TextUtils.isEmpty(display)){
                schema.setDisplay(Integer.parseInt(display));
            } else {
                schema.setDisplay(INVALID);
            }

            String ableType = parser.getAttributeValue(null, TABLETYPE);
            if(!TextUtils.isEmpty(ableType)){
                schema.setTableType(Integer.parseInt(ableType));
            } else {
                schema.setTableType(INVALID);
            }

        } catch (NumberFormatException e) {
            MyLog.e(TAG, "readSchema NumberFormatException");
        }

        // Moves onto the end tag, so the element must be empty apart from whitespace: text makes
        // nextTag throw, and a child element fails the require below.
        if (SCHEMA.equals(name)) {
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, ns, SCHEMA);

        return schema;

    }

    /**
     * Builds a Field from its attributes. Notnull and unique are true only for the value "true" in
     * any letter case, so absent or other values give false. The type is read from the attribute
     * named exactly as TYPE spells it.
     */
    private Field readField(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, FIELD);
        String name = parser.getName();
        Field field = new Field();

        String fieldName = parser.getAttributeValue(null, NAME);
        field.setName(fieldName);

        String fieldType = parser.getAttributeValue(null, TYPE);
        field.setType(fieldType);

        String notnull = parser.getAttributeValue(null, NOTNULL);
        field.setNotnull("true".equalsIgnoreCase(notnull));

        String unique = parser.getAttributeValue(null, UNIQUE);
        field.setUnique("true".equalsIgnoreCase(unique));

        String fieldDefault = parser.getAttributeValue(null, DEFAULT);
        field.setDefaultValue(fieldDefault);

        // Same empty-element rule as in readSchema: the parser must land on the field's own end
        // tag.
        if (FIELD.equals(name)) {
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, ns, FIELD);

        return field;
    }

    /**
     * Reads one item's name and value attributes; a missing attribute leaves null in the Item.
     */
    private Item readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, ITEM);
        String name = parser.getName();
        Item item = new Item();

        String itemName = parser.getAttributeValue(null, NAME);
        item.setName(itemName);

        String itemValue = parser.getAttributeValue(null, VALUE);
        item.setValue(itemValue);

        if (ITEM.equals(name)) {
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, ns, ITEM);

        return item;
    }

    /**
     * Consumes the current element and all its descendants by counting nesting depth, leaving the
     * parser on the matching END_TAG. For <a><b/></a> the depth goes 1, then 2 at <b>, 1 at </b>
     * and 0 at </a>. Calling it on anything but a START_TAG throws IllegalStateException.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            default:
                break;
            }
        }
    }
}
