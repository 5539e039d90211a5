/*
 * Callback that receives a changed message mode as an Integer value.
 */
package lte.trunk.eccom.service.message;

public interface IModeChangeListener {

    void onModeChanged(Integer msgMode);
}
