package lte.trunk.tapp.sdk.https.task;

parcelable HttpResponseInfo;
