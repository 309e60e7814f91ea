/*
 * Turns phone numbers into country codes, ISO country codes and server-ready digit strings, and
 * looks up contact names and photo contact ids in the Android contacts provider. Parsing and
 * formatting lean on libphonenumber. detectIso2FromPhone and getServerFormattedNumber run the same
 * prefix logic: a hand-written table for numbers starting with 1, a scan of StaticData's country
 * lookup map for the rest, then overrides for shared calling codes. getNameByPhone,
 * getPhotoContactIdByPhone and getNameAndPhotoByPhone match on the number minus its first four
 * characters, first against DATA4 and then against DATA1, and are skipped when their
 * PreferencesManager flags are off. Country detection reads TelephonyManager and falls back to the
 * stored GPS ISO2.
 */
package com.drarenex.spikko_sdk.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.drarenex.spikko_sdk.StaticData;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.api.models.PhoneStruct;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;

import java.util.Locale;

/**
 * All helpers are static except getContactName and getContactDisplayNameByNumber, which need an
 * instance; no state is kept between calls apart from the TAG constant.
 */
public class PhoneUtils {

    /**
     * Passed as the message argument of Logger.e, so logged errors carry the class name.
     */
    private static final String TAG = PhoneUtils.class.getSimpleName();

    /**
     * Parses _number with _iso2 as the default region, which matters only when the number has no
     * leading plus. If parsing fails, the error is logged and an empty PhoneStruct is returned
     * with no field set, so callers must expect an unset code and phone.
     */
    public static PhoneStruct parseNumber(String _iso2, String _number) {
        PhoneStruct phoneStruct = new PhoneStruct();

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = PhoneNumberUtil.getInstance().parse(_number, _iso2);
        } catch (NumberParseException e) {
            Logger.e(e, TAG);
        }

        if (phoneNumber != null) {
            try {
                phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

                // getNationalNumber is a long, so a trunk zero written by the caller is not in
                // phoneStr: for region 'DE' and '030 1234567' the code is '49' and the phone is
                // '301234567'.
                String ccStr = String.valueOf(phoneNumber.getCountryCode());
                String phoneStr = String.valueOf(phoneNumber.getNationalNumber());
                phoneStruct.setCode(ccStr);
                phoneStruct.setPhone("" + phoneStr);

                // The national number never carries the country code, so it is always prefixed.
                // For code 44 and national number "7911123456", originalPhone is
                // "447911123456".
                phoneStruct.setOriginalPhone(ccStr + phoneStr);
            } catch (Exception e) {
                // A failure while reading the parsed number falls back to the raw input with an
                // empty code. A parse failure, by contrast, leaves the struct empty.
                phoneStruct.setOriginalPhone(_number);
                phoneStruct.setPhone(_number);
                phoneStruct.setCode("");
            }
        }

        return phoneStruct;
    }

    /**
     * Parses with an empty default region, so only numbers written with a leading plus parse; any
     * other input throws and is returned unchanged. A parsed '+44 7911 123456' comes back as
     * '(+44) 7911123456'.
     */
    public static String getFormattedNumber(String _number) {
        String formatedNumber;

        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = PhoneNumberUtil.getInstance().parse(_number, "");
            formatedNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            formatedNumber = "(+" + phoneNumber.getCountryCode() + ") " + phoneNumber.getNationalNumber();
        } catch (NumberParseException e) {
            formatedNumber = _number;
            Logger.e(e, TAG);
        }

        return formatedNumber;
    }

    /**
     * Returns the display name of the first contact that PhoneLookup matches. It returns null when
     * the query gives no cursor or no row, and closes the cursor once it has been read.
     */
    private String getContactName(Context context, String phoneNumber) {
        String[] projection = new String[]{
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Contacts._ID};
        // Uri.encode stops characters such as '+' and '#' in the number from being read as URI
        // syntax in the filter path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, projection, null, null, null);

        String contactName = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Runs the same PhoneLookup query as getContactName but returns '?' instead of null when
     * nothing matches. The cursor is closed in a finally block, so a failed read still releases
     * it.
     */
    public String getContactDisplayNameByNumber(Context _ctx, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "?";

        ContentResolver contentResolver = _ctx.getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            // The count check guards the moveToNext: a fresh cursor sits before the first row, so
            // one moveToNext lands on row zero.
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }

        return name;
    }

    /**
     * Resolves a contact name by matching the end of the stored number. It returns null when
     * PREFS_RESOLVE_NAMES is off (an unset preference counts as on), when no contact matches, or
     * when any step throws, for instance on a null phone.
     */
    public static String getNameByPhone(Context _context, String _phone) {

        String result = null;

        boolean resolveNames = PreferencesManager.getInstance(_context).getBooleanDefaultTrue("PREFS_RESOLVE_NAMES");

        if (!resolveNames) {
            return result;
        }

        try {
            // An input shorter than four characters throws here and reaches the outer catch,
            // giving null. Exactly four characters leaves nothing to match, so the method returns
            // an empty string early.
            if (_phone.substring(4).isEmpty()) {
                return "";
            }

            // DATA4 is the column Android uses for a phone row's normalized number. The leading
            // '%' turns the LIKE into an ends-with match on the input minus its first four
            // characters: for '00441234567' the argument is '%1234567'.
            String condition = ContactsContract.CommonDataKinds.Phone.DATA4 + " like ?";
            String[] conditionArgs = new String[]{"%" + _phone.substring(4)};

            // Rows come sorted by display name, so when several contacts share the suffix, the
            // alphabetically first name wins.
            try (Cursor cur = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, condition, conditionArgs,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                try {
                    // The DATA1 query runs if reading this cursor throws or it has no row.
                    if (cur != null && cur.moveToFirst()) {
                        result = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    } else {
                        // Throwing here sends the null-cursor and no-row cases into the same DATA1
                        // fallback as a failed read.
                        throw new IllegalStateException();
                    }
                } catch (Exception e) {

                    // Fall back to matching the plain number column
                    condition = ContactsContract.CommonDataKinds.Phone.DATA1 + " like ?";

                    // The fallback reuses conditionArgs against the DATA1 column. On an empty
                    // result, getString throws after moveToFirst; the error is logged and result
                    // stays null.
                    try (Cursor c = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, condition, conditionArgs,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                        if (c != null) {
                            c.moveToFirst();
                            result = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        }
                    } catch (Exception e1) {
                        Logger.e(e, TAG);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return result;
    }

    /**
     * Returns the CONTACT_ID of the first suffix-matched contact if that row's PHOTO_ID is
     * non-null. It returns '-1' when PREFS_RESOLVE_PHOTOS is off, no row matches, or the first row
     * has no photo. Inputs shorter than four characters throw in substring and also give '-1'.
     */
    public static String getPhotoContactIdByPhone(Context _context, String _phone) {

        String result = "-1";

        // Photo lookups are gated by their own flag, which is separate from name resolution; an
        // unset preference counts as on.
        boolean resolveNames = PreferencesManager.getInstance(_context).getBooleanDefaultTrue("PREFS_RESOLVE_PHOTOS");

        if (!resolveNames) {
            return result;
        }

        try {
            String condition = ContactsContract.CommonDataKinds.Phone.DATA4 + " like ?";
            String[] conditionArgs = new String[]{"%" + _phone.substring(4)};

            try {
                try (Cursor cur = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, condition, conditionArgs,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                    // On an empty cursor, getString throws, and that exception is what sends
                    // control to the DATA1 query below. A first row without a photo does not fall
                    // back, so the result stays '-1'.
                    if (cur != null) {
                        cur.moveToFirst();
                        if (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)) != null) {
                            result = cur.getString(cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        }
                    }
                }
            } catch (Exception e) {

                // Fall back to matching the plain number column
                condition = ContactsContract.CommonDataKinds.Phone.DATA1 + " like ?";

                // The fallback applies the same photo check to the first DATA1 match. If that also
                // throws, the error is logged and '-1' is returned.
                try (Cursor c = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, condition, conditionArgs,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                    if (c != null) {
                        c.moveToFirst();
                        if (c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)) != null) {
                            result = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                        }
                    }
                } catch (Exception e1) {
                    Logger.e(e, TAG);
                }
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * Does both lookups with one query and returns [name, contactId], using null and '-1' for
     * values not found. It returns null instead of an array when PREFS_RESOLVE_NAMES is off.
     * PREFS_RESOLVE_PHOTOS is not read here, so the contact id is filled whenever the matched row
     * has a photo.
     */
    public static String[] getNameAndPhotoByPhone(Context _context, String _phone) {

        // The cursor is declared outside the try so the finally block can close it; the lint
        // suppression covers that manual close.
        @SuppressLint("Recycle") Cursor cur = null;
        String[] result = new String[]{null, "-1"};

        boolean resolveNames = PreferencesManager.getInstance(_context).getBooleanDefaultTrue("PREFS_RESOLVE_NAMES");

        if (!resolveNames) {
            return null;
        }

        try {
            String condition = ContactsContract.CommonDataKinds.Phone.DATA4 + " like ?";
            String[] conditionArgs = new String[]{"%" + _phone.substring(4)};

            try {
                cur = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, condition, conditionArgs,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                if (cur != null && cur.moveToFirst()) {
                    result[0] = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)) != null) {
                        result[1] = cur.getString(cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    }
                } else {
                    // Both a DATA4 query with no row and a read that throws defer to queryNumber,
                    // which writes into result in place. queryNumber writes each slot only after
                    // its own read succeeds, so a name already found here survives a failed
                    // fallback.
                    queryNumber(_context, _phone, result);
                }
            } catch (Exception e) {
                Logger.e(e, TAG);
                queryNumber(_context, _phone, result);
            } finally {
                if (cur != null)
                    cur.close();
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * Fills data[0] with the display name of the first DATA1 suffix match, and data[1] with its
     * contact id if the row has a photo; data needs at least two slots. The substring runs outside
     * the try, so a phone shorter than four characters throws to the caller. Query and read errors
     * are only logged, and any slot not yet written keeps its value.
     */
    public static void queryNumber(Context _context, String _phone, String[] data) {

        String condition = ContactsContract.CommonDataKinds.Phone.DATA1 + " like ?";
        String[] conditionArgs = new String[]{"%" + _phone.substring(4)};

        try (Cursor c = _context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, condition, conditionArgs,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            if (c != null) {
                c.moveToFirst();
                data[0] = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if (c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)) != null) {
                    data[1] = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                }
            }
        } catch (Exception e1) {
            Logger.e(e1, TAG);
        }
    }

    /**
     * Reports roaming when TelephonyManager says the network is roaming. It also reports roaming
     * when the stored PREFS_GPS_ISO2 and the SIM ISO are both non-empty and differ ignoring case:
     * SIM 'DE' with stored 'fr' counts as roaming, while an empty stored value never does. A
     * failure reading the telephony service counts as not roaming.
     */
    public static boolean isRoaming(Context _c) {
        // This can be null when no TelephonyManager is available; the null check in the comparison
        // below covers that.
        String currentIso = getCountryISO(_c);
        String lastIso = PreferencesManager.getInstance(_c).getString("PREFS_GPS_ISO2");

        boolean isRoaming = false;
        boolean isNetworkRoaming = false;

        try {
            if (_c != null) {
                TelephonyManager tel = (TelephonyManager) _c.getSystemService(Context.TELEPHONY_SERVICE);
                if (tel != null) {
                    isNetworkRoaming = tel.isNetworkRoaming();
                }
            }
        } catch (Exception ignore) {
        }

        Logger.d("Utils: : TelephonyManager -> isNetworkRoaming: " + isNetworkRoaming);
        Logger.d("Utils: : TelephonyManager -> iso sim: " + currentIso);
        Logger.d("Utils: : TelephonyManager -> iso gps: " + lastIso);

        if (isNetworkRoaming) {
            isRoaming = true;
        } else if (lastIso != null && !lastIso.equalsIgnoreCase(currentIso) && lastIso.length() > 0 && currentIso != null && currentIso.length() > 0) {
            isRoaming = true;
        }

        return isRoaming;
    }

    /**
     * Returns the SIM country ISO in upper case. A null context gives '', and a missing
     * TelephonyManager gives null.
     */
    public static String getCountryISO(Context _ctx) {

        String iso = "";

        if (_ctx == null) {
            return iso;
        }

        try {
            TelephonyManager teleManager = ((TelephonyManager) _ctx.getSystemService(Context.TELEPHONY_SERVICE));

            // Locale.US keeps the upper-casing stable under locales with special casing rules,
            // such as Turkish dotted and dotless i.
            iso = teleManager != null ? teleManager.getSimCountryIso().toUpperCase(Locale.US) : null;
        } catch (Exception ignore) {
            try {
                // The network country ISO is tried only when the SIM read threw, not when it
                // returned an empty string.
                TelephonyManager teleManager = ((TelephonyManager) _ctx.getSystemService(Context.TELEPHONY_SERVICE));
                iso = teleManager != null ? teleManager.getNetworkCountryIso().toUpperCase(Locale.US) : null;
            } catch (Exception e) {
                // The last resort is the GPS ISO2 saved in preferences, with null mapped to ''.
                iso = PreferencesManager.getInstance(_ctx).getString("PREFS_GPS_ISO2");
                if (iso != null) {
                    iso = iso.toUpperCase(Locale.US);
                } else {
                    iso = "";
                }
            }
        }

        return iso;
    }

    /**
     * A null or empty ISO2 gives '' without calling IsoUtils; otherwise the conversion is left to
     * IsoUtils.iso2ToIso3.
     */
    public static String getCountryISO3(Context _ctx) {

        String iso = getCountryISO(_ctx);

        if (iso != null && iso.length() > 0) {
            return IsoUtils.iso2ToIso3(iso);
        }

        return "";
    }

    /**
     * The country name comes in the JVM's default locale. A null code makes the Locale constructor
     * throw, which is caught and gives ''.
     */
    public static String getCountryNameByIso2(String _iso2) {
        try {
            return new Locale("", _iso2).getDisplayCountry();
        } catch (Exception ignore) {
        }

        return "";
    }

    public static String findPackageByNumber(String _number){

        if (_number.startsWith("+")){
            _number = _number.substring(1);
        }

        if (!isNumeric(_number)){
            return "";
        }

        return "";
    }

    /**
     * Accepts anything Double.parseDouble accepts, so '12.5' and '1e3' count as numeric as well as
     * plain digit strings.
     */
    private static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }

    // Scrambles the digits of the PIN and the phone number and prefixes the result with the access code
    public static String generatePhone(String _accessCode, String _pin, String _phone) {
        // Each replace below swaps one character for one character, so neither builder changes
        // length, and the length written into userInfo is the input PIN length.
        StringBuilder pin = new StringBuilder(_pin);
        StringBuilder phone = new StringBuilder(_phone);

        // At each even index in the first half, the digit swaps with the one half the length
        // further on, and then the current digit goes up by one, with 9 wrapping to 0. A digit
        // swapped forward is raised when the loop reaches its new index. Tracing '1234': i=0 swaps
        // to '3214' and raises it to '4214', then the string becomes '4314', '4324' and '4325'.
        for(int i=0; i < pin.length(); i++) {
            if (i % 2 == 0 && i < pin.length()/2) {

                char pinAt = pin.charAt(i);

                StringBuilder _ext = pin.replace(i, i + 1, String.format("%c", pin.charAt(i + (pin.length()/2))));
                pin = _ext.replace(i + (_ext.length()/2), i + (_ext.length()/2) + 1, String.format("%c", pinAt));
            }

            int result = 0;
            try {
                // A character that is not a digit leaves result at 0, so it is written back as '1'
                // here and as '2' in the phone loop.
                result = Integer.parseInt(String.format("%c", pin.charAt(i)));
            } catch (Exception ignored) {}

            StringBuilder _ext;
            if (result < 9) {
                result++;
                _ext = pin.replace(i, i + 1, String.format(Locale.US, "%d", result));
            } else {
                _ext = pin.replace(i, i + 1, "0");
            }
            pin = _ext;
        }

        // Uses the same swap over the phone digits, but each digit goes up by two modulo ten, so 8
        // becomes 0 and 9 becomes 1. '5551' has nothing to exchange at i=0 since both digits are
        // 5, and ends as '7773'.
        for(int i=0; i < phone.length(); i++) {
            if (i % 2 == 0 && i < phone.length()/2) {

                char pinAt = phone.charAt(i);

                StringBuilder _ext = phone.replace(i, i + 1, String.format("%c", phone.charAt(i + (phone.length()/2))));
                phone = _ext.replace(i + (_ext.length()/2), i + (_ext.length()/2) + 1, String.format("%c", pinAt));
            }

            int result = 0;
            try {
                result = Integer.parseInt(String.format("%c", phone.charAt(i)));
            } catch (Exception ignored) {}

            StringBuilder _ext;
            if (result < 8) {
                result += 2;
                _ext = phone.replace(i, i + 1, String.format(Locale.US, "%d", result));
            } else if (result == 8) {
                _ext = phone.replace(i, i + 1, "0");
            } else {
                _ext = phone.replace(i, i + 1, "1");
            }

            phone = _ext;
        }

        // The PIN length leads the string unpadded, so a ten-digit PIN adds two characters. With
        // access code 'A', PIN '1234' and phone '5551', the method returns 'A,443257773'.
        String userInfo = "" + pin.length() + pin + phone;

        return _accessCode + "," + userInfo;
    }

    /**
     * Guesses a region from the leading digits once the international prefix is dropped. Numbers
     * starting with 1 use the table below and otherwise default to US or CA, and numbers starting
     * with 0 give ''. Any other number takes the first region in StaticData's lookup map whose
     * calling code is a prefix, then the shared-code overrides at the end.
     */
    public static String detectIso2FromPhone(String _number) {
        String myIso2 = "";

        // The international prefix is dropped, so "+44..." and "0044..." both become "44...".
        if (_number.startsWith("+") || _number.startsWith("00")){
            _number = _number.substring(_number.startsWith("+") ? 1 : 2);
        }

        if (_number.startsWith("1") || _number.startsWith("0")) {
            if (_number.length() > 0) {
                if (!_number.startsWith("0")) {

                    //Bahamas  1-242-XXXXXXX
                    if (_number.startsWith("1242")) {
                        myIso2 = "BS";
                    }
                    //Barbados     1-246-XXXXXXX
                    else if (_number.startsWith("1246")) {
                        myIso2 = "BB";
                    }
                    //Anguilla     1-264-XXXXXXX
                    else if (_number.startsWith("1264")) {
                        myIso2 = "AI";
                    }
                    //Antigua and Barbuda    1-268-XXXXXXX
                    else if (_number.startsWith("1268")) {
                        myIso2 = "AG";
                    }
                    //British Virgin Islands   1-284 or +1-284
                    else if (_number.startsWith("1284")) {
                        myIso2 = "VG";
                    }
                    //US Virgin Islands    1-340-XXXXXXX or +1-340-XXXXXXX
                    else if (_number.startsWith("1340")) {
                        myIso2 = "VI";
                    }
                    //Cayman Islands   1-345-XXXXXXX or +1-345-XXXXXXX
                    else if (_number.startsWith("1345")) {
                        myIso2 = "KY";
                    }
                    //Bermuda  1-441-XXXXXXX or +1-441-XXXXXXX
                    else if (_number.startsWith("1441")) {
                        myIso2 = "BM";
                    }
                    //Grenada  1-473-XXXXXXX or +1-473-XXXXXXX
                    else if (_number.startsWith("1473")) {
                        myIso2 = "GD";
                    }
                    //Turks and Caicos Islands   1-649-XXXXXXX or +1-649-XXXXXXX
                    else if (_number.startsWith("1649")) {
                        myIso2 = "TC";
                    }
                    //Montserrat  1-664-XXXXXXX or +1-664-XXXXXXX
                    else if (_number.startsWith("1664")) {
                        myIso2 = "MS";
                    }
                    //Northern Mariana Islands  1-670-XXXXXXX or +1-670-XXXXXXX
                    else if (_number.startsWith("1670")) {
                        myIso2 = "MP";
                    }
                    //Guam  1-671-XXXXXXX or +1-671-XXXXXXX
                    else if (_number.startsWith("1671")) {
                        myIso2 = "GU";
                    }
                    //American Samoa  1-684-XXXXXXX or +1-684-XXXXXXX
                    else if (_number.startsWith("1684")) {
                        myIso2 = "AS";
                    }
                    //Sint Maarten  1-721-XXXXXXX or +1-721-XXXXXXX
                    else if (_number.startsWith("1721")) {
                        myIso2 = "SX";
                    }
                    //Saint Lucia  1-758-XXXXXXX or +1-758-XXXXXXX
                    else if (_number.startsWith("1758")) {
                        myIso2 = "LC";
                    }
                    //Dominica  1-767-XXXXXXX or +1-767-XXXXXXX
                    else if (_number.startsWith("1767")) {
                        myIso2 = "DM";
                    }
                    //Saint Vincent and the Grenadines   1-784-XXXXXXX or +1-784-XXXXXXX
                    else if (_number.startsWith("1784")) {
                        myIso2 = "VC";
                    }
                    //Puerto Rico
                    else if (_number.startsWith("1787") || _number.startsWith("1939")) {
                        myIso2 = "PR";
                    }
                    //Dominican Republic
                    else if (_number.startsWith("1809") ||
                            _number.startsWith("1829") ||
                            _number.startsWith("1849")) {
                        myIso2 = "DO";
                    }
                    //Trinidad and Tobago   1-868-XXXXXXX or +1-868-XXXXXXX
                    else if (_number.startsWith("1868")) {
                        myIso2 = "TT";
                    }
                    //Saint Kitts and Nevis    1-869-XXXXXXX or +1-869-XXXXXXX
                    else if (_number.startsWith("1869")) {
                        myIso2 = "KN";
                    }
                    //Jamaica
                    else if (_number.startsWith("1876")) {
                        myIso2 = "JM";
                    }
                    //Is Canada?
                    else {
                        myIso2 = "US";
                        // Any area code in StaticData.caCodes turns the US default into CA. The
                        // loop does not stop at a hit, but every hit writes the same value.
                        for (String s : StaticData.caCodes) {
                            if (_number.startsWith("1" + s)) {
                                myIso2 = "CA";
                            }
                        }
                    }
                }
            }
        } else {
            // This keeps the first region whose calling code is a prefix, so the iteration
            // order of the map's key set decides between regions sharing a code. The prefix
            // checks below may then overwrite it.
            for (String key : StaticData.getCountryLookupMap().keySet()) {

                // getCountryCodeForRegion gives 0 for a region it does not know, and that '0'
                // cannot match here, because numbers starting with 0 never reach this branch.
                String idd = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(key));

                if (_number.startsWith(idd)) {
                    myIso2 = key;
                    break;
                }
            }
        }

        // Numbers starting with 1 or 0 match none of these prefixes. Each group sets the broad
        // ISO first and then overwrites it for the longer prefix.
        if (_number.startsWith("61")) {
            //Australia
            myIso2 = "AU";

            // '6189162' gives CC and '6189164' gives CX; any other number starting with 61 stays
            // AU.
            if (_number.startsWith("6189162")){
                myIso2 = "CC";
            } else if (_number.startsWith("6189164")){
                myIso2 = "CX";
            }
        }
        else if (_number.startsWith("441624")) {
            //GB is 44, but Isle Of Man is there
            myIso2 = "IM";
        }
        else if (_number.startsWith("672")){
            // Any number starting with 672 is AQ unless the next digit is 3, which gives NF.
            myIso2 = "AQ";

            if (_number.startsWith("6723")){
                myIso2 = "NF";
            }
        }
        else if (_number.startsWith("590")){
            //Saint Barthelemy & replace part of St. Martin
            myIso2 = "BL";
        }
        else if (_number.startsWith("77")){
            //Kazakhstan
            myIso2 = "KZ";
        }
        else if (_number.startsWith("212")) {
            //Morocco & Western Sahara
            myIso2 = "MA";
        }
        else if (_number.startsWith("47")) {
            //Norway & Svalbard
            myIso2 = "NO";
        }

        return myIso2;
    }

    /**
     * Returns country code plus national digits with no punctuation, taking the country code from
     * the detected or current ISO when the input carried none. countryCode records only what the
     * digits supplied, either '1' or a matched calling code. The prefix overrides change iso2 but
     * leave countryCode alone.
     */
    public static String getServerFormattedNumber(Context _context, String number) {
        String iso2 = "";
        String countryCode = "";
        // The character class strips every dash, plus sign, space and parenthesis: '+1 (242)
        // 555-1234' becomes '12425551234'.
        String withoutPlus = number.replaceAll("[-+ ()]+", "");

        // Drops an international "00" prefix.
        if (withoutPlus.startsWith("00")) {
            withoutPlus = withoutPlus.substring(2);
        }

        // phoneNumber starts as the cleaned digits and is returned as-is when no branch below
        // rewrites it.
        String phoneNumber = withoutPlus;

        if (withoutPlus.startsWith("1") || withoutPlus.startsWith("0")) {
            if (withoutPlus.length() > 0) {
                if (!withoutPlus.startsWith("0")) {
                    // Unlike detectIso2FromPhone, the US or CA default waits until after the
                    // overrides and is keyed on countryCode '1' with no iso2.
                    countryCode = "1";
                    //Bahamas  1-242-XXXXXXX
                    if (withoutPlus.startsWith("1242")) {
                        iso2 = "BS";
                    }
                    //Barbados     1-246-XXXXXXX
                    else if (withoutPlus.startsWith("1246")) {
                        iso2 = "BB";
                    }
                    //Anguilla     1-264-XXXXXXX
                    else if (withoutPlus.startsWith("1264")) {
                        iso2 = "AI";
                    }
                    //Antigua and Barbuda    1-268-XXXXXXX
                    else if (withoutPlus.startsWith("1268")) {
                        iso2 = "AG";
                    }
                    //British Virgin Islands   1-284 or +1-284
                    else if (withoutPlus.startsWith("1284")) {
                        iso2 = "VG";
                    }
                    //US Virgin Islands    1-340-XXXXXXX or +1-340-XXXXXXX
                    else if (withoutPlus.startsWith("1340")) {
                        iso2 = "VI";
                    }
                    //Cayman Islands   1-345-XXXXXXX or +1-345-XXXXXXX
                    else if (withoutPlus.startsWith("1345")) {
                        iso2 = "KY";
                    }
                    //Bermuda  1-441-XXXXXXX or +1-441-XXXXXXX
                    else if (withoutPlus.startsWith("1441")) {
                        iso2 = "BM";
                    }
                    //Grenada  1-473-XXXXXXX or +1-473-XXXXXXX
                    else if (withoutPlus.startsWith("1473")) {
                        iso2 = "GD";
                    }
                    //Turks and Caicos Islands   1-649-XXXXXXX or +1-649-XXXXXXX
                    else if (withoutPlus.startsWith("1649")) {
                        iso2 = "TC";
                    }
                    //Montserrat  1-664-XXXXXXX or +1-664-XXXXXXX
                    else if (withoutPlus.startsWith("1664")) {
                        iso2 = "MS";
                    }
                    //Northern Mariana Islands  1-670-XXXXXXX or +1-670-XXXXXXX
                    else if (withoutPlus.startsWith("1670")) {
                        iso2 = "MP";
                    }
                    //Guam  1-671-XXXXXXX or +1-671-XXXXXXX
                    else if (withoutPlus.startsWith("1671")) {
                        iso2 = "GU";
                    }
                    //American Samoa  1-684-XXXXXXX or +1-684-XXXXXXX
                    else if (withoutPlus.startsWith("1684")) {
                        iso2 = "AS";
                    }
                    //Sint Maarten  1-721-XXXXXXX or +1-721-XXXXXXX
                    else if (withoutPlus.startsWith("1721")) {
                        iso2 = "SX";
                    }
                    //Saint Lucia  1-758-XXXXXXX or +1-758-XXXXXXX
                    else if (withoutPlus.startsWith("1758")) {
                        iso2 = "LC";
                    }
                    //Dominica  1-767-XXXXXXX or +1-767-XXXXXXX
                    else if (withoutPlus.startsWith("1767")) {
                        iso2 = "DM";
                    }
                    //Saint Vincent and the Grenadines   1-784-XXXXXXX or +1-784-XXXXXXX
                    else if (withoutPlus.startsWith("1784")) {
                        iso2 = "VC";
                    }
                    //Puerto Rico
                    else if (withoutPlus.startsWith("1787") || withoutPlus.startsWith("1939")) {
                        iso2 = "PR";
                    }
                    //Dominican Republic
                    else if (withoutPlus.startsWith("1809") ||
                            withoutPlus.startsWith("1829") ||
                            withoutPlus.startsWith("1849")) {
                        iso2 = "DO";
                    }
                    //Trinidad and Tobago   1-868-XXXXXXX or +1-868-XXXXXXX
                    else if (withoutPlus.startsWith("1868")) {
                        iso2 = "TT";
                    }
                    //Saint Kitts and Nevis    1-869-XXXXXXX or +1-869-XXXXXXX
                    else if (withoutPlus.startsWith("1869")) {
                        iso2 = "KN";
                    }
                    //Jamaica
                    else if (withoutPlus.startsWith("1876")) {
                        iso2 = "JM";
                    }
                }
            }
        } else {
            // Both iso2 and countryCode come from the first matching region. Numbers starting with
            // 0 skip this branch and leave countryCode empty.
            for (String key : StaticData.getCountryLookupMap().keySet()) {

                String idd = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(key));

                if (withoutPlus.startsWith(idd)) {
                    iso2 = key;
                    countryCode = idd;
                    break;
                }
            }
        }

        if (withoutPlus.startsWith("61")) {
            //Australia
            iso2 = "AU";

            if (withoutPlus.startsWith("6189162")){
                iso2 = "CC";
            } else if (withoutPlus.startsWith("6189164")){
                iso2 = "CX";
            }
        }
        else if (withoutPlus.startsWith("441624")) {
            //GB is 44, but Isle Of Man is there
            iso2 = "IM";
        }
        else if (withoutPlus.startsWith("672")){
            iso2 = "AQ";

            if (withoutPlus.startsWith("6723")){
                iso2 = "NF";
            }
        }
        else if (withoutPlus.startsWith("590")){
            //St. Barthelemy & replace part of St. Martin
            iso2 = "MF";
        }
        else if (withoutPlus.startsWith("77")){
            //Kazakhstan
            iso2 = "KZ";
        }
        else if (withoutPlus.startsWith("212")) {
            //Morocco & Western Sahara
            iso2 = "MA";
        }
        else if (withoutPlus.startsWith("47")) {
            //Norway & Svalbard
            iso2 = "NO";
        }

        // Reached only for numbers starting with 1 that no table entry claimed: '12125551234'
        // gives US, or CA if '212' is among StaticData.caCodes.
        if (countryCode.equalsIgnoreCase("1") && iso2.isEmpty()) {
            iso2 = "US";
            for (String s : StaticData.caCodes) {
                if (withoutPlus.startsWith("1" + s)) {
                    iso2 = "CA";
                }
            }
        }

        // No country code in the number: use the current country
        if (countryCode.isEmpty() || countryCode.equalsIgnoreCase("0")) {
            // When the digits carry no country code, the region from IsoUtils.selectCurrentISO
            // replaces any iso2 found so far.
            iso2 = IsoUtils.selectCurrentISO(_context);
        }

        // A trunk zero is dropped before the region's calling code is prepended, except for IT,
        // which keeps it. With current ISO 'DE', '030123456' becomes '4930123456'; with 'IT',
        // '0612345678' becomes '390612345678'.
        if (withoutPlus.startsWith("0") && withoutPlus.length() > 1) {
            if (iso2 == null || iso2.equalsIgnoreCase("IT")) {
                phoneNumber = withoutPlus;
            } else {
                phoneNumber = withoutPlus.substring(1);
            }
            phoneNumber = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso2) + phoneNumber;
        } else {
            if (iso2 != null) {
                // When no calling code matched the digits and the current region is RU, a leading
                // 8 is replaced by RU's calling code, so '8' followed by ten digits becomes '7'
                // followed by the same ten.
                if (withoutPlus.startsWith("8") && withoutPlus.length() > 1 && iso2.equalsIgnoreCase("RU")) {
                    phoneNumber = withoutPlus.substring(1);
                    phoneNumber = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso2) + phoneNumber;
                } else if (withoutPlus.length() > 2 && countryCode.equalsIgnoreCase("0")) {
                    phoneNumber = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso2) + phoneNumber;
                } else {
                    // Otherwise the cleaned digits are returned unchanged; for a number that
                    // already carried its country code this is the final form, for example
                    // '12425551234'.
                    phoneNumber = withoutPlus;
                }
            }
        }

        return phoneNumber;
    }
}
