/*
 * Keeps an ordered list of integer codec identifiers as an optional field, held in one list that
 * only clone replaces. Each setter clears and refills the list, so setPriorityVideoCodecs(3, 1)
 * leaves exactly [3, 1] whatever was there before. hasValue needs at least one entry.
 * getPriorityVideoCodecs returns the live list, not a copy.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * PriorityVideoCodec
 */
public class PriorityVideoCodec extends BaseField {
    private List<Integer> mPriorityVideoCodecs = new ArrayList<>();

    /**
     * 设置视频优先编码列表
     *
     * @param codecs 视频优先编码列表
     */
    public void setPriorityVideoCodecs(List<Integer> codecs) {
        // codecs must be non-null, because addAll throws NullPointerException only after the clear
        // has already run.
        mPriorityVideoCodecs.clear();
        mPriorityVideoCodecs.addAll(codecs);
    }

    /**
     * 设置视频优先编码列表
     *
     * @param codecs 视频优先编码列表
     */
    public void setPriorityVideoCodecs(Integer... codecs) {
        // The varargs form takes boxed Integer values, so a null element is stored as null rather
        // than rejected.
        mPriorityVideoCodecs.clear();
        for (int i = 0; i < codecs.length; i++) {
            mPriorityVideoCodecs.add(codecs[i]);
        }
    }

    /**
     * 获取视频优先编码列表
     *
     * @return List<Integer> 视频优先编码列表
     */
    public List<Integer> getPriorityVideoCodecs() {
        return mPriorityVideoCodecs;
    }

    @Override
    public boolean hasValue() {
        return mPriorityVideoCodecs.size() > 0;
    }

    @Override
    public PriorityVideoCodec clone() throws CloneNotSupportedException {
        PriorityVideoCodec temp = (PriorityVideoCodec) super.clone();
        // the shallow copy shares the list; give the clone its own
        temp.mPriorityVideoCodecs = new ArrayList<>();
        // Refills the clone's new list from this one, so later edits to either list leave the
        // other unchanged.
        temp.setPriorityVideoCodecs(getPriorityVideoCodecs());
        return temp;
    }

    @Override
    public String toString() {
        return "PriorityVideoCodec{" +
                "mPriorityVideoCodecs=" + mPriorityVideoCodecs +
                '}';
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("PriorityVideoCodec{");
        StringUtil.append(stringBuilder,"mPriorityVideoCodecs",mPriorityVideoCodecs);
        return StringUtil.validFieldsToString(stringBuilder);
    }
}
