package lte.trunk.tapp.sdk.dc;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 *  
 * (event observer of data center)
*/
/**
 * this class description Data observer. 
 */
public abstract class DataObserver
{
	/**
	 * Public and mutable. DataManager reads it at registration and again on every SM callback.
	 */
	public Set<String> uriSet;
    
	/**
	 * constructor
	 */
    public DataObserver()
    {
    	uriSet = new HashSet<String>();
    }
    
    /***
     * uri data changed
     * @param uri
     *         uri key list
     */
    public abstract void onDataChanged(Set<String> uri);
    
    /***
     * uri data deleted
     * @param uri
     *         uri key list
     */
    public void onDataDeleted(Set<String> uri)
    {
        
    }
    
    /**
     * add uri for observe
     * @param uri
     */
    public void addUri(String uri){
    	if(null != uri)
    		uriSet.add(uri);
    }
    
    /**
     * remove uri for observe
     * @param uri
     */
    public void removeUri(String uri){
    	uriSet.remove(uri);
    }

    /**
     * judge whether this observer observes the uri
     * @param uri
     * @param uris
     *         receives the matched observed uris
     * @return true if any observed uri matched
     */
	public  boolean containsUri(String uri,Set<String> uris)
    {
    	
    	// A uri ending in "/" acts as a prefix on either side. Notified "a/" matches observed
    	// "a/b", and observed "a/" matches notified "a/b". Other uris must be equal. A null
    	// argument gives false.
    	boolean ret=false;
    	if((null!=uri)&&(null!=uris))
    	{
    		
        	if(uri.endsWith("/"))
        	{
        	   for(String uriStr : uriSet)
        	   {
        	   		if(uriStr.startsWith(uri)||(uriStr.endsWith("/")&&uri.startsWith(uriStr)))
        	   		{
        	   			uris.add(uriStr);
                     	ret=true;	
        	   		}
        	   		
        	   }
        	}
        	else
        	{
        		for(String uriStr : uriSet)
         	   	{
        			if(uriStr.equals(uri)||(uriStr.endsWith("/")&&uri.startsWith(uriStr)))
        	   		{
        				uris.add(uriStr);
                     	ret=true;
        	   		}
         	   } 
        	}
    	}
    	return ret;
    }

}
