package lte.trunk.ecomm.t3gppcomponet;

public final class R {
    private R() {}
}
