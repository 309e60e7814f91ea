/*
 * Holds a device contact's id, name and photo uri, with a copy constructor and Parcelable support.
 * The photo uri arrives as the constructor argument photoUri and is kept in the mutable imageUri
 * property. The private Parcel constructor reads the three strings in the same order that
 * writeToParcel writes them, so the two must change together.
 */
package com.drarenex.spikko_sdk.api.models.contact_models

import android.os.Parcel
import android.os.Parcelable

/**
 * A device contact: its contacts-provider id, display name and photo uri. Row of person_table
 * (personId, name, imageUri).
 */
class Person(var id: String?, var name: String?, photoUri: String?) : Parcelable {

    var imageUri: String? = photoUri

    constructor(person: Person) : this(person.id, person.name, person.imageUri)

    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(imageUri)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Person> {
            override fun createFromParcel(source: Parcel): Person = Person(source)
            override fun newArray(size: Int): Array<Person?> = arrayOfNulls(size)
        }
    }
}
