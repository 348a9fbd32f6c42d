/*
 * Checks how KarmaFirebase finds the realtime database and its data root, and how ChatWire pages
 * and parses the inbox events stored there. Each test starts a FirebaseApp through initApp and
 * writes values through plain database references. It then reads them back through
 * KarmaFirebase.root() or an inbox query, and idles the main looper so the listener callbacks run
 * before the assertions. The database writes and reads stay on the device, so the tests check key
 * order, query windows and parsing without a server. clearApps runs around every test, so no
 * FirebaseApp instance is carried from one test to the next.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The realtime chat inbox: where KarmaFirebase finds the database and its prod root, and how
 * ChatWire reads the inbox events the backend writes there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirebaseChatTest {

    /**
     * Runs both before and after each test because the default FirebaseApp is process-wide.
     * Clearing it first removes any app left by another test class, and clearing it afterwards
     * keeps this class's apps from leaking out.
     */
    @Before
    @After
    public void clearApps() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Builds the app options from a fixed application id and the given project id. Either argument
     * may be null, which lets a test leave out parts of the configuration.
     */
    private static void initApp(String projectId, String databaseUrl) {
        FirebaseOptions.Builder options = new FirebaseOptions.Builder()
                .setApplicationId("1:418529306174:android:5f1e0c7a9b2d4e60")
                .setProjectId(projectId);
        // A null URL leaves the database URL unset, so KarmaFirebase has to derive the database
        // from the project id alone.
        if (databaseUrl != null) options.setDatabaseUrl(databaseUrl);
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), options.build());
    }

    @Test
    public void databaseIsTheProjectDefaultUnlessConfiguredAndDataLivesUnderProdV1() {
        // With only a project id, the value is written straight to that project's default-rtdb
        // database. KarmaFirebase must read the same value back, so it picks that database by
        // default.
        initApp("karma-test", null);
        DatabaseReference written = FirebaseDatabase.getInstance("https://karma-test-default-rtdb.firebaseio.com")
                .getReference("environments/prod/v1/probe");
        written.setValue("default");
        List<DataSnapshot> heard = new ArrayList<>();
        // Reading "probe" under root() reaches the value written at environments/prod/v1/probe, so
        // root() points at that path.
        KarmaFirebase.root().child("probe").addListenerForSingleValueEvent(new Values(heard));
        // The heard list is shared by all three phases of this test, so the first read is expected
        // at index 0 and the second at index 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("default", heard.get(0).getValue());

        // The app is started again with an explicit URL. The value is read from that database, not
        // the project default, so a configured URL wins.
        FirebaseApp.clearInstancesForTest();
        initApp("karma-test", "https://karma-explicit.firebaseio.com");
        FirebaseDatabase.getInstance("https://karma-explicit.firebaseio.com")
                .getReference("environments/prod/v1/probe").setValue("explicit");
        KarmaFirebase.root().child("probe").addListenerForSingleValueEvent(new Values(heard));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("explicit", heard.get(1).getValue());

        FirebaseApp.clearInstancesForTest();
        // With no project id and no URL, KarmaFirebase.database() throws DatabaseException.
        initApp(null, null);
        assertThrows(DatabaseException.class, KarmaFirebase::database);
    }

    @Test
    public void inboxWindowStartsAfterTheCursorAndParsesOnlyThisUsersMessages() {
        initApp("karma-inbox", null);
        // This is the inbox of user 3. Events are keyed by ChatWire.eventKey, and the events are
        // written out of numeric order on purpose.
        DatabaseReference inbox = KarmaFirebase.root().child("inbox").child("3");
        inbox.child(ChatWire.eventKey(9)).setValue(event(9, "5", "3", "hi"));
        inbox.child(ChatWire.eventKey(41)).setValue(event(41, "5", "3", "seen"));
        inbox.child(ChatWire.eventKey(100)).setValue(event(100, "5", "3", "hello there"));
        // Event 42 is stored in user 3's inbox but goes from user 5 to user 9, so user 3 is not
        // part of it.
        inbox.child(ChatWire.eventKey(42)).setValue(event(42, "5", "9", "not for me"));

        List<DataSnapshot> added = new ArrayList<>();
        // The window opens at the key just after cursor 41. Because keys are ordered as strings,
        // the event ids 9 and 41 fall before it, while 42 and 100 fall inside the 100-entry limit.
        inbox.orderByKey().startAt(ChatWire.eventKeyAfter(41)).limitToFirst(100)
                .addChildEventListener(new Children(added));
        shadowOf(Looper.getMainLooper()).idle();

        // String order of the padded keys is numeric order, so 9 and 41 stay before the cursor.
        assertEquals(2, added.size());
        // The first child is 42, not 100, which shows that the padded keys compare in numeric
        // order.
        assertEquals(ChatWire.eventKey(42), added.get(0).getKey());
        assertEquals(42L, ChatWire.compactEventId(added.get(0)));
        // compactMessage gives null when the given user is neither the sender nor the receiver of
        // the event.
        assertNull("a message between two other users", ChatWire.compactMessage(added.get(0), "3"));

        // event() set the "m" field to eventId * 10, so event 100 reads back with message id
        // "1000". Sender "5" and receiver "3" give the thread "3-5".
        ChatMessage message = ChatWire.compactMessage(added.get(1), "3");
        assertEquals(100L, ChatWire.compactEventId(added.get(1)));
        assertEquals("1000", message.messageId);
        assertEquals("3-5", message.threadId);
        assertEquals("5", message.senderId);
        assertEquals("3", message.receiverId);
        assertEquals("hello there", message.text);
        assertEquals(1, message.deliveryState);

        // Server timestamps arrive as numbers; non-numeric ids read as absent.
        Map<String, Object> odd = event(101, "5", "3", "later");
        // The non-numeric "abc" event id makes compactEventId return 0. The ServerValue.TIMESTAMP
        // placeholder is turned into a number of milliseconds when the value is written.
        odd.put("e", "abc");
        odd.put("a", ServerValue.TIMESTAMP);
        // The clock is read before the write, so the resolved timestamp can be checked against a
        // range.
        long before = System.currentTimeMillis();
        inbox.child(ChatWire.eventKey(101)).setValue(odd);
        // The child listener from the earlier query is still attached, so event 101 arrives as the
        // third added snapshot.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0L, ChatWire.compactEventId(added.get(2)));
        long createdAt = ChatWire.compactMessage(added.get(2), "3").createdAtMs;
        assertTrue(createdAt >= before && createdAt <= System.currentTimeMillis());
    }

    /**
     * Builds one inbox event in the short-key layout that ChatWire parses. The message id is the
     * decimal string of eventId * 10, and the creation time is a fixed base plus eventId. For
     * example, event(100, ...) gets "1000" and the base plus 100.
     */
    private static Map<String, Object> event(long eventId, String sender, String recipient, String text) {
        Map<String, Object> value = new HashMap<>();
        value.put("e", eventId);
        value.put("m", String.valueOf(eventId * 10));
        value.put("t", ChatPaths.threadId(sender, recipient));
        value.put("s", sender);
        value.put("r", recipient);
        value.put("b", text);
        value.put("a", 1_700_000_000_000L + eventId);
        return value;
    }

    /**
     * Keeps every snapshot passed to onDataChange. A cancelled read adds nothing, so the test's
     * get(i) fails in that case.
     */
    private static final class Values implements ValueEventListener {
        private final List<DataSnapshot> heard;

        Values(List<DataSnapshot> heard) {
            this.heard = heard;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            heard.add(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }

    /**
     * Records only onChildAdded snapshots, in the order they arrive. Changes, removals and moves
     * are ignored.
     */
    private static final class Children implements ChildEventListener {
        private final List<DataSnapshot> added;

        Children(List<DataSnapshot> added) {
            this.added = added;
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            added.add(snapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }
}
