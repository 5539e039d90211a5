/*
 * Group state codes 0 to 2, with getStateName mapping each code to its constant's name.
 */
package lte.trunk.ecomm.common.constants;

public class GroupState
{
    public static final int NO_GROUP = 0;

    public static final int IDLE = 1;

    public static final int ACTIVE = 2;

    public static String getStateName(int state)
    {
        switch (state)
        {
            case NO_GROUP: return "NO_GROUP";
            case IDLE: return "IDLE";
            case ACTIVE: return "ACTIVE";
        }
        // Unmatched codes, such as 5, yield an empty string.
        return "";
    }
}
