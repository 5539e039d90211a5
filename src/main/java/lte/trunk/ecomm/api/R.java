package lte.trunk.ecomm.api;

public final class R {
    private R() {

    }
}
