package lte.trunk.ecomm.common.constants;

/**
 * the class defines the debug switch
 */
public class TestMode
{

    /**
     * a bool attribute controls the test mode of the source.
     */
    public static final boolean DEBUG_Common = true;

    /**
     * TEST is the only non-final flag here, so it can change at runtime. The others are
     * compile-time constants that are inlined into callers, so changing one needs those callers
     * recompiled.
     */
    public static boolean TEST = false;

    public static final boolean DEBUG_UI = true;

    public static final boolean DEBUG_Services_BasePhone = true;

    public static final boolean DEBUG_Services_Btrunc = true;

    public static final boolean DEBUG_Services_FrmLib_AT = true;

    public static final boolean DEBUG_Services_Logic = true;

    public static final boolean FLAG_SecurityUtils_Enable = true;

    public static final boolean DEBUG_TOAST = false;

}
