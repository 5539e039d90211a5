package lte.trunk.ecomm.callservice.t3gpp;

public final class R
{
    private R()
    {
    }

}
