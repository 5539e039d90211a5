package lte.trunk.terminal.contacts.netUtils.client;

/**
 * 
 * Form parameter keys / value pair function class    
 *
 */
public class NameValuePair 
{
    private static final String TAG = "NameValuePair";
    
    private String mNameString;
    
    private String mValueString;
    
    /**
     * Constructor
     * @param name name of the key / value pair, this should not be null. 
     * @param value value of the key / value pair, this should not be null.
     * A null name or value is only logged as an error.
     */
    public NameValuePair(String name, String value) throws IllegalArgumentException 
    {
        // Nothing is thrown here, despite the declaration. A null name or value is kept as it is.
        if ((name == null) || (value == null)) 
        {
            ECLog.e(TAG, "name/value may not be null");
        }
        mNameString = name;
        mValueString = value;
    }
    
    /** 
     * Return name of the key / value pair 
     * @return name String
     */
    public String getName() 
    {
        return mNameString;
    }
    
    /** 
     * Return value of the name / value pair
     * @return value String
     */
    public String getValue() 
    {
        return mValueString;
    }
    
    /**
     * toString(); Representing the Name / Value pair as name=value,
     *             without encoding. 
     */
    @Override
    public String toString() 
    {
        // A null name or value shows up as "null". For example, ("a", null) gives "a=null".
        StringBuffer buffer = new StringBuffer();
        buffer.append(mNameString);
        buffer.append("=");
        buffer.append(mValueString);
        
        return(buffer.toString());
    }
}
