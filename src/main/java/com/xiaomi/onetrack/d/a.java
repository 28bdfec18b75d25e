/*
 * Builds a custom event from an id, label, name and JSON string, handing each of them, the current
 * time and f.a().a(id, name, "level", 1) to inherited setters.
 */
package com.xiaomi.onetrack.d;

import com.xiaomi.onetrack.a.f;
import com.xiaomi.onetrack.e.b_2;
import com.xiaomi.onetrack.util.p;

import org.json.JSONObject;

public class a extends b_2 {
    private static final String d = "CustomEvent";

    public a(String id, String label, String name, String json) {
        try {
            a(id);
            c(name);
            b(label);
            b(System.currentTimeMillis());
            a(new JSONObject(json));
            a(f.a().a(id, name, "level", 1));
        } catch (Exception e) {
            // A malformed json string throws after the earlier setters have already run, so the
            // event stays partly filled. The error is passed to p.b with tag d.
            p.b(d, "CustomEvent error:" + e.toString());
        }
    }
}
