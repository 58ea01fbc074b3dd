/*
 * The services the app's requests go to, each with the lowercase name that getBizName returns.
 */
package com.common.common;

/**
 * The services the app's requests go to; the name tells the network layer which service a request is for.
 */
public enum HostConstants {
    REMOTECFG("remotecfg"),
    CDN("cdn"),
    PAY("pay");

    /**
     * getBizName returns this lowercase name, not the upper-case constant name that name() gives.
     */
    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
