/*
 * Gson model of one gift order the pay server holds for the device: order id, product id and
 * quantity. Fields missing from the JSON stay null, and prodNum stays 0.
 */
package com.common.common.givengift.bean;

/**
 * A gift order the pay server holds for the device: its order number, the product and how many.
 */
public class GivenGift {
    private String id;
    private String prodId;
    private int prodNum;

    public String getId() {
        return id;
    }

    public String getProdId() {
        return prodId;
    }

    public int getProdNum() {
        return prodNum;
    }
}
