/*
 * Plain data holder for what a number lookup returns; SearchedCallerDetails and SearchHistory
 * extend it and add their own columns. All state is in the protected fields below, each read and
 * written only through its matching getter and setter with no checks or conversion, so whatever a
 * caller stores, null included, comes back unchanged.
 */
package com.qualetor.callblocker.bean;

/**
 * What the lookup server tells of a number, shared by the call rows, the caller-ID cache and the
 * search history.
 */
public abstract class CallerDetails {
    /**
     * Every field starts null, or zero for the int, until a setter runs; subclasses reach the
     * fields directly because they are protected.
     */
    protected String old_tel_number;
    protected String tel_number;
    protected String t_p;
    protected String format_tel_number;
    protected String operator;
    protected String type_label;
    /**
     * Held as text, not a number, so any counting or comparison has to parse it first and cope
     * with null or non-digit values.
     */
    protected String report_count;
    protected String address;
    protected String belong_area;
    protected String avatar;
    /**
     * The only numeric field here; getFaild_error_log returns 0 when nothing was set.
     */
    protected int faild_error_log;
    protected String country;

    public String getOld_tel_number() {
        return old_tel_number;
    }

    public void setOld_tel_number(String old_tel_number) {
        this.old_tel_number = old_tel_number;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getT_p() {
        return t_p;
    }

    public void setT_p(String t_p) {
        this.t_p = t_p;
    }

    public String getFormat_tel_number() {
        return format_tel_number;
    }

    public void setFormat_tel_number(String format_tel_number) {
        this.format_tel_number = format_tel_number;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getType_label() {
        return type_label;
    }

    public void setType_label(String type_label) {
        this.type_label = type_label;
    }

    public String getReport_count() {
        return report_count;
    }

    public void setReport_count(String report_count) {
        this.report_count = report_count;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBelong_area() {
        return belong_area;
    }

    public void setBelong_area(String belong_area) {
        this.belong_area = belong_area;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getFaild_error_log() {
        return faild_error_log;
    }

    public void setFaild_error_log(int faild_error_log) {
        this.faild_error_log = faild_error_log;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

}
