package lte.trunk.tapp.sdk.common;

/**
 * The SDK's name for the AES helper, lte.trunk.tms.common.security.aes_tms.AESNew.
 */
public class AESNew extends lte.trunk.tms.common.security.aes_tms.AESNew
{
}
