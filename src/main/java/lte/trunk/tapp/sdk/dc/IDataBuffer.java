/*
 * Declares a uri-keyed string buffer: load it, read one value or a prefix group as a Bundle, and
 * write single, grouped or all values.
 */
package lte.trunk.tapp.sdk.dc;

import android.os.Bundle;

/**
 * 
 *  
 * <데이터 버퍼>
*/
public interface IDataBuffer
{    
    Bundle getAllValues();
    
    void loadData();
    
    String getValue(String uri);
    
    Bundle getValues(String uri);
    
    boolean setValue(String uri, String value);
    
    boolean setValues(String uri, Bundle values, boolean clear);
    
    boolean setAllValues(Bundle bundle, boolean clear);
}
