package com.qualetor.callblocker.bean;

/** The cached caller-ID record of one number (ContactSearchStore); each field is a column of the same name. */
public class SearchContacts extends CallerDetails {
    private boolean isSearched;
    private long search_time;
    private String searchNmae;
    private String type;
    private String name_tags;
    private String type_tags;
    private String comment_tags;
    private String soft_comments;
    private String e164_tel_number;
    private String cc;
    private String name;
    private boolean is_can_search = true;
    private String fb_avatar;
    private String subtype;
    private String subtype_cc;
    private String keyword;
    private String subtype_pdt;
    private boolean can_search_commentcount;

    public boolean isSearched() {
        return isSearched;
    }

    public void setSearched(boolean isSearched) {
        this.isSearched = isSearched;
    }

    public long getSearch_time() {
        return search_time;
    }

    public void setSearch_time(long search_time) {
        this.search_time = search_time;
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

    public void setIs_can_search(boolean is_can_search) {
        this.is_can_search = is_can_search;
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
