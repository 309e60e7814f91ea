package com.DrareNex.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.interfaces.FragmentResumeListener;
import com.drarenex.spikko_sdk.StaticData;
import com.drarenex.spikko_sdk.api.PreferencesManager;
import com.drarenex.spikko_sdk.utils.IsoUtils;
import com.drarenex.spikko_sdk.utils.PhoneUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.logger.Logger;

import java.util.Locale;
import java.util.Stack;

public class PhoneNumberView extends LinearLayoutCompat implements FragmentResumeListener {

    /**
     * Static, so it is shared by every instance; onFragmentResume reads and clears it, so one true
     * value triggers a single refresh in whichever instance resumes first.
     */
    public static boolean refreshCodeRequested;
    private static final String TAG = "PhoneNumberView";
    /**
     * Duration in milliseconds of each half of the flag swap, so a full slide-out plus slide-in
     * takes 200 ms.
     */
    private static final int ANIMTIME = 100;

    private View plus;

    /**
     * Held only between the constructor and init, which reads indices 0 (text size), 1 (text
     * colour) and 2 (delete visibility) and then recycles it; it stays null for the one-argument
     * constructor.
     */
    private TypedArray attributes = null;

    /**
     * While true, the text watcher returns at once and does no resizing, country detection or
     * rewriting.
     */
    private boolean isEditing = false;
    /**
     * Calling code 590 is shared by two territories, so this flag, set by setInternationalPrefix,
     * picks MF when true and BL otherwise.
     */
    private boolean isSaintMartin = false;

    private AppCompatImageView mFlag;
    private AppCompatEditText mEtPhoneNumber;
    private PreferencesManager Prefs;

    /**
     * Drawable id last shown; switchFlagsTo animates only when the new id differs, and it starts
     * at 0, so the first real flag animates.
     */
    private int currentFlagId;
    private View delete;

    private CountryCodeSelectionListener countryCodeSelectionListener;

    /**
     * Last text the watcher wrote into the field; comparing against it stops the watcher's own
     * setText from looping, and updatePhoneText appends to it.
     */
    private String mCurrentPhone;

    /**
     * Chooses which preference key the flag tap saves the current ISO-2 under; any value other
     * than the three checked ones uses the SMS key.
     */
    private String mFromScreen = "";

    private Animation fin, fout;

    /**
     * One span object is reused, and setSpan with an already-attached span moves it, so at most
     * one prefix is greyed at a time.
     */
    private ForegroundColorSpan fcs;

    private TextChangedListener mTextChangedListener;
    /**
     * ISO-2 form of mCurrentISO, kept only so a flag tap can save it.
     */
    private String currentIso2ForFlag;
    /**
     * ISO-3 code, for example "FRA"; its lowercase form names the flag drawable.
     */
    private String mCurrentISO;
    /**
     * Holds an ISO-2 code, for example "FR", despite the name.
     */
    private String mCurrentCountryName;

    private IsoChangedListener mIsoChangedListener;


    /**
     * No attributes are read here, so text size, colour and delete visibility stay as the inflated
     * layout sets them.
     */
    public PhoneNumberView(Context context) {
        super(context);

        init();

    }

    public PhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must be assigned before init runs, because init applies and then recycles it.
        attributes = context.obtainStyledAttributes(attrs, R.styleable.PhoneNumberView, 0, 0);

        init();
    }

    public PhoneNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        attributes = context.obtainStyledAttributes(attrs, R.styleable.PhoneNumberView, 0, 0);

        init();
    }

    /**
     * Inflates the layout, finds the child views, applies any styled attributes and installs the
     * text watcher and delete handlers; it is called only from the constructors.
     */
    private void init() {
        inflate(getContext(), R.layout.view_phone_number, this);
        setBackground(getBackground());

        Prefs = PreferencesManager.getInstance(getContext());

        if (mCurrentPhone == null) {
            mCurrentPhone = "";
        }

        // Colour is resolved once; the same span greys the calling-code digits on every pass.
        fcs = new ForegroundColorSpan(getResources().getColor(R.color.blueGrey));

        mFlag = findViewById(R.id.VPN_origin_country_image_view);
        mFlag.setOnClickListener(mChangeCountryListener);

        plus = findViewById(R.id.VPN_plus);

        mEtPhoneNumber = findViewById(R.id.VPN_phone_number);

        delete = findViewById(R.id.VPN_delete);

        if (attributes != null) {
            // Index 1 is the text colour, which defaults to the dark colour; index 0 is a size in
            // pixels, which defaults to the field's current size.
            mEtPhoneNumber.setTextColor(attributes.getColor(1,
                    getResources().getColor(R.color.dark)));

            mEtPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, attributes.getDimension(0,
                    mEtPhoneNumber.getTextSize()));

            // Index 2 defaults to false, so the delete button is hidden unless the attribute asks
            // for it.
            boolean showDelete = attributes.getBoolean(2, false);

            if (showDelete) {
                delete.setVisibility(VISIBLE);
            } else {
                delete.setVisibility(GONE);
            }

            // Recycled here, so attributes must not be read again after init.
            attributes.recycle();
        }

        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {

            // Records the text length at each shrink, so the size grows back only once the text is
            // shorter than the length at the most recent shrink.
            Stack<Integer> lengths = new Stack<>();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked before anything else, so while editing is flagged the plus sign and the
                // listener are left untouched too.
                if (isEditing) {
                    return;
                }

                // The plus sign hides while the country is worked out; stopWaiting shows it again
                // once the flag has been switched.
                startWaiting();

                if (s == null) {
                    return;
                }

                // The listener gets the raw text of every pass, including the nested passes caused
                // by this watcher's own setText calls below.
                if (mTextChangedListener != null) {
                    mTextChangedListener.onTextChanged(s.toString());
                }

                Editable currentText = mEtPhoneNumber.getText();

                // Shrinks the text when its drawn width exceeds the field: size × fieldWidth /
                // textWidth, for example 60 px × 600 / 750 = 48 px. A zero measured width means no
                // layout yet, so no scaling happens.
                if (currentText != null
                        && (mEtPhoneNumber.getMeasuredWidth() > 0
                        && mEtPhoneNumber.getPaint().measureText(mEtPhoneNumber.getText().toString()) > mEtPhoneNumber.getMeasuredWidth())) {
                    mEtPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mEtPhoneNumber.getTextSize() * mEtPhoneNumber.getMeasuredWidth() / mEtPhoneNumber.getPaint().measureText(mEtPhoneNumber.getText().toString()));
                    lengths.add(s.length());
                } else if (lengths.size() > 0 && s.length() < lengths.get(lengths.size() - 1)) {
                    if (mEtPhoneNumber.getTextSize() < getResources().getDimension(R.dimen.dial_phone_num_text_size)) {
                        mEtPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(getResources().getDimension(R.dimen.dial_phone_num_text_size), mEtPhoneNumber.getTextSize() * mEtPhoneNumber.getMeasuredWidth() / mEtPhoneNumber.getPaint().measureText(s.toString())));
                    }

                    lengths.pop();
                }

                // countryCode gets an ISO-2 code; internationalPrefix gets the calling code that
                // matched at the start of the text.
                String countryCode = "";
                String internationalPrefix = "";

                // The first map key whose calling code starts the text wins. VA is skipped because
                // it shares IT's calling code. A key the library doesn't know yields calling code
                // 0, so "0" can match input that starts with 0.
                if (!s.toString().startsWith("1") ) {
                    for (String countryISO : StaticData.getCountryLookupMap().keySet()) {
                        String prefix = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryISO));

                        if (s.toString().startsWith(prefix) && !countryISO.equals("VA")) {
                            countryCode = countryISO;
                            internationalPrefix = prefix;
                            break;
                        }
                    }
                } else {
                    // For calling code 1, the next three digits (the area code) pick the Caribbean
                    // or Pacific territory; if none match, countryCode stays empty and the US/CA
                    // fallback below applies.
                    internationalPrefix = "1";

                    if (s.length() > 0) {
                        if (s.toString().startsWith("1242")) {
                            countryCode = "BS";
                        } else if (s.toString().startsWith("1246")) {
                            countryCode = "BB";
                        } else if (s.toString().startsWith("1264")) {
                            countryCode = "AI";
                        } else if (s.toString().startsWith("1268")) {
                            countryCode = "AG";
                        } else if (s.toString().startsWith("1284")) {
                            countryCode = "VG";
                        } else if (s.toString().startsWith("1340")) {
                            countryCode = "VI";
                        } else if (s.toString().startsWith("1345")) {
                            countryCode = "KY";
                        } else if (s.toString().startsWith("1441")) {
                            countryCode = "BM";
                        } else if (s.toString().startsWith("1473")) {
                            countryCode = "GD";
                        } else if (s.toString().startsWith("1649")) {
                            countryCode = "TC";
                        } else if (s.toString().startsWith("1664")) {
                            countryCode = "MS";
                        } else if (s.toString().startsWith("1670")) {
                            countryCode = "MP";
                        } else if (s.toString().startsWith("1671")) {
                            countryCode = "GU";
                        } else if (s.toString().startsWith("1684")) {
                            countryCode = "AS";
                        } else if (s.toString().startsWith("1721")) {
                            countryCode = "SX";
                        } else if (s.toString().startsWith("1758")) {
                            countryCode = "LC";
                        } else if (s.toString().startsWith("1767")) {
                            countryCode = "DM";
                        } else if (s.toString().startsWith("1784")) {
                            countryCode = "VC";
                        } else if (s.toString().startsWith("1787") || s.toString().startsWith("1939")) {
                            countryCode = "PR";
                        } else if (s.toString().startsWith("1809") || s.toString().startsWith("1829") || s.toString().startsWith("1849")) {
                            countryCode = "DO";
                        } else if (s.toString().startsWith("1868")) {
                            countryCode = "TT";
                        } else if (s.toString().startsWith("1869")) {
                            countryCode = "KN";
                        } else if (s.toString().startsWith("1876")) {
                            countryCode = "JM";
                        }
                    }
                }

                // These checks run after the search and override its country for shared or nested
                // prefixes, for example "6189162…" gives CC instead of AU. internationalPrefix
                // keeps what the search found.
                if (s.toString().startsWith("61")) {
                    if (s.toString().startsWith("6189162")) {
                        countryCode = "CC";
                    } else if (s.toString().startsWith("6189164")) {
                        countryCode = "CX";
                    } else {
                        countryCode = "AU";
                    }
                } else if (s.toString().startsWith("441624")) {
                    countryCode = "IM";
                } else if (s.toString().startsWith("672")) {
                    if (s.toString().startsWith("6723")) {
                        countryCode = "NF";
                    } else {
                        countryCode = "AQ";
                    }
                } else if (s.toString().startsWith("590")) {
                    if (isSaintMartin) {
                        countryCode = "MF";
                    } else {
                        countryCode = "BL";
                    }
                } else if (s.toString().startsWith("77")) {
                    countryCode = "KZ";
                } else if (s.toString().startsWith("212")) {
                    countryCode = "MA";
                } else if (s.toString().startsWith("47")) {
                    countryCode = "NO";
                }

                // Greys only the calling-code digits; the "0" match is a domestic prefix, not a
                // calling code, so it is left uncoloured.
                if (!internationalPrefix.isEmpty() && !internationalPrefix.equalsIgnoreCase("0")
                        && s.toString().startsWith(internationalPrefix)) {
                    s.setSpan(fcs, 0, internationalPrefix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                // setText re-runs this watcher on the new text; that nested pass finds the text
                // equal to mCurrentPhone and stops, so the loop ends after one extra pass.
                if (s.toString().length() != mCurrentPhone.length() || !s.toString().equalsIgnoreCase(mCurrentPhone)) {
                    mCurrentPhone = s.toString();
                    mEtPhoneNumber.setText(mCurrentPhone);
                    mEtPhoneNumber.setSelection(mEtPhoneNumber.getText().length());
                }

                // A "1…" number with no known territory area code defaults to US, and becomes CA
                // when its area code is listed in StaticData.caCodes.
                if (internationalPrefix.equalsIgnoreCase("1") && countryCode.isEmpty()) {
                    countryCode = "US";

                    for (String caCode : StaticData.caCodes) {
                        if (s.toString().startsWith("1" + caCode)) {
                            countryCode = "CA";
                        }
                    }
                }

                // When no calling code matched, or the match was the domestic "0", the country
                // falls back in turn to the saved SIM country, then the device's country via
                // PhoneUtils, then the GPS ISO-2.
                if (internationalPrefix.isEmpty() || internationalPrefix.equalsIgnoreCase("0")) {
                    countryCode = Prefs.getString("PREFS_LAST_SIM_COUNTRY_CODE");

                    if (countryCode.isEmpty()) {
                        countryCode = PhoneUtils.getCountryISO(getContext());
                    }

                    if (countryCode != null && countryCode.isEmpty()) {
                        countryCode = Prefs.getString("PREFS_GPS_ISO2");
                    }
                }

                // A Locale with an empty language and an ISO-2 region converts the code to ISO-3,
                // for example "DE" gives "DEU".
                Locale locale = null;

                if (countryCode != null) {
                    locale = new Locale("", countryCode);
                }

                if (locale != null) {
                    mCurrentISO = locale.getISO3Country();

                    updateDialSelectedIsoIfNeeded();
                }

                mCurrentCountryName = countryCode;

                currentIso2ForFlag = IsoUtils.iso3ToIso2(mCurrentISO);

                // Flag drawables are named by the lowercase ISO-3 code, for example
                // "drawable/deu"; getIdentifier returns 0 when no such drawable exists.
                switchFlagsTo(getResources().getIdentifier("drawable/" + (mCurrentISO).toLowerCase(), null, getContext().getPackageName()));
                stopWaiting();

                // A domestic leading 0 is replaced by the calling code of the SIM country, else
                // the GPS country, else US. For example, "020" with a GB SIM becomes "44" + "20".
                // When the detected country is IT the 0 is kept, so "06…" becomes "3906…". A lone
                // "0" is left as typed.
                if (s.toString().startsWith("0") && s.length() > 1) {
                    String input = s.toString();

                    if (countryCode != null && !countryCode.equalsIgnoreCase("IT")) {
                        input = input.substring(1);
                    }

                    mEtPhoneNumber.setText(PhoneNumberUtil.getInstance().getCountryCodeForRegion(Prefs.getStringWithDefault("PREFS_LAST_SIM_COUNTRY_CODE", Prefs.getStringWithDefault("PREFS_GPS_ISO2", "US"))) + input);
                    mEtPhoneNumber.setSelection(mEtPhoneNumber.getText().length());
                } else if (countryCode != null) {
                    String input;

                    // Only a Russian number typed with the domestic 8 reaches the rewrite below,
                    // for example "8916…" becomes "7916…" with a RU SIM. Digits after the 8 that
                    // form a calling code ("8495…" starts with Vietnam's 84) keep that country.
                    // Other input returns here unless the matched prefix is "0" and there are
                    // more than two characters.
                    if (!s.toString().startsWith("8") || s.length() <= 1 || !countryCode.equalsIgnoreCase("RU")) {
                        if (s.length() <= 2 || !internationalPrefix.equalsIgnoreCase("0")) {
                            return;
                        }

                        input = s.toString();

                        // Unlike the other rewrites, this prepends the SIM country's calling code
                        // without dropping any leading digit.
                        mEtPhoneNumber.setText(PhoneNumberUtil.getInstance().getCountryCodeForRegion(Prefs.getString("PREFS_LAST_SIM_COUNTRY_CODE")) + input);

                        // locale is non-null here because countryCode was checked non-null in the
                        // enclosing branch.
                        mCurrentISO = locale.getISO3Country();

                        updateDialSelectedIsoIfNeeded();

                        mCurrentCountryName = Prefs.getString("PREFS_LAST_SIM_COUNTRY_CODE");

                        mEtPhoneNumber.setSelection(mEtPhoneNumber.getText().length());

                        return;
                    }

                    // Only the leading 8 is dropped before the SIM country's calling code is
                    // prepended.
                    input = s.toString().substring(1);

                    mEtPhoneNumber.setText(PhoneNumberUtil.getInstance().getCountryCodeForRegion(Prefs.getString("PREFS_LAST_SIM_COUNTRY_CODE")) + input);
                    mEtPhoneNumber.setSelection(mEtPhoneNumber.getText().length());
                }
            }
        });

        mEtPhoneNumber.setTextIsSelectable(false);

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only the last character; the change goes through the watcher like typing
                // does, so country and flag are recomputed.
                if (mEtPhoneNumber.getText() != null && mEtPhoneNumber.getText().length() > 0) {
                    mEtPhoneNumber.getText().delete(mEtPhoneNumber.getText().length() - 1, mEtPhoneNumber.getText().length());
                }
            }
        });

        delete.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clears the whole field. Returning false leaves the long press unconsumed, so the
                // click that follows finds the field empty and does nothing.
                if (mEtPhoneNumber.getText() != null && mEtPhoneNumber.getText().length() > 0) {
                    mEtPhoneNumber.getText().delete(0, mEtPhoneNumber.getText().length());
                }

                return false;
            }
        });
    }

    /**
     * Empty here; the watcher and the 0-prefix path call it after each change to mCurrentISO.
     */
    void updateDialSelectedIsoIfNeeded() {
    }

    /**
     * Slides the old flag out, and the slide-in starts when that ends. The image is set when the
     * slide-in starts, so the swap happens off-screen. For the same id the image is set directly
     * with no animation. Listeners are replaced on every call, capturing the new id, so a pending
     * slide-in shows the latest flag.
     */
    private void switchFlagsTo(final int id) {
        boolean animate = id != currentFlagId;

        if (fin == null) {
            fin = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
            fin.setInterpolator(new DecelerateInterpolator());
            fin.setDuration(ANIMTIME);
        }
        if (fout == null) {
            fout = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
            fout.setInterpolator(new AccelerateInterpolator());
            fout.setDuration(ANIMTIME);
        }

        fout.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                mFlag.startAnimation(fin);
            }
        });

        fin.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                mFlag.setImageResource(id);

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

            }
        });

        if (animate) {
            mFlag.startAnimation(fout);
        } else {
            mFlag.setImageResource(id);
        }
        currentFlagId = id;

    }

    /**
     * Restores the country chosen elsewhere from the temporary preference keys. With no saved ISO
     * it falls back to getCurrentCountryFlag, which also fills mCurrentISO and
     * mCurrentCountryName. setInternationalPrefix then writes digits into the field, and the
     * watcher re-derives both fields from them before they are saved at the end.
     */
    private void refreshCode() {
        mCurrentISO = Prefs.getString("PREFS_TEMP_ISO");
        mCurrentCountryName = Prefs.getString("PREFS_TEMP_COUNTRY");

        if (mCurrentISO.equals("")) {
            switchFlagsTo(getCurrentCountryFlag());
            Prefs.save("PREFS_TEMP_ISO", mCurrentISO);
            Prefs.save("PREFS_TEMP_COUNTRY", mCurrentCountryName);
        } else {
            switchFlagsTo(getResources().getIdentifier(
                    "drawable/" + (mCurrentISO).toLowerCase(), null, getContext().getPackageName()));
        }

        setInternationalPrefix(mCurrentCountryName);

        if (mCurrentISO == null || mCurrentISO.isEmpty()) {
            getCurrentCountryFlag();
        }
        Prefs.save("PREFS_TEMP_ISO", mCurrentISO);
        Prefs.save("PREFS_TEMP_COUNTRY", mCurrentCountryName);
    }

    /**
     * Fills the field with the dial prefix for an ISO-2 country, and the watcher then derives flag
     * and ISO from those digits. Some territories get a fixed prefix the watcher maps back to
     * them, for example "77" for KZ. MF and BL only set isSaintMartin and continue to the general
     * path.
     */
    private void setInternationalPrefix(String countryCode2) {

        if (countryCode2.equalsIgnoreCase("AQ")) {
            mEtPhoneNumber.setText("672");
            return;
        } else if (countryCode2.equalsIgnoreCase("CC")) {
            mEtPhoneNumber.setText("6189162");
            return;
        } else if (countryCode2.equalsIgnoreCase("CX")) {
            mEtPhoneNumber.setText("6189164");
            return;
        } else if (countryCode2.equalsIgnoreCase("KZ")) {
            mEtPhoneNumber.setText("77");
            return;
        } else if (countryCode2.equalsIgnoreCase("NF")) {
            mEtPhoneNumber.setText("6723");
            return;
        } else if (countryCode2.equalsIgnoreCase("PN")) {
            mEtPhoneNumber.setText("64");
            return;
        } else if (countryCode2.equalsIgnoreCase("MF")) {
            isSaintMartin = true;
        } else if (countryCode2.equalsIgnoreCase("BL")) {
            isSaintMartin = false;
        }

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumberProto = null;
        try {
            // Parsing a dummy number against the region is used only to get the region's calling
            // code; an unknown region throws, and the field is cleared.
            phoneNumberProto = PhoneNumberUtil.getInstance().parse("111", countryCode2);

        } catch (NumberParseException e) {
            Logger.e(e, TAG);
            mEtPhoneNumber.setText("");
            return;
        }
        phoneUtil.format(phoneNumberProto,
                PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        String areaCode = "";

        String intlDialCode = String.valueOf(phoneNumberProto.getCountryCode());

        // NANP regions other than US, plus the Isle of Man, also get the first digits of the
        // library's example number, as many digits as its geographic area code, so the prefix
        // lands in that region's range. US gets only "1".
        if ((intlDialCode.equalsIgnoreCase("1") && !countryCode2.equalsIgnoreCase("US")) || countryCode2.equalsIgnoreCase("IM")) {
            int lengthOfAreaCode = phoneUtil.getLengthOfGeographicalAreaCode(phoneUtil.getExampleNumber(countryCode2));
            areaCode = String.valueOf(phoneUtil.getExampleNumber(countryCode2).getNationalNumber()).substring(0, lengthOfAreaCode);
        }

        // CA always gets the fixed area code 416 rather than the example number's.
        if (countryCode2.equalsIgnoreCase("CA")) {
            areaCode = "416";
        }

        mEtPhoneNumber.setText(intlDialCode + areaCode);
    }


    /**
     * A leading literal "null" becomes "0" when more characters follow, for example "null123"
     * gives "0123", which the watcher then rewrites as a domestic number. replace swaps every
     * occurrence, not just the first. Exactly "null" becomes empty.
     */
    public void setText(String phoneNum) {
        if (phoneNum.startsWith("null")) {
            if (phoneNum.length() > 4) {
                phoneNum = phoneNum.replace("null", "0");
            } else {
                phoneNum = "";
            }
        }

        mEtPhoneNumber.setText(phoneNum);
    }

    /**
     * Both the field and the flag go to half opacity when disabled, so the tap-to-choose-country
     * flag looks inactive too.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEtPhoneNumber.setEnabled(enabled);
        mEtPhoneNumber.setAlpha(enabled ? 1f : .5f);
        mFlag.setEnabled(enabled);
        mFlag.setAlpha(enabled ? 1f : .5f);
    }

    /**
     * Uses the same SIM, device and GPS fallback as the watcher, and finally the device
     * configuration's locale when all are empty. As a side effect it sets mCurrentISO and
     * mCurrentCountryName. It returns the flag drawable id, or 0 if none exists.
     */
    public int getCurrentCountryFlag() {
        String countryCode = Prefs.getString("PREFS_LAST_SIM_COUNTRY_CODE");

        if (countryCode.isEmpty()) {
            countryCode = PhoneUtils.getCountryISO(getContext());
        }

        if (countryCode != null && countryCode.isEmpty()) {
            countryCode = Prefs.getString("PREFS_GPS_ISO2");
        }

        Locale locale = null;

        if (countryCode != null && !countryCode.isEmpty()) {
            locale = new Locale("", countryCode);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        mCurrentISO = locale.getISO3Country();
        mCurrentCountryName = locale.getCountry();

        final String countryIso3 = locale.getISO3Country().toLowerCase();
        final int res_id = getResources().getIdentifier("drawable/" + countryIso3, null, getContext().getPackageName());

        return res_id;
    }

    /**
     * Returns "" rather than null when the field has no text.
     */
    public String getText() {
        return mEtPhoneNumber.getText() != null ? mEtPhoneNumber.getText().toString() : "";
    }

    /**
     * Appends to mCurrentPhone, the last text the watcher wrote, not to what is on screen; the two
     * match after every completed watcher pass.
     */
    public void updatePhoneText(String candidate) {
        mCurrentPhone += candidate;

        if (mEtPhoneNumber != null) {
            mEtPhoneNumber.setText(mCurrentPhone);
            mEtPhoneNumber.setSelection(mEtPhoneNumber.getText().length());
        }
    }

    /**
     * Replaces the whole number; the watcher then re-derives country and flag from it.
     */
    public void updatePhoneTextWithIso(String text) {
        mCurrentPhone = text;

        if (mEtPhoneNumber != null) {
            mEtPhoneNumber.setText(mCurrentPhone);
            mEtPhoneNumber.setSelection(mEtPhoneNumber.getText().length());
        }
    }

    /**
     * listener must be non-null; it is handed this view so it can call onFragmentResume later.
     */
    public void setCountryCodeSelectionListener(CountryCodeSelectionListener listener) {
        countryCodeSelectionListener = listener;

        listener.setResumeListener(this);
    }

    /**
     * The field still takes focus and shows a cursor, but no soft keyboard opens, so input has to
     * come from updatePhoneText or the view's own controls.
     */
    public void disableKeyboard() {
        mEtPhoneNumber.setShowSoftInputOnFocus(false);
    }

    public void setHint(final int hintText) {
        getEditText().setHint(hintText);
    }

    public void setHint(final String hintText) {
        getEditText().setHint(hintText);
    }

    public EditText getEditText() {
        return mEtPhoneNumber;
    }

    /**
     * Posting defers refreshCode to a later pass of the UI thread's message loop instead of
     * running it inside the resume callback.
     */
    @Override
    public void onFragmentResume() {
        if (refreshCodeRequested) {
            refreshCodeRequested = false;

            this.post(new Runnable() {
                @Override
                public void run() {
                    refreshCode();
                }
            });
        }
    }

    private void startWaiting() {
        plus.setVisibility(View.INVISIBLE);
    }

    private void stopWaiting() {
        plus.setVisibility(View.VISIBLE);
    }

    public String getCurrentISO() {
        return mCurrentISO;
    }

    /**
     * Returns an ISO-2 code, despite the name.
     */
    public String getmCurrentCountryName() {
        return mCurrentCountryName;
    }

    public void setFromDialer(String from) {
        mFromScreen = from;
    }

    /**
     * Does nothing without a listener or when checkConnection fails. Otherwise it saves the
     * current ISO-2 under the key for the calling screen, where an empty or unknown screen uses
     * the SMS key, before requesting the chooser.
     */
    OnClickListener mChangeCountryListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (countryCodeSelectionListener != null) {
                if (!countryCodeSelectionListener.checkConnection()) {
                    return;
                }

                try {
                    Log.i("Keyboard", "need to hide keyboard");
                } catch (Exception exc) {
                    Log.i("Keyboard", "failed to hide keyboard");
                }

                if (mFromScreen.equals("DIALER")) {
                    PreferencesManager.getInstance().save("PREFS_DIAL_SELECTED_COUNTRY", currentIso2ForFlag);
                } else if (mFromScreen.equals("MANAGE")) {
                    PreferencesManager.getInstance().save("PREFS_TEMP_COUNTRY", currentIso2ForFlag);
                } else if (mFromScreen.equals("SETTINGS")) {
                    PreferencesManager.getInstance().save("PREFS_TEMP_COUNTRY_SETTINGS", currentIso2ForFlag);
                } else {
                    PreferencesManager.getInstance().save("PREFS_SMS_CONTACT_SELECTED_ISO2", currentIso2ForFlag);
                }

                countryCodeSelectionListener.onCountryCodeChoiceRequested();
            }
        }
    };


    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.mTextChangedListener = textChangedListener;
    }

    public void setIsoChangedListener(IsoChangedListener isoChangedListener) {
        mIsoChangedListener = isoChangedListener;
    }

    /**
     * Callbacks to the host: open a country chooser, report whether a connection is available, and
     * take the view as a resume listener.
     */
    public interface CountryCodeSelectionListener {
        void onCountryCodeChoiceRequested();

        boolean checkConnection();

        void setResumeListener(FragmentResumeListener listener);
    }

    public interface IsoChangedListener {
        void onIsoChanged();
    }

    //interface for listening when the phone number text changes
    public interface TextChangedListener {
        /**
         * Called with the raw text before the watcher rewrites it.
         */
        void onTextChanged(final String number);
    }
}
