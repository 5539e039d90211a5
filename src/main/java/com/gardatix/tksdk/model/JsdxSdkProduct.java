package com.gardatix.tksdk.model;

/**
 * One order line of the mall: the goods, its shop (BSSID) and the count.
 */
public class JsdxSdkProduct {

    private String goodsID;
    private String BSSID;
    private int goodsCount;

    public JsdxSdkProduct(String goodsID, String BSSID, int goodsCount) {
        this.goodsID = goodsID;
        this.BSSID = BSSID;
        this.goodsCount = goodsCount;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public int getGoodsCount() {
        return goodsCount;
    }
}
