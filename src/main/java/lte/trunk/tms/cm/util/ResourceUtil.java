package lte.trunk.tms.cm.util;

/**
 * The cm name for the shared resource lookup, lte.trunk.tapp.sdk.common.ResourceUtil.
 */
public class ResourceUtil extends lte.trunk.tapp.sdk.common.ResourceUtil
{
}
