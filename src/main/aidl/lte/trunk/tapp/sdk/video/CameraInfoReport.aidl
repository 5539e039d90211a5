package lte.trunk.tapp.sdk.video;

parcelable CameraInfoReport;
