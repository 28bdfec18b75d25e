/*
 * Round-trips a segmented download's state through its temp file and checks that malformed temp
 * files read as null. It also exercises segment hand-out and the traffic quota. write() creates a
 * file of the given size split into 100-byte segments, marks some progress and stores the segment
 * table. read() parses the table back from the same file.
 */
package com.meta.android.mpg.mix.segment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.mix.segment.TrafficQuota.SourceType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SegmentedFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * create(url, 250, 100) gives segments [0, 100), [100, 200) and [200, 250); the first is set
     * fully downloaded and the last to 20 of 50, so the readback shows three different states.
     */
    private File write(String url, long dataSize) throws Exception {
        SegmentedFile file = SegmentedFile.create(url, 250, 100);
        file.decodeKey = new byte[]{1, 2, 3};
        File f = tmp.newFile();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            file.initFile(raf, dataSize, false);
            file.segments.get(0).downloaded.set(100);
            file.segments.get(2).downloaded.set(20);
            file.writeSegments(raf, dataSize);
        }
        return f;
    }

    private static SegmentedFile read(File f) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            return SegmentedFile.readFromTempFile(f, raf);
        }
    }

    @Test
    public void segmentsWrittenToTheTempFileReadBack() throws Exception {
        SegmentedFile back = read(write("http://h/a.bin", 250));
        assertEquals("[[0, 100)(100/100), [100, 200)(0/100), [200, 250)(20/50)]", back.segments.toString());
        assertArrayEquals(new byte[]{1, 2, 3}, back.decodeKey);
        assertEquals("http://h/a.bin", back.url);
        assertEquals(250, back.size);
    }

    @Test
    public void shortFileBadOffsetOrBadUrlReadAsNull() throws Exception {
        File shortFile = tmp.newFile();
        try (RandomAccessFile raf = new RandomAccessFile(shortFile, "rw")) {
            // A 54-byte file of zeros must read as null.
            raf.setLength(54);
        }
        assertNull(read(shortFile));
        for (long offset : new long[]{-1, 1000}) {
            File f = write("file:///a", 250);
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                // The last 8 bytes hold a long offset; overwriting it with -1 or 1000 must make
                // the read give null.
                raf.seek(raf.length() - 8);
                raf.writeLong(offset);
            }
            assertNull(read(f));
        }
        // An ftp URL also reads as null.
        assertNull(read(write("ftp://h/a.bin", 250)));
    }

    @Test
    public void nextSegmentSkipsCompleteAndActiveOnes() {
        SegmentedFile file = SegmentedFile.create("http://h", 300, 100);
        file.segments.get(0).downloaded.set(100);
        // nextSegment skips the complete segment 0 and marks what it returns as active, so
        // segments 1 and 2 come out once each and a third call gives null.
        assertSame(file.segments.get(1), file.nextSegment());
        assertSame(file.segments.get(2), file.nextSegment());
        assertNull(file.nextSegment());
        // markInactive makes segment 2 available again, as when its download stops.
        file.markInactive(file.segments.get(2));
        assertSame(file.segments.get(2), file.nextSegment());
        assertFalse(file.isComplete());
        file.segments.get(1).downloaded.set(100);
        file.segments.get(2).downloaded.set(100);
        // The file is complete only once every segment is fully downloaded.
        assertTrue(file.isComplete());
    }

    @Test
    public void quotaUseIsClampedAndTheTotalCapped() {
        TrafficQuota quota = new TrafficQuota();
        // Expected totals: ratios 0.5 and 2.0 alone count as 500 and 2000. The negative EXT use is
        // clamped, so the total stays 2500. Adding 1,000,000 REAL raises it only by 94000. After
        // the REAL quota is set to 200000 and 150000 more is added, the total reads 100000.
        quota.setRatio(SourceType.FAKE, 0.5);
        quota.setRatio(SourceType.INIT, 2.0);
        quota.addUsed(SourceType.EXT, -5);
        assertEquals(500 + 2000, quota.getTotalUsed());
        quota.addUsed(SourceType.REAL, 1_000_000);
        assertEquals(500 + 2000 + 94000, quota.getTotalUsed());
        quota.setQuota(SourceType.REAL, 200000);
        quota.addUsed(SourceType.REAL, 150000);
        assertEquals(100000, quota.getTotalUsed());
    }
}
