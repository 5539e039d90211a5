/*
 * Receives battery temperature readings from TemperatureManager, which ignores the returned
 * boolean.
 */
package lte.trunk.tapp.media.base.TemperatureManager;

public interface ITemperatureListener {
    boolean onTemperatureChanged(int temperature);
}
