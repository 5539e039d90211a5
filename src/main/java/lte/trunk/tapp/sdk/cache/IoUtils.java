package lte.trunk.tapp.sdk.cache;

/**
 * The cache's name for the contacts client's IoUtils, which this package copies.
 */
public class IoUtils extends lte.trunk.terminal.contacts.netUtils.client.IoUtils
{
}
