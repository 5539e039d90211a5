/*
 * Holds an ordered list of camera name strings to query and renders it as one slash-separated
 * string. Both setters replace the contents of the one list this object owns rather than swapping
 * in a new list. clone gives the copy a separate list holding the same strings.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import java.util.ArrayList;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * 查询摄像头状态
 */

public class CameraStatusQuery extends BaseField {
    ArrayList<String> queryCameraList = new ArrayList<>();

    public void setQueryCameraList(String... queryCameraList) {
        this.queryCameraList.clear();
        for (int i = 0; i < queryCameraList.length; i++) {
            this.queryCameraList.add(queryCameraList[i]);
        }
    }

    public void setQueryCameraList(ArrayList<String> queryCameraList) {
        this.queryCameraList.clear();
        // Because clear runs before addAll, passing this object's own list, as returned by
        // getQueryCameraList, leaves it empty.
        this.queryCameraList.addAll(queryCameraList);
    }

    public ArrayList<String> getQueryCameraList() {
        // Returns the live list, so changes made by callers show up in this object.
        return queryCameraList;
    }

    public String getFormatList() {
        StringBuffer sb = new StringBuffer();
        for (String field : queryCameraList) {
            sb.append(field + "/");
        }
        // Each entry is followed by "/", then the last character is removed: ["front","back"]
        // becomes "front/back/" and then "front/back".
        return sb.delete(sb.length() - 1, sb.length()).toString();
    }

    @Override
    public boolean hasValue() {
        return queryCameraList.size() > 0;
    }

    @Override
    public CameraStatusQuery clone() throws CloneNotSupportedException {
        CameraStatusQuery temp = (CameraStatusQuery) super.clone();
        // the shallow copy shares the list; give the clone its own before copying
        temp.queryCameraList = new ArrayList<>();
        temp.setQueryCameraList(this.getQueryCameraList());
        return temp;
    }

    @Override
    public String toString() {
        return "CameraStatusQuery{" +
                "queryCameraList=" + queryCameraList +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CameraStatusQuery{");
        StringUtil.append(stringBuilder, "queryCameraList", queryCameraList);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
