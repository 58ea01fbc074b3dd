/*
 * Acknowledgement entry that carries only the id of one delivered gift order.
 */
package com.common.common.givengift.bean;

/**
 * One delivered gift order in an acknowledgement to the pay server.
 */
public class UpGivenGiftResult {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
