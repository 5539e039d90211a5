package lte.trunk.tms.common.utils;

/**
 * The tms name for the shared resource lookup, lte.trunk.tapp.sdk.common.ResourceUtil.
 */
public class ResourceUtil extends lte.trunk.tapp.sdk.common.ResourceUtil
{
}
