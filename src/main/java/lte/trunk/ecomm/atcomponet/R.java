package lte.trunk.ecomm.atcomponet;

public final class R {
    private R() {
    }
}
