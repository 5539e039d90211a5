/*
 * Callback that BtruncServiceState calls with each new channel service state code.
 */
package lte.trunk.ecomm.callservice.basephone.channelmachine;

public interface StateChangeListener
{

    
    public void stateChange(int state);
}
