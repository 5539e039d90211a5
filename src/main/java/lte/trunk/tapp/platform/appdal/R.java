package lte.trunk.tapp.platform.appdal;

public final class R {
    private R() {

    }
}
