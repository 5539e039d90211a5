/*
 * Holds one public on/off flag, mSwitch, and has no behaviour.
 */
package lte.trunk.tapp.sdk.common;

public class SwitchInfo
{
    // 值解释，打开、关闭
    public boolean mSwitch;
    
}
