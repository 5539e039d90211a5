package lte.trunk.tapp.lbs.gis_refactor.common;

import lte.trunk.tapp.lbs.gis_refactor.reporter.GisBaseReporter;

/**
 * 公共的GIS定位流程基类<br>
 */
public abstract class GisBaseCollector {

    /**
     * 从collect中移除上报接口<br>
     */
    public abstract void rmvAll();

    /**
     * 刷新上报接口状态<br>
     *
     * @param reporter 需要刷新状态的上报接口
     */
    public abstract void updateReporter(GisBaseReporter reporter);
}
