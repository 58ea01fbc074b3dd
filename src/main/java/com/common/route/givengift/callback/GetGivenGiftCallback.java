/*
 * One-method callback for the gift list, so a lambda or a method reference such as answer::add can
 * serve as it.
 */
package com.common.route.givengift.callback;

import java.util.List;
import java.util.Map;

/**
 * Receives the given gifts, one map per order (orderNo, prodId, quantity); empty when there are none.
 */
public interface GetGivenGiftCallback {

    void onGivenGiftCallback(List<Map<String, String>> gifts);
}
