/*
 * Holds container field 6, the answer to a camera status query, sent as "name:state" entries
 * joined by "/", where state is 1 for on and 0 for off. BtruncCameraStatus turns one entry into
 * text and back, while the outer class joins or splits the whole list; an empty list means no
 * value.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.base.BaseContainerField;

/**
 * 摄像头状态查询结果
 * /里面包括了摄像头的名字和摄像头的开启/关闭状态
 * ##
 * ## header: id=0x06, data_len=0x0N
 * ##  - 后面n个byte为查询的字符串
 * ##  - 字符串格式为 摄像头名:状态串 比如front:0 / back:1
 */
public class BtruncCameraStatusQueryResult extends BaseContainerField {
    //记录查询的摄像头列表
    List<BtruncCameraStatus> queryCameraResultList = new ArrayList<BtruncCameraStatus>();

    public BtruncCameraStatusQueryResult() {
        super(6);
    }

    /**
     * Returns the stored list itself, so edits made through it change what is encoded.
     */
    public List<BtruncCameraStatus> getQueryCameraResultList() {
        return queryCameraResultList;
    }

    /**
     * set the camera query result
     *
     * @param queryCameraList
     */
    public void setQueryCameraResultList(BtruncCameraStatus... queryCameraList) {
        this.queryCameraResultList.clear();
        for (int i = 0; i < queryCameraList.length; i++) {
            this.queryCameraResultList.add(queryCameraList[i]);
        }
    }

    public void setQueryCameraResultList(List<BtruncCameraStatus> list) {
        this.queryCameraResultList.clear();
        this.queryCameraResultList.addAll(list);
    }

    @Override
    public boolean hasValue() {
        return (queryCameraResultList.size() > 0);
    }

    @Override
    protected byte[] getFieldValue() {
        return getFormatList().getBytes();
    }

    @Override
    protected void setFieldValue(byte[] value) throws Exception {
        // Each entry is parsed on its own, and one that fails is printed and skipped:
        // "front:1/bad/back:0" yields front on and back off, because "bad" has no ":" and
        // fromFormat throws.
        List<String> list = Arrays.asList(new String(value).split("/"));
        this.queryCameraResultList.clear();
        for (String bean : list) {
            try {
                BtruncCameraStatus camera = new BtruncCameraStatus().fromFormat(bean);
                queryCameraResultList.add(camera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * format like a:1/b:0
     *
     * @return formatted camera status list
     */
    String getFormatList() {
        StringBuffer sb = new StringBuffer();
        for (BtruncCameraStatus bean : queryCameraResultList) {
            sb.append(bean.toFormat() + "/");
        }
        if (sb.length() == 0) {
            return "";
        }
        return sb.delete(sb.length() - 1, sb.length()).toString();
    }

    @Override
    public String getExtraPrintString() {
        return "BtruncCameraStatusQueryResult---->"
                + "queryCameraResultList=" + getFormatList();
    }

    public static class BtruncCameraStatus {
        public String name = "";
        public boolean isOn = false;

        public BtruncCameraStatus() {
        }

        public BtruncCameraStatus(String name, boolean status) {
            this.name = name;
            this.isOn = status;
        }

        /**
         * For the name front with isOn true this gives "front:1".
         */
        String toFormat() {
            return name + ":" + (isOn ? 1 : 0);
        }

        BtruncCameraStatus fromFormat(String string) {
            String[] tmp = string.split(":");
            this.name = tmp[0];
            // Only the first character of the state is checked, so "1x" counts as on and any other
            // first character as off; an entry like "front:" throws, because split drops the empty
            // state.
            this.isOn = tmp[1].substring(0, 1).equalsIgnoreCase("1");
            return this;
        }
    }
}
