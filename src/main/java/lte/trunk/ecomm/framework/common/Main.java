/*
 * Declares an empty class whose only constructor takes no arguments and does nothing.
 */
package lte.trunk.ecomm.framework.common;

public class Main
{
    
    public Main()
    {
        
    }
    
}
