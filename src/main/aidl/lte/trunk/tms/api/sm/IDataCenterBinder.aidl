package lte.trunk.tms.api.sm;

import android.os.Bundle;
import lte.trunk.tms.api.sm.IDataObserver;

/**
 * The device-auth data center: values by uri, per-user data and the smoothing step.
 */
interface IDataCenterBinder
{
    void setSmoothStep(int doneType);

    int getSmoothStep();

    boolean setBoolean(String name, boolean value);

    boolean getBoolean(String name, boolean defValue);

    boolean setString(String name, String value);

    String getString(String name, String defValue);

    boolean deleteValue(String value);

    Bundle getValuesByPart(String value);

    boolean setValuesByPart(String uri, in Bundle values, boolean isFullOverwrite);

    boolean deleteValuesByPart(String value);

    boolean setInt(String name, int value);

    int getInt(String name, int defValue);

    boolean loadUser(String userName);

    void clearUserDataCache(String userName);

    void addDataObserver(IDataObserver observer);
}
