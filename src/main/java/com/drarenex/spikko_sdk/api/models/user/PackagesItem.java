/*
 * A data model for one package entry that Gson fills from JSON using the SerializedName keys, and
 * that Android passes between components as a Parcelable. writeToParcel and the protected Parcel
 * constructor must handle the same fields in the same order with matching types, and CREATOR
 * rebuilds instances through that constructor. Plain getters and setters expose every field. Two
 * static helpers search a list of entries, one by registration ID and one by the DID of each
 * entry's first product.
 */
package com.drarenex.spikko_sdk.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One package registration as returned by the server, with a product list and nested feature and
 * price objects.
 */
public class PackagesItem implements Parcelable {

    /**
     * Gson sets these private fields directly by reflection under the quoted key, so renaming a
     * Java field keeps the JSON key but editing the annotation changes it.
     */
    @SerializedName("Status")
    private String status;

    @SerializedName("AccountId")
    private String accountId;

    @SerializedName("Product")
    private List<ProductItem> product;

    @SerializedName("IncomingSMSFeature")
    private IncomingSMSFeature incomingSMSFeature;

    @SerializedName("VoiceMailFeature")
    private VoiceMailFeature voiceMailFeature;

    /**
     * A primitive, so it stays false when the key is absent rather than becoming null.
     */
    @SerializedName("IsSmsSupported")
    private boolean isSmsSupported;

    @SerializedName("RecordingFeature")
    private RecordingFeature recordingFeature;

    @SerializedName("FreeText")
    private String freeText;

    @SerializedName("PriceLevel")
    private PriceLevel priceLevel;

    @SerializedName("FinalDate")
    private String finalDate;

    @SerializedName("PackageRegistrationID")
    private String packageRegistrationID;

    @SerializedName("ExpirationDate")
    private String expirationDate;

    /**
     * Also a primitive, so it stays 0.0 when the key is absent.
     */
    @SerializedName("PackagePrice")
    private double packagePrice;

    @SerializedName("ActivationDate")
    private String activationDate;

    @SerializedName("AnnualRemainingPeriod")
    private String annualRemainingPeriod;

    @SerializedName("Balance")
    private String balance;

    /**
     * This field and the three that follow have no SerializedName, yet all four are written to and
     * read from the parcel, so they survive being passed between components.
     */
    private boolean isSelected;

    private AAMFeature aamFeature;

    private String ringtoneUri;

    /**
     * The ringtoneEnabled field behind these accessors is declared below them and is the last
     * value in the parcel layout.
     */
    public boolean isRingtoneEnabled() {
        return ringtoneEnabled;
    }

    public void setRingtoneEnabled(boolean ringtoneEnabled) {
        this.ringtoneEnabled = ringtoneEnabled;
    }

    private boolean ringtoneEnabled;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public AAMFeature getAamFeature() {
        return aamFeature;
    }

    public void setAamFeature(AAMFeature aamFeature) {
        this.aamFeature = aamFeature;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setProduct(List<ProductItem> product) {
        this.product = product;
    }

    public List<ProductItem> getProduct() {
        return product;
    }

    public void setIncomingSMSFeature(IncomingSMSFeature incomingSMSFeature) {
        this.incomingSMSFeature = incomingSMSFeature;
    }

    public IncomingSMSFeature getIncomingSMSFeature() {
        return incomingSMSFeature;
    }

    public void setVoiceMailFeature(VoiceMailFeature voiceMailFeature) {
        this.voiceMailFeature = voiceMailFeature;
    }

    public VoiceMailFeature getVoiceMailFeature() {
        return voiceMailFeature;
    }

    /**
     * The setter and getter keep the "Is" prefix of the field name, so this getter is
     * getIsSmsSupported rather than isSmsSupported.
     */
    public void setIsSmsSupported(boolean isSmsSupported) {
        this.isSmsSupported = isSmsSupported;
    }

    public boolean getIsSmsSupported() {
        return isSmsSupported;
    }

    public void setRecordingFeature(RecordingFeature recordingFeature) {
        this.recordingFeature = recordingFeature;
    }

    public RecordingFeature getRecordingFeature() {
        return recordingFeature;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }

    public String getFreeText() {
        return freeText;
    }

    public void setPriceLevel(PriceLevel priceLevel) {
        this.priceLevel = priceLevel;
    }

    public PriceLevel getPriceLevel() {
        return priceLevel;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }

    public String getFinalDate() {
        return finalDate;
    }

    public void setPackageRegistrationID(String packageRegistrationID) {
        this.packageRegistrationID = packageRegistrationID;
    }

    public String getPackageRegistrationID() {
        return packageRegistrationID;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setPackagePrice(double packagePrice) {
        this.packagePrice = packagePrice;
    }

    public double getPackagePrice() {
        return packagePrice;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public String getActivationDate() {
        return activationDate;
    }

    public void setAnnualRemainingPeriod(String annualRemainingPeriod) {
        this.annualRemainingPeriod = annualRemainingPeriod;
    }

    public String getAnnualRemainingPeriod() {
        return annualRemainingPeriod;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Leaves every field at its default: null references, false booleans and 0.0 for the price.
     */
    public PackagesItem() {
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that this object writes no file descriptors itself.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must line up with the read at the same position in the Parcel
        // constructor. A new field has to be added to both in the same slot, or every later read
        // will be misaligned.
        dest.writeString(this.status);
        dest.writeString(this.accountId);
        // writeTypedList stores the count and then each ProductItem without class names, so it
        // pairs only with createTypedArrayList(ProductItem.CREATOR). A null list reads back as
        // null.
        dest.writeTypedList(this.product);
        // writeParcelable records the object's class name before its contents, or a null marker,
        // so a missing feature reads back as null. The flags are passed down unchanged.
        dest.writeParcelable(this.incomingSMSFeature, flags);
        dest.writeParcelable(this.voiceMailFeature, flags);
        // Booleans take one byte each, 1 or 0, and the constructor reads them back as "not equal
        // to 0".
        dest.writeByte(this.isSmsSupported ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.recordingFeature, flags);
        dest.writeString(this.freeText);
        dest.writeParcelable(this.priceLevel, flags);
        dest.writeString(this.finalDate);
        dest.writeString(this.packageRegistrationID);
        dest.writeString(this.expirationDate);
        dest.writeDouble(this.packagePrice);
        dest.writeString(this.activationDate);
        dest.writeString(this.annualRemainingPeriod);
        dest.writeString(this.balance);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.aamFeature, flags);
        dest.writeString(this.ringtoneUri);
        // The literal 0 is a constant that fits in a byte, so both branches of the ternary write
        // exactly one byte.
        dest.writeByte(ringtoneEnabled ? (byte) 1 : 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. For example, swapping two
     * readString calls would silently exchange those two values, and reading a string where a
     * double was written corrupts everything after it.
     */
    protected PackagesItem(Parcel in) {
        this.status = in.readString();
        this.accountId = in.readString();
        this.product = in.createTypedArrayList(ProductItem.CREATOR);
        // The feature class's loader lets readParcelable resolve the class name stored in the
        // stream and find that class's CREATOR.
        this.incomingSMSFeature = in.readParcelable(IncomingSMSFeature.class.getClassLoader());
        this.voiceMailFeature = in.readParcelable(VoiceMailFeature.class.getClassLoader());
        this.isSmsSupported = in.readByte() != 0;
        this.recordingFeature = in.readParcelable(RecordingFeature.class.getClassLoader());
        this.freeText = in.readString();
        this.priceLevel = in.readParcelable(PriceLevel.class.getClassLoader());
        this.finalDate = in.readString();
        this.packageRegistrationID = in.readString();
        this.expirationDate = in.readString();
        this.packagePrice = in.readDouble();
        this.activationDate = in.readString();
        this.annualRemainingPeriod = in.readString();
        this.balance = in.readString();
        this.isSelected = in.readByte() != 0;
        this.aamFeature = in.readParcelable(AAMFeature.class.getClassLoader());
        this.ringtoneUri = in.readString();
        this.ringtoneEnabled = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel, and uses
     * newArray when it needs a typed array of them.
     */
    public static final Parcelable.Creator<PackagesItem> CREATOR = new Parcelable.Creator<PackagesItem>() {
        @Override
        public PackagesItem createFromParcel(Parcel source) {
            return new PackagesItem(source);
        }

        @Override
        public PackagesItem[] newArray(int size) {
            return new PackagesItem[size];
        }
    };

    /**
     * Returns the first package whose registration ID equals the given one. It returns null when
     * either argument is null or nothing matches. Every item checked needs a non-null registration
     * ID, because contentEquals is called on it.
     */
    static public PackagesItem getByPackageId(ArrayList<PackagesItem> packages, String packageRegistartionId) {

        // Both null checks come before the copy, so a null list never reaches the ArrayList copy
        // constructor.
        if (packages == null) {
            return null;
        }

        if (packageRegistartionId == null) {
            return null;
        }

        // The loop runs over a copy, so changes the caller makes to its list after this point do
        // not affect the iteration.
        ArrayList<PackagesItem> newPackages = new ArrayList<>(packages);

        for (PackagesItem item : newPackages) {
            // contentEquals compares characters exactly, so "A1" matches only "A1" and not "a1". A
            // list holding two items with the same ID yields the earlier one.
            if (item.getPackageRegistrationID().contentEquals(packageRegistartionId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares only the DID of each package's first product and returns null if nothing matches.
     * packages must be non-null, and every item checked up to the match needs a non-empty product
     * list whose first DID is non-null.
     */
    static public String getPackageIdByDid(ArrayList<PackagesItem> packages, String did) {

        for (PackagesItem item : packages) {
            // get(0) throws when a product list is empty, and contentEquals throws if did is null.
            // Because only the first product is read, a package with products whose DIDs are "100"
            // and "200" is found for "100" but not for "200".
            if (item.getProduct().get(0).getDID().contentEquals(did)) {
                return item.getPackageRegistrationID();
            }
        }
        return null;
    }

    public String getRingtonUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }
}
