package lte.trunk.tapp.sdk.server;

interface IStateCallback
{
    void onStateChange(String state);

    void onResult(String grpId, boolean result);
}
