/*
 * Holds an ordered list of camera name and on/off pairs from a status query and renders it as
 * "name:flag" entries joined by "/". The nested CameraStatus type does the per-entry formatting
 * and parsing. Both setters refill the single list this object owns, and clone gives the copy its
 * own list holding the same CameraStatus objects.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 查询摄像状态结果
 */

public class CameraStatusQueryResult extends BaseField {
    ArrayList<CameraStatus> queryCameraResultList = new ArrayList<>();

    public ArrayList<CameraStatus> getQueryCameraResultList() {
        return queryCameraResultList;
    }

    public void setQueryCameraResultList(CameraStatus... queryCameraList) {
        this.queryCameraResultList.clear();
        for (int i = 0; i < queryCameraList.length; i++) {
            this.queryCameraResultList.add(queryCameraList[i]);
        }
    }

    public void setQueryCameraResultList(List<CameraStatus> queryCameraResultList) {
        this.queryCameraResultList.clear();
        // Passing this object's own list, as from getQueryCameraResultList, empties it, because
        // clear runs before addAll.
        this.queryCameraResultList.addAll(queryCameraResultList);
    }

    public String getFormatList() {
        StringBuffer sb = new StringBuffer();
        for (CameraStatus field : queryCameraResultList) {
            // For example, entries ("front", true) and ("back", false) give "front:1/back:0/", and
            // the trailing slash is then removed.
            sb.append(field.toFormat() + "/");
        }
        return sb.delete(sb.length() - 1, sb.length()).toString();
    }

    @Override
    public boolean hasValue() {
        return queryCameraResultList.size() > 0;
    }

    @Override
    public CameraStatusQueryResult clone() throws CloneNotSupportedException {
        CameraStatusQueryResult temp = (CameraStatusQueryResult) super.clone();
        // the shallow copy shares the list; give the clone its own before copying
        temp.queryCameraResultList = new ArrayList<>();
        // Only the list is new. Its CameraStatus elements are the same objects as in the original,
        // so changing one through either object affects both.
        temp.setQueryCameraResultList(this.getQueryCameraResultList());
        return temp;
    }

    @Override
    public String toString() {
        return "CameraStatusQueryResult{" +
                "queryCameraResultList=" + queryCameraResultList +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CameraStatusQueryResult{");
        StringUtil.append(stringBuilder, "queryCameraResultList", queryCameraResultList);
        return StringUtil.validFieldsToString(stringBuilder);
    }

    /**
     * One camera's name and on state, with public fields and a text form of name, a colon, then 1
     * or 0.
     */
    public static class CameraStatus implements Cloneable {
        public String name = "";
        public boolean isOn = false;

        public CameraStatus() {
        }

        public CameraStatus(String name, boolean isOn) {
            this.name = name;
            this.isOn = isOn;
        }

        String toFormat() {
            return (name + ":" + (isOn ? 1 : 0));
        }

        CameraStatus fromFormat(String s) {
            String[] result = s.split(":");
            name = result[0];
            // Splits on every colon and reads only the first character of the second piece.
            // "back:0" gives name "back" and false, and "a:1x" gives true. Input without a colon,
            // or with nothing after it, throws.
            isOn = result[1].substring(0, 1).equalsIgnoreCase("1");
            return this;
        }

        @Override
        public CameraStatus clone() throws CloneNotSupportedException {
            CameraStatus temp = (CameraStatus) super.clone();
            return temp;
        }
    }

}
