/*
 * Holds a shared QCI constant for QoS requests.
 */
package lte.trunk.tapp.platform.qos;

public class QosConstant
{
    /**
     * 69的QCI
     */
    public static final int QCI_69 = 69;
}
