/*
 * Query-then-acknowledge contract: getQryGivenGift hands the owed orders to a callback, and
 * upSendGivenGiftResult reports the ones the game delivered.
 */
package com.common.route.givengift;

import com.common.route.givengift.callback.GetGivenGiftCallback;

/**
 * Route of the given gifts: the gift orders the pay server owes this device, and their acknowledgement.
 */
public interface GivenGiftProvider {

    /**
     * The answer comes through the callback, not a return value; StartProgram has to wait for it
     * to arrive.
     */
    void getQryGivenGift(GetGivenGiftCallback callback);

    /** Acknowledges the delivered orders, numbers separated by commas. */
    void upSendGivenGiftResult(String orderNO);
}
