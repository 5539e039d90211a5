/*
 * Holds permission request codes and the Android permission arrays requested for SMS features such
 * as location, microphone, camera and storage.
 */
package lte.trunk.tapp.sdk.sms.utils;

import android.Manifest;

/**
 *
 * 权限定义
 */
public class SMSGISPermissionUtils {

    /**
     * The nine codes 0 to 8 are distinct so each request's purpose can be told apart; there are
     * only five permission arrays, so codes and arrays are not one-to-one.
     */
    public static final int REQ_CODE_SMS_LOCATION = 0;

    public static final int REQ_CODE_SMS_MICROPHONE = 1;

    public static final int REQ_CODE_SMS_CAMERA_PIC = 2;

    public static final int REQ_CODE_SMS_CAMERA_VIDEO = 3;

    public static final int REQ_CODE_SMS_READ_STORAGE_PIC = 4;

    public static final int REQ_CODE_SMS_READ_STORAGE_VIDEO = 5;

    public static final int REQ_CODE_SMS_READ_STORAGE_FILE = 6;

    public static final int REQ_CODE_SMS_READ_STORAGE_AUDIO = 7;

    public static final int REQ_CODE_SMS_WRITE_STORAGE = 8;

    public static final String[] REQ_PERM_SMS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The microphone array also asks for write storage, and the camera array also asks for
     * RECORD_AUDIO.
     */
    public static final String[] REQ_PERM_SMS_MICROPHONE = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] REQ_PERM_SMS_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    public static final String[] REQ_PERM_SMS_READ_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] REQ_PERM_SMS_WRITE_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
