/*
 * Middle layer between CallerDetails and concrete records such as SearchContacts. It adds the
 * search-result fields, all protected so subclasses reach them directly, each with a plain getter
 * and setter. Nothing is derived or checked, so values come back exactly as stored.
 */
package com.qualetor.callblocker.bean;

/**
 * The caller-ID search results that the call rows and the caller-ID cache both keep, beside the
 * lookup details.
 */
public abstract class SearchedCallerDetails extends CallerDetails {
    /**
     * A long with no unit enforced here; a record whose setter never ran reads 0.
     */
    protected long search_time;
    /**
     * The three tag fields are single strings; any splitting into separate tags is left to their
     * users.
     */
    protected String name_tags;
    protected String type_tags;
    protected String comment_tags;
    protected String fb_avatar;
    /**
     * subtype, subtype_cc and subtype_pdt are independent strings; setting one does not touch the
     * others.
     */
    protected String subtype;
    protected String subtype_cc;
    protected String keyword;
    protected String subtype_pdt;
    /**
     * Defaults to false, unlike SearchContacts' is_can_search, which starts true.
     */
    protected boolean can_search_commentcount;

    public long getSearch_time() {
        return search_time;
    }

    public void setSearch_time(long search_time) {
        this.search_time = search_time;
    }

    public String getName_tags() {
        return name_tags;
    }

    public void setName_tags(String name_tags) {
        this.name_tags = name_tags;
    }

    public String getType_tags() {
        return type_tags;
    }

    public void setType_tags(String type_tags) {
        this.type_tags = type_tags;
    }

    public String getComment_tags() {
        return comment_tags;
    }

    public void setComment_tags(String comment_tags) {
        this.comment_tags = comment_tags;
    }

    public String getFb_avatar() {
        return fb_avatar;
    }

    public void setFb_avatar(String fb_avatar) {
        this.fb_avatar = fb_avatar;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubtype_cc() {
        return subtype_cc;
    }

    public void setSubtype_cc(String subtype_cc) {
        this.subtype_cc = subtype_cc;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSubtype_pdt() {
        return subtype_pdt;
    }

    public void setSubtype_pdt(String subtype_pdt) {
        this.subtype_pdt = subtype_pdt;
    }

    public boolean isCan_search_commentcount() {
        return can_search_commentcount;
    }

    public void setCan_search_commentcount(boolean can_search_commentcount) {
        this.can_search_commentcount = can_search_commentcount;
    }
}
