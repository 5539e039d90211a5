package lte.trunk.eccom.service.message;

/**
 * description: outcome of a sending attempt
 */
public class SendResult<T> {
    /**
     * On failure the result may hold a MessageSendException giving the reason; it may also be null
     * for either outcome.
     */
    private boolean isSuccess;
    private T result;

    public SendResult(boolean isSuccess, T result) {
        this.isSuccess = isSuccess;
        this.result = result;
    }

    /**
     * result defaults to null
     */
    public SendResult(boolean isSuccess) {
        this(isSuccess, null);
    }

    /**
     * isSuccess defaults to true
     */
    public SendResult(T result) {
        this(true, result);
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public T getResult() {
        return result;
    }
}
