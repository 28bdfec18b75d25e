/*
 * Looks up an identifier once per process and caches it. a() returns a lazily created singleton,
 * and a(Context) either serves the cached value or tries sources in turn under the instance lock.
 * A value that is found is kept in d. If every source comes back empty, c is set, and later calls
 * return the empty d without trying again.
 */
package com.xiaomi.onetrack.util.oaid;

import android.content.Context;

import com.xiaomi.onetrack.util.n;
import com.xiaomi.onetrack.util.oaid.helpers.b_2;
import com.xiaomi.onetrack.util.oaid.helpers.g;
import com.xiaomi.onetrack.util.p;
import com.xiaomi.onetrack.util.q;
import com.xiaomi.onetrack.util.w;

public class a_2 {
    private static final String a = "a";
    /**
     * Volatile so that double-checked locking in a() never hands out a half-built instance.
     */
    private static volatile a_2 b;
    /**
     * oaid
     */
    private volatile String d = "";
    //是否失败，失败就不继续尝试重新获取,一旦fail就终身fail
    private volatile boolean c = false;

    public static a_2 a() {
        if (b == null) {
            synchronized (a_2.class) {
                if (b == null) {
                    b = new a_2();
                }
            }
        }
        return b;
    }

    public String a(Context context) {
        synchronized (this) {
            // When w.a() holds, the call is refused before any lookup: it throws if p.a_4 is set
            // and otherwise returns an empty string.
            if (w.a()) {
                if (p.a_4) {
                    throw new IllegalStateException("Don't use it on the main thread");
                } else {
                    p.b(a, "getOaid() throw exception : Don't use it on the main thread");
                    return "";
                }
            }
            if (d != null && !d.equals("")) {
                //缓存中有oaid
                return d;
            } else if (c) {
                //都失败了拿个寂寞
                return d;
            } else {
                // On this branch the result of n.b is cached and returned as is. If it is empty, c
                // stays false, so the next call tries again.
                if (q.a()) {
                    d = n.b(context);
                    return d;
                }
                //依次尝试两个helper获取oaid
                String result = new g().a(context);
                if (result != null && !result.equals("")) {
                    d = result;
                    return d;
                }
                result = new b_2().a(context);
                if (result != null && !result.equals("")) {
                    d = result;
                    return d;
                }
                c = true;
            }
        }
        return d;
    }
}
