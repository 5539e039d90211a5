package lte.trunk.tapp.poc.encrypt.utils;

/**
 * The push-to-talk encryption code reads its keys through the suite's common Base64.
 */
public class Base64 extends lte.trunk.ecomm.common.utils.Base64 {
}
