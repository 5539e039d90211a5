/*
 * Checked exception that carries one of the integer codes declared here, 1 to 4; getErrorCode
 * returns the code given at construction, and no message text is set.
 */
package lte.trunk.eccom.service.message;

public class MessageSendException extends Exception {
    public static final int PROTOCAL_NOT_LINKED = 1;
    public static final int MANAGER_SENDING_FAILED = 2;
    public static final int MESSAGE_CONVERT_FAILED = 3;
    public static final int MESSAGE_NULL_POINTER = 4;

    private int errorCode;

    public MessageSendException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
