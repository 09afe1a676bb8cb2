/*
 * Adds the cache's own columns to the inherited lookup and search fields, each as a plain getter
 * and setter pair with no checks.
 */
package com.qualetor.callblocker.bean;

/**
 * The cached caller-ID record of one number (ContactSearchStore); each field is a column of the
 * same name.
 */
public class SearchContacts extends SearchedCallerDetails {
    /**
     * Read through isSearched and written through setSearched; false until set.
     */
    private boolean isSearched;
    private String searchNmae;
    private String type;
    private String soft_comments;
    /**
     * Kept apart from the inherited tel_number and format_tel_number; nothing here fills one from
     * another.
     */
    private String e164_tel_number;
    private String cc;
    private String name;
    /**
     * The one field with a set default: a new record starts as searchable (true), while isSearched
     * and the other fields start false or null.
     */
    private boolean is_can_search = true;

    public boolean isSearched() {
        return isSearched;
    }

    public void setSearched(boolean isSearched) {
        this.isSearched = isSearched;
    }

    public String getSearchNmae() {
        return searchNmae;
    }

    public void setSearchNmae(String searchNmae) {
        this.searchNmae = searchNmae;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSoft_comments() {
        return soft_comments;
    }

    public void setSoft_comments(String soft_comments) {
        this.soft_comments = soft_comments;
    }

    public String getE164_tel_number() {
        return e164_tel_number;
    }

    public void setE164_tel_number(String e164_tel_number) {
        this.e164_tel_number = e164_tel_number;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIs_can_search() {
        return is_can_search;
    }

    /**
     * Passing false here is the only way to clear the true default.
     */
    public void setIs_can_search(boolean is_can_search) {
        this.is_can_search = is_can_search;
    }

}
