package lte.trunk.tapp.sdk.encrypt.pub;

import lte.trunk.tapp.sdk.encrypt.SecurityResult;

/**
 * Result of an encryption task of the encryption service.
 */
interface IPubSecCallback
{
    void onResult(in SecurityResult result);
}
