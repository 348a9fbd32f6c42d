/*
 * Tests DatabaseHandler's singleton store directly on a plain Application. Recommendation sync
 * sets the directory order, online and active flags and blocks, the DND lists set availability and
 * drop blockers, and history rows keep insertion order until cleared. After each test the database
 * is closed and the static instance cleared, so every test starts from a new one.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local persons and call-history store behind the directory, friends and call history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHandlerTest {
    private DatabaseHandler db;

    @Before
    public void open() {
        // getInstance hands back the shared singleton, which forget tears down after each test.
        db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The singleton would outlive Robolectric's application, so each test starts a new one. */
    @After
    public void forget() throws Exception {
        db.close();
        // The static field is private, so reflection sets it to null.
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Person person(int id, String name, int position) {
        // All fields but the id, name and discover position are fixed, so the tests vary only
        // those.
        Person p = new Person(id, name, "", "Female", false, true, "4", "hi", "Pune", "1", "0",
                "1", "0", "0", "India", "1", "3.5", "0", "0");
        p.set_discover_position(position);
        return p;
    }

    private static List<Integer> ids(List<Person> persons) {
        List<Integer> ids = new ArrayList<>();
        for (Person p : persons) ids.add(p.get_id());
        return ids;
    }

    @Test
    public void recommendationSyncSetsDirectoryOrderFlagsAndBlocks() {
        // Going by the results, 9 in the first list leaves the directory, 7 in the second is
        // online and 5 in the third is active. The directory is sorted by discover position, so 5
        // (position 0) comes before 7 (position 1).
        db.syncRecommendationPersons(Arrays.asList(person(7, "B", 1), person(5, "A", 0),
                person(9, "C", 2)), Collections.singletonList("9"), Collections.singletonList("7"),
                Collections.singletonList("5"));
        assertEquals(Arrays.asList(5, 7), ids(db.getDirectoryPersons()));
        assertEquals("1", db.getPerson(7).get_onlineuser());
        assertEquals("0", db.getPerson(5).get_onlineuser());
        assertEquals("1", db.getPerson(5).get_active());
        assertEquals(2, db.getAvailablePersonsCount());

        // A friend cached later keeps its place; a person no longer recommended leaves the
        // directory but stays stored.
        Person friend = person(5, "A2", 0);
        friend.setSearch_per("0");
        db.addPersons(Collections.singletonList(friend));
        // After the second sync only 5 is recommended: it stays in the directory, 7 stays stored
        // with its old name, and 8 was never stored, so it reads null.
        db.syncRecommendationPersons(Collections.singletonList(person(5, "A2", 0)),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        assertEquals(Collections.singletonList(5), ids(db.getDirectoryPersons()));
        assertEquals("B", db.getPerson(7).get_name());
        assertNull(db.getPerson(8));
    }

    @Test
    public void dndListSetsAvailabilityAndBlockersLeaveTheDirectory() {
        db.syncRecommendationPersons(Arrays.asList(person(1, "A", 0), person(2, "B", 1),
                person(3, "C", 2)), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList());
        // Going by the results, 3 in the first array leaves the directory while 1 and 2 in the
        // second turn unavailable, leaving no available person.
        db.updateDndStatuses(new String[]{"3"}, new String[]{"1", "2"});
        assertEquals("0", db.getPerson(1).get_availability());
        assertEquals(Arrays.asList(1, 2), ids(db.getDirectoryPersons()));
        assertEquals(0, db.getAvailablePersonsCount());

        // Now only 2 is listed, so 1 becomes available again and the count is one.
        db.updateDndStatuses(new String[0], new String[]{"2"});
        assertEquals("1", db.getPerson(1).get_availability());
        assertEquals(1, db.getAvailablePersonsCount());
    }

    @Test
    public void historyKeepsCallOrderUntilDeleted() {
        // History takes positional strings; the call id is the last one, and Ben's eighth argument
        // is the earned value read below.
        db.addHistory(new History("Asha", "pic", "1", "0", "2", "5", "7", "0", "7.0",
                "01 May 10:00 AM", "1-7-8"));
        db.addHistory(new History("Ben", "pic", "0", "0", "1", "0", "8", "2.5", "0",
                "01 May 11:00 AM", "2-8-7"));
        // Rows come back in the order they were added, Asha first.
        List<History> history = db.getAllHistory();
        assertEquals(2, history.size());
        assertEquals("Asha", history.get(0).get_name());
        assertEquals("1-7-8", history.get(0).get_callid());
        assertEquals("2.5", history.get(1).get_earned());
        db.deleteallcall();
        assertEquals(0, db.getAllHistory().size());
    }
}
