package com.qualetor.callblocker.bean;

/**
 * One number found on the search screen, kept in the search history (HistoryStore); each field is a
 * column of the same name.
 */
public class SearchHistory extends CallerDetails {
    private long time;
    private String name;
    private String searchNmae;
    private String type;
    private String soft_comments;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

}
