/*
 * Carries one contact phone number through Android Parcels and turns its ContactsContract phone
 * type into a localized label. The raw int type is kept as given. getPhoneType folds it into the
 * private PHONE_TYPE enum, and getStringPhoneType maps that enum to a string resource through the
 * supplied Context. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package com.drarenex.spikko_sdk.api.models.contact_models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.drarenex.spikko_sdk.R;

public class PhoneNumber implements Parcelable {

    private String id;
    private String personId;
    private String phoneNum;
    /**
     * Raw ContactsContract.CommonDataKinds.Phone type constant, stored unchecked; any value
     * outside the eight mapped ones is shown with the "other" label.
     */
    private int type;

    private static enum PHONE_TYPE {HOME, MOBILE, WORK, FAX_WORK, FAX_HOME, OTHER, COMPANY_MAIN, MAIN, WORK_MOBILE}

    public PhoneNumber(String id, String personId, String phoneNum, int type) {
        this.id = id;
        this.personId = personId;
        this.phoneNum = phoneNum;
        this.type = type;
    }

    /**
     * Shallow copy: the three String references are shared, which is harmless because Strings are
     * immutable, and the int is copied.
     */
    public PhoneNumber(PhoneNumber phone) {
        id = phone.id;
        personId = phone.personId;
        phoneNum = phone.phoneNum;
        type = phone.type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Any code not listed, such as TYPE_OTHER, TYPE_CUSTOM or an unknown number, falls to OTHER,
     * so the result is never null.
     */
    private PHONE_TYPE getPhoneType(int type){
        switch (type){
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return PHONE_TYPE.MOBILE;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                return PHONE_TYPE.FAX_WORK;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return PHONE_TYPE.HOME;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return PHONE_TYPE.WORK;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                return PHONE_TYPE.FAX_HOME;
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                return PHONE_TYPE.COMPANY_MAIN;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                return PHONE_TYPE.MAIN;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                return PHONE_TYPE.WORK_MOBILE;
            default:
                return PHONE_TYPE.OTHER;
        }
    }

    /**
     * Resolves through getPhoneType first, so a TYPE_FAX_HOME value returns the fax_home resource
     * string and a TYPE_PAGER value returns the other string; every branch calls
     * context.getString, so context must be non-null.
     */
    public String getStringPhoneType(Context context){
        PHONE_TYPE phone_type = getPhoneType(this.type);
        switch (phone_type){
            case MOBILE:
                return context.getString(R.string.mobile_2);
            case FAX_WORK:
                return context.getString(R.string.fax_work);
            case HOME:
                return context.getString(R.string.home);
            case WORK:
                return context.getString(R.string.work);
            case FAX_HOME:
                return context.getString(R.string.fax_home);
            case COMPANY_MAIN:
                return context.getString(R.string.company_main);
            case MAIN:
                return context.getString(R.string.main);
            case WORK_MOBILE:
                return context.getString(R.string.work_mobile);
            default:
                return context.getString(R.string.other);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, personId, phoneNum, type must stay in step with the Parcel
        // constructor; reordering either side would swap fields when the object is unparcelled.
        dest.writeString(this.id);
        dest.writeString(this.personId);
        dest.writeString(this.phoneNum);
        dest.writeInt(this.type);
    }

    protected PhoneNumber(Parcel in) {
        this.id = in.readString();
        this.personId = in.readString();
        this.phoneNum = in.readString();
        this.type = in.readInt();
    }

    /**
     * Used by the Android framework to rebuild single instances and arrays of this type from a
     * Parcel.
     */
    public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel source) {
            return new PhoneNumber(source);
        }

        @Override
        public PhoneNumber[] newArray(int size) {
            return new PhoneNumber[size];
        }
    };
}
