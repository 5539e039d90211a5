package lte.trunk.ecomm.api.message;

parcelable Message;
