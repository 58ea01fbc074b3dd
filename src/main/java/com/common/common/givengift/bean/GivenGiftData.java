/*
 * Gson model wrapping the list of gift orders; giftList stays null when the JSON has no list.
 */
package com.common.common.givengift.bean;

import java.util.List;

/**
 * The data of a given-gift query: the gift orders owed to the device.
 */
public class GivenGiftData {
    private List<GivenGift> giftList;

    public List<GivenGift> getGiftList() {
        return giftList;
    }
}
