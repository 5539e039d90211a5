/*
 * Holds one cached contact name together with the number and TMO flag it belongs to and the time
 * it was last stored; getKey gives the string under which such an entry can be filed.
 */
package lte.trunk.ecomm.common.video.adapter.contacts;

/**
 * A cached contact name for a number, keyed by the number and whether it is a TMO number.
 */
public class UserNumInfo
{
    private String name;

    private String number;

    private boolean isTmo;

    private long lastUpdateTime;

    /**
     * Joins number and flag with an underscore, so "123" and true give "123_true"; a null number
     * becomes "null_true" or "null_false".
     */
    public static String getKey(String number, boolean isTmo)
    {
        return number + "_" + isTmo;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public boolean isTmo()
    {
        return isTmo;
    }

    public void setTmo(boolean isTmo)
    {
        this.isTmo = isTmo;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }
}
