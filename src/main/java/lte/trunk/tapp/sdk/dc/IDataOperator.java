package lte.trunk.tapp.sdk.dc;

import android.os.Bundle;

import java.util.List;

/**
 * 
 *  
 * (data access interface, support data center manager, or data center remote
 *        interface)
*/
/**
 * this class is interface for data center 
 */

public interface IDataOperator
{
    /**
     * weak get string type of parameter
     * @param uri
     *         uri path
     * @param defValue
     *         default value of uri
     * @return parameter value
     */
    public String getString(String uri, String defValue);
    
    /**
     * weak get int-type of parameter
     * @param uri
     *         uri path
     * @param defValue
     *         default value of uri
     * @return parameter value
     */
    public int getInt(String uri, int defValue);
    
    /**
     * weak get boolean-type of parameter
     * @param uri
     *         uri path
     * @param defValue
     *         default value of uri
     * @return parameter value
     */
    public boolean getBoolean(String uri, boolean defValue);
    
    /**
     * weak get float-type of parameter
     * @param uri
     *         uri path
     * @param defValue
     *         default value of uri
     * @return parameter value
     */
    public float getFloat(String uri, float defValue);
    
    /**
     * weak get long-type of parameter
     * @param uri
     *         uri path
     * @param defValue
     *         default value of uri
     * @return parameter value
     */
    public long getLong(String uri, long defValue);

    /**
     * get a collection of parameter
     * @param uris
     *         uri path
     * @return key-value pair
     */
    public Bundle getValues(List<String> uris);

    /**
     * get value based on special commonality
     * @param uri
     *         uri path which need get
     * @return key-value pair
     */
    public Bundle getValuesByPart(String uri);
    
    /**
     * set string type of parameter
     * @param uri
     *         uri path
     * @param value
     *         string type of parameter
     * @return set parameter is successful return true, vice versa false.
     */
    public boolean setString(String uri, String value);
    
    /**
     * set int type of parameter
     * @param uri
     *         uri path
     * @param value
     *         int type of parameter
     * @return set parameter is successful return true, vice versa false.
     */
    public boolean setInt(String uri, int value);
    
    /**
     * set boolean type of parameter
     * @param uri
     *         uri path
     * @param value
     *         boolean type of parameter
     * @return set parameter is successful return true, vice versa false.
     */
    public boolean setBoolean(String uri, boolean value);
    
    /**
     * set float type of parameter
     * @param uri
     *         uri path
     * @param value
     *         float type of parameter
     * @return set parameter is successful return true, vice versa false.
     */
    public boolean setFloat(String uri, float value);
    
    /**
     * set long type of parameter
     * @param uri
     *         uri path
     * @param value
     *         long type of parameter
     * @return set parameter is successful return true, vice versa false.
     */
    public boolean setLong(String uri, long value);

    /**
     * set the collection of parameter collection
     * @param values
     *         parameter collection
     * @return set parameter is successful return true, vice versa false.
     */
    public boolean setValues(Bundle values);

    /**
     * set parameter collection
     * @param uri
     *         base uri, prefix still update
     * @param values
     *         parameter collection
     * @param clear
     *         mark the flag of clear the remain value
     * @return set parameter is successful return true, vice versa false.
     */
    public boolean setValuesByPart(String uri, Bundle values, boolean clear);
    
    /**
     * delete value
     * @param uri
     *         uri path
     * @return delete value is successful return true, vice versa false.
     */
    public boolean deleteValue(String uri);
    
    /**
     * delete values
     * @param uris
     *         uir list
     * @return delete value is successful return true, vice versa false.
     */
    public boolean deleteValues(List<String> uris);

    /**
     * delete values based on uri
     * @param uri 
     *         base uri, prefix still delete
     * @return delete value is successful return true, vice versa false.
     */
    public boolean deleteValuesByPart(String uri);
    
    /**
     * is tapp changed
     * @param tappChange
     *         mark the flag of tapp being changed
     */
    public void setTappChange(boolean tappChange);
    
    /**
     * restore the settings menu data
     */
    public void restoreSettings();
    
    /**
     * get settings data
     * @param uri
     *         uri path
     * @param defValue
     *         default value
     * @return double type data
     */
    public double getDouble(String uri, double defValue);
    
    /**
     * setting data
     * @param uri
     *         uri path
     * @param value
     *         double type data
     * @return set parameter is successful return true, vice versa false.
     */
    public boolean setDouble(String uri, double value);
}
