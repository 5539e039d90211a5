package lte.trunk.tapp.platform;

/**
 * The platform's name for the shared path helpers, lte.trunk.tapp.sdk.common.FileUtils.
 */
public class FileUtils extends lte.trunk.tapp.sdk.common.FileUtils
{
}
