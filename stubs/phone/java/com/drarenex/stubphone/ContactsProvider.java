/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), part of the phone in stubs/phone:
 * an SQLite database in memory, answering the ContactsContract queries that the app makes (the contact list,
 * the phone rows of a contact, the phone rows whose number matches) and the rows that the phone's "contact"
 * step inserts. Not part of the app.
 */
package com.drarenex.stubphone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // One row a phone number (content://com.android.contacts/data/phones); a contact is the rows of one name.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, lookup TEXT,"
                + " data1 TEXT, data2 INTEGER, data4 TEXT, photo_id INTEGER, photo_uri TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, lookup, photo_id, photo_uri,"
                + " 1 AS has_phone_number FROM data GROUP BY contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0).equals("contacts") ? "contacts" : "data";
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A phone number for a contact of that name (a new contact when there is none). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(Phone.DISPLAY_NAME);
        long contactId;
        try (Cursor c = db.rawQuery("SELECT coalesce((SELECT contact_id FROM data WHERE display_name = ?),"
                + " (SELECT coalesce(max(contact_id), 0) + 1 FROM data))", new String[]{name})) {
            c.moveToFirst();
            contactId = c.getLong(0);
        }
        ContentValues row = new ContentValues(values);
        row.put(Phone.CONTACT_ID, contactId);
        row.put(Phone.LOOKUP_KEY, "phone-" + contactId);
        row.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
        if (!row.containsKey(Phone.TYPE)) row.put(Phone.TYPE, Phone.TYPE_MOBILE);
        long id = db.insert("data", null, row);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
