/*
 * Creates or updates one local phone-book contact through the contacts provider. It first looks
 * the contact up by the app's label, then sends a batch that either creates a raw contact with
 * name and phone rows or rewrites the number on the existing one.
 */
package com.drarenex.spikko_sdk.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class ContactUpdater {

    /**
     * Keeps one phone-book contact, named after the app, holding the access number that calls
     * are dialled through, so the system dialer shows the app's name instead of a bare number.
     * The contact is created once and its number updated afterwards. Failures, such as a
     * missing WRITE_CONTACTS grant, are only logged.
     */
    public static void saveAccessContact(Context context, String accessNumber) {
        // A null or empty number leaves the phone book unchanged.
        if (accessNumber == null || accessNumber.isEmpty()) {
            return;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            // The app's label serves both as the contact's display name and as the key for finding
            // it again, so a changed label leads to a second contact.
            String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            String rawContactId = null;
            try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
                    Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, name}, null)) {
                // When several name rows match, only the first row's raw contact is used.
                if (cursor != null && cursor.moveToFirst()) {
                    rawContactId = cursor.getString(0);
                }
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            if (rawContactId == null) {
                // Null account type and name make a device-local raw contact that belongs to no
                // sync account.
                ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null).build());
                // The back reference takes the raw contact id produced by operation 0, so the
                // raw-contact insert must stay first in the list.
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, name).build());
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, accessNumber)
                        .withValue(Phone.TYPE, Phone.TYPE_OTHER).build());
            } else {
                // Rewrites every phone row of the found raw contact; if it has no phone row,
                // nothing matches and no number is added.
                ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                        .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                                new String[]{rawContactId, Phone.CONTENT_ITEM_TYPE})
                        .withValue(Phone.NUMBER, accessNumber).build());
            }
            // All operations go to the provider in one call, so the name and phone rows of a new
            // contact reference the raw contact created in the same batch.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            // Any exception, including a permission refusal, ends here at debug level; the caller
            // is not told.
            Logger.d("ContactUpdater: saveAccessContact failed: " + e.getMessage());
        }
    }
}
