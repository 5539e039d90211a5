package lte.trunk.tms.common.utils;

/**
 * Short name for the shared resource lookup, lte.trunk.tapp.sdk.common.ResourceUtil.
 */
public class CR extends lte.trunk.tapp.sdk.common.ResourceUtil
{
}
