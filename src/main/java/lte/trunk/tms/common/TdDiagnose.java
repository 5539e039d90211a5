/*
 * Records diagnostic outcomes for the AAC module and its UDC, DNS, push and certificate
 * sub-modules through DiagnoseTool. Each diagnose method turns a boolean into a module id, a
 * result code and a 0 or 1 flag. DNS, push and certificate use the fixed "00" and "01" codes,
 * while AAC and UDC pass the caller's response code through unchanged. initDiagnose loads error
 * info for a Context, and excuteDiagnose asks DiagnoseTool to run its record step.
 */
package lte.trunk.tms.common;

import android.content.Context;

import lte.trunk.terminal.diagnose.DiagnoseTool;

public class TdDiagnose
{
    /**
     * Module ids go in the first argument of recordDiagnoseInfo; the sub-module ids follow the AAC
     * id numerically.
     */
    public static final String MODULE_AAC_ID = "10000";
    
    public static final String MODULE_AAC_UDC_ID = "10001";
    
    public static final String MODULE_AAC_DNS_ID = "10002";
    
    public static final String MODULE_AAC_PUSH_ID = "10003";
    
    public static final String MODULE_AAC_CERTIFICATE_ID = "10004";
    
    /**
     * In the fixed-code methods "00" is always paired with DIAG_SUCCESS_FLAG and "01" with
     * DIAG_FAILED_FLAG.
     */
    public static final String AAC_DNS_RESOLVE_SUCCESS = "00";
    
    public static final String AAC_DNS_RESOLVE_FAILED = "01";
    
    public static final String AAC_PUSH_AVAILABLE = "00";
    
    public static final String AAC_PUSH_UNAVAILABLE = "01";
    
    public static final String AAC_CERTIFICATE_VALID = "00";
    
    public static final String AAC_CERTIFICATE_INVALID = "01";
    
    private static final String TAG = TdDiagnose.class.getSimpleName();
    
    /**
     * 诊断标志
     */
    public static final int DIAG_SUCCESS_FLAG = 0;
    
    /**
     * 诊断标志
     */
    public static final int DIAG_FAILED_FLAG = 1;
    
    /**
     * @param context
     */
    public void initDiagnose(Context context)
    {
        // Goes through the DiagnoseTool singleton, whereas the record and execute calls are
        // static.
        DiagnoseTool.getInstance().initDiagnoseErrorInfo(context);
    }
    
    /**
     * 诊断DNS
     * @param success 是否成功
     */
    public void diagnoseDns(boolean success)
    {
        if (success)
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_DNS_ID, AAC_DNS_RESOLVE_SUCCESS, DIAG_SUCCESS_FLAG);
        }
        else
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_DNS_ID, AAC_DNS_RESOLVE_FAILED, DIAG_FAILED_FLAG);
        }
    }
    
    /**
     * 诊断UDC
     * @param rspCode
     * @param success 是否成功
     */
    public void diagnoseUdc(String rspCode, boolean success)
    {
        if (success)
        {
            // rspCode is recorded as given in both branches, so only the flag distinguishes
            // success from failure.
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_UDC_ID, rspCode, DIAG_SUCCESS_FLAG);
        }
        else
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_UDC_ID, rspCode, DIAG_FAILED_FLAG);
        }
    }
    
    /**
     * 诊断AAC
     * @param rspCode
     * @param success 是否成功
     */
    public void diagnoseAac(String rspCode, boolean success)
    {
        if (success)
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_ID, rspCode, DIAG_SUCCESS_FLAG);
        }
        else
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_ID, rspCode, DIAG_FAILED_FLAG);
        }
    }
    
    /**
     * 诊断AAC|CERTIFICATE|TIME
     * @param success 是否成功
     */
    public void diagnoseCertTime(boolean success)
    {
        if (success)
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_CERTIFICATE_ID, AAC_CERTIFICATE_VALID, DIAG_SUCCESS_FLAG);
        }
        else
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_CERTIFICATE_ID, AAC_CERTIFICATE_INVALID, DIAG_FAILED_FLAG);
        }
    }
    
    /**
     * 诊断Push
     * @param success 是否成功
     */
    public void diagnosePush(boolean success)
    {
        if (success)
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_PUSH_ID, AAC_PUSH_AVAILABLE, DIAG_SUCCESS_FLAG);
        }
        else
        {
            DiagnoseTool.recordDiagnoseInfo(MODULE_AAC_PUSH_ID, AAC_PUSH_UNAVAILABLE, DIAG_FAILED_FLAG);
        }
    }
    
    /**
     * 执行诊断日志信息记录
     * @param context Context
     */
    public void excuteDiagnose(Context context)
    {
        DiagnoseTool.excuteDiagnoseRecord(context);
    }
}
