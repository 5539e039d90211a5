package lte.trunk.ecomm.callservice.btrunc;

/**
 * Btrunc 模块本地资源
 */
public final class R {

    private R() {
    }

}
