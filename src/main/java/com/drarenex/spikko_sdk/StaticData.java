package com.drarenex.spikko_sdk;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class StaticData {

    /**
     * Canadian area codes of the shared calling code 1: "1" + one of these is CA, otherwise US.
     */
    public static final String[] caCodes = {
            "204", "226", "236", "249", "250", "257", "263", "273", "289", "306", "343", "354",
            "365", "367", "368", "382", "403", "416", "418", "428", "431", "437", "438", "450",
            "460", "468", "474", "506", "514", "519", "537", "548", "579", "581", "584", "587",
            "604", "613", "639", "647", "672", "683", "705", "709", "742", "753", "778", "780",
            "782", "807", "819", "825", "851", "867", "873", "879", "902", "905"};

    private static Map<String, String> countryLookupMap;

    /**
     * Upper-case ISO-2 region to its English country name, ordered by calling code. Where several
     * regions share a code, the main region of that code comes first, so a search for the first
     * region whose code prefixes a number finds it (7 gives RU, 44 gives GB).
     */
    public static synchronized Map<String, String> getCountryLookupMap() {
        if (countryLookupMap == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            Map<String, String> map = new LinkedHashMap<>();
            for (int code : new TreeSet<>(util.getSupportedCallingCodes())) {
                for (String region : util.getRegionCodesForCountryCode(code)) {
                    if (util.getSupportedRegions().contains(region)) {
                        map.put(region, new Locale("", region).getDisplayCountry(Locale.ENGLISH));
                    }
                }
            }
            countryLookupMap = Collections.unmodifiableMap(map);
        }
        return countryLookupMap;
    }
}
