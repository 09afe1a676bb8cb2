/*
 * One call that the app blocked, as read from BlockedLogStore. Only method, number, name, type,
 * date and slotId can be read back here; the other fields have setters alone. CallLogFilter.query
 * turns a record into a CallLogBean row, mapping method, type and date.
 */
package com.qualetor.callblocker.bean;

/**
 * A call that the app blocked (BlockedLogStore), with the block method used; each field is a column
 * of the same name.
 */
public class BlockedCallLog {
    /**
     * CallLogFilter.query tests this against 0: 0 gives row type 1000 and any other value gives
     * 1001.
     */
    private int method;
    private int logId;
    private String photoid;
    private String number;
    private String cachedFormattedNumber;
    private String name;
    private String url;
    private String numberlabel;
    /**
     * The call type, which CallLogFilter.query copies into the row's systeme_type rather than its
     * type.
     */
    private int type;
    /**
     * Epoch milliseconds; CallLogFilter.query wraps it in a Date for the row's befor_date.
     */
    private long date;
    private String tempSlotId;
    private String slotId;

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setPhotoid(String photoid) {
        this.photoid = photoid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCachedFormattedNumber(String cachedFormattedNumber) {
        this.cachedFormattedNumber = cachedFormattedNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNumberlabel(String numberlabel) {
        this.numberlabel = numberlabel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTempSlotId(String tempSlotId) {
        this.tempSlotId = tempSlotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

}
