/*
 * Holds one user account record as a data object that Gson fills from JSON and that Android can
 * pass between components as a Parcelable. Each field is bound to the JSON key named in its
 * SerializedName annotation. Data arrives in one of three ways: JSON deserialization, the
 * all-fields constructor, or rebuilding from a Parcel through CREATOR. The nested account objects
 * and the packages list are Parcelable too, and they are written and read inside this object's
 * parcel. writeToParcel and the Parcel constructor share an implicit contract: both walk the same
 * twenty-seven fields in the same order with matching types.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserInfo implements Parcelable {

    /**
     * Gson matches this field to the exact, case-sensitive JSON key given here, not to the Java
     * name. Renaming the Java field is harmless, but changing the annotation string stops the
     * field from being filled by responses that use the old key.
     */
    @SerializedName("AccountId")
    private String accountId;

    @SerializedName("RegistrationDate")
    private String registrationDate;

    @SerializedName("CustomAccessNumber")
    private CustomAccessNumber customAccessNumber;

    @SerializedName("LogoURL")
    private String logoURL;

    /**
     * Kept as a primitive double, so if the JSON lacks this key the value stays 0.0. A zero
     * balance and a missing balance therefore look the same here.
     */
    @SerializedName("CurrentBalance")
    private double currentBalance;

    /**
     * Primitive boolean, so an absent JSON key reads as false rather than null.
     */
    @SerializedName("APP_AlwaysUseDTMF")
    private boolean aPPAlwaysUseDTMF;

    @SerializedName("PinCode")
    private String pinCode;

    @SerializedName("CustomAuthNumber")
    private CustomAuthNumber customAuthNumber;

    @SerializedName("Language")
    private String language;

    /**
     * Stays null when the JSON has no Packages key, while an empty JSON array gives an empty list
     * instead.
     */
    @SerializedName("Packages")
    private ArrayList<PackagesItem> packages;

    @SerializedName("Currency")
    private String currency;

    @SerializedName("Features")
    private Features features;

    @SerializedName("AllowTopUp")
    private boolean allowTopUp;

    @SerializedName("UseParentCredit")
    private boolean useParentCredit;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("HomeCountry")
    private String homeCountry;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("AccountBank")
    private double accountBank;

    @SerializedName("CurrencyName")
    private String currencyName;

    @SerializedName("CustomFields")
    private CustomFields customFields;

    @SerializedName("SitePassword")
    private String sitePassword;

    /**
     * Primitive int, so a missing UserId comes out as 0. A JSON number outside the int range makes
     * Gson fail the whole parse.
     */
    @SerializedName("UserId")
    private int userId;

    @SerializedName("PaymentMethod")
    private String paymentMethod;

    @SerializedName("LastName")
    private String lastName;

    @SerializedName("PromotionCodeUsed")
    private boolean promotionCodeUsed;

    @SerializedName("PaymentMethodDetails")
    private String paymentMethodDetails;

    @SerializedName("PasswordExpired")
    private boolean passwordExpired;

    /**
     * Assigns every field from arguments given in field-declaration order. With this many String
     * and boolean parameters in a row, swapped arguments still compile silently, so callers must
     * match the order exactly. No no-argument constructor exists, so Gson builds instances without
     * running any constructor and sets the fields directly.
     */
    public UserInfo(String accountId, String registrationDate, CustomAccessNumber customAccessNumber, String logoURL, double currentBalance, boolean aPPAlwaysUseDTMF, String pinCode, CustomAuthNumber customAuthNumber, String language, ArrayList<PackagesItem> packages, String currency, Features features, boolean allowTopUp, boolean useParentCredit, String userName, String homeCountry, String firstName, double accountBank, String currencyName, CustomFields customFields, String sitePassword, int userId, String paymentMethod, String lastName, boolean promotionCodeUsed, String paymentMethodDetails, boolean passwordExpired) {
        this.accountId = accountId;
        this.registrationDate = registrationDate;
        this.customAccessNumber = customAccessNumber;
        this.logoURL = logoURL;
        this.currentBalance = currentBalance;
        this.aPPAlwaysUseDTMF = aPPAlwaysUseDTMF;
        this.pinCode = pinCode;
        this.customAuthNumber = customAuthNumber;
        this.language = language;
        this.packages = packages;
        this.currency = currency;
        this.features = features;
        this.allowTopUp = allowTopUp;
        this.useParentCredit = useParentCredit;
        this.userName = userName;
        this.homeCountry = homeCountry;
        this.firstName = firstName;
        this.accountBank = accountBank;
        this.currencyName = currencyName;
        this.customFields = customFields;
        this.sitePassword = sitePassword;
        this.userId = userId;
        this.paymentMethod = paymentMethod;
        this.lastName = lastName;
        this.promotionCodeUsed = promotionCodeUsed;
        this.paymentMethodDetails = paymentMethodDetails;
        this.passwordExpired = passwordExpired;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        this.passwordExpired = passwordExpired;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setCustomAccessNumber(CustomAccessNumber customAccessNumber) {
        this.customAccessNumber = customAccessNumber;
    }

    public CustomAccessNumber getCustomAccessNumber() {
        return customAccessNumber;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setCurrentBalance(double currentBalance) {
        this.currentBalance = currentBalance;
    }

    public double getCurrentBalance() {
        return currentBalance;
    }

    public void setAPPAlwaysUseDTMF(boolean aPPAlwaysUseDTMF) {
        this.aPPAlwaysUseDTMF = aPPAlwaysUseDTMF;
    }

    public boolean isAPPAlwaysUseDTMF() {
        return aPPAlwaysUseDTMF;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setCustomAuthNumber(CustomAuthNumber customAuthNumber) {
        this.customAuthNumber = customAuthNumber;
    }

    public CustomAuthNumber getCustomAuthNumber() {
        return customAuthNumber;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setPackages(ArrayList<PackagesItem> packages) {
        this.packages = packages;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object and
     * in any later parcel written from it.
     */
    public ArrayList<PackagesItem> getPackages() {
        return packages;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public Features getFeatures() {
        return features;
    }

    public void setAllowTopUp(boolean allowTopUp) {
        this.allowTopUp = allowTopUp;
    }

    public boolean isAllowTopUp() {
        return allowTopUp;
    }

    public void setUseParentCredit(boolean useParentCredit) {
        this.useParentCredit = useParentCredit;
    }

    public boolean isUseParentCredit() {
        return useParentCredit;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setHomeCountry(String homeCountry) {
        this.homeCountry = homeCountry;
    }

    public String getHomeCountry() {
        return homeCountry;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setAccountBank(double accountBank) {
        this.accountBank = accountBank;
    }

    public double getAccountBank() {
        return accountBank;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCustomFields(CustomFields customFields) {
        this.customFields = customFields;
    }

    public CustomFields getCustomFields() {
        return customFields;
    }

    public void setSitePassword(String sitePassword) {
        this.sitePassword = sitePassword;
    }

    public String getSitePassword() {
        return sitePassword;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPromotionCodeUsed(boolean promotionCodeUsed) {
        this.promotionCodeUsed = promotionCodeUsed;
    }

    public boolean isPromotionCodeUsed() {
        return promotionCodeUsed;
    }

    public void setPaymentMethodDetails(String paymentMethodDetails) {
        this.paymentMethodDetails = paymentMethodDetails;
    }

    public String getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    /**
     * Returning 0 declares that the written content holds no file descriptors needing special
     * handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor reads back purely by
     * position, because a Parcel stores no field names. Adding, removing or reordering a line here
     * without the same change in the constructor shifts every later read. For example, dropping
     * the homeCountry write would load firstName's string into homeCountry and misalign every
     * field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountId);
        dest.writeString(this.registrationDate);
        // writeParcelable records the concrete class name before the contents and writes a null
        // marker for a null value, so a missing nested object comes back as null.
        dest.writeParcelable(this.customAccessNumber, flags);
        dest.writeString(this.logoURL);
        dest.writeDouble(this.currentBalance);
        // true is stored as byte 1 and false as byte 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.aPPAlwaysUseDTMF ? (byte) 1 : (byte) 0);
        dest.writeString(this.pinCode);
        dest.writeParcelable(this.customAuthNumber, flags);
        dest.writeString(this.language);
        // writeTypedList writes the element count and then each item's own data, without class
        // names. A null list is written as count -1, which createTypedArrayList turns back into
        // null.
        dest.writeTypedList(this.packages);
        dest.writeString(this.currency);
        dest.writeParcelable(this.features, flags);
        dest.writeByte(this.allowTopUp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useParentCredit ? (byte) 1 : (byte) 0);
        dest.writeString(this.userName);
        dest.writeString(this.homeCountry);
        dest.writeString(this.firstName);
        // accountBank travels as an 8-byte double, matching readDouble on the reading side. Any
        // size mismatch here would shift every read that follows.
        dest.writeDouble(this.accountBank);
        dest.writeString(this.currencyName);
        dest.writeParcelable(this.customFields, flags);
        dest.writeString(this.sitePassword);
        dest.writeInt(this.userId);
        dest.writeString(this.paymentMethod);
        dest.writeString(this.lastName);
        dest.writeByte(this.promotionCodeUsed ? (byte) 1 : (byte) 0);
        dest.writeString(this.paymentMethodDetails);
        dest.writeByte(this.passwordExpired ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them, and is
     * called from CREATOR.createFromParcel.
     */
    protected UserInfo(Parcel in) {
        this.accountId = in.readString();
        this.registrationDate = in.readString();
        // The class loader lets the Parcel instantiate the class whose name writeParcelable stored
        // ahead of the nested object's data.
        this.customAccessNumber = in.readParcelable(CustomAccessNumber.class.getClassLoader());
        this.logoURL = in.readString();
        this.currentBalance = in.readDouble();
        this.aPPAlwaysUseDTMF = in.readByte() != 0;
        this.pinCode = in.readString();
        this.customAuthNumber = in.readParcelable(CustomAuthNumber.class.getClassLoader());
        this.language = in.readString();
        // Builds each element with PackagesItem.CREATOR, so PackagesItem must write and read its
        // own fields in matching order for this list and everything after it to decode.
        this.packages = in.createTypedArrayList(PackagesItem.CREATOR);
        this.currency = in.readString();
        this.features = in.readParcelable(Features.class.getClassLoader());
        this.allowTopUp = in.readByte() != 0;
        this.useParentCredit = in.readByte() != 0;
        this.userName = in.readString();
        this.homeCountry = in.readString();
        this.firstName = in.readString();
        this.accountBank = in.readDouble();
        this.currencyName = in.readString();
        this.customFields = in.readParcelable(CustomFields.class.getClassLoader());
        this.sitePassword = in.readString();
        this.userId = in.readInt();
        this.paymentMethod = in.readString();
        this.lastName = in.readString();
        this.promotionCodeUsed = in.readByte() != 0;
        this.paymentMethodDetails = in.readString();
        // passwordExpired is the last field on both the writing and the reading side. A new field
        // belongs at the same position in both methods.
        this.passwordExpired = in.readByte() != 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel a UserInfo,
     * including when it sits inside another parcel and is read with readParcelable.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Allocates an array of the requested length with every slot null, for Parcel to fill
            // when it reads arrays of this type.
            return new UserInfo[size];
        }
    };
}
