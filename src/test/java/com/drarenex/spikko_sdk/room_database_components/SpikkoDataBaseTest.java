/*
 * Exercises SpikkoDataBase's DAOs and the repositories built on them under Robolectric. Each test
 * writes rows, mostly parsed with Gson from server-style JSON with single-quoted keys, and then
 * checks what the queries return: access numbers by country and by number, the ordering of caller
 * ids and call history, nested user info, contacts joined to their phone numbers, call history
 * matched by a contact's number, and SMS conversations with their unread counts. The database is
 * taken from getInstance before each test, then closed and passed to destroyDataBase after it.
 * Results that arrive on other threads or through LiveData are awaited by idling the main looper.
 */
package com.drarenex.spikko_sdk.room_database_components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import com.drarenex.spikko_sdk.api.models.AccessCountry;
import com.drarenex.spikko_sdk.api.models.CallLog;
import com.drarenex.spikko_sdk.api.models.SMSMessage;
import com.drarenex.spikko_sdk.api.models.SupportedDest;
import com.drarenex.spikko_sdk.api.models.contact_models.Contact;
import com.drarenex.spikko_sdk.api.models.contact_models.Person;
import com.drarenex.spikko_sdk.api.models.contact_models.PhoneNumber;
import com.drarenex.spikko_sdk.api.models.user.AvailableCallerId;
import com.drarenex.spikko_sdk.api.models.user.UserInfo;
import com.drarenex.spikko_sdk.room_database_components.access_numbers.AccessNumberRepository;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryRepository;
import com.drarenex.spikko_sdk.room_database_components.call_history.HistoryRepository.Companion.FilteredBy;
import com.drarenex.spikko_sdk.room_database_components.contacts.ContactRepository;
import com.drarenex.spikko_sdk.room_database_components.sms_message.SMSMessageRepository;
import com.drarenex.spikko_sdk.room_database_components.supported_countries.DestinationRepository;
import com.drarenex.spikko_sdk.room_database_components.user_info.UserInfoRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Rows written through SpikkoDataBase's DAOs and read back the way the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class SpikkoDataBaseTest {

    private Application app;
    private SpikkoDataBase db;

    @Before
    public void open() {
        app = ApplicationProvider.getApplicationContext();
        db = SpikkoDataBase.getInstance(app);
    }

    @After
    public void close() {
        db.close();
        SpikkoDataBase.Companion.destroyDataBase();
    }

    /** Server JSON as Retrofit's Gson reads it. */
    private static <T> List<T> json(String json, TypeToken<List<T>> type) {
        // The TypeToken keeps the generic element type, which a plain Class cannot, so Gson builds
        // typed lists instead of maps; Gson's fromJson(String) reads leniently, which accepts the
        // single-quoted JSON used here.
        return new Gson().fromJson(json, type.getType());
    }

    @Test
    public void accessNumbersByCountryAndByNumber() {
        // Two IL rows with Priority 2 and 0, and a GB row whose JSON uses CountryISO2/CountryISO3
        // keys; the GBR lookup below shows those keys fill the same fields as
        // CountryCode2/CountryCode.
        db.accessCountryDao().deleteAndInsertAll(json("["
                + "{'CountryName':'Israel','CountryCode2':'IL','CountryCode':'ISR','DIDShortNumber':'035550100','Priority':2},"
                + "{'CountryName':'Israel','CountryCode2':'IL','CountryCode':'ISR','DIDShortNumber':'035550199','Priority':0},"
                + "{'CountryName':'United Kingdom','CountryISO2':'GB','CountryISO3':'GBR','DIDShortNumber':'2035550100','Priority':1}]",
                new TypeToken<List<AccessCountry>>() {}));
        AccessNumberRepository repository = new AccessNumberRepository(app);

        // Only the Priority 2 row comes back; the IL number 035550199 with Priority 0 is left out.
        List<AccessCountry> il = repository.getAccessCountriesByIso2("IL");
        assertEquals(1, il.size());
        assertEquals("035550100", il.get(0).getAccessNumber());
        assertEquals("GBR", repository.getCurrentAccessCountryIso3("2035550100"));
        assertEquals("United Kingdom", repository.getCurrentAccessCountry("2035550100").getCountryName());
    }

    @Test
    public void callerIdsComeBackInIdOrder() {
        // Inserted as Id 7 then Id 3, but read back as 3 then 7, so getCliNumbers orders by Id and
        // not by insertion; the Id 3 row has no FreeText.
        db.cliNumberDao().insertAll(json("[{'Id':7,'CLINumber':'97235550100','Iso3':'ISR','FreeText':'Office'},"
                + "{'Id':3,'CLINumber':'12125550100','Iso3':'USA'}]", new TypeToken<List<AvailableCallerId>>() {}));

        List<AvailableCallerId> ids = db.cliNumberDao().getCliNumbers();
        assertEquals(Arrays.asList(3L, 7L), Arrays.asList(ids.get(0).getId(), ids.get(1).getId()));
        // getTitle returns the FreeText of the Id 7 row.
        assertEquals("Office", ids.get(1).getTitle());
    }

    @Test
    public void callHistoryByDateNewestFirst() {
        // Row b starts later than row a, so it leads the newest-first cursor, and its Incoming
        // true is stored as the integer 1.
        db.callHistoryDao().insertAll(json("[{'CallId':'a','Destination':'97235550100','StartCall':'2024-01-02T10:00:00','Status':'ANSWER'},"
                + "{'CallId':'b','Destination':'12125550100','StartCall':'2024-03-01T09:00:00','Status':'','Incoming':true}]",
                new TypeToken<List<CallLog>>() {}));

        // try-with-resources closes the Cursor the DAO returns; its columns are looked up by the
        // names callId and incoming.
        try (Cursor cursor = db.callHistoryDao().getAllHistoryByDate()) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("b", cursor.getString(cursor.getColumnIndexOrThrow("callId")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("incoming")));
        }
    }

    @Test
    public void supportedDestinationsReadBack() {
        // The JSON key CountryISO2 comes back through getCountryCode2.
        db.destinationDao().insertAll(json("[{'CountryName':'Israel','CountryISO2':'IL','CountryISO3':'ISR','IntlPrefix':'972','ZoomLevel':6}]",
                new TypeToken<List<SupportedDest>>() {}));

        SupportedDest israel = new DestinationRepository(app).getAll().get(0);
        assertEquals("IL", israel.getCountryCode2());
        assertEquals("972", israel.getIntlPrefix());
    }

    @Test
    public void userInfoKeepsItsNestedObjects() {
        // One UserInfo with nested access number, auth number, custom fields and packages holding
        // products; the assertions check that each level survives storage, down to the product
        // DID.
        db.userInfoDao().deleteAllAndInsert(new Gson().fromJson("{'AccountId':'100101','UserName':'dana@example.com',"
                + "'CustomAccessNumber':{'CurrentAccessNumber':'035550100','AccessNumberOverrideType':1},"
                + "'CustomAuthNumber':{'AuthNumber':'972541234567','Forced':true},'CustomFields':{},"
                + "'Packages':[{'PackageRegistrationID':'P-1','Status':'Enable','Product':[{'ProductType':'DID','DID':'97235550100'}]}]}",
                UserInfo.class));

        UserInfo user = new UserInfoRepository(app).getUserInfo();
        assertEquals("100101", user.getAccountId());
        assertEquals("035550100", user.getCustomAccessNumber().getCurrentAccessNumber());
        assertTrue(user.getCustomAuthNumber().isForced());
        assertEquals("97235550100", user.getPackages().get(0).getProduct().get(0).getDID());
    }

    @Test
    public void contactsWithTheirPhonesSortedByNameAndFoundByNumber() {
        // A PhoneNumber's second argument matches a Person's first, so Alice ("1") gets two
        // numbers and bob ("2") gets one.
        db.contactDao().updatePersons(Arrays.asList(new Person("2", "bob", null), new Person("1", "Alice", "content://photo/1")));
        db.contactDao().updatePhones(Arrays.asList(new PhoneNumber("10", "1", "972541234567", 2),
                new PhoneNumber("11", "1", "97235550100", 1), new PhoneNumber("20", "2", "12125550100", 2)));
        // a contact scanned again replaces its row
        db.contactDao().updatePersons(Arrays.asList(new Person("2", "Bob", null)));
        ContactRepository repository = new ContactRepository(app);

        List<Contact> contacts = repository.getAllContacts();
        // Alice comes before Bob, so the list is sorted by name, and the capitalised Bob shows
        // that the second updatePersons replaced the first row for "2".
        assertEquals(Arrays.asList("Alice", "Bob"), Arrays.asList(contacts.get(0).getPerson().getName(), contacts.get(1).getPerson().getName()));
        assertEquals(2, contacts.get(0).getPhoneNumbers().size());
        assertEquals("12125550100", contacts.get(1).getPhoneNumbers().get(0).getPhoneNum());
        // The formatted "+972 54-123-4567" still finds Alice's 972541234567, while "+ -", which
        // has no digits, matches no contact.
        assertEquals("Alice", repository.getContactByPhone("+972 54-123-4567").getPerson().getName());
        assertNull(repository.getContactByPhone("+ -"));
    }

    @Test
    public void aContactsShortNumberFindsItsCalls() {
        // contactPhone holds the four-digit short number 0123.
        db.callHistoryDao().insertAll(json("[{'CallId':'a','Destination':'0123','contactPhone':'0123','StartCall':'2024-01-02T10:00:00','Status':'ANSWER'}]",
                new TypeToken<List<CallLog>>() {}));
        HistoryRepository repository = new HistoryRepository(app);
        // getCursor takes a contact's numbers plus a sort choice: 0123 matches the stored call,
        // while "*#", which has no digits, matches none.
        try (Cursor cursor = repository.getCursor(Arrays.asList(new PhoneNumber("1", "1", "0123", 2)), FilteredBy.Date)) {
            assertEquals(1, cursor.getCount());
        }
        try (Cursor cursor = repository.getCursor(Arrays.asList(new PhoneNumber("1", "1", "*#", 2)), FilteredBy.Date)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void smsConversationsUnreadCountsAndMarkingRead() {
        String did = "97235550100";
        // Messages 1 and 3 come to did from 12125550100 with no IsRead; 2 goes from did back to
        // that sender; 4 comes from another number and is already read. IsRead is the string
        // "true" and RelatedIds is a list.
        List<SMSMessage> messages = json("["
                + "{'Id':'1','From':'12125550100','To':'" + did + "','Message':'hi','ReceiveTime':'2024-01-01T10:00:00','RelatedIds':[4,5]},"
                + "{'Id':'2','From':'" + did + "','To':'12125550100','Message':'hello','ReceiveTime':'2024-01-01T10:01:00','IsRead':'true'},"
                + "{'Id':'3','From':'12125550100','To':'" + did + "','Message':'there?','ReceiveTime':'2024-01-01T10:02:00'},"
                + "{'Id':'4','From':'447911123456','To':'" + did + "','Message':'x','ReceiveTime':'2024-01-01T09:00:00','IsRead':'true'}]",
                new TypeToken<List<SMSMessage>>() {});
        AtomicBoolean completed = new AtomicBoolean();
        // completed is checked straight after the call, so the callback has already run when
        // insertAllThen returns.
        db.smsMessageDao().insertAllThen(messages, () -> completed.set(true));
        assertTrue(completed.get());
        SMSMessageRepository repository = new SMSMessageRepository(app);

        // All four messages involve did: three were received at it and one was sent from it.
        assertEquals(4, (int) repository.getMessageCountOf(did));
        // Messages 1 and 3 are the unread ones from that sender, giving 2.
        assertEquals(2, (int) repository.getUnreadMessageCountOf(did, "12125550100"));
        // 447911123456's only message is read, so only 12125550100 counts as an unread sender.
        assertEquals(Arrays.asList("12125550100"), repository.getDistinctUnreadSendersTo(did));
        // Received messages come latest first, so 3 leads 1; get(1) is message 1, whose RelatedIds
        // 4 and 5 survive storage.
        assertEquals("3", repository.getSmsMessagesReceivedAt(did).get(0).getId());
        assertEquals("2", repository.getSmsMessagesSentFrom(did).get(0).getId());
        assertEquals(Arrays.asList(4, 5), repository.getSmsMessagesReceivedAt(did).get(1).getRelatedIds());

        // The conversation holds both directions in time order, 1, 2 and 3, and leaves out message
        // 4 from another number.
        List<SMSMessage> conversation = await(repository.getSmsMessagesForDIDAndNumber(did, "12125550100"));
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(conversation.get(0).getId(), conversation.get(1).getId(), conversation.get(2).getId()));

        ArrayList<SMSMessage> all = new ArrayList<>(messages);
        for (SMSMessage message : all) message.setIsRead("true");
        // updateAll finishes on another thread, so the unread count is polled until it reaches 0.
        repository.updateAll(all);
        waitFor(() -> repository.getUnreadMessageCountOf(did, "12125550100") == 0);
    }

    private static <T> T await(LiveData<T> liveData) {
        // LiveData loads only while it is observed, so a no-op observer is attached and left
        // registered.
        liveData.observeForever(value -> { });
        waitFor(() -> liveData.getValue() != null);
        return liveData.getValue();
    }

    /** Runs the main looper until the condition holds; Room and the repositories work on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Allows 5 seconds; each pass idles the main looper and sleeps 10 ms so that background
        // work can move on.
        long end = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
