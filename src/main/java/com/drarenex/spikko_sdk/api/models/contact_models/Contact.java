/*
 * Holds one row of the contacts list: either a device person with its phone numbers, or an
 * alphabet header built from a letter. It is Parcelable so it can travel in Bundles. writeToParcel
 * and the Parcel constructor must keep the same order of person, phone list and view type.
 */
package com.drarenex.spikko_sdk.api.models.contact_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A person with its phone numbers, or, with view type 1, an alphabet header of the contacts list
 * whose person carries only the letter as its name.
 */
public class Contact implements Parcelable {

    private Person person;
    private List<PhoneNumber> phoneNumbers;
    /**
     * 0 for a contact, 1 for an alphabet header.
     */
    private int viewType;

    public Contact(Person person) {
        // Starts with a mutable empty list, because the contact DAO appends phones to it after the
        // person row is read.
        this(person, new ArrayList<>());
    }

    public Contact(Person person, List<PhoneNumber> phoneNumbers) {
        this.person = person;
        this.phoneNumbers = phoneNumbers;
    }

    public Contact(String letter) {
        this(new Person(null, letter, null));
        viewType = 1;
    }

    public Person getPerson() {
        return person;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them; changing one side alone
        // misreads every later field.
        dest.writeParcelable(this.person, flags);
        dest.writeTypedList(this.phoneNumbers);
        dest.writeInt(this.viewType);
    }

    protected Contact(Parcel in) {
        this.person = in.readParcelable(Person.class.getClassLoader());
        // A null list written by writeTypedList comes back as null, not as an empty list.
        this.phoneNumbers = in.createTypedArrayList(PhoneNumber.CREATOR);
        this.viewType = in.readInt();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
