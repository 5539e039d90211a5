package lte.trunk.ecomm.api.privatecall;

parcelable PrivateCallInfo;
