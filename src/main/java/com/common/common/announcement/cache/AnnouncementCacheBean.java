/*
 * Record of an announcement shown on this device: its id, frequency type and show time, with
 * setters for writing and a getter for reading the show time.
 */
package com.common.common.announcement.cache;

/**
 * An announcement shown on this device: its id, frequency type and when it was shown.
 */
public class AnnouncementCacheBean {
    private int id;
    private int type;
    private long showTime;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getShowTime() {
        return showTime;
    }
}
