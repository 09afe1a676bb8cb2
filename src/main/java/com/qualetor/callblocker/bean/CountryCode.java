/*
 * Holds one country's ISO code, name and dialling code, all set by the constructor; there are no
 * setters.
 */
package com.qualetor.callblocker.bean;

/** A country with its dialling code, e.g. "United Kingdom", "GB", "44". */
public class CountryCode {
    public String country_code;
    private String country_name;
    private String iso;

    /**
     * Arguments come in the order iso, name, code, which differs from the order in the class
     * comment's example.
     */
    public CountryCode(String iso, String country_name, String country_code) {
        this.iso = iso;
        this.country_name = country_name;
        this.country_code = country_code;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getIso() {
        return iso;
    }
}
