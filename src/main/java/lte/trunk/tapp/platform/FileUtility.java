package lte.trunk.tapp.platform;

/**
 * The platform's name for the shared file helpers, lte.trunk.tapp.sdk.common.FileUtility.
 */
public class FileUtility extends lte.trunk.tapp.sdk.common.FileUtility
{
}
