/*
 * Keeps an ordered list of integer resolutions as an optional field, held in one list that only
 * clone replaces. Both setters clear the list and then refill it, so each call replaces the
 * earlier contents rather than appending. hasValue is true once the list holds at least one entry.
 * The getter hands out the live list, so changes made through it change this field.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * PriorityResolution
 */
public class PriorityResolution extends BaseField {
    private List<Integer> mPriorityResolutions = new ArrayList<>();

    /**
     * 设置视频优先分辨率列表
     *
     * @param resolutions 优先级分辨率
     */
    public void setPriorityResolutions(List<Integer> resolutions) {
        // resolutions must not be null: addAll throws NullPointerException on null, and by then
        // the old entries are already cleared.
        mPriorityResolutions.clear();
        mPriorityResolutions.addAll(resolutions);
    }

    /**
     * 设置视频优先分辨率列表
     *
     * @param resolutions 优先级分辨率
     */
    public void setPriorityResolutions(int... resolutions) {
        mPriorityResolutions.clear();
        // A call such as setPriorityResolutions(720, 480) leaves exactly [720, 480], in the order
        // given.
        for (int i = 0; i < resolutions.length; i++) {
            mPriorityResolutions.add(resolutions[i]);
        }
    }

    /**
     * 获取视频优先分辨率列表
     *
     * @return List<Integer> 视频优先分辨列表
     */
    public List<Integer> getPriorityResolutions() {
        return mPriorityResolutions;
    }

    @Override
    public boolean hasValue() {
        return mPriorityResolutions.size() > 0;
    }

    @Override
    public PriorityResolution clone() throws CloneNotSupportedException {
        PriorityResolution temp = (PriorityResolution) super.clone();
        // the shallow copy shares the list; give the clone its own
        temp.mPriorityResolutions = new ArrayList<>();
        // Copies the source entries into the clone's fresh list through the List setter; Integer
        // elements are immutable, so sharing them is harmless.
        temp.setPriorityResolutions(getPriorityResolutions());
        return temp;
    }

    @Override
    public String toString() {
        return "PriorityResolution{" +
                "mPriorityResolutions=" + mPriorityResolutions +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PriorityResolution{");
        StringUtil.append(stringBuilder,"mPriorityResolutions",mPriorityResolutions);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
