package lte.trunk.tapp.sdk.cache;

/**
 * The cache's name for the contacts client's NameValuePair, which this package copies.
 */
public class NameValuePair extends lte.trunk.terminal.contacts.netUtils.client.NameValuePair
{
    public NameValuePair(String name, String value) throws IllegalArgumentException
    {
        super(name, value);
    }
}
