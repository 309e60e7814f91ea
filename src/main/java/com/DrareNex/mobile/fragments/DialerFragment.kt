/*
 * Runs a dial pad screen: the keys append digits to a PhoneNumberView, a CallButtonsView starts
 * either a regular call or a call-back, and the host activity, which must implement
 * DialerFragmentListener, places the call. Shared state is kept mostly in PreferencesManager. It
 * holds the selected ISO3 and ISO2 country, the call-back flag, the location-permission flags, and
 * the phone and ISO saved while a permission request is pending. makeCall checks the number length
 * against the country calling code and may first request fine location, resuming later in
 * onRequestPermissionsResult. It then builds the listener's flags from the user's access-number
 * settings. A connection monitor switches the caller-id line between online and offline modes, and
 * onResume reloads the country and prefills its prefix unless a call is in progress.
 */
package com.DrareNex.mobile.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.DrareNex.mobile.R
import com.DrareNex.mobile.dialogs.CallerIdDialog
import com.DrareNex.mobile.interfaces.FragmentResumeListener
import com.DrareNex.mobile.utils.ColorUtils
import com.DrareNex.mobile.utils.ContactsUtils
import com.DrareNex.mobile.utils.FlagUtils
import com.DrareNex.mobile.utils.OfflineUtils
import com.DrareNex.mobile.utils.Utils
import com.DrareNex.mobile.views.CallButtonsView
import com.DrareNex.mobile.views.PhoneNumberView
import com.drarenex.spikko_sdk.AccessNumberManager
import com.drarenex.spikko_sdk.AuthNumberManager
import com.drarenex.spikko_sdk.CLIManager
import com.drarenex.spikko_sdk.CallManager
import com.drarenex.spikko_sdk.SpikkoUtils
import com.drarenex.spikko_sdk.api.OnRequestManagerResponseListener
import com.drarenex.spikko_sdk.api.PreferencesManager
import com.drarenex.spikko_sdk.api.models.SpikkoError
import com.drarenex.spikko_sdk.api.models.contact_models.Contact
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId
import com.drarenex.spikko_sdk.api.models.user.UserInfo
import com.drarenex.spikko_sdk.utils.ConnectionStateMonitor
import com.drarenex.spikko_sdk.utils.GeoUtils
import com.drarenex.spikko_sdk.utils.IsoUtils
import com.drarenex.spikko_sdk.utils.PhoneUtils
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.orhanobut.logger.Logger
import java.util.Locale
import kotlin.jvm.JvmStatic

class DialerFragment : Fragment() {
    /**
     * Used as the log tag in setInternationalPrefix and getLastLocation.
     */
    val TAG: String = DialerFragment::class.java.simpleName

    /**
     * Bound in initViews, so public entry points such as setPhoneNumber only work once the view
     * exists; its text holds the digits including the country code, without a leading plus.
     */
    private lateinit var mEdtxPhone: PhoneNumberView
    private lateinit var mTxvAddContact: AppCompatTextView
    private lateinit var mTxvContactName: AppCompatTextView

    /**
     * Holds the ISO2 country (Locale.country in getCurrentCountry) and is passed as the region to
     * PhoneNumberUtil in setInternationalPrefix.
     */
    private var mCurrentCountryName: String? = null
    /**
     * Holds an ISO3 code (Locale.isO3Country), which is converted with IsoUtils.iso3ToIso2 before
     * the calling-code lookups.
     */
    private var mCurrentISO: String? = null
    private var mListener: DialerFragmentListener? = null
    /**
     * Set by setInternationalPrefix: true for MF, false for BL, left unchanged for every other
     * country.
     */
    private var isSaintMartin: Boolean = false
    /**
     * True from makeCall until a validation failure or setIsCalling(false); while true, onResume
     * skips refreshDetails so the dialed number is not replaced by a fresh prefix.
     */
    private var isCalling = false

    /**
     * Comes from the arguments or setUserInfo; its customAccessNumber drives refreshIpLocation,
     * checkForLocation and checkForLocal.
     */
    private var userInfo: UserInfo? = null
    /**
     * openLinesDialog relies on this order: position 0 is auto-selection, the last item is
     * do-not-send, the second to last is SIM, and the rest are concrete caller IDs.
     */
    lateinit var availableCallerIds: ArrayList<AvailableCallerId>
    private var callManager: CallManager? = null
    /**
     * Set by setPhoneNumber so that the next refreshDetails skips the prefix prefill once;
     * refreshDetails then clears it.
     */
    private var mIsDeepLink = false

    /**
     * Implemented by the host activity; onAttach casts the context to it and onDetach drops the
     * reference.
     */
    interface DialerFragmentListener {
        /**
         * makeCall always passes true for the manual-access-number, roaming and askPermissions
         * flags; checkForLocal, checkForLocation and refreshIpLocation supply the other three.
         */
        fun call(
            phone: String?,
            iso: String?,
            checkForManualAccessNumIfLocationPermissionNotGranted: Boolean,
            checkForLocal: Boolean,
            checkForLocation: Boolean,
            checkForRoaming: Boolean,
            refreshIpLocation: Boolean,
            askPermissions: Boolean
        )

        fun setLocationFromGps(successfull: Boolean)
        fun setAuthNumber()
        fun selectCountry(constKey_CountryIso2: String, constantKey_IsoCountryCode: String)
        fun dialerFragmentInitialized()
        fun showMissingSimDialog()
        fun getContacts(): ArrayList<Contact>?
    }

    /**
     * Reads the same keys that newInstance writes; without arguments, both fields keep their
     * defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            userInfo = args.getParcelable("UserInfo")
            availableCallerIds =
                args.getParcelableArrayList<AvailableCallerId>("AvailableCallerId") as ArrayList<AvailableCallerId>
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            userInfo: UserInfo,
            availableCallerIds: ArrayList<AvailableCallerId>
        ): DialerFragment {
            // Arguments survive fragment recreation, unlike constructor parameters, so the data is
            // passed through a Bundle.
            val fragment = DialerFragment()
            val args = Bundle()
            args.putParcelable("UserInfo", userInfo)
            args.putParcelableArrayList(
                "AvailableCallerId",
                availableCallerIds
            )
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dialer, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because every step of initViews calls requireView.
        initViews()
    }

    private fun initViews() {
        // Colour and flag are applied before the listeners are wired; both only need the view
        // hierarchy.
        applyMainColor()
        setActiveLineFlag()

        mEdtxPhone = requireView().findViewById(R.id.FD_phone_number)
        // Input comes only from the on-screen keys wired in initNumbersListener.
        mEdtxPhone.disableKeyboard()
        mEdtxPhone.setCountryCodeSelectionListener(countrySelectionListener)

        mTxvAddContact = requireView().findViewById(R.id.FD_add_contact)
        mTxvContactName = requireView().findViewById(R.id.FD_contact_name)
        // callManager is kept in a field, but the other methods create fresh CallManager instances
        // where they need one.
        callManager = CallManager(context)

        (requireView()
            .findViewById<View>(R.id.FD_active_line_number) as AppCompatTextView)
            .text = CLIManager(context).currentCallerName

        // mEdtxPhone must be bound before these helpers run, since all of them capture it.
        initNumbersListener()
        initConnectionStateMonitor()
        setCallBtnOnClickListener()
        setEdtxPhoneTextChangedListener()

        // A country change reloads the ISO from preferences and rewrites the prefix through
        // refreshDetails.
        mEdtxPhone.setIsoChangedListener { refreshDetails() }

        (requireView()
            .findViewById<View>(R.id.FD_add_contact) as AppCompatTextView)
            .setOnClickListener { addContact() }

        // Called last, so the host sees a fully wired fragment.
        if (mListener != null) mListener!!.dialerFragmentInitialized()
    }

    /** Set the flag and hide it in case of UNKOWN_FLAG*/
    private fun setActiveLineFlag() {
        // Takes the flag from the SIM country; the unknown-flag drawable is hidden rather than
        // shown.
        val countryISO3 = PhoneUtils.getCountryISO3(context)
        val resID = FlagUtils.getFlagByMode(context, countryISO3)
        (requireView()
            .findViewById<View>(R.id.FD_active_line_flag) as AppCompatImageView)
            .setBackgroundResource(resID)

        if (resID == R.drawable.unknown_flag)
            (requireView()
                .findViewById<View>(R.id.FD_active_line_flag) as AppCompatImageView)
                .visibility = View.INVISIBLE
        else
            (requireView()
                .findViewById<View>(R.id.FD_active_line_flag) as AppCompatImageView)
                .visibility = View.VISIBLE
    }

    /** Do some Job while EdtxPhone TEXT was Changing/Changed by user,
     * this method designed mainly for Contact-related changes.*/
    private fun setEdtxPhoneTextChangedListener() {
        // The label listener is installed only if READ_CONTACTS is already granted when the view
        // is built; otherwise both contact labels keep their layout visibility.
        if (activity != null && ActivityCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mEdtxPhone.setTextChangedListener { s ->
                val phoneLength = s.length

                // In case of short length that not in contacts, don't display any related UI
                if (phoneLength <= 6 && !ContactsUtils.isPhoneInHashMap(s)) {
                    if (s.length <= 6) {
                        mTxvAddContact.visibility = View.GONE
                        mTxvContactName.visibility = View.GONE
                    } else {
                        mTxvContactName.visibility = View.GONE
                    }
                } else {
                    val contactName = ContactsUtils.getInstance(activity?.application)
                        .getNameByPhoneNumber(s, mListener?.getContacts())
                    // An empty name means no contact matched, so the add-contact action is offered
                    // instead of a name.
                    if (contactName == "") {
                        mTxvAddContact.visibility = View.VISIBLE
                        mTxvContactName.visibility = View.GONE
                    } else {
                        mTxvAddContact.visibility = View.GONE
                        mTxvContactName.visibility = View.VISIBLE
                        mTxvContactName.text = contactName
                    }
                }
            }
        }
    }

    /** Set CallBtn OnClickListener */
    private fun setCallBtnOnClickListener() {
        // Returns quietly when the view is gone, for example when setIsCalling arrives after the
        // view was destroyed.
        if (view?.findViewById<View>(R.id.FD_call_btn) == null) return
        requireView().findViewById<CallButtonsView>(R.id.FD_call_btn)
            .setClickListener(object : CallButtonsView.CallButtonsViewListener {
                override fun onClickCallback() {
                    // The call-back path: it reuses the last called number when the field holds
                    // only the country code.
                    val phoneLastNumber = PreferencesManager.getInstance()
                        .getString("PREFS_LAST_CALLED_PHONE_NUMBER")
                    // The field counts as empty when its length does not exceed the digit count of
                    // the country calling code. For example, if the region resolves to US the code
                    // is 1, so a text of "1" is treated as empty.
                    val phoneLength = mEdtxPhone.text!!.length //including country-code
                    val countryLength = PhoneNumberUtil.getInstance().getCountryCodeForRegion(
                        IsoUtils.iso3ToIso2(mCurrentISO)
                    ).toString().length

                    if (phoneLength <= countryLength) {
                        if (phoneLastNumber.isNotEmpty())
                            mEdtxPhone.updatePhoneTextWithIso(phoneLastNumber)
                    } else {
                        // Call-back needs an auth number; without one, the host is asked to show
                        // the missing-SIM dialog.
                        if (!AuthNumberManager.isAuthNumberEmpty()) {
                            // The button is disabled until setCallBtnOnClickListener re-installs
                            // it, which happens on a makeCall failure, on onResume when not
                            // calling, or on setIsCalling(false).
                            requireView().findViewById<CallButtonsView>(R.id.FD_call_btn)
                                .setClickListener(null)
                            // PREFS_CALL_BACK turns off the location, local and IP-refresh checks
                            // in makeCall's flag helpers.
                            PreferencesManager.getInstance().save("PREFS_CALL_BACK", true)
                            val phone = mEdtxPhone.text
                            val isoForSpikko = mEdtxPhone.getmCurrentCountryName()
                            // false skips the location-permission request for call-backs.
                            makeCall(phone, isoForSpikko, false)
                        } else mListener?.showMissingSimDialog()
                    }
                }

                override fun onClickCall() {

                    val phoneLastNumber = PreferencesManager.getInstance()
                        .getString("PREFS_LAST_CALLED_PHONE_NUMBER")
                    val phoneLength = mEdtxPhone.text!!.length //including country-code
                    val countryLength = PhoneNumberUtil.getInstance().getCountryCodeForRegion(
                        IsoUtils.iso3ToIso2(mCurrentISO)
                    ).toString().length

                    if (phoneLength <= countryLength) {
                        if (phoneLastNumber.isNotEmpty())
                            mEdtxPhone.updatePhoneTextWithIso(phoneLastNumber)
                    } else {
                        // Same empty check as the call-back path; here the call is regular, so the
                        // call-back flag is cleared and the location permission is checked.
                        requireView().findViewById<CallButtonsView>(R.id.FD_call_btn)
                            .setClickListener(null)
                        PreferencesManager.getInstance().save(
                            "PREFS_CALL_BACK", false
                        )
                        val phone = mEdtxPhone.text
                        val isoForSpikko = mEdtxPhone.getmCurrentCountryName()
                        makeCall(phone, isoForSpikko, true)
                    }
                }
            })
    }

    /** Puts the deep-linked "phone" on the dialpad and calls it */
    fun setPhoneNumber(phone: String?) {
        // Set before setText so that the next refreshDetails (for example from onResume) keeps the
        // deep-linked number instead of writing the country prefix.
        mIsDeepLink = true
        mEdtxPhone.setText(phone)

        val phoneNumber = mEdtxPhone.getText()
        // Uses whatever mCurrentISO holds at this moment, which is null before the first
        // refreshDetails.
        makeCall(phoneNumber, mCurrentISO, true)
    }

    /**
     * The getter builds a new object on each read; initViews reads it once.
     */
    private val countrySelectionListener: PhoneNumberView.CountryCodeSelectionListener
        get() = object : PhoneNumberView.CountryCodeSelectionListener {
            override fun onCountryCodeChoiceRequested() {
                if (mListener != null) mListener!!.selectCountry(
                    "PREFS_DIAL_SELECTED_COUNTRY",
                    "PREFS_DIAL_SELECTED_ISO"
                )
            }

            override fun setResumeListener(resumeListener: FragmentResumeListener) {}
            // Always reports a connection, so the view does not block the country picker.
            override fun checkConnection(): Boolean = true
        }

    /** Observes the connection state and updates the call button and the caller-id line accordingly. */
    private fun initConnectionStateMonitor() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and requireView
        // stays valid inside the callback.
        ConnectionStateMonitor(activity).observe(
            viewLifecycleOwner
        ) { isConnected ->

            requireView().findViewById<CallButtonsView>(R.id.FD_call_btn)
                .isOnlineToAllowCallback(isConnected)
            blockCallerId(isConnected)

            // The offline dialog is shown once per offline period; the flag is reset when the
            // connection returns, so the next drop shows it again.
            if (!isConnected && !OfflineUtils.hasOfflineDialogShown()) {
                OfflineUtils.showOfflineDialog(context)
                OfflineUtils.setOfflineDialogShown(true)
            }

            if (isConnected) OfflineUtils.setOfflineDialogShown(false) // Reset the Dialer Offline Dialog
        }
    }

    private fun blockCallerId(isConnected: Boolean) {

        var res = -1
        // The caller info is a display string compared below against the localized default and
        // not-send labels.
        var currentCallerInfo = CLIManager(context).updateCurrentCallerInfo(false)

        // online: open the lines dialog, offline: only the auto-selection dialog
        requireView().findViewById<LinearLayoutCompat>(R.id.FD_lines_btn).setOnClickListener {
            if (isConnected) openLinesDialog() else OfflineUtils.showAutoSelectionOnlyDialog(
                context, currentCallerInfo
            )
        }

        // hide arrow while offline, and show when online
        val activeLineArrow = requireView().findViewById<ImageView>(R.id.FD_active_line_arrow)
        if (activeLineArrow != null)
            activeLineArrow.visibility = if (isConnected) View.VISIBLE else View.GONE

        requireView().findViewById<AppCompatTextView>(R.id.FD_active_line_number)?.alpha =
            if (isConnected) 1F else 0.5F

        // res stays -1 unless the caller info matches a known mode or an available caller ID's CLI
        // number.
        when (currentCallerInfo) {
            context?.getString(R.string.call_item_default) -> {
                res = R.drawable.icon_auto_selection
            }
            context?.getString(R.string.call_item_not_send) -> {
                res = R.drawable.icon_donotsendcaller_id
            }
            else -> {
                // Matches by CLI number; the first match gives the flag from its ISO3, and no
                // match leaves res at -1.
                if (!availableCallerIds.isNullOrEmpty()) {
                    for (callerId in availableCallerIds) {
                        if (currentCallerInfo == callerId.getCLINumber()) {
                            res = FlagUtils.getFlagByCountryName(context, callerId.iso3)
                            break
                        }
                    }
                }
            }
        }

        // when offline, the flag is only changed if the current caller id has a known flag
        (requireView().findViewById<View>(R.id.FD_active_line_number) as AppCompatTextView).text =
            currentCallerInfo
        // Online, the flag comes from the current caller ISO; offline, it changes only when res
        // was resolved, otherwise the previous flag is kept.
        if (isConnected || res != -1)
            (requireView().findViewById<View>(R.id.FD_active_line_flag) as AppCompatImageView)
                .setBackgroundResource(if (isConnected) FlagUtils.getFlagByMode(context, CallManager(context).currentCallerIso) else res)
    }

    private fun applyMainColor() {
        ColorUtils.getInstance()
            .changeTextColor(requireView().findViewById<View>(R.id.FD_add_contact) as AppCompatTextView)

        ColorUtils.getInstance()
            .changeTextColor(requireView().findViewById<View>(R.id.FD_contact_name) as AppCompatTextView)
    }

    private fun addContact() {
        // The field has no plus sign, so one is added to store the number in international form.
        ContactsUtils.addContactPhone(requireContext(), "+" + mEdtxPhone.getText())
    }

    /**
     * phone is what is passed to the listener, but the length checks below read mEdtxPhone
     * directly.
     */
    private fun makeCall(phone: String, iso: String? = mCurrentISO, checkForLocationPermission: Boolean) {
        isCalling = true

        // Only regular calls ask for fine location; call-backs and resumed calls pass false.
        if (checkForLocationPermission &&
            !Utils.checkIfAlreadyHavePermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            // If the saved flag says granted but the system says not, the permission was revoked,
            // so the flags are reset and the request is treated as a first request again.
            if (PreferencesManager.getInstance().getBoolean("LOCATION_PERMISSION_GRANTED")) {
                PreferencesManager.getInstance().save(
                    "LOCATION_PERMISSION_GRANTED", false)
                PreferencesManager.getInstance().save("FIRST_LOCATION_REQUEST", true)
            }

            // Saved so onRequestPermissionsResult can restore the number and resume the call with
            // the same ISO.
            PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION",
                mEdtxPhone.getText())
            PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION",
                mCurrentISO)

            // Requests only on the first attempt or when a rationale is due; otherwise the system
            // would not show the prompt.
            if (PreferencesManager.getInstance().getBooleanDefaultTrue(
                    "FIRST_LOCATION_REQUEST") || shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION)
            ) requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_CODE_FOR_ACCESS_LOCATION
            )
            // Below API M, the method clears the first-request flag and returns without calling.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PreferencesManager.getInstance().save("FIRST_LOCATION_REQUEST",
                    false)
                return
            } else {
                // Re-evaluates the same condition before clearing the flag: if it held, a request
                // is pending and the call resumes in onRequestPermissionsResult; if not, the call
                // proceeds without location.
                if (PreferencesManager.getInstance().getBooleanDefaultTrue(
                        "FIRST_LOCATION_REQUEST") || shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
                    PreferencesManager.getInstance().save("FIRST_LOCATION_REQUEST",
                        false)
                    return
                }
            }
        }

        // Example with a three-digit country code: a length of 3 or less means empty, 4 to 8 means
        // too short, and 9 or more proceeds.
        val phoneLength = mEdtxPhone.getText()!!.length // including country-code
        val countryLength =
            PhoneNumberUtil.getInstance().getCountryCodeForRegion(IsoUtils.iso3ToIso2(iso))
                .toString().length
        // Every failure path resets isCalling, re-enables the call button and clears the temporary
        // permission values.
        if (phoneLength <= countryLength) {
            Toast.makeText(context, R.string.error_empty_number, Toast.LENGTH_SHORT).show()
            isCalling = false
            setCallBtnOnClickListener()
            PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION",
                null as String?)
            PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION",
                null as String?)
            return
        }
        if (phoneLength <= countryLength + 5) {
            Toast.makeText(context, R.string.error_short_number, Toast.LENGTH_SHORT).show()
            isCalling = false
            setCallBtnOnClickListener()

            PreferencesManager.getInstance().save("TEMP_ISO_FOR_PERMISSION",
                null as String?)
            PreferencesManager.getInstance().save("TEMP_PHONE_FOR_PERMISSION",
                null as String?)
            return
        }

        // Persisted so refreshDetails restores the same country on the next resume.
        PreferencesManager.getInstance().save("PREFS_DIAL_SELECTED_ISO", iso)
        PreferencesManager.getInstance().save("PREFS_DIAL_SELECTED_COUNTRY", mCurrentCountryName)
        PreferencesManager.getInstance().save("IS_CALL_FROM_CONTACTS_FRAGMENT", false)

        if (mListener != null) mListener!!.call(
            phone,
            iso,
            true,
            checkForLocal(),
            checkForLocation(),
            true,
            refreshIpLocation(),
            true
        )
    }

    /**
     * Returns false when both the selection type and the override type are non-empty and either
     * equals "1". For example, selection "1" with override "0" gives false, while selection "1"
     * with a null override falls through. Otherwise it returns true unless the call is a
     * call-back.
     */
    private fun refreshIpLocation(): Boolean {
        val accessNumberType =
            if (userInfo != null && userInfo!!.customAccessNumber != null)
                userInfo!!.customAccessNumber.accessNumberOverrideType.toString() else null

        val selectionType = AccessNumberManager.getAccessNumberSelectionType(userInfo)
        if (selectionType != null && selectionType.isNotEmpty()) {
            if (!accessNumberType.isNullOrEmpty() && (accessNumberType == "1" || selectionType == "1")) {
                return false
            }
        }

        return !PreferencesManager.getInstance()
            .getBoolean("PREFS_CALL_BACK") //for call back
    }

    /**
     * Same access-number gate as refreshIpLocation, and it is also false for call-backs or when
     * DONT_CHECK_FOR_LOCATION is set.
     */
    private fun checkForLocation(): Boolean {
        val accessNumberType =
            if (userInfo != null && userInfo!!.customAccessNumber != null)
                userInfo!!.customAccessNumber.accessNumberOverrideType.toString() else null

        val selectionType = AccessNumberManager.getAccessNumberSelectionType(userInfo)
        if (selectionType != null && selectionType.isNotEmpty()) {
            if (accessNumberType != null && !accessNumberType.isEmpty() && (accessNumberType == "1" || selectionType == "1"))
                return false
        }

        return !(PreferencesManager.getInstance().getBoolean("PREFS_CALL_BACK") || // for call back
                PreferencesManager.getInstance().getBoolean("DONT_CHECK_FOR_LOCATION")
                )
    }

    /**
     * After the access-number gate and the call-back and DONT_CHECK_FOR_LOCAL exits, it is true if
     * the post-permission country check flag is set, otherwise only if a last SIM country ISO was
     * stored.
     */
    private fun checkForLocal() : Boolean {
        val accessNumberType =
            if (userInfo != null && userInfo!!.customAccessNumber != null)
                userInfo!!.customAccessNumber.accessNumberOverrideType.toString() else null

        val selectionType = AccessNumberManager.getAccessNumberSelectionType(userInfo)
        if (selectionType != null && selectionType.isNotEmpty()) {
            if (accessNumberType != null && !accessNumberType.isEmpty() && (accessNumberType == "1" || selectionType == "1"))
                return false
        }

        if (PreferencesManager.getInstance().getBoolean("PREFS_CALL_BACK") || PreferencesManager.getInstance().getBoolean("DONT_CHECK_FOR_LOCAL")
        ) {
            return false
        }

        val simCountryChecked = PreferencesManager.getInstance()
            .getBoolean("COUNTRY_CHANGE_CHECKED_AFTER_PERMISSION")
        if (simCountryChecked) return simCountryChecked
        val lastSimCountryIso = PreferencesManager.getInstance().getString("PREFS_LAST_SIM_COUNTRY_ISO")
        return lastSimCountryIso.length > 0
    }

    private fun initNumbersListener() {
        // Each key appends its own character through updatePhoneText; there is no delete key here.
        requireView().findViewById<View>(R.id.FD_number_0).setOnClickListener {
            mEdtxPhone.updatePhoneText("0")
        }

        requireView().findViewById<View>(R.id.FD_number_1).setOnClickListener {
            mEdtxPhone.updatePhoneText("1")
        }

        requireView().findViewById<View>(R.id.FD_number_2).setOnClickListener {
            mEdtxPhone.updatePhoneText("2")
        }

        requireView().findViewById<View>(R.id.FD_number_3).setOnClickListener {
            mEdtxPhone.updatePhoneText("3")
        }

        requireView().findViewById<View>(R.id.FD_number_4).setOnClickListener {
            mEdtxPhone.updatePhoneText("4")
        }

        requireView().findViewById<View>(R.id.FD_number_5).setOnClickListener {
            mEdtxPhone.updatePhoneText("5")
        }

        requireView().findViewById<View>(R.id.FD_number_6).setOnClickListener {
            mEdtxPhone.updatePhoneText("6")
        }

        requireView().findViewById<View>(R.id.FD_number_7).setOnClickListener {
            mEdtxPhone.updatePhoneText("7")
        }

        requireView().findViewById<View>(R.id.FD_number_8).setOnClickListener {
            mEdtxPhone.updatePhoneText("8")
        }

        requireView().findViewById<View>(R.id.FD_number_9).setOnClickListener {
            mEdtxPhone.updatePhoneText("9")
        }

        requireView().findViewById<View>(R.id.FD_number_asterisk).setOnClickListener {
            mEdtxPhone.updatePhoneText("*")
        }

        requireView().findViewById<View>(R.id.FD_number_hashtag).setOnClickListener {
            mEdtxPhone.updatePhoneText("#")
        }
    }

    /** Open the caller Id list dialog with the options of pre-configured caller Ids and "do not send" option. */
    private fun openLinesDialog() {
        // The dialog callback receives the tapped position in availableCallerIds.
        val flagView = requireView().findViewById<View>(R.id.FD_active_line_flag) as AppCompatImageView
        CallerIdDialog({ pos: Int ->
            flagView.visibility = View.VISIBLE
            // Marks only the tapped entry as selected; an empty list skips the loop.
            var index = 0
            val lastIndex = availableCallerIds.size - 1
            if (lastIndex >= 0) {
                while (true) {
                    availableCallerIds[index].setSelected(index == pos)
                    if (index == lastIndex) {
                        break
                    }
                    index++
                }
            }
            // Position 0 is tested first, so it wins even in a one-item list. Example with five
            // items: 0 is auto, 4 is do-not-send, 3 is SIM, and 1 to 2 are concrete caller IDs.
            if (pos == 0) {
                CallManager(context).saveCallerInfo(
                    CallManager.CALLER_MODE_DEFAULT,
                    "",
                    "",
                    ""
                )
                flagView.setBackgroundResource(R.drawable.icon_auto_selection)
            } else if (pos == availableCallerIds.size - 1) {
                CallManager(context).saveCallerInfo(
                    CallManager.CALLER_MODE_NOT_SEND, "", "", ""
                )
                flagView.setBackgroundResource(R.drawable.icon_donotsendcaller_id)
            } else if (pos == availableCallerIds.size - 2) {
                CallManager(context).saveCallerInfo(
                    CallManager.CALLER_MODE_SIM, "", "", ""
                )
                // the flag shows the SIM country
                val simCountryIso3 = PhoneUtils.getCountryISO3(context)
                // With no SIM country, the flag is hidden instead of showing a wrong one.
                if (simCountryIso3 != null && simCountryIso3.isNotEmpty()) {
                    flagView.setBackgroundResource(FlagUtils.getFlagByCountryName(context,simCountryIso3))
                } else flagView.visibility = View.INVISIBLE
            } else {
                val iso3Country = availableCallerIds[pos].iso3
                flagView.setBackgroundResource(FlagUtils.getFlagByCountryName(context,iso3Country))
                CallManager(context).saveCallerInfo(
                    CallManager.CALLER_MODE_ALWAYS,
                    availableCallerIds[pos].getCLINumber(),
                    iso3Country,
                    availableCallerIds[pos].title
                )
                // Records the package of the chosen caller ID; the other modes leave this value as
                // it was.
                PreferencesManager.getInstance()
                    .save("LAST_PACKAGE_ID_USED",
                        availableCallerIds[pos].belongToPackageId)
            }
            (requireView().findViewById<View>(R.id.FD_active_line_number) as AppCompatTextView)
                .text = CLIManager(context).updateCurrentCallerInfo(false)
        }, availableCallerIds, false).show(
            parentFragmentManager, null
        )
    }

    override fun onResume() {
        super.onResume()
        // Skipped during a call so the number on screen and the disabled button stay as they are.
        if (!isCalling) {
            refreshDetails()
            setCallBtnOnClickListener()
        }
    }

    private fun refreshDetails() {

        mCurrentISO = PreferencesManager.getInstance()
            .getString("PREFS_DIAL_SELECTED_ISO")
        mCurrentCountryName =
                PreferencesManager.getInstance().getString("PREFS_DIAL_SELECTED_COUNTRY")

        // An empty saved ISO means no country was ever chosen, so one is detected and persisted
        // for later resumes.
        if (mCurrentISO == "") {
            getCurrentCountry()

            PreferencesManager.getInstance().save("PREFS_DIAL_SELECTED_ISO", mCurrentISO)
            PreferencesManager.getInstance()
                .save("PREFS_DIAL_SELECTED_COUNTRY", mCurrentCountryName)
        }

        // A deep-linked number is kept exactly once; the next refresh writes the prefix again.
        if (!mIsDeepLink)
            setInternationalPrefix()
         else mIsDeepLink = false
    }

    private fun getCurrentCountry() {
        var locale: Locale
        // Requires an attached activity. The SIM country is used first, then the network country,
        // then the configuration locale.
        val tm = activity!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var networkCountry = tm.simCountryIso
        if (networkCountry.isNullOrEmpty()) networkCountry = tm.networkCountryIso
        locale = if (!networkCountry.isNullOrEmpty()) Locale("", networkCountry)
        else resources.configuration.locale

        // Example: a SIM country "il" gives Locale("", "il"), whose country is "IL" and whose ISO3
        // is "ISR".
        mCurrentISO = locale.isO3Country
        mCurrentCountryName = locale.country
    }

    private fun setInternationalPrefix() {
        var sPrefix: String? = ""
        val countryCode = mCurrentCountryName
        // These regions get fixed digits and return early, so setFromDialer is not called for
        // them.
        if (countryCode.equals("AQ", ignoreCase = true)) {
            mEdtxPhone.setText("672")
            return
        } else if (countryCode.equals("CC", ignoreCase = true)) {
            mEdtxPhone.setText("6189162")
            return
        } else if (countryCode.equals("CX", ignoreCase = true)) {
            mEdtxPhone.setText("6189164")
            return
        } else if (countryCode.equals("KZ", ignoreCase = true)) {
            mEdtxPhone.setText("77")
            return
        } else if (countryCode.equals("NF", ignoreCase = true)) {
            mEdtxPhone.setText("6723")
            return
        } else if (countryCode.equals("PN", ignoreCase = true)) {
            mEdtxPhone.setText("64")
            return
        } else if (countryCode.equals("MF", ignoreCase = true)) {
            isSaintMartin = true
        } else if (countryCode.equals("BL", ignoreCase = true)) {
            isSaintMartin = false
        }
        val phoneUtil = PhoneNumberUtil.getInstance()
        val dummyNumber: Phonenumber.PhoneNumber
        dummyNumber = try {
            // Parsing a short dummy number with the region yields its country calling code; an
            // unknown or null region throws, and the field is cleared.
            PhoneNumberUtil.getInstance().parse("111", countryCode)
        } catch (e: NumberParseException) {
            Logger.e(e, TAG)
            mEdtxPhone.setText("")
            return
        }
        phoneUtil.format(dummyNumber,
            PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
        val pcCode = dummyNumber.countryCode.toString()
        // For calling code 1 outside US, and for IM, the area code of the library's example number
        // is appended. For example, with an example national number whose area code is three
        // digits long, those three digits follow the code.
        if (pcCode.equals("1", ignoreCase = true)
            && !countryCode.equals("US", ignoreCase = true)
            || countryCode.equals("IM", ignoreCase = true)) {
            val lengthAreaCode =
                phoneUtil.getLengthOfGeographicalAreaCode(phoneUtil.getExampleNumber(countryCode))
            val example = phoneUtil.getExampleNumber(countryCode).nationalNumber.toString()
            sPrefix = example.substring(0, lengthAreaCode)
        }
        // CA overrides the derived area prefix, so its field starts as 1416.
        if (countryCode.equals("CA", ignoreCase = true)) sPrefix = "416"
        mEdtxPhone.setText(pcCode + sPrefix)
        mEdtxPhone.setFromDialer("DIALER")
    }

    private fun getLastLocation() {
        // On success, the ISO is resolved from the location, the host is told, and the number
        // saved before the permission request is restored; on failure, the host is told only.
        SpikkoUtils.getInstance().api.getUserGpsLocation(context,
            object : OnRequestManagerResponseListener<Location?> {
                override fun onRequestSucceed(location: Location?) {
                    GeoUtils.getIsoByLocation(location, context)
                    if (mListener != null) mListener!!.setLocationFromGps(true)
                    mEdtxPhone.setText(
                        PreferencesManager.getInstance()
                            .getString("TEMP_PHONE_FOR_PERMISSION")
                    )
                }

                override fun onRequestFailed(error: SpikkoError) {
                    Logger.d("$TAG.getLastLocation() failed")
                    if (mListener != null) mListener!!.setLocationFromGps(false)
                }
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement DialerFragmentListener fails immediately at attach.
        mListener = try {
            context as DialerFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement onViewSelected")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so no callback reaches a detached host; every use checks for null.
        mListener = null
    }

    /**
     * Matched in onRequestPermissionsResult to recognise this fragment's location request.
     */
    private val REQUEST_CODE_FOR_ACCESS_LOCATION = 5467


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_FOR_ACCESS_LOCATION) {
            // Either answer ends the first request, so makeCall no longer asks unless a rationale
            // is due.
            PreferencesManager.getInstance().save("FIRST_LOCATION_REQUEST", false)
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PreferencesManager.getInstance().save(
                    "LOCATION_PERMISSION_GRANTED", true)
                // The location fetch starts before the call resumes; its result arrives through
                // the listener.
                getLastLocation()
                val iso =
                    PreferencesManager.getInstance().getString("TEMP_ISO_FOR_PERMISSION")
                // false prevents makeCall from asking for the permission again.
                makeCall(mEdtxPhone.getText(), iso, false)
            } else {
                // On denial the saved number is restored and the call still proceeds, without
                // location.
                mEdtxPhone.setText(
                    PreferencesManager.getInstance()
                        .getString("TEMP_PHONE_FOR_PERMISSION")
                )
                val iso =
                    PreferencesManager.getInstance().getString("TEMP_ISO_FOR_PERMISSION")
                makeCall(mEdtxPhone.getText(), iso, false)
            }
        }
    }

    fun setIsCalling(isCalling: Boolean) {
        // Lets the host end the calling state; false re-enables the call button disabled on tap.
        this.isCalling = isCalling
        if (!isCalling) setCallBtnOnClickListener()
    }

    fun setUserInfo(userInfo: UserInfo) {
        // Replaces the arguments' user info, which the next makeCall uses for its access-number
        // checks.
        this.userInfo = userInfo
    }
}
