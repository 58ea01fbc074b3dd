/*
 * Pay-server answer to a given-gift query, adding the typed data part to the common code and msg.
 */
package com.common.common.givengift.bean;

import app.response.BaseResponse;

/**
 * The pay server's answer to a given-gift query.
 */
public class PayQryGivenGiftOut extends BaseResponse {
    private GivenGiftData data;

    public GivenGiftData getData() {
        return data;
    }
}
