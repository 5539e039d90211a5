package lte.trunk.ecomm.media;

/**
 * R Class.<br>
 *
 */
public final class R {
    private R() {
    }
}
