/*
 * Tracks a download split into byte ranges and stores that layout as a trailer written after the
 * data area of a temporary file, so the progress can be read back later. create builds the range
 * list in memory and initFile writes the whole trailer once. After that, writeSegments overwrites
 * only the per-range progress, and readFromTempFile rebuilds an instance from an existing trailer.
 * Workers claim unfinished ranges through nextSegment and release them with markInactive.
 */
package com.meta.android.mpg.mix.segment;

import com.meta.android.mpg.mix.exception.DownloadException;
import com.meta.android.mpg.mix.exception.EncodeException;
import com.meta.android.mpg.mix.exception.TempFileException;
import com.meta.android.mpg.mix.io.MappedBuffers;
import com.meta.android.mpg.mix.io.Range;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.ByteUtils;
import com.meta.android.mpg.mix.util.NumberUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public class SegmentedFile {

    /**
     * Ranges in file order; the Vector is also the monitor that guards activeSegments.
     */
    final List<Segment> segments = new Vector<>();
    String url = null;
    /**
     * Ranges currently handed out; touched only while holding the segments lock.
     */
    private final Set<Segment> activeSegments = new HashSet<>();
    volatile long size = 0;
    /**
     * At most 127 bytes, because its length is stored as one signed byte; a missing key reads back
     * as an empty array, not null.
     */
    volatile byte[] decodeKey = null;

    /**
     * Serialises writeSegments so two progress snapshots never interleave in the mapped region.
     */
    private final Object writeLock = new Object();

    private static final byte[] MAGIC = "".getBytes(Charset.forName("UTF-8"));


    /**
     * Parses into a fresh instance; yields null instead of throwing when the trailer cannot be
     * read.
     */
    static SegmentedFile readFromTempFile(final File file, RandomAccessFile raf) {
        return tryReadFromTempFile(new SegmentedFile(), file, raf);
    }

    /**
     * Ranges are segSize long, with a shorter last one for any remainder: size 10 and segSize 4
     * give [0,4), [4,8), [8,10), while size 8 gives two. Size 0 yields no ranges, and segSize 0
     * throws ArithmeticException.
     */
    static SegmentedFile create(String url, long size, long segSize) {
        SegmentedFile sFile = new SegmentedFile();

        final int segCnt = (int) (size / segSize);
        for (int i = 0; i < segCnt; i++) {
            long start = i * segSize;
            Segment segment = new Segment(start, start + segSize, 0);
            sFile.segments.add(segment);
        }

        final long remain = size % segSize;
        if (remain > 0) {
            Segment segment = new Segment(segCnt * segSize, size, 0);
            sFile.segments.add(segment);
        }

        sFile.url = url;
        sFile.size = size;

        return sFile;
    }

    /**
     * Fills the given instance, which may be a subclass; a DownloadException is logged with the
     * file and turned into null.
     */
    static <T extends SegmentedFile> T tryReadFromTempFile(T segmentedFile, final File file, RandomAccessFile raf) {
                try {
                    return readFromTempFile(segmentedFile, file, raf);
                } catch (DownloadException ex) {
                    Logger.error(ex, "<h4xd6d> get from %s failed", file);
                    return null;
                }
    }

    /**
     * Reads backwards. The last 8 + MAGIC.length bytes hold the trailer's start offset followed by
     * MAGIC, and everything from that offset up to them is decoded in initFile's order. A failed
     * check or IOException becomes TempFileException.
     */
    static <T extends SegmentedFile> T readFromTempFile(T dst, final File file, RandomAccessFile randomAccessFile) throws TempFileException {
        try {
            // 段数量，N：[段1，段2... 段n]，密钥大小，密钥byte[]，url大小，URL byte[]，段信息起始位置，MAGIC
            // 各段为：start，end，downloadedSize
            final int bottomSize = 8 + MAGIC.length;
            long dlTmpFileSize = file.length();

            // Room for the closing bytes, a count, one 24-byte range and a few bytes of key and
            // URL fields; smaller files are rejected before any seek.
            final int MIN_DATA_SIZE = bottomSize + 4 + 24 + 4 + 12 + 1 + 1 + 1;
            if (dlTmpFileSize < MIN_DATA_SIZE) {
                throw new TempFileException("file size not enough: " + dlTmpFileSize, 3L);
            }

            byte btmData[] = new byte[bottomSize];
            randomAccessFile.seek(dlTmpFileSize - bottomSize);
            randomAccessFile.read(btmData);

            if (!ByteUtils.regionEquals(btmData, 8, MAGIC, 0, MAGIC.length)) {
                throw new TempFileException("end magic error", 3L);
            }

            long segmentsOffset = NumberUtils.readLong(btmData, 0);
            if (segmentsOffset < 0) {
                throw new TempFileException("segmentsOffset error: " + segmentsOffset, 3L);
            }
            // The offset must leave enough bytes after it for a range and the closing bytes, or
            // the reads below would pass the end of the file.
            if (segmentsOffset > dlTmpFileSize - (MAGIC.length + 12 + 24)) {
                throw new TempFileException("segmentsOffset error: " + segmentsOffset + " dlTmpFile size is: " + dlTmpFileSize, 3L);
            }
            Logger.debug("<h4xd6d> segmentsOffset %s", segmentsOffset);

            int p = 0;

            int biggerBufSize = (int) (dlTmpFileSize - segmentsOffset) - bottomSize;
            byte segInfoData[] = new byte[biggerBufSize];
            randomAccessFile.seek(segmentsOffset);
            randomAccessFile.read(segInfoData);

            final int segCount = NumberUtils.readInt(segInfoData, p);
            p += 4;
            if (segCount <= 0) {
                throw new TempFileException("segmentsSize error: " + segCount, 3L);
            }

            long totalDownloadSize = 0;
            for (int i = 0; i < segCount; i++) {
                long start = NumberUtils.readLong(segInfoData, p);
                p += 8;
                long end = NumberUtils.readLong(segInfoData, p);
                p += 8;
                long downloaded = NumberUtils.readLong(segInfoData, p);
                p += 8;

                Segment segment = new Segment(start, end, downloaded);
                dst.segments.add(segment);
                // Sums range lengths, not downloaded bytes; it is only logged.
                totalDownloadSize += (end - start);
                Logger.debug("", segment);
            }

            Logger.debug("<h4xd6d> getFromTemFile  fileSize:%s, totalDownloadSize:%s, segments.size:%s", dlTmpFileSize, totalDownloadSize, dst.segments.size());

            // 密钥
            Logger.debug("<h4xd6d> get secret info");
            // A negative byte means corruption, which is why initFile caps keys at 127 bytes.
            byte secretSize = segInfoData[p];
            if (secretSize < 0) {
                throw new TempFileException("secretSize error: " + secretSize, 3L);
            }
            p += 1;
            dst.decodeKey = new byte[secretSize];
            System.arraycopy(segInfoData, p, dst.decodeKey, 0, secretSize);
            p += secretSize;

            // 解析url
            Logger.debug("<h4xd6d> read url p %s buff size %s", p, segInfoData.length);
            dst.url = ByteUtils.readString(segInfoData, p);
            // Only URLs starting with http or file are accepted.
            if (dst.url == null || !dst.url.matches("(?:http|file).*")) {
                throw new TempFileException("read url failed: " + dst.url, 3L);
            }

            // The trailer begins right after the data area, so its offset is the data length
            // initFile was given.
            dst.size = segmentsOffset;
        } catch (IOException ex) {
            throw new TempFileException(ex, 3L);
        }

        return dst;
    }

    /**
     * Gives out the first range that is neither complete nor claimed and marks it claimed under
     * the lock, so no two callers get the same range. It returns null when none is left.
     */
    Segment nextSegment() {
        synchronized (segments) {
            for (Segment segment : segments) {
                if (segment.isComplete() || activeSegments.contains(segment)) {
                    continue;
                }
                activeSegments.add(segment);
                return segment;
            }
        }

        return null;
    }

    /**
     * Rewrites only the 24-byte start/end/downloaded triples inside a trailer at baseFileSize,
     * leaving the count, key, URL and closing bytes untouched. The range count must therefore
     * match what initFile wrote.
     */
    SegmentedFile writeSegments(RandomAccessFile file, long baseFileSize) throws TempFileException {
        synchronized (writeLock) {
            final int SEG_INFO_SIZE = 8 + 8 + 8;
            final int SEG_INFO_COUNT = segments.size();
            byte buff[] = new byte[SEG_INFO_COUNT * SEG_INFO_SIZE];
            int p = 0;
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                if (!NumberUtils.writeLong(segment.start, buff, p)) {
                    throw new TempFileException(i + " trans seg info failed: " + segment, 3L);
                }
                p += 8;
                if (!NumberUtils.writeLong(segment.end, buff, p)) {
                    throw new TempFileException(i + " trans seg info failed: " + segment, 3L);
                }
                p += 8;
                if (!NumberUtils.writeLong(segment.downloaded.get(), buff, p)) {
                    throw new TempFileException(i + " trans seg info failed: " + segment, 3L);
                }
                p += 8;
            }

            MappedByteBuffer out = null;
            // skip the num of segments
            long offset = 4 + baseFileSize;
            try {
                out = MappedBuffers.map(file, offset, buff.length);
                out.put(buff, 0, buff.length);
            } catch (IOException e) {
                throw new TempFileException("baseFileSize:" + baseFileSize + " buff.length:" + buff.length, e, 3L);
            } finally {
                MappedBuffers.release(out);
            }
        }

        return this;
    }

    /**
     * 初始化临时文件
     *
     * @param randomAccessFile 临时文件
     * @param fileSize         段信息写入的起始位置
     * @param truncate         临时文件已经存在，尝试截断
     * @return 当前对象
     */
    SegmentedFile initFile(RandomAccessFile randomAccessFile, long fileSize, boolean truncate) throws TempFileException, EncodeException {
        // Builds the trailer in memory: count (4 bytes), 24 bytes per range, key length byte and
        // key, the URL with 4 bytes reserved beyond its UTF-8 bytes, the 8-byte fileSize, then
        // MAGIC. For example, 3 ranges, a 16-byte key and a 20-byte URL need 4 + 72 + 1 + 16 + 24
        // + 8 = 125 bytes plus MAGIC.length.
        try {
            final int SEG_INFO_SIZE = 8 + 8 + 8;
            // 段数量，N：[段1，段2... 段n]，密钥大小，密钥byte[]，url大小，URL byte[]，段信息起始位置，MAGIC
            int writeBuffSize = 4 + (segments.size() * SEG_INFO_SIZE) + 1;
            writeBuffSize += 4 + url.getBytes(Charset.forName("UTF-8")).length;
            writeBuffSize += 8 + MAGIC.length;
            if (decodeKey != null) {
                writeBuffSize += decodeKey.length;
            }
            byte buff[] = new byte[writeBuffSize];

            int p = 0;
            Logger.debug("<h4xd6d> buffSize %s", writeBuffSize);
            if (!NumberUtils.writeInt(segments.size(), buff, p)) {
                throw new EncodeException("trans seg size failed: " + segments.size(), 3L);
            }
            p += 4;
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                Logger.debug("<h4xd6d> initFile i %s p %s", i, p);
                if (!NumberUtils.writeLong(segment.start, buff, p)) {
                    throw new EncodeException(i + " trans seg info failed: " + segment, 3L);
                }
                p += 8;
                if (!NumberUtils.writeLong(segment.end, buff, p)) {
                    throw new EncodeException(i + " trans seg info failed: " + segment, 3L);
                }
                p += 8;
                if (!NumberUtils.writeLong(segment.downloaded.get(), buff, p)) {
                    throw new EncodeException(i + " trans seg info failed: " + segment, 3L);
                }
                p += 8;
            }
            if (decodeKey != null) {
                // readFromTempFile decodes this length as a signed byte, so a larger key would
                // read back negative and be rejected.
                if (decodeKey.length > 127) {
                    throw new EncodeException("decode key can not longer than 127", 3L);
                }
                buff[p] = (byte) decodeKey.length;
                p += 1;
                System.arraycopy(decodeKey, 0, buff, p, decodeKey.length);
                p += decodeKey.length;
            } else {
                buff[p] = 0;
                p += 1;
            }

            int tmp = ByteUtils.writeString(url, buff, p);
            // writeString reports bytes written; zero is treated as failure.
            if (tmp == 0) {
                throw new EncodeException("write url failed: " + url, 3L);
            }
            p += tmp;

            tmp = 8;
            // Records where the trailer starts; readFromTempFile uses it to find the trailer and
            // as the data size.
            if (!NumberUtils.writeLong(fileSize, buff, p)) {
                throw new EncodeException("trans seg begin pos failed: " + fileSize, 3L);
            }
            p += tmp;

            tmp = MAGIC.length;
            System.arraycopy(MAGIC, 0, buff, p, tmp);

            if (truncate)
                randomAccessFile.setLength(0);
            // Data area plus trailer, so the closing bytes end exactly at end of file, where
            // readFromTempFile looks for them.
            randomAccessFile.setLength(writeBuffSize + fileSize);
            randomAccessFile.seek(fileSize);
            randomAccessFile.write(buff);
        } catch (IOException ex) {
            throw new TempFileException(ex, 3L);
        }

        return this;
    }

    void markActive(Segment segment) {
        if (segment == null) {
            return;
        }

        synchronized (segments) {
            activeSegments.add(segment);
        }
    }

    /**
     * Frees a claim so nextSegment can hand the range out again if it is still incomplete; null is
     * ignored.
     */
    void markInactive(Segment segment) {
        if (segment == null) {
            return;
        }

        synchronized (segments) {
            activeSegments.remove(segment);
        }
    }

    /**
     * True only when every range is complete; an empty list counts as complete.
     */
    boolean isComplete() {
        for (Segment segment : segments) {
            if (!segment.isComplete()) {
                return false;
            }
        }

        return true;
    }

    /**
     * AtomicLong lets the downloaded count be updated and read across threads without the list
     * lock.
     */
    static class Segment extends Range {
        final AtomicLong downloaded;

        Segment(long start, long end, long downloaded) {
            super(start, end);
            this.downloaded = new AtomicLong(downloaded);
        }

        /**
         * Needs an exact match, so a count past the range length is not complete.
         */
        boolean isComplete() {
            return downloaded.get() == (end - start);
        }

        @Override
        public String toString() {
            // Appends progress such as (512/1024).
            return super.toString() + "(" + downloaded + "/" + (end - start) + ")";
        }
    }
}
