package lte.trunk.tapp.sdk.cache;

/**
 * The cache's name for the contacts client's UDCReturnCodeParser, which this package copies.
 */
public class UDCReturnCodeParser extends lte.trunk.terminal.contacts.netUtils.client.group.UDCReturnCodeParser
{
}
