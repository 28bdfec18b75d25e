/*
 * Splits a 100000-unit traffic budget across four source types, each with a ceiling. Used values
 * are clamped into [0, ceiling] and set either directly or as a fraction of the ceiling.
 */
package com.meta.android.mpg.mix.segment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 用于更新已下载流量和计算期望下载的总流量
 */
class TrafficQuota {

    Map<SourceType, Quota> quotas = new ConcurrentHashMap<>();

    TrafficQuota() {
        final long extQuota = 3000L;
        final long fakeQuota = 1000L;
        final long initQuota = 2000L;
        setQuota(SourceType.FAKE, fakeQuota);
        setQuota(SourceType.INIT, initQuota);
        setQuota(SourceType.EXT, extQuota);
        // The remainder is 100000 - 1000 - 2000 - 3000 = 94000, so the ceilings sum to the budget.
        final long realQuota = 100000L - fakeQuota - initQuota - extQuota;
        setQuota(SourceType.REAL, realQuota);
    }

    private Quota getQuota(SourceType type) {
        Quota quota = quotas.get(type);
        if (quota == null) {
            throw new RuntimeException("type not exists: " + type);
        }
        return quota;
    }

    synchronized long getTotalUsed() {
        long used = 0;
        for (Quota value : quotas.values()) {
            used += value.used.get();
        }
        // The cap matters only if setQuota raised ceilings above the default split.
        return used > 100000L ? 100000L : used;
    }

    synchronized void setRatio(final SourceType type, final double usedRatio) {
        getQuota(type).setUsedRatio(usedRatio);
    }

    synchronized void setQuota(SourceType type, long quota) {
        // Replaces the entry, so used restarts at 0.
        this.quotas.put(type, new Quota(type, quota, 0));
    }

    /**
     * Overwrites the used amount rather than adding to it.
     */
    synchronized void addUsed(SourceType type, long used) {
        getQuota(type).setUsed(used);
    }

    static class Quota {

        final AtomicLong total = new AtomicLong(0);
        final AtomicLong used = new AtomicLong(0);

        Quota(SourceType type, long quota, long used) {
            this.total.set(quota);
            this.used.set(used);
        }

        void setUsedRatio(double usedRatio) {
            final double total = this.total.get();
            // rint rounds half to even: REAL at 0.5 gives 47000, FAKE at 0.0005 gives 0.5, which
            // rounds to 0, and a ratio of 1.2 is clamped to the ceiling.
            setUsed((long) Math.rint(usedRatio * total));
        }

        void setUsed(final long used) {
            long targetUsed = used < 0 ? 0 : used;
            final long total = this.total.get();
            targetUsed = targetUsed > total ? total : targetUsed;

            this.used.set(targetUsed);
        }

    }

    enum SourceType {
        REAL, FAKE, INIT, EXT,
    }

}
