/*
 * Carries one group-broadcast flag, false by default, that can be read, set, printed and cloned.
 */
package lte.trunk.ecomm.frmlib.commandinterface.bean;

public class PrivateAttribute implements Cloneable {
    /**
     * 是否群组广播
     */
    private boolean isBroadCastGroup = false;

    @Override
    public String toString() {
        return "PrivateAttribute{" +
                "isBroadCastGroup=" + isBroadCastGroup +
                '}';
    }

    public boolean isBroadCastGroup() {
        return isBroadCastGroup;
    }

    public void setBroadCastGroup(boolean broadCastGroup) {
        isBroadCastGroup = broadCastGroup;
    }

    /**
     * Object.clone copies the lone boolean, and since the class is Cloneable the declared
     * exception is not thrown here.
     */
    @Override
    public PrivateAttribute clone () throws CloneNotSupportedException {
        return (PrivateAttribute)super.clone();
    }
}
