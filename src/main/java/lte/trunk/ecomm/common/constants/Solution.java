/*
 * Solution mode codes in ModeType and mode name strings in ModeName; the first four constants of
 * each class pair up by name.
 */
package lte.trunk.ecomm.common.constants;

/**
 * the solution mode definitions.
 */
public class Solution
{
    public class ModeType
    {
        public static final int SM_UNKNOWN = 0;

        public static final int SM_3GPP = 1;

        public static final int SM_BTRUNC = 2;

        public static final int SM_WITEN = 3;
    }

    public class ModeName
    {
        public static final String SM_UNKNOWN = "UNKNOWN";

        public static final String SM_3GPP = "3GPP";

        public static final String SM_BTRUNC = "Btrunc";

        public static final String SM_WITEN = "WITEN";
        
        /**
         * Has no ModeType counterpart, unlike the four SM_ names above it.
         */
        public static final String SM_BTRUC_CR2 = "B-TrunCR2";
        
        public static final String SM_SHAREDPREFERENCES = "solutionmodepreferences";
    }
    
    /**
     * Declared on the outer class, so it is reached as Solution.KEY_SM_LOCAL rather than through
     * ModeName.
     */
    public static final String KEY_SM_LOCAL = "SOLUTION_MODE_TYPE_LOCAL";
}
