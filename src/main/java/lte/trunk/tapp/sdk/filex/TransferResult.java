package lte.trunk.tapp.sdk.filex;

/**
 * this class contains result of transfer
 * 
 */
public class TransferResult
{
    // sucess code
    public static final int CODE_SUCCESS = 0;
    
    // fail code
    public static final int CODE_INNER_FAIL=1000;

    // result
    public int code;
    
    // add extra field
    public Object extra;
    
}
