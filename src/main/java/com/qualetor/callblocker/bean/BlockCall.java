package com.qualetor.callblocker.bean;

/**
 * An entry of the block list, the white list or the do-not-disturb allow list: a number (type
 * 10001) or a "begins with" prefix (type 10002).
 */
public class BlockCall {
    private String name;
    private String number;
    private String formatnumber;
    private String cc;
    private long time;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFormatnumber() {
        return formatnumber;
    }

    public void setFormatnumber(String formatnumber) {
        this.formatnumber = formatnumber;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
