package lte.trunk.tapp.lbs.gis_refactor.reporter;

/**
 * 紧急呼叫状态
 *
 */
public enum EmgReportStatus {

    // 开
    EMG_REPORT_STATUS_ON {
    },
    // 关
    EMG_REPORT_STATUS_OFF {
    },
    // 待定
    EMG_REPORT_STATUS_DELAY {
    }
}
