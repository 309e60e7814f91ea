/*
 * Handles contact-list helpers and phone-to-name lookup over shared static state: a
 * ContactRepository, a phone-to-name cache and a preloaded contact list. The ContactRepository is
 * created by the first ContactsUtils built through init or getInstance. ContactViewModel reads the
 * same static repository, so one of those must run before getContactByPhone. The list helpers sort
 * contacts by upper-cased name and insert one letter header Contact before each run of names that
 * start with the same letter.
 */
package com.DrareNex.mobile.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.DrareNex.mobile.utils.contact_observer_components.ContactLiveData;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.contact_models.Person;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactsUtils {
    private static ContactsUtils INSTANCE;
    private static ContactRepository repository;
    private static HashMap<String, String> contactHashMap = new HashMap<>();
    /**
     * The same list object is cleared and refilled in place, so references returned earlier see
     * later replacements.
     */
    private static ArrayList<Contact> preloadedContactList = new ArrayList<>();

    public static ArrayList<Contact> getPreloadedContactList() {
        return preloadedContactList;
    }

    /**
     * Inserts headers without sorting, so the input should already be sorted by name to get one
     * header per letter.
     */
    public static void setPreloadedContactList(List<Contact> preloadedList) {
        preloadedContactList.clear();
        preloadedContactList.addAll(preloadedList);
        addAlphabets(preloadedContactList);
    }

    //region Test methods
    public static void add2000ContactsForTest(String from, List<Contact> list) {
        int listSize = list.size();
        Log.d("Test", "In " + from + ". Contacts before: " + listSize);
        int limit = 2000;
        for (int i = 0; i < limit; i++) {
            Person contactPerson = new Person(list.get(i % listSize).getPerson());
            if (contactPerson.getId() == null) {
                //Skip contacts without id, one more iteration is needed to reach 2000 copies
                limit++;
                continue;
            }
            Contact contact = new Contact(contactPerson);
            contact.getPerson().setName(contactPerson.getName() + i);
            // Subtracting the skipped count keeps the copies contiguous right after the originals.
            // With 3 originals and one skip at i=0, limit becomes 2001 and i=1 inserts at 1+3-1 =
            // 3. Since every index is at least listSize, the originals stay at the front.
            list.add(i + listSize - (limit - 2000), contact);
        }
        Log.d("Test", "Contacts after: " + list.size());
    }
    //endregion

    private ContactsUtils(@NonNull android.app.Application application) {
        if (repository == null) {
            // The repository is static, so it is built only once whatever instance is created.
            repository = new ContactRepository(application);
        }
    }

    public static ContactsUtils getInstance(android.app.Application application) {
        if (INSTANCE == null) {
            INSTANCE = new ContactsUtils(application);
        }
        return INSTANCE;
    }

    /**
     * Same as getInstance without the return value. The application only matters on the very first
     * call.
     */
    public static void init(@NonNull android.app.Application application) {
        if (INSTANCE == null) {
            INSTANCE = new ContactsUtils(application);
        }
    }

    /**
     * Sorts a contact list and adds alphabet contacts
     *
     * @param contactList Unsorted list
     */
    public static void sortList_AddAlphabets(ArrayList<Contact> contactList) {
        // A null or empty list is left unchanged.
        if (contactList == null || contactList.size() == 0) return;

        // Sorting by upper-cased name groups upper- and lower-case initials together before the
        // headers are added.
        Collections.sort(contactList, (contact, t1) -> contact.getPerson().getName().toUpperCase().compareTo(t1.getPerson().getName().toUpperCase()));

        //Add Alphabet
        addAlphabets(contactList);
    }

    /**
     * Get the contact name from a phone number, if any
     *
     * @param phoneNum    Phone number to search
     * @param contactList Contacts to search in
     * @return The name of the contact, if any, empty if none
     */
    public String getNameByPhoneNumber(String phoneNum, ArrayList<Contact> contactList) {
        // An exact cache hit is returned without scanning. This method never writes to the cache;
        // only addPhoneToHashMap does.
        String contact = contactHashMap.get(phoneNum);
        if (contact == null) {
            ArrayList<Contact> localContactList;
            // A null list behaves as empty, so a cache miss then yields "".
            if (contactList == null) {
                localContactList = new ArrayList<>();
            }
            else {
                localContactList = contactList;
            }
            for (Contact contactItem : localContactList) {
                List<PhoneNumber> numberList = contactItem.getPhoneNumbers();
                for (PhoneNumber phone : numberList) {
                    // Numbers longer than 10 characters match contact numbers of at least 10 on
                    // the last 9 characters. "15551234567" matches "5551234567" because both end
                    // in "551234567". Shorter numbers need both sides longer than 6 and compare
                    // the last 5. The first match in list order wins.
                    if (phoneNum.length() > 10) {
                        //Long numbers match on their last 9 digits
                        if (phone.getPhoneNum().length() >= 10 && phoneNum.substring(phoneNum.length() - 9).equals(phone.getPhoneNum().substring(phone.getPhoneNum().length() - 9))) {
                            String foundName = contactItem.getPerson().getName();
                            return foundName;
                        }
                    }
                    else {
                        //Short numbers match on their last 5 digits
                        if (phone.getPhoneNum().length() > 6 && phoneNum.length() > 6 && phoneNum.substring(phoneNum.length() - 5).equals(phone.getPhoneNum().substring(phone.getPhoneNum().length() - 5))) {
                            String foundName = contactItem.getPerson().getName();
                            return foundName;
                        }
                    }
                }
            }
            // No match is reported as an empty string, not null.
            return "";
        }
        return contact;
    }

    public static boolean isPhoneInHashMap(String phone) {
        return contactHashMap.containsKey(phone);
    }

    /**
     * Adds alphabet contacts to a contact list
     *
     * @param contactList Sorted list
     * @return List of contacts parsed with alphabets
     */
    public static ArrayList<Contact> addAlphabets(ArrayList<Contact> contactList) {
        if (contactList.size() == 0) return contactList;

        // If the first entry is a real contact (view type 0), a header with its upper-cased first
        // letter goes in at the front.
        if (contactList.get(0).getViewType() == 0) {
            char firstLetter = contactList.get(0).getPerson().getName().toUpperCase().charAt(0);
            contactList.add(0, new Contact(String.valueOf(firstLetter)));
        }

        // The bound is re-read every pass because inserts grow the list. A header is added only
        // between two view-type-0 entries whose initials differ, so an existing header between
        // them stops a second insert.
        for (int i = 0; i < contactList.size() - 1; i++) {
            char currentFirstLetter = contactList.get(i).getPerson().getName().toUpperCase().charAt(0);
            char nextFirstLetter = contactList.get(i + 1).getPerson().getName().toUpperCase().charAt(0);
            if (currentFirstLetter != nextFirstLetter && (contactList.get(i).getViewType() == 0 && contactList.get(i + 1).getViewType() == 0)) {
                contactList.add(i + 1, new Contact(String.valueOf(nextFirstLetter)));
            }
        }
        return contactList;
    }

    /**
     * Launch creating a new contact
     *
     * @param context Context from which this method is called
     * @param phone   Phone number to put in the new contact
     */
    public static void addContactPhone(@NonNull Context context, String phone) {
        // Opens the system contact editor with the phone number filled in. The user finishes or
        // cancels the new contact there.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);

        context.startActivity(intent);
    }

    public static void addPhoneToHashMap(String phone, String name) {
        // A later lookup of this exact string skips the list scan. An existing entry for the same
        // phone is overwritten.
        contactHashMap.put(phone, name);
    }

    public static void clearHashMap() {
        contactHashMap.clear();
    }

    public static class ContactViewModel extends AndroidViewModel {

        private MutableLiveData<Contact> mContact = new MutableLiveData<>();
        private ContactLiveData contacts;

        public ContactViewModel(@NonNull Application application) {
            super(application);
            this.contacts = new ContactLiveData(application);
        }

        public void getContactByPhone(String phone, String phoneContactName) {
            // Runs the repository lookup on the calling thread. postValue lets this be called off
            // the main thread and delivers the result to observers on it.
            Contact contact = repository.getContactByPhone(phone);
            if (contact == null) {
                // When no stored contact matches, a placeholder is built from the given display
                // name and a single phone entry, so observers always receive a non-null contact.
                contact = new Contact(
                        new Person("", phoneContactName, null),
                        Collections.singletonList(new PhoneNumber("", "", phone, 0))
                );
            }
            mContact.postValue(contact);
        }

        public ContactLiveData getContacts() {
            return contacts;
        }

        public MutableLiveData<Contact> get_mContact() {
            return mContact;
        }
    }

}
