package lte.trunk.tapp.sip.sip.header;

/**
 * The Accept-Contact header, "*" with feature tag parameters.
 */
public class AcceptContactHeader extends Header
{
    public AcceptContactHeader()
    {
        super("Accept-Contact", "*");
    }

    /**
     * "*;+g.3gpp.icsi-ref=" followed by the given feature value.
     */
    public AcceptContactHeader(String icsi)
    {
        super("Accept-Contact", "*;+g.3gpp.icsi-ref=" + icsi);
    }
}
