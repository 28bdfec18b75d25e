/*
 * Checks that JsonUtils writes fields inherited from a superclass and leaves out null fields. It
 * also checks that reading JSON back keeps field initializer values for keys the input omits. The
 * expected string fixes the order: superclass fields first, then subclass fields in declaration
 * order.
 */
package com.meta.android.mpg.mix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    public static class Base {
        String id = "b";
        int level;
    }

    public static class User extends Base {
        String name;
        long score = 7;
        List<String> tags;
    }

    @Test
    public void modelWithSuperclassGoesToJsonAndBack() {
        User user = new User();
        user.id = "u1";
        user.level = 3;
        user.tags = Arrays.asList("a", "b");
        String json = JsonUtils.toJson(user);
        // name is null and so absent, while score keeps its initializer value 7.
        assertEquals("{\"id\":\"u1\",\"level\":3,\"score\":7,\"tags\":[\"a\",\"b\"]}", json);

        User back = JsonUtils.fromJson(json, User.class);
        assertEquals("u1", back.id);
        assertEquals(3, back.level);
        assertEquals(7, back.score);
        assertEquals(Arrays.asList("a", "b"), back.tags);
        assertNull(back.name);

        // This input lacks id and score, so those keep their initializers "b" and 7 rather than
        // becoming null and 0.
        User partial = JsonUtils.fromJson("{\"name\":\"n\",\"level\":2}", User.class);
        assertEquals("b", partial.id);
        assertEquals(2, partial.level);
        assertEquals("n", partial.name);
        assertEquals(7, partial.score);
    }
}
