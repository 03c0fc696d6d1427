package com.lorbevik.lorbevik;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Prefijo telefónico internacional de un país a partir de su código ISO (libphonenumber).
 */
public class Iso2Phone {

    // "ES" -> "+34"; un país desconocido da "".
    public static String getPhone(String isoCountry) {
        int prefijo = PhoneNumberUtil.getInstance().getCountryCodeForRegion(isoCountry);
        return prefijo == 0 ? "" : "+" + prefijo;
    }
}
