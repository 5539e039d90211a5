package lte.trunk.tapp.sdk.xmpp.packet;

parcelable XmppPacket;
