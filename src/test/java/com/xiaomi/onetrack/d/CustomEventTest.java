/*
 * Builds the event type a from four strings and reads its private fields by reflection. It checks
 * the stored id, label, name and a positive time. Valid JSON in the fourth argument must appear as
 * parsed properties with level 1. Malformed JSON must leave properties null and level 0 while the
 * other fields are still set.
 */
package com.xiaomi.onetrack.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {

    /**
     * Generic reflective read where the caller's expected type drives the cast, so a field of
     * another type fails with ClassCastException at the assertion.
     */
    private static <T> T get(a event, String field) {
        return ReflectionHelpers.getField(event, field);
    }

    @Test
    public void builtFromTheFieldsGivenAndKeptWhenTheJsonIsMalformed() {
        a event = new a("id1", "label1", "name1", "{\"k\":1}");
        assertEquals("id1", get(event, "eventId"));
        assertEquals("label1", get(event, "label"));
        assertEquals("name1", get(event, "name"));
        // Only positivity is checked, since the exact value is not known to the test.
        assertTrue((Long) get(event, "time") > 0);
        assertEquals(1, ((JSONObject) get(event, "properties")).optInt("k"));
        assertEquals(1, (int) (Integer) get(event, "level"));

        a bad = new a("id2", "label2", "name2", "{bad");
        assertEquals("id2", get(bad, "eventId"));
        assertEquals("label2", get(bad, "label"));
        assertEquals("name2", get(bad, "name"));
        assertTrue((Long) get(bad, "time") > 0);
        assertNull(get(bad, "properties"));
        // The level differs between the two events while every other string field matches its
        // input, so level tracks whether the JSON parsed.
        assertEquals(0, (int) (Integer) get(bad, "level"));
    }
}
