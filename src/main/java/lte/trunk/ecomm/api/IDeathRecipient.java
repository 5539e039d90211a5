/*
 * Callback that CallServiceManager invokes when the call service dies.
 */
package lte.trunk.ecomm.api;

public interface IDeathRecipient {
    public void onDeath();
}
