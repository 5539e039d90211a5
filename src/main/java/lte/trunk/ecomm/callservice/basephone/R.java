package lte.trunk.ecomm.callservice.basephone;

public final class R {
    private R() {
    }
}
