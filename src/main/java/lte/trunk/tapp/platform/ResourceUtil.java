package lte.trunk.tapp.platform;

/**
 * The platform's name for the shared resource lookup, lte.trunk.tapp.sdk.common.ResourceUtil.
 */
public class ResourceUtil extends lte.trunk.tapp.sdk.common.ResourceUtil
{
}
