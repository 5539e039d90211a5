/*
 * Callback that GroupCallSwitchManager calls after the group-call switch setting changes.
 */
package lte.trunk.tapp.poc.service.groupCallSwitch;

public interface GroupCallSwitchChangeListener {
    /**
     * 禁止/启动群呼时，通知调用者
     */
    void onSwitchChanged();
}
