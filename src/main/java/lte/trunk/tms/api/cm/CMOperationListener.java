/*
 * Declares two abstract callbacks, each taking a boolean result, and subclasses must implement
 * both.
 */
package lte.trunk.tms.api.cm;

public abstract class CMOperationListener
{
    /**
     * onXml2DBResult
     * 
     * @param result -
     */
    public abstract void onXml2DBResult(boolean result);
    
    /**
     * onDB2XmlResult
     * 
     * @param result -
     */
    public abstract void onDB2XmlResult(boolean result);
}
