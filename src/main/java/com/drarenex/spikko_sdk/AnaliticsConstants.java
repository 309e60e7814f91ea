/*
 * Holds fixed string labels for app logging and analytics: tag prefixes, API request and response
 * markers, session start and stop lines, page names, permission prompts and event categories. It
 * has no state or behaviour; callers combine these strings into log text.
 */
package com.drarenex.spikko_sdk;

public class AnaliticsConstants {

    /**
     * Section tags end in ": " so a message can be appended directly after them.
     */
    public static final String TAG_GLOBAL = "App: ";
    public static final String TAG_API = "Api: ";
    public static final String TAG_UTILS = "Utils: ";
    /**
     * The response markers start with a space so they can follow another string without extra
     * spacing, while the request marker ends in ": " for an appended value.
     */
    public static final String API_REQUEST = "Request: ";
    public static final String API_RESPONSE_SUCCESS = " Response success: ";
    public static final String API_RESPONSE_FAIL = " Response fail: ";
    /**
     * Session markers are wrapped in asterisks and end in a newline, so each occupies its own line
     * in a log.
     */
    public static final String LOG_START_APP_SESSION = "* start app * \n";
    public static final String LOG_STOP_APP_SESSION = "* stop app * \n";

    /**
     * Prefix for page labels. Combined with a page name such as PAGE_MAIN it reads "Page: Main ".
     */
    public static final String PAGE = "Page: ";

    /**
     * Most page names end in a space so further text, such as BEFORE, can follow without joining
     * words.
     */
    public static final String PAGE_SPLASH = "Splash ";
    public static final String PAGE_MAIN = "Main ";
    public static final String PAGE_SIGN_UP_LOGIN = "SignUp / Login ";
    public static final String PAGE_SUBSCRIPTION = "Subscription ";
    public static final String PAGE_SUBSCRIPTION_LIST = "Subscriptions List ";
    public static final String PAGE_SUBSCRIPTION_SUMMARY = "Subscription: Summary ";
    public static final String PAGE_SUBSCRIPTION_FORWARD_CALLS = "Subscription: Forward Calls ";
    public static final String PAGE_SUBSCRIPTION_CHOOSE_COUNTRY = "Subscription Choose Country ";
    public static final String PAGE_ACCESS_NUMBER = "Access number ";
    public static final String PAGE_AUTH = "SIM Authorization ";
    public static final String PAGE_DASHBOARD = "Dashboard ";
    public static final String PAGE_FORWARD_CALLS = "Forward Calls ";
    public static final String PAGE_VOICE_MAIL = "Voice Mail ";
    public static final String PAGE_RATES = "Rates ";
    public static final String PAGE_COUNTRIES = "Countries ";
    public static final String PAGE_CALL_HISTORY = "Call History ";
    public static final String PAGE_SMS = "Sms ";
    public static final String PAGE_RECORD_BOTTOM_SHEET = "Record Bottom Sheet ";
    public static final String PAGE_CONTACTS = "Contacts ";
    public static final String PAGE_CONTACT_DETAILS = "Contact Details ";
    public static final String PAGE_PERSONAL_DETAILS = "Personal Details ";
    public static final String PAGE_MANAGE_NUMBERS = "Manage Numbers ";
    public static final String PAGE_BUY_CREDITS = "Buy Credits ";
    public static final String PAGE_WEB_VIEW_PURCHASE = "Web View Purchase ";
    public static final String PAGE_WEB_VIEW_HELP = "Help Web View ";
    public static final String PAGE_SETTINGS = "Settings ";
    public static final String PAGE_SUPPORT_INFO = "Support Information ";
    public static final String PAGE_SOCIAL_SHARE = "Social - Share ";
    public static final String PAGE_SOCIAL_AFFILATION = "Social - Affiliation ";
    public static final String PAGE_DIALER = "Dialer ";
    public static final String PAGE_CALL_GISTORY_DETAILS = "Call history details";
    public static final String PAGE_CALLER_ID = "Caller Id";

    /**
     * BEFORE carries spaces on both sides so it can sit between two strings. CONNECTION_STATE ends
     * in ": " for an appended state value.
     */
    public static final String BEFORE = " Before ";
    public static final String CONNECTION_STATE = "Internet connection: ";

    /**
     * Permission prompt markers use the same format as the session markers: asterisks and a
     * trailing newline.
     */
    public static final String LOCATION_ASKED = "* Asked for Location permission * \n";
    public static final String SYSTEM_ALERT_WINDOW = "* Asked for system alert * \n";

    /**
     * Event category names are readable phrases with no trailing separators, so they are used as
     * whole values rather than as prefixes.
     */
    public static final String CATEGORY_PRESSED_ADD_CREDIT_BTN = "Pressed Add Credit button";
    public static final String CATEGORY_SELECT_CREDITS = "Selected Credit Option";
    public static final String CATEGORY_FORWARD_DIVERT_NUMBER_CHANGE = "Forward Calls - destination changes";
    public static final String CATEGORY_SHOW_RATE_FOR_COUNTRY = "Show Rates For Country";
    public static final String CATEGORY_CALLER_SWITCHER_CHANGE = "CallerId popup button change";
    public static final String CATEGORY_SUBSCRIPTION_SELECT_CREDITS = "Subscription: Selected Credit Option";
    public static final String CATEGORY_SIGN_UP_DETAILS = "Sign Up: Details";
    public static final String CATEGORY_SIGN_SEND_SMS = "Sign Up: Send SMS";
    public static final String CATEGORY_SIGN_VERIFY_SMS = "Sign Up: Verify SMS";
}
