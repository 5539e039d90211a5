package lte.trunk.tapp.sdk.cache;

/**
 * The cache's name for the contacts client's Utils, which this package copies.
 */
public class Utils extends lte.trunk.terminal.contacts.netUtils.client.Utils
{
}
