package com.qualetor.callblocker.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.qualetor.callblocker.bean.CountryCode;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Locale;

/** Countries and their dialling codes, and the user's own country. */
public class CountryUtils {
    private static ArrayList<CountryCode> countries;

    /** Builds the country list off the main thread, so the first picker opens at once. */
    public static void preload() {
        ThreadPoolManager.getInstance().executorService.execute(CountryUtils::getCountries);
    }

    /** Every country with a dialling code, sorted by name. */
    public static synchronized ArrayList<CountryCode> getCountries() {
        if (countries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            ArrayList<CountryCode> list = new ArrayList<>();
            for (String iso : util.getSupportedRegions()) {
                list.add(toCountry(iso));
            }
            list.sort((a, b) -> a.getCountry_name().compareToIgnoreCase(b.getCountry_name()));
            countries = list;
        }
        return countries;
    }

    /** Keeps the country the user picked; getCountryInfo answers with it from then on. */
    public static void saveCountry(CountryCode country) {
        MMKV.mmkvWithID("CallBlockerMain").encode("country_iso", country.getIso());
    }

    /**
     * The user's country: the one picked, else the SIM's, else the network's, else the device
     * locale's.
     */
    public static CountryCode getCountryInfo(Context context) {
        String iso = MMKV.mmkvWithID("CallBlockerMain").decodeString("country_iso", null);
        if (!TextUtils.isEmpty(iso)) return toCountry(iso);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) iso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) iso = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(iso)) iso = "US";
        return toCountry(iso.toUpperCase(Locale.ROOT));
    }

    private static CountryCode toCountry(String iso) {
        String name = new Locale("", iso).getDisplayCountry();
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
        return new CountryCode(iso, name, String.valueOf(code));
    }
}
