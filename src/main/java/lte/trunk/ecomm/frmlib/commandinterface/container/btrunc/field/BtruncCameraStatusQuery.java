/*
 * Holds container field 5, a list of camera names sent as one string joined by "/". Encoding joins
 * the list through getFormatList, decoding splits the text and replaces the list, and an empty
 * list means no value.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseContainerField;

/**
 * 摄像头状态查询
 * /记录查询的摄像头列表
 * ##
 * ## header: id=0x05, data_len=0x0N
 * ##  - 后面n个byte为查询的字符串, 摄像头名以"/"分隔
 */
public class BtruncCameraStatusQuery extends BaseContainerField {
    //记录查询的摄像头列表
    ArrayList<String> queryCameraList = new ArrayList<String>();

    public BtruncCameraStatusQuery() {
        super(5);
    }

    /**
     * set the cameras to query
     *
     * @param queryCameraList
     */
    public void setQueryCameraList(String... queryCameraList) {
        this.queryCameraList.clear();
        for (int i = 0; i < queryCameraList.length; i++) {
            this.queryCameraList.add(queryCameraList[i]);
        }
    }

    public void setQueryCameraList(List<String> list) {
        this.queryCameraList.clear();
        this.queryCameraList.addAll(list);
    }

    /**
     * Returns the stored list itself, so changes made through it alter what is encoded.
     */
    public ArrayList<String> getQueryCameraList() {
        return queryCameraList;
    }

    @Override
    public boolean hasValue() {
        return (queryCameraList.size() > 0);
    }

    @Override
    protected byte[] getFieldValue() {
        return getFormatList().getBytes();
    }

    @Override
    protected void setFieldValue(byte[] value) throws Exception {
        // String.split drops trailing empty entries, so "front/back/" gives [front, back], but an
        // empty value gives one empty name, which makes hasValue true.
        setQueryCameraList(Arrays.asList(new String(value).split("/")));
    }

    @Override
    public String getExtraPrintString() {
        return "BtruncCameraStatusQuery---->"
                + "queryCameraLists=" + getFormatList();
    }

    /**
     * For [front, back] the loop builds "front/back/" and the last slash is cut, giving
     * "front/back"; a name containing "/" would not decode back to the same list.
     */
    String getFormatList() {
        StringBuffer sb = new StringBuffer();
        for (String bean : queryCameraList) {
            sb.append(bean + "/");
        }
        if (sb.length() == 0) {
            return "";
        }
        return sb.delete(sb.length() - 1, sb.length()).toString();
    }
}
